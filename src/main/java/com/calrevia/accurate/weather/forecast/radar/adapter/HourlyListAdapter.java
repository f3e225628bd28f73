/*
 * Fills RecyclerView rows for an hourly forecast: a summary icon, the temperature in Celsius or
 * Fahrenheit, the hour in 24-hour or 12-hour form shifted by a fixed offset, and the precipitation
 * chance with its icon. Every display choice comes from a constructor argument and stays fixed for
 * the adapter's life. onBindViewHolder reads these choices together with the DataHour at each
 * position. Binding sets no click listeners.
 */
package com.calrevia.accurate.weather.forecast.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.ItemClickCallback;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.ItemTouchCallback;

import java.util.ArrayList;

public class HourlyListAdapter extends RecyclerView.Adapter<HourlyListAdapter.HourViewHolder> {

    /**
     * A fixed offset passed to DateUtils.formatWithOffset with each hour's time.
     */
    private int timeOffset = 0;
    protected Context context;
    private ArrayList<DataHour> hours;
    private boolean useCelsius;
    private boolean use12HourFormat;
    private ItemClickCallback clickCallback;
    private ItemTouchCallback listener;

    public HourlyListAdapter(Context context, ArrayList<DataHour> hours,
                             int timeOffset, boolean useCelsius, boolean use12HourFormat,
                             ItemClickCallback clickCallback, ItemTouchCallback listener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12HourFormat = use12HourFormat;
        this.useCelsius = useCelsius;
        this.clickCallback = clickCallback;
        this.listener = listener;
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        HourViewHolder vh = new HourViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        int iconSummary = WeatherUtils.getWeatherIcon(hour.getSummary(), hour.getIcon());
        holder.summaryIcon.setImageResource(iconSummary);
        long temperature;
        if (useCelsius) {
            // Math.round returns a long, so 18.5 shows as "19" and -0.5 shows as "0".
            temperature = Math.round(hour.getTemperature());
            holder.temperatureText.setText(String.valueOf(temperature));
        } else {
            // The stored value is treated as Celsius and converted with WeatherUtils.toFahrenheit
            // before rounding.
            temperature = Math.round(WeatherUtils.toFahrenheit(hour.getTemperature()));
            holder.temperatureText.setText(String.valueOf(temperature));
        }

        // The time is multiplied by 1000 to get milliseconds. "HH:mm" gives 24-hour text such as
        // "18:05", and "hh:mm a" gives 12-hour text with a marker, such as "06:05 PM" in an
        // English locale.
        if (!use12HourFormat) {
            holder.hourText.setText(
                    DateUtils.formatWithOffset(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            holder.hourText.setText(
                    DateUtils.formatWithOffset(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
        }

        StringBuilder percentage = new StringBuilder();
        try {
            // A null probability counts as "0". Other values are multiplied by 100 and truncated,
            // so "0.375" gives 37.5 and shows "37%".
            float chanceRain = Float.parseFloat((hour.getPrecipProbability() == null) ? "0" : hour.getPrecipProbability());
            percentage.append((int) (chanceRain * 100));
        } catch (NumberFormatException nfe) {
            // A string that is not a number shows "0%" instead of failing the bind.
            percentage.append("0");
        }

        percentage.append("%");

        // The icon depends only on the precipitation type and is set even when the chance is 0%.
        holder.rainProbabilityIcon.setImageResource(WeatherUtils.getPrecipIcon(hour.getPrecipType()));
        holder.rainProbabilityText.setText(percentage.toString());
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public TextView temperatureText;
        public ImageView summaryIcon;
        public TextView rainProbabilityText;
        public ImageView rainProbabilityIcon;
        private LinearLayout container;

        public HourViewHolder(View itemView) {
            super(itemView);
            hourText = itemView.findViewById(R.id.tvHourItem);
            temperatureText = itemView.findViewById(R.id.tvTemperature);
            summaryIcon = itemView.findViewById(R.id.iv_hourly_summary);
            rainProbabilityText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainProbabilityIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
            container = itemView.findViewById(R.id.ll_hour);
        }
    }
}
