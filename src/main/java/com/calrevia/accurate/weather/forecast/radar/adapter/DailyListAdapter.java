/*
 * Fills RecyclerView rows for a daily forecast: each row shows a short weekday label in the given
 * time zone, a weather icon, and a precipitation chance with a rain or snow icon.
 * onCreateViewHolder inflates a row and DailyViewHolder looks up its child views once.
 * onBindViewHolder then fills the row from the DataDay at that position. Tapping a row passes its
 * position to the optional BackPressListener.
 */
package com.calrevia.accurate.weather.forecast.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.BackPressListener;

import java.util.ArrayList;

public class DailyListAdapter extends RecyclerView.Adapter<DailyListAdapter.DailyViewHolder> {

    private Context context;
    private ArrayList<DataDay> days;
    /**
     * The time zone passed to WeatherUtils.formatDayLabel for each row's weekday label.
     */
    private String timeZone;
    private BackPressListener listener;

    public DailyListAdapter(Context context, ArrayList<DataDay> days, String timeZone, BackPressListener listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.listener = listener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_daily, parent, false);
        DailyViewHolder vh = new DailyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, final int position) {
        DataDay day = days.get(position);

        String dateFormat = "EEE";
        // The stored time is multiplied by 1000 to get milliseconds, and the "EEE" pattern asks
        // for an abbreviated weekday name.
        String text = WeatherUtils.formatDayLabel(day.getTime() * 1000L, timeZone, dateFormat);
        holder.dayText.setText(text);

        int iconResource = WeatherUtils.getIconResource(day.getIcon());
        holder.iconView.setImageResource(iconResource);

        try {
            // A missing probability counts as "0" and shows "0%". A value such as "0.375" becomes
            // 37.5, and Math.round turns it into "38%".
            String precipProbability = (day.getPrecipProbability() == null) ? "0" : day.getPrecipProbability();
            float percentF = Float.parseFloat(precipProbability) * 100;
            holder.rainChanceText.setText("" + Math.round(percentF) + '%');

            // The match ignores case, so "Snow" or "SNOW" also pick the snow icon; null or any
            // other type gets the rain icon.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            // Visibility is set explicitly on success because a recycled row may still be GONE
            // from an earlier failed bind.
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure above, such as a probability that is not a number, hides the whole
            // precipitation group instead of showing a value.
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; when it is null, taps do nothing.
                if (listener!=null) {
                    listener.onItemClick(v, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public ImageView iconView;
        public RelativeLayout container;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceLayout;

        public DailyViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_day_of_week);
            iconView = itemView.findViewById(R.id.iv_summary);
            container = itemView.findViewById(R.id.rl_day_of_week);
            rainChanceText = itemView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = itemView.findViewById(R.id.ivIconRainChance);
            rainChanceLayout = itemView.findViewById(R.id.llRainChance);
        }
    }


}
