/*
 * Shows address search results in a list, one text row per Address, and passes a tap on a row to
 * the BackPressListener along with that row's position. Rows are recycled through a
 * SearchViewHolder kept as the view's tag, so findViewById runs only when a new row is inflated.
 */
package com.calrevia.accurate.weather.forecast.radar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.BackPressListener;

import java.util.ArrayList;

public class AddressSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is kept by reference, so changes the caller makes to it appear once the adapter is
     * notified.
     */
    private ArrayList <Address> addresses;
    private BackPressListener listener;

    public AddressSearchAdapter(Context context, ArrayList<Address> addresses, BackPressListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are cached in a holder.
        if (convertView == null) {
            holder = new SearchViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so the layout params on the item's root are
            // not resolved against the list.
            convertView = inflater.inflate(R.layout.item_search_location,null);
            holder.addressText = convertView.findViewById(R.id.tv_info_location_search);
            holder.container = convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }

        Address address = addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());
        // A new listener is set on every bind so a recycled row reports its current position and
        // not the one it first showed.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position,false);
            }
        });

        return convertView;
    }

    public class SearchViewHolder {
        TextView addressText;
        LinearLayout container;
    }
}
