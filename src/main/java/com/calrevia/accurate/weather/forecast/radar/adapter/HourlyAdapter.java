/*
 * Binds a list of DataHour entries to RecyclerView rows. Each row shows a weather icon, a
 * precipitation chance with a rain or snow icon, and the hour's time in 24- or 12-hour style,
 * shifted by the adapter's offset. onCreateViewHolder inflates item_hourly into an
 * HourlyViewHolder, and onBindViewHolder passes it to bindViewHolder, which fills the views and
 * attaches fresh listeners for that row. A touch first reports the row position to the
 * ItemTouchCallback; the click callback then fires because the touch listener does not consume the
 * event.
 */
package com.calrevia.accurate.weather.forecast.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.ItemClickCallback;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.ItemTouchCallback;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list itself, not a copy: it is read by position on each bind and sized by
     * getItemCount.
     */
    private ArrayList<DataHour> hours;
    protected Context context;

    private boolean twelveHourFormat;
    private boolean useFahrenheit;

    /**
     * Passed with each timestamp to DateUtils.formatWithOffset so times show in the forecast
     * location's offset.
     */
    private int timeOffset = 0;
    public int selectedIndex = 0;

    private ItemClickCallback clickListener;

    private ItemTouchCallback touchListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourlyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHourlyViewHolder is the only place this adapter builds
        // holders.
        bindViewHolder((HourlyViewHolder) holder, position);
    }

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int offset,
                         boolean useFahrenheit, boolean twelveHourFormat, ItemClickCallback callback,
                         ItemTouchCallback touch) {
        this.context = context;
        this.timeOffset = offset;
        this.hours = hours;
        this.twelveHourFormat = twelveHourFormat;
        this.useFahrenheit = useFahrenheit;

        this.clickListener = callback;
        this.touchListener =  touch;
    }

    public HourlyViewHolder createHourlyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);

        return new HourlyViewHolder(view);
    }

    public void bindViewHolder(final HourlyViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        // A summary that contains "humid" in any case, such as "Humid and Overcast", replaces the
        // mapped icon with the humidity drawable.
        int iconID =  WeatherUtils.getIconResource(hour.getIcon());
        if(hour.getSummary().toLowerCase().contains("humid")){
            iconID = R.drawable.humidity_min;
        }
        holder.iconView.setImageResource(iconID);

        try {
            // A probability of "0.35" gives Math.round(35.0) = 35 and the text "35%". A null or
            // unparseable value throws, and the catch hides the whole rain-chance group for this
            // row.
            String rainColumn = "" + (Math.round(Float.parseFloat(hour.getPrecipProbability()) * 100)) + "%";
            holder.rainChanceText.setText(rainColumn);
            // The null check comes before toLowerCase, so a missing type falls through to the rain
            // icon; "Snow" and "snow" both pick the snow icon.
            if(hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")){
                holder.rainChanceIconView.setImageResource(R.drawable.ic_snow_probability);
            }else {
                holder.rainChanceIconView.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e){
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        // The time label is 50dp wide for "HH:mm" and 70dp for the longer 12-hour text with its
        // am/pm marker.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
        if(!twelveHourFormat) {
            params.width = UtilsLib.convertDPtoPixel(context, 50);
            // Timestamps are in seconds and are scaled to milliseconds; the 1000L literal makes
            // the product a long.
            String time = DateUtils.formatWithOffset(hour.getTime() * 1000L,
                    timeOffset, "HH:mm");
            holder.timeText.setText(time);
        }
        else {
            params.width = UtilsLib.convertDPtoPixel(context, 70);
            String time = DateUtils.formatWithOffset(hour.getTime() * 1000L,
                    timeOffset, "hh:mm a");

            // "03:00 PM" becomes "03:00 pm", and a locale marker such as "P.M." becomes "pm",
            // because every literal dot is removed.
            time = time.toLowerCase().replaceAll("\\.","");

            holder.timeText.setText(time);
        }
        // The params are set back on the view so the changed width applies, including on rows
        // recycled from the other format.
        holder.timeText.setLayoutParams(params);

        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click callback is optional and receives the view with false; the row
                // position reaches listeners only through the touch callback.
                if (HourlyAdapter.this.clickListener != null)
                    HourlyAdapter.this.clickListener.onItemClick(v, false);
            }
        });

        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch callback is called without a null check, so one must be supplied. The
                // position is captured at bind time.
                HourlyAdapter.this.touchListener.onItemTouch(v,position);
                // Returning false leaves the event unconsumed, so the view's click listener still
                // runs after this.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated, so binding does not
     * repeat findViewById.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText, rainChanceText;
        public ImageView iconView, rainChanceIconView;
        private LinearLayout hourLayout;
        public LinearLayout rainChanceLayout;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tvHourItem);
            iconView = itemView.findViewById(R.id.ivIconHourly);
            rainChanceText = itemView.findViewById(R.id.tvRainChanceValue);
            rainChanceIconView = itemView.findViewById(R.id.ivIconRainChance);
            hourLayout = itemView.findViewById(R.id.ll_hour);
            rainChanceLayout = itemView.findViewById(R.id.llRainChance);
        }
    }
}
