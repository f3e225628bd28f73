/*
 * Fills RecyclerView rows for a day-by-day forecast: a date label, a summary icon, the low and
 * high temperature in the chosen unit, and the precipitation chance with an icon chosen by
 * precipitation type. The BackPressListener both enables taps and changes the look of the row.
 * When it is set, the date is underlined and clickable and reports the row's position; without it,
 * the date is plain text. DayViewHolder finds the child views once per row, and every bind reuses
 * them.
 */
package com.calrevia.accurate.weather.forecast.radar.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.BackPressListener;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.ItemClickCallback;

import java.util.ArrayList;

public class DayListAdapter extends RecyclerView.Adapter<DayListAdapter.DayViewHolder> {

    protected Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    private boolean useCelsius;
    private ItemClickCallback clickCallback;
    private BackPressListener listener;

    public DayListAdapter(Context context, ArrayList<DataDay> days,
                          String timeZone, boolean useCelsius,
                          ItemClickCallback clickCallback, BackPressListener listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.useCelsius = useCelsius;
        this.clickCallback = clickCallback;
        this.listener = listener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the item's layout params and
        // lets RecyclerView attach the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        DayViewHolder vh = new DayViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position) {
        DataDay day = days.get(position);
        // The label is built from the stored time, the adapter's time zone and the Context.
        String dayText = WeatherUtils.formatDate(day.getTime(), timeZone, context);
        // The underline is added only when a listener exists to receive the tap on the date.
        if (listener!=null) {
            // API 24 and later take an explicit FROM_HTML_MODE_LEGACY flag; older releases offer
            // only the one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.dayText.setText(Html.fromHtml("<u>" + dayText + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayText.setText(Html.fromHtml("<u>" + dayText + "</u>"));
            }
        } else {
            holder.dayText.setText(dayText);
        }

        // The icon is chosen from both the summary text and the icon code.
        int iconSummary = WeatherUtils.getWeatherIcon(day.getSummary(), day.getIcon());
        holder.dayIcon.setImageResource(iconSummary);

        // Stored temperatures are treated as Celsius: they are shown as they are when useCelsius
        // is set, and passed through WeatherUtils.toFahrenheit otherwise. These four rounded
        // values feed only the range checks below.
        long maxInCelsius = Math.round(day.getTemperatureMax());
        long minInCelsius = Math.round(day.getTemperatureMin());
        long maxInFahren = Math.round(WeatherUtils.toFahrenheit(day.getTemperatureMax()));
        long minInFahren = Math.round(WeatherUtils.toFahrenheit(day.getTemperatureMin()));
        // In each branch the text is the value rounded with Math.round, so a minimum of 21.6 shows
        // as "22" and one of -3.5 shows as "-3".
        if (useCelsius) {
            if (maxInCelsius < 10 && maxInCelsius >= 0) {
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            } else {
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            }
            if (minInCelsius < 10 && minInCelsius >= 0 ) {
                holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            } else {
                holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            }
        }else {
            // The Fahrenheit text converts the stored temperature again before rounding, so it
            // matches maxInFahren and minInFahren.
            if (maxInFahren < 10 && maxInFahren >= 0) {
                holder.maxTempText.setText("" + Math.round(WeatherUtils.toFahrenheit(day.getTemperatureMax())));
            } else {
                holder.maxTempText.setText("" + Math.round(WeatherUtils.toFahrenheit(day.getTemperatureMax())));
            }
            if (minInFahren < 10 && minInFahren >=0) {
                holder.minTempText.setText("" + Math.round(WeatherUtils.toFahrenheit(day.getTemperatureMin())));
            } else {
                holder.minTempText.setText("" + Math.round(WeatherUtils.toFahrenheit(day.getTemperatureMin())));
            }
        }


        holder.rainProbabilityIcon.setImageResource(WeatherUtils.getPrecipIcon(day.getPrecipType()));
        StringBuilder percentText = new StringBuilder();
        try {
            // A null probability counts as "0". The product is truncated rather than rounded, so
            // "0.375" gives 37.5 and shows "37%".
            float chanceRain =Float.parseFloat( (day.getPrecipProbability() == null) ? "0" : day.getPrecipProbability() );
            percentText.append((int)(chanceRain * 100));
        } catch (NumberFormatException nfe) {
            percentText.append("0");
        }
        percentText.append("%");
        holder.rainProbabilityText.setText(percentText.toString());
        // Only the date text takes clicks, not the whole row.
        if (listener!=null) {
            holder.dayText.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(view, position, false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {

        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public TextView rainProbabilityText;
        public ImageView rainProbabilityIcon;
        public ImageView dayIcon;
        public RelativeLayout container;


        public DayViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tvDayItem);
            minTempText = itemView.findViewById(R.id.tvMinTemperature);
            maxTempText = itemView.findViewById(R.id.tvMaxTemperature);
            rainProbabilityText = itemView.findViewById(R.id.tv_rain_probability);
            rainProbabilityIcon = itemView.findViewById(R.id.iv_rain_probability);
            dayIcon = itemView.findViewById(R.id.ivIconDay);
            container = itemView.findViewById(R.id.rl_day);
        }
    }
}
