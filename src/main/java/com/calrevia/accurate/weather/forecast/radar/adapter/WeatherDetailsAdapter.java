/*
 * Supplies ListView rows with full weather details for either hourly or daily forecast entries,
 * chosen by a type tag fixed at construction. getCount and getItem read the daily list for the day
 * tag and the hourly list for any other tag. getView inflates item_list_details_wethear once per
 * new row, caches its children in a DetailViewHolder tag, and fills them from a DataHour or
 * DataDay. Temperatures pass through fahrenheitToCelsius unless the Fahrenheit flag is set;
 * precipitation and pressure are converted per the unit preferences read from SharedPreference on
 * each bind. Tapping a row's detail target opens one shared WeatherDetailDialog for that entry.
 */
package com.calrevia.accurate.weather.forecast.radar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.fragments.WeatherDetailDialog;
import com.calrevia.accurate.weather.forecast.radar.models.Precipitation;
import com.calrevia.accurate.weather.forecast.radar.models.Pressure;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Both lists hold plain Objects and are cast per row. hourlyData must hold DataHour and
     * dailyData DataDay, or the casts in getView and the click handler throw ClassCastException.
     */
    private ArrayList<Object> hourlyData, dailyData;
    private int timeOffset = 0;
    /**
     * Moon phase used for hourly rows, since they are built without one. It is parsed with
     * Double.parseDouble on every hourly bind outside any try, so the default "0" parses and
     * setMoonPhase must receive numeric text.
     */
    private String moonPhase = "0";

    /**
     * Used only by WeatherUtils.formatDate for daily dates and passed on to the detail dialog; the
     * time labels use timeOffset instead.
     */
    private String timeZone = "";

    /**
     * getCount and getItem treat only the day tag as daily, but getView fills a row only when the
     * tag equals exactly the hour tag or the day tag.
     */
    private String dataType = "";

    private boolean useFahrenheit = false;
    private boolean twelveHourFormat = false;

    /**
     * Each label is read from resources once in the constructor and prefixed to its value on every
     * bind.
     */
    private String cloudCoverLabel = "";
    private String precipitationLabel = "";
    private String windChillLabel = "";
    private String moonPhasesLabel = "";
    private String windSpeedLabel = "";
    private String humidityLabel = "";
    private String dewPointLabel = "";
    private String pressureLabel = "";
    private String uvIndexLabel = "";
    private String windDirectionLabel = "";

    /**
     * Created on the first tap and then reused for every later row tap.
     */
    private WeatherDetailDialog detailDialog;

    public WeatherDetailsAdapter(Context c, ArrayList<Object> hData, ArrayList<Object> dData,
                                 String tZone, int timeOffset, String type, boolean useFahrenheit,
                                 boolean twelveHourFormat) {
        this.context = c;
        this.hourlyData = hData;
        this.dailyData = dData;
        this.timeOffset = timeOffset;
        this.timeZone = tZone;
        this.dataType = type;
        this.useFahrenheit = useFahrenheit;
        this.twelveHourFormat = twelveHourFormat;
        // Every colon in a label becomes a space, so a label such as "Cloud cover:" reads "Cloud
        // cover " before its value.
        this.cloudCoverLabel = c.getString(R.string.lbl_cloud_cover).replace(":", " ");
        this.precipitationLabel = c.getString(R.string.details_weather_precipitation).replace(":", " ");
        this.windChillLabel = c.getString(R.string.details_weather_wind_chill).replace(":", " ");
        this.moonPhasesLabel = c.getString(R.string.lbl_moon_phases).replace(":", " ");
        this.windSpeedLabel = c.getString(R.string.details_weather_wind_speed).replace(":", " ");
        this.humidityLabel = c.getString(R.string.details_weather_humidity).replace(":", " ");
        this.dewPointLabel = c.getString(R.string.details_weather_dew_point).replace(":", " ");
        this.pressureLabel = c.getString(R.string.details_weather_pressure).replace(":", " ");
        this.uvIndexLabel = c.getString(R.string.uv_index_str).replace(":", " ");
        this.windDirectionLabel = c.getString(R.string.details_weather_wind_direct).replace(":", " ");
    }

    /**
     * Replaces the text parsed for hourly rows; it takes effect on the next getView call for each
     * row.
     */
    public void setMoonPhase(String phase) {
        this.moonPhase = phase;
    }

    @Override
    public int getCount() {
        // The row count comes from whichever list the type tag selects; for example, the day tag
        // with seven DataDay entries gives seven rows.
        return dataType.equals(WeatherConstants.tagDayFragment) ? dailyData.size() : hourlyData.size();
    }

    @Override
    public Object getItem(int position) {
        return dataType.equals(WeatherConstants.tagDayFragment) ? dailyData.get(position) : hourlyData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so all rows share one layout and any recycled view can be
        // reused for any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View view, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            DetailViewHolder holder;
            if (view == null) {
                holder = new DetailViewHolder();
            } else {
                holder = (DetailViewHolder) view.getTag();
            }
            holder.backgroundContainer.setBackgroundDrawable(null);
        } else {
            DetailViewHolder viewHolder;
            // A new view is inflated only when the list has none to recycle; its children are
            // found once and stored in the holder.
            if (view == null) {
                viewHolder = new DetailViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
                viewHolder.timeHourText = view.findViewById(R.id.tvTimeHour);
                viewHolder.dateText = view.findViewById(R.id.tvDateHourly);
                viewHolder.humidityText = view.findViewById(R.id.tvHumidity);
                viewHolder.rainChanceText = view.findViewById(R.id.tvRainChanceValueDetail);
                viewHolder.rainChanceIcon = view.findViewById(R.id.ivIconRainChanceDetail);
                viewHolder.precipitationText = view.findViewById(R.id.tvPrecipitation);
                viewHolder.windSpeedText = view.findViewById(R.id.tvWidSpeed);
                viewHolder.windChillText = view.findViewById(R.id.tvWillChill);
                viewHolder.dewPointText = view.findViewById(R.id.tvDewPoint);
                viewHolder.cloudCoverText = view.findViewById(R.id.tvCloudCover);
                viewHolder.ozoneText = view.findViewById(R.id.tv_ozone);
                viewHolder.pressureText = view.findViewById(R.id.tvPressure);
                viewHolder.weatherIcon = view.findViewById(R.id.ivWeather);
                viewHolder.weatherDayIcon = view.findViewById(R.id.ivWeatherDay);
                viewHolder.temperatureText = view.findViewById(R.id.tvTemperature);
                viewHolder.minTemperatureText = view.findViewById(R.id.tvMinTemperature);
                viewHolder.maxTemperatureText = view.findViewById(R.id.tvMaxTemperature);
                viewHolder.windDirectionText = view.findViewById(R.id.tvWindDrect);
                viewHolder.dayText = view.findViewById(R.id.tvDay);
                viewHolder.summaryText = view.findViewById(R.id.tv_summary_item);
                viewHolder.typeTemperatureText = view.findViewById(R.id.tvTypeTemperature);
                viewHolder.temperatureLayout = view.findViewById(R.id.llTemperature);
                viewHolder.minMaxTemperatureLayout = view.findViewById(R.id.llMinMaxTemperature);
                viewHolder.uvIndexText = view.findViewById(R.id.tv_uv_index);
                viewHolder.moonPhasesText = view.findViewById(R.id.tv_moon_phases);
                viewHolder.backgroundImage = view.findViewById(R.id.img_background);
                viewHolder.blurImage = view.findViewById(R.id.img_blur);
                viewHolder.detailItemLayout = view.findViewById(R.id.ll_detail_weather_item);
                viewHolder.detailClickTarget = view.findViewById(R.id.tv_detail_weather_item);

                // The holder is stored as the view's tag so a recycled view can return it through
                // getTag without new lookups.
                view.setTag(viewHolder);
            } else {
                viewHolder = (DetailViewHolder) view.getTag();
            }
            // Rows are recycled, so these visibilities are reset on every bind rather than only
            // when the row is inflated.
            viewHolder.blurImage.setVisibility(View.GONE);
            viewHolder.dateText.setVisibility(View.VISIBLE);

            // "#0.###" keeps at least one integer digit and at most three decimals: 0 shows as
            // "0", 0.5 as "0.5", 2.54 as "2.54".
            final DecimalFormat decimalFormat = new DecimalFormat("#0.###");
            // A new listener replaces the old one on each bind, so a recycled view opens the entry
            // at its current position.
            viewHolder.detailClickTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataHour datum = null;
                    DataDay daily = null;

                    if (detailDialog == null)
                        detailDialog = new WeatherDetailDialog();

                    // Only the entry that matches the type tag is set; the other argument stays
                    // null for the dialog.
                    if (dataType.equals(WeatherConstants.tagHourFragment)) {
                        datum = (DataHour) hourlyData.get(position);
                    } else if (dataType.equals(WeatherConstants.tagDayFragment)) {
                        daily = (DataDay) dailyData.get(position);
                    }

                    // moonPhase here is the adapter's String field, because the local
                    // StringBuilder of that name is declared later in getView.
                    detailDialog.showForecastItemDialog(context, daily, datum,
                            timeOffset, timeZone, moonPhase);
                }
            });

            // The direction text starts with its label and gets the compass name appended in the
            // matching branch; all three builders are trimmed when written to the views.
            final StringBuilder direction= new StringBuilder();
            direction.append(windDirectionLabel);
            final StringBuilder rainChance= new StringBuilder();
            final StringBuilder moonPhase= new StringBuilder();

            // Hourly rows show one temperature with a unit letter and hide the day label and the
            // min/max group.
            if (dataType.equals(WeatherConstants.tagHourFragment)) {
                final DataHour datum = (DataHour) hourlyData.get(position);
                viewHolder.dayText.setVisibility(View.GONE);
                viewHolder.temperatureLayout.setVisibility(View.VISIBLE);
                viewHolder.minMaxTemperatureLayout.setVisibility(View.GONE);

                viewHolder.rainChanceIcon.setImageResource(WeatherUtils.getPrecipIcon(datum.getPrecipType()));

                try {
                    // A null probability is treated as "0". "0.47" gives (int) 47.0 = 47, and the
                    // cast truncates rather than rounds. Unparseable text appends " 0", which the
                    // final trim turns into "0%".
                    rainChance.append((int) (Float.parseFloat(datum.getPrecipProbability() == null ? "0" : datum.getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainChance.append(" 0");
                }
                rainChance.append("%");
                viewHolder.summaryText.setMaxLines(2);
                viewHolder.summaryText.setText(WeatherUtils.getSummaryText(datum.getSummary(), context));
                // Temperatures go through fahrenheitToCelsius unless the Fahrenheit flag is set.
                // Either way, Math.round gives whole degrees, such as 71.6 becoming 72.
                if (useFahrenheit) {
                    viewHolder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(datum.getDewPoint())));
                    viewHolder.temperatureText.setText(String.valueOf(Math.round(datum.getTemperature())));
                    viewHolder.typeTemperatureText.setText("F");
                    viewHolder.windChillText.setText(windChillLabel + String.valueOf(Math.round(datum.getApparentTemperature())));
                } else {
                    viewHolder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(datum.getDewPoint()))));
                    viewHolder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(datum.getTemperature()))));
                    viewHolder.typeTemperatureText.setText("C");
                    viewHolder.windChillText.setText(windChillLabel + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(datum.getApparentTemperature()))));
                }
                // The unit preference is read on every bind with mm as the default. mm converts
                // the intensity with inchToMillimeter, and any other stored value shows it
                // unconverted with the inch unit.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    viewHolder.precipitationText.setText(precipitationLabel + String.valueOf(decimalFormat.format(WeatherUtils.inchToMillimeter(datum.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else {
                    viewHolder.precipitationText.setText(precipitationLabel + decimalFormat.format(datum.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }
                // Wind speed formatting, including its unit, is left to
                // WeatherUtils.formatWindSpeed.
                String value = WeatherUtils.formatWindSpeed(context, datum.getWindSpeed());
                viewHolder.windSpeedText.setText(windSpeedLabel + value);
                // The pressure preference defaults to mbar and is read again for each comparison.
                // mmHg and inHg are converted and rounded to whole numbers. hPa and mbar both show
                // the raw value, which is numerically the same in either unit. Any unrecognised
                // value falls back to the mbar label.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    viewHolder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.mbarToMmHg(datum.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    viewHolder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.mbarToInHg(datum.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    viewHolder.pressureText.setText(pressureLabel + String.valueOf(Math.round(datum.getPressure())) + " " + context.getString(R.string.unit_hPa));
                } else {
                    viewHolder.pressureText.setText(pressureLabel + String.valueOf(Math.round(datum.getPressure())) + " " + context.getString(R.string.unit_mbar));
                }
                // The cast truncates, so a UV index of 5.9 shows as 5.
                int uv = (int) datum.getUvIndex();
                viewHolder.uvIndexText.setText(uvIndexLabel + "" + uv);
                // Unlike the hourly strip, the 12-hour text is shown as formatted, without
                // lowercasing or dot removal.
                if (!twelveHourFormat)
                    viewHolder.timeHourText.setText(DateUtils.formatWithOffset(datum.getTime() * 1000L, timeOffset, "HH:mm"));
                else
                    viewHolder.timeHourText.setText(DateUtils.formatWithOffset(datum.getTime() * 1000L, timeOffset, "hh:mm a"));
                viewHolder.dateText.setText(DateUtils.formatStyledDate(datum.getTime() * 1000L, timeOffset, context));
                // Cloud cover and humidity are fractions scaled to percent and rounded: 0.456
                // shows as 46%.
                viewHolder.cloudCoverText.setText(cloudCoverLabel + Math.round((datum.getCloudCover() * 100.0)) + "%");
                viewHolder.humidityText.setText(humidityLabel + (Math.round((datum.getHumidity() * 100.0))) + "%");
                viewHolder.ozoneText.setText(datum.getOzone() + " " + context.getString(R.string.unit_dobson));
                int iconID = WeatherUtils.getWeatherIcon(datum.getSummary(), datum.getIcon());

                direction.append(WeatherUtils.getWindDirection(datum.getWindBearing(),context));
                // Hourly rows take the adapter-wide phase set through setMoonPhase, not a value
                // from the hour's own data.
                moonPhase.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(this.moonPhase),context));

                viewHolder.weatherIcon.setImageResource(iconID);
                viewHolder.weatherDayIcon.setVisibility(View.GONE);
            }

            // Daily rows show min and max temperatures instead of one value and draw their icon in
            // the separate day icon view.
            if (dataType.equals(WeatherConstants.tagDayFragment)) {
                DataDay datum = (DataDay) dailyData.get(position);
                viewHolder.dayText.setVisibility(View.VISIBLE);
                viewHolder.temperatureLayout.setVisibility(View.GONE);
                viewHolder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);
                viewHolder.rainChanceIcon.setImageResource(WeatherUtils.getPrecipIcon(datum.getPrecipType()));
                try {
                    rainChance.append((int) (Float.parseFloat(datum.getPrecipProbability() == null ? "0" : datum.getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainChance.append(" 0");
                }
                rainChance.append("%");
                viewHolder.summaryText.setText(WeatherUtils.getSummaryText(datum.getSummary(), context));
                if (useFahrenheit) {
                    // The daily row uses the day's maximum apparent temperature for the wind chill
                    // value.
                    viewHolder.windChillText.setText(windChillLabel + String.valueOf(Math.round(datum.getApparentTemperatureMax())));
                    viewHolder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(datum.getDewPoint())));
                    viewHolder.maxTemperatureText.setText(String.valueOf(Math.round(datum.getTemperatureMax())));
                    viewHolder.minTemperatureText.setText(String.valueOf(Math.round(datum.getTemperatureMin())));
                } else {
                    viewHolder.windChillText.setText(windChillLabel + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(datum.getApparentTemperatureMax()))));
                    viewHolder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(datum.getDewPoint()))));
                    viewHolder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(datum.getTemperatureMax()))));
                    viewHolder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(datum.getTemperatureMin()))));
                }
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    viewHolder.precipitationText.setText(precipitationLabel + String.valueOf(decimalFormat.format(WeatherUtils.inchToMillimeter(datum.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else {
                    viewHolder.precipitationText.setText(precipitationLabel + decimalFormat.format(datum.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }
                String value = WeatherUtils.formatWindSpeed(context, datum.getWindSpeed());
                viewHolder.windSpeedText.setText(windSpeedLabel + value);
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    viewHolder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.mbarToMmHg(datum.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    viewHolder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.mbarToInHg(datum.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    viewHolder.pressureText.setText(pressureLabel + String.valueOf(Math.round(datum.getPressure())) + " " + context.getString(R.string.unit_hPa));
                } else {
                    viewHolder.pressureText.setText(pressureLabel + String.valueOf(Math.round(datum.getPressure())) + " " + context.getString(R.string.unit_mbar));
                }
                int uv = (int) datum.getUvIndex();
                viewHolder.uvIndexText.setText(uvIndexLabel + "" + uv);
                viewHolder.cloudCoverText.setText(cloudCoverLabel + Math.round((datum.getCloudCover() * 100.0)) + "%");
                // The date view gets formatDate with the zone name, while the time view gets the
                // styled date with the numeric offset.
                String datetime = WeatherUtils.formatDate(datum.getTime(), timeZone, context);
                // The day label is cleared and hidden right after the group visibility was set, so
                // daily rows show no separate day text.
                viewHolder.dayText.setText("");
                viewHolder.dayText.setVisibility(View.GONE);

                viewHolder.dateText.setText(datetime);
                viewHolder.timeHourText.setText(DateUtils.formatStyledDate(datum.getTime() * 1000L, timeOffset, context));
                viewHolder.humidityText.setText(humidityLabel + Math.round((datum.getHumidity() * 100.0)) + "%");
                viewHolder.temperatureText.setVisibility(View.GONE);
                viewHolder.ozoneText.setText(datum.getOzone() + " " + context.getString(R.string.unit_dobson));

                int iconID = WeatherUtils.getWeatherIcon(datum.getSummary(), datum.getIcon());
                direction.append(WeatherUtils.getWindDirection(datum.getWindBearing(),context));
                // Each day uses its own moon phase text, which must parse as a double since the
                // parse is not guarded.
                moonPhase.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(datum.getMoonPhase()),context));
                viewHolder.weatherDayIcon.setImageResource(iconID);
                viewHolder.weatherIcon.setVisibility(View.GONE);
            }
            // The wind direction, rain chance and moon phase texts are written once after both
            // branches, whichever one filled the builders.
            viewHolder.windDirectionText.setText(direction.toString().trim());
            viewHolder.rainChanceText.setText(rainChance.toString().trim());
            viewHolder.moonPhasesText.setText(moonPhasesLabel + moonPhase.toString().trim());
        }

        return view;
    }

    /**
     * A plain holder stored as each row's view tag; its fields are package-private and filled in
     * getView when the row is inflated.
     */
    public class DetailViewHolder {
         TextView timeHourText, dateText, humidityText, precipitationText,temperatureText,
                minTemperatureText, maxTemperatureText,ozoneText, rainChanceText,windDirectionText,
                windChillText,typeTemperatureText,
                 pressureText, dayText, windSpeedText, dewPointText,cloudCoverText,summaryText,
                 moonPhasesText,uvIndexText;
         ImageView weatherIcon,rainChanceIcon, weatherDayIcon;
         ViewGroup backgroundContainer;
         LinearLayout temperatureLayout, minMaxTemperatureLayout;
         ImageView backgroundImage;
         View blurImage;
         View detailClickTarget;
         View detailItemLayout;
    }
}
