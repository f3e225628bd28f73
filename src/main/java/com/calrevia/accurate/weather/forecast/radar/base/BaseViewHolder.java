/*
 * RecyclerView holder base whose setPosition is the bind entry point: it stores the adapter
 * position first and then calls onBindData.
 */
package com.calrevia.accurate.weather.forecast.radar.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;


    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setPosition(int pos) {
        position = pos;
        onBindData();
    }

    protected abstract void onBindData();

}
