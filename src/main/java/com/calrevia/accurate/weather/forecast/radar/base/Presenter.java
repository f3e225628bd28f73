/*
 * Keeps one view of type V; getView returns null before setView and after clearView.
 */
package com.calrevia.accurate.weather.forecast.radar.base;

public abstract class Presenter<V extends BaseView> {

    private V view;

    public void setView(V view) {
        this.view = view;
    }

    public void clearView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
