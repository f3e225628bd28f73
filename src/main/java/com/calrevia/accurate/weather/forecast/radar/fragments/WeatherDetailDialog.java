/*
 * Shows three pop-up detail dialogs for weather data: current conditions, current detailed
 * metrics, and a single daily or hourly forecast entry. Each show method inflates its own layout
 * on first use, keeps the view and its child views in fields, and refills those views on every
 * later call before wrapping the view in a new Dialog. Raw values are treated as Fahrenheit, mph,
 * inches and millibars, and are converted for display according to stored unit preferences read at
 * call time. Because one inflated view is reused across calls, the view is detached from any
 * earlier dialog before it becomes content again.
 */
package com.calrevia.accurate.weather.forecast.radar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Precipitation;
import com.calrevia.accurate.weather.forecast.radar.models.Pressure;
import com.calrevia.accurate.weather.forecast.radar.models.WindSpeed;
import com.calrevia.accurate.weather.forecast.radar.models.weather.Currently;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * Not a Dialog itself: one instance owns three cached content views, so calling the same show
 * method again reuses and overwrites the views of the previous dialog rather than building fresh
 * ones.
 */
public class WeatherDetailDialog {
    /**
     * Child views of the current-conditions layout, looked up once when currentlyView is first
     * inflated and then rewritten on every showCurrentlyDialog call.
     */
    private TextView dateText;
    private TextView hourText;
    private TextView temperatureText;
    private TextView typeTemperatureText;
    private TextView minTemperatureText;
    private TextView maxTemperatureText;
    private  ImageView summaryIcon;
    private TextView rainProbabilityText;
    private TextView summaryText;
    private TextView windText;
    private ImageView currentlyCloseIcon;
    /**
     * Null until the first showCurrentlyDialog call; that null check is the only trigger for
     * inflating the layout and looking up the fields above.
     */
    private View currentlyView;

    /**
     * Child views of the detailed-metrics layout, looked up once in showWeatherDetailDialog and
     * refilled on each call.
     */
    private TextView humidityText;
    private TextView chanceOfRainText;
    private TextView precipitationText;
    private TextView feelsLikeText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView moonPhaseText;
    /**
     * Despite its position, this is looked up from the current-conditions layout in
     * showCurrentlyDialog, not from the detail layout.
     */
    private View currentlyContainer;
    /**
     * Image view in the detail layout; showCurrentlyDialog declares a local int with the same
     * name, so only showWeatherDetailDialog touches this field, through this.weatherIcon.
     */
    private ImageView weatherIcon;
    private ImageView moonPhaseIcon;
    private ImageView detailCloseIcon;
    /**
     * Null until the first showWeatherDetailDialog call, which inflates it and fills the detail
     * fields above.
     */
    private View weatherDetailView;
    /**
     * Null until the first showForecastItemDialog call; the same view serves both daily and hourly
     * entries, with visibility toggled per mode.
     */
    private View forecastItemView;
    //Item weather detail
    TextView itemDateText;
    TextView itemDayText;
    TextView itemTypeTemperatureText;
    TextView itemSummaryText;
    TextView itemTimeText;
    TextView itemUvIndexText;
    TextView itemHumidityText;
    TextView itemRainChanceText;
    TextView itemPrecipitationText;
    TextView itemWindSpeedText;
    TextView itemWindDirectionText;
    TextView itemWindChillText;
    TextView itemDewPointText;
    TextView itemCloudCoverText;
    TextView itemPressureText;
    TextView itemTemperatureText;
    TextView itemMinTemperatureText;
    TextView itemMaxTemperatureText;
    TextView itemOzoneText;
    TextView itemSunriseText;
    TextView itemSunsetText;
    TextView itemMoonPhaseText;
    ImageView itemWeatherIcon;
    /**
     * The single-temperature layout and the min/max layout are switched between VISIBLE and GONE
     * so that only one shows: min/max for a day, the single value for an hour.
     */
    LinearLayout itemTemperatureLayout;
    LinearLayout itemMinMaxLayout;
    View itemCloseIcon;

    /**
     * Fills the current-conditions layout from currently, takes the day's min and max from
     * dataDay, and shows it in a new dialog. Times are seconds and are placed with timeZoneOffset.
     * The inflation block runs outside the try, so only failures after inflation are caught; any
     * of them stops the method before the dialog is shown.
     */
    public void showCurrentlyDialog(Context context, Currently currently, int timeZoneOffset, DataDay dataDay) {
        int weatherIcon;
        // Lazy setup: a non-null view means every field below was already found, so later calls
        // skip the lookups.
        if (currentlyView == null) {
            // Inflated with a null root, so the view has no parent until a dialog adopts it
            // through setContentView.
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently,null);
            dateText = currentlyView.findViewById(R.id.tvDate);
            hourText = currentlyView.findViewById(R.id.tvHour);
            temperatureText = currentlyView.findViewById(R.id.tvTemperature);
            typeTemperatureText = currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = currentlyView.findViewById(R.id.tv_rain_probability);
            windText = currentlyView.findViewById(R.id.tvWind);
            summaryText = currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = currentlyView.findViewById(R.id.iv_summary);
            currentlyCloseIcon = currentlyView.findViewById(R.id.iv_close_dialog);
            currentlyContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }

        try {
            // A view can belong to only one parent, and Android's addView throws
            // IllegalStateException if it already has one, so the view is detached from the window
            // of the previous dialog before reuse.
            if(currentlyView.getParent() != null) {
                ((ViewGroup)currentlyView.getParent()).removeAllViews();
            }
            // The icon comes from the icon code, but any summary containing "Humid"
            // (case-sensitive, so "humid" would not match) replaces it with the humidity drawable.
            weatherIcon = WeatherUtils.getIconResource(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                weatherIcon = R.drawable.humidity;
            }
            summaryIcon.setImageResource(weatherIcon);
            // Timestamps are seconds; multiplying by 1000L gives milliseconds and makes the
            // product a long. The pattern gives an abbreviated weekday, a dot, then
            // month/day/year.
            dateText.setText(DateUtils.formatWithOffset(currently.getTime()*1000L, timeZoneOffset, "EEE.MM/dd/yyyy"));
            // Always 24-hour here; the 12-hour preference is not consulted in this dialog.
            hourText.setText(DateUtils.formatWithOffset(currently.getTime()*1000L, timeZoneOffset, "HH:mm"));
            summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(),context));
            // Raw temperatures are shown as-is for Fahrenheit and passed through fahrenheitToCelsius
            // otherwise. Math.round rounds halves up, so 2.5 becomes 3 and -0.5 becomes 0.
            if(isFahrenheit(context)){
                temperatureText.setText(""+Math.round(currently.getTemperature()));
                minTemperatureText.setText(""+Math.round(dataDay.getTemperatureMin()));
                maxTemperatureText.setText(""+Math.round(dataDay.getTemperatureMax()));
                typeTemperatureText.setText("F");
            }else {
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                        & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }
                // Min and max come from dataDay, so a null dataDay throws at this point and the
                // outer catch ends the call with no dialog shown.
                minTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())));
                maxTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())));
                typeTemperatureText.setText("C");
            }
            // Builds "(<type name>) <percent>%". The probability is a fraction held as a string:
            // "0.259" becomes 25.9 after scaling and the int cast truncates it to 25. A null value
            // counts as "0", and unparseable text falls back to " 0".
            StringBuilder builder = new StringBuilder();
            builder.append("(").append(WeatherUtils.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            try {
                builder.append(" ").append((int)(Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) *100));
            } catch (NumberFormatException e) {
                builder.append(" 0");
            }
            builder.append("%");
            // The builder starts with "(" here, so trim only matters if the type name or number
            // adds surrounding spaces.
            rainProbabilityText.setText(builder.toString().trim());

            StringBuilder builderWind = new StringBuilder();
            // Wind speed arrives in mph. An unset preference defaults to Kmh; a stored value
            // matching none of the four named units falls through to the raw mph value labeled
            // with distance_mi. The preference is re-read for each comparison.
            if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())){
                builderWind.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
                builderWind.append(" ").append(context.getString(R.string.distance_km));
            }else if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
                builderWind.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))));
                builderWind.append(" ").append(context.getString(R.string.distance_ms));
            }else if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())){
                builderWind.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(currently.getWindSpeed()))));
                builderWind.append(" ").append(context.getString(R.string.distance_knot));
            }else if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())){
                builderWind.append(String.valueOf(Math.round(WeatherUtils.mphToFts(currently.getWindSpeed()))));
                builderWind.append(" ").append(context.getString(R.string.distance_fts));
            }else{
                builderWind.append(String.valueOf(Math.round(currently.getWindSpeed())));
                builderWind.append(" ").append(context.getString(R.string.distance_mi));
            }
            // setText writes the direction first and append adds the speed after it, giving
            // "<direction> <speed> <unit>" in one view.
            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            windText.append(" " + builderWind);

            // A new Dialog is created on every call. requestWindowFeature must come before
            // setContentView, because Android rejects window features requested after content is
            // added.
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // The window's current attributes are copied and then overridden, so the dialog spans
            // the screen width, is as tall as its content and is centered, while other attributes
            // are kept.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // setOnClickListener replaces the previous listener, so the close icon on the shared
            // view dismisses only the dialog created by the latest call.
            currentlyCloseIcon.setOnClickListener(view -> {
                try{
                    dialog.dismiss();
                }catch (Exception e){
                    DebugLog.loge(e);
                }
            });
        } catch (Exception e) {
            // Reached by any failure after inflation, for example a null summary or dataDay; the
            // trace is printed and the method returns quietly.
            e.printStackTrace();
        }
    }

    /**
     * Fills the detail metrics from currently and takes sunrise, sunset and moon phase from the
     * first entry of weatherEntity's daily data, then shows a new dialog. That daily list must be
     * non-empty and hold a numeric moon phase; otherwise the exception is logged through DebugLog
     * and no dialog appears.
     */
    public void showWeatherDetailDialog(Context context, WeatherEntity weatherEntity,
                                        Currently currently, int timeZoneOffset) {
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail,
                    null);
            humidityText = weatherDetailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = weatherDetailView.findViewById(R.id.tvPrecipitation);
            feelsLikeText = weatherDetailView.findViewById(R.id.tvWillHome);
            sunriseText = weatherDetailView.findViewById(R.id.tvSunrise);
            dewPointText = weatherDetailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = weatherDetailView.findViewById(R.id.tvCloudCover);
            uvIndexText = weatherDetailView.findViewById(R.id.tv_uv_index);
            pressureText = weatherDetailView.findViewById(R.id.tvPressure);
            sunsetText = weatherDetailView.findViewById(R.id.tvSunset);
            moonPhaseText = weatherDetailView.findViewById(R.id.tv_moon_phases);
            // Assigns the field, not a local; showCurrentlyDialog's local int of the same name
            // does not touch it.
            weatherIcon = weatherDetailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = weatherDetailView.findViewById(R.id.iv_moon_phases);
            detailCloseIcon = weatherDetailView.findViewById(R.id.iv_close_dialog);
        }

        try {
            if(weatherDetailView.getParent() != null) {
                ((ViewGroup)weatherDetailView.getParent()).removeAllViews();
            }
            // Same rule as in showCurrentlyDialog: a summary containing "Humid" overrides the icon
            // from the icon code.
            int iconId = WeatherUtils.getIconResource(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }
            // Cloud cover is a fraction: 0.456 becomes 45.6 and rounds to "46%", with no space
            // before the sign in this dialog.
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover()*100.0)) + "%");
            this.weatherIcon.setImageResource(iconId);
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity()*100.0)) + "%");
            // Dew point and feels-like follow the same rule as the temperatures: raw values for
            // Fahrenheit, otherwise converted through fahrenheitToCelsius.
            if (isFahrenheit(context)) {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                feelsLikeText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                feelsLikeText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }
            // At most six decimals with trailing zeros dropped and at least one integer digit:
            // 0.05 prints "0.05" and 2.0 prints "2". The decimal separator follows the default
            // locale.
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");
            // Intensity arrives in inches. The default unit is mm; any other stored value shows
            // the raw inch value labeled unit_in.
            if(SharedPreference.getString(context,"PRECIPITATION_UNIT",Precipitation.mm.toString()).equals(Precipitation.mm.toString())){
                precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity()))
                        + " "+ context.getString(R.string.unit_mm)
                ));
            }else{
                precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // Pressure arrives in millibars. mmHg and inHg are converted, while hPa and the
            // fallback show the same raw number under different labels. Every branch rounds to a
            // whole number.
            if(SharedPreference.getString(context,"PRESSURE_UNIT",Pressure.mbar.toString()).equals(Pressure.mmHg.toString())){
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(currently.getPressure()))
                                + " "+context.getString(R.string.unit_mmHg)));
            }else if(SharedPreference.getString(context,"PRESSURE_UNIT",Pressure.mbar.toString()).equals(Pressure.inHg.toString())){
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToInHg(currently.getPressure()))
                        + " "+context.getString(R.string.unit_inHg)));
            }else if(SharedPreference.getString(context,"PRESSURE_UNIT",Pressure.mbar.toString()).equals(Pressure.hPa.toString())){
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())+" "+context.getString(R.string.unit_hPa)));
            }else{
                pressureText.setText(String.valueOf(Math.round(currently.getPressure()))+" "+context.getString(R.string.unit_mbar));
            }
            StringBuilder uvIndexBuilder = new StringBuilder();
            // The int cast truncates, so 5.8 shows as 5, while the label is chosen from the full
            // value 5.8.
            uvIndexBuilder.append((int)currently.getUvIndex()).append(" ");
            uvIndexBuilder.append("(").append(WeatherUtils.getUvIndexLabel(context, currently.getUvIndex())).append(")");
            uvIndexText.setText(uvIndexBuilder.toString());
            StringBuilder builder = new StringBuilder();
            // The "(type)" prefix is added only when the precipitation type is not empty; without
            // it the builder starts with a space.
            if (!WeatherUtils.isEmptyPrecipType(context, currently.getPrecipType())) {
                builder.append("(").append(WeatherUtils.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            }
            try {
                builder.append(" ").append((int)(Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) *100));
            } catch (NumberFormatException e) {
                builder.append(" 0");
            }
            builder.append("%");
            // trim removes the leading space left when no type prefix was added, so "0.25" alone
            // shows as "25%".
            chanceOfRainText.setText(builder.toString().trim());
            // Sunrise and sunset use the first daily entry. The 12-hour pattern "hh:mm a" adds an
            // AM/PM marker, and 24-hour "HH:mm" is the default when the preference is unset.
            if(!is12HourFormat(context)){
                sunriseText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime()*1000L,timeZoneOffset,"HH:mm"));
                sunsetText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime()*1000L,timeZoneOffset, "HH:mm"));
            }else{
                sunriseText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime()*1000L,timeZoneOffset,"hh:mm a"));
                sunsetText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime()*1000L,timeZoneOffset, "hh:mm a"));
            }
            // The moon phase is a string parsed to a double for both the name and the icon; a null
            // or non-numeric value throws here and, since this is before the dialog is built,
            // nothing is shown.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()),context));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The same reused view becomes content of a fresh dialog, which is why it was detached
            // at the start of the try.
            dialog.setContentView(weatherDetailView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // Like the other dialogs, each call rebinds the close icon to its own new dialog.
            detailCloseIcon.setOnClickListener(view -> {
                try{
                    dialog.dismiss();
                }catch (Exception e){
                    DebugLog.loge(e);
                }
            });
        }catch (Exception e){
            // Any exception in filling or showing is logged, not rethrown, so callers get no sign
            // of failure.
            DebugLog.loge(e);
        }
    }

    /**
     * Shows one forecast entry: day mode when dataDay is non-null, otherwise hour mode when
     * dataHour is non-null. If both are null only the default icon is set and the view keeps its
     * previous content. timeZoneId is used only for the day date and moonPhase only in hour mode.
     * Nothing is caught here, so parse or null errors propagate to the caller.
     */
    public void showForecastItemDialog(Context context, DataDay dataDay, DataHour dataHour, int timeZoneOffset, String timeZoneId, String moonPhase){
        // The default icon is kept only when neither dataDay nor dataHour is given; each branch
        // replaces it.
        int weatherIcon = R.drawable.ic_cloudy_max;
        if(forecastItemView == null) {
            forecastItemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item,null);
            itemSummaryText = forecastItemView.findViewById(R.id.tv_summary_item);
            itemTimeText = forecastItemView.findViewById(R.id.tvTimeHour);
            itemDateText = forecastItemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = forecastItemView.findViewById(R.id.tvHumidity);
            itemRainChanceText = forecastItemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = forecastItemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = forecastItemView.findViewById(R.id.tvWidSpeed);
            itemWindChillText = forecastItemView.findViewById(R.id.tvWillChill);
            itemDewPointText = forecastItemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = forecastItemView.findViewById(R.id.tvCloudCover);
            itemPressureText = forecastItemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = forecastItemView.findViewById(R.id.ivWeather);
            itemTemperatureText = forecastItemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = forecastItemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = forecastItemView.findViewById(R.id.tvMaxTemperature);
            itemWindDirectionText = forecastItemView.findViewById(R.id.tvWindDrect);
            itemDayText = forecastItemView.findViewById(R.id.tvDay);
            itemTypeTemperatureText = forecastItemView.findViewById(R.id.tvTypeTemperature);
            itemTemperatureLayout = forecastItemView.findViewById(R.id.llTemperature);
            itemMinMaxLayout = forecastItemView.findViewById(R.id.llMinMaxTemperature);
            itemOzoneText = forecastItemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = forecastItemView.findViewById(R.id.tv_uv_index);
            itemSunriseText = forecastItemView.findViewById(R.id.tv_sunrise);
            itemSunsetText = forecastItemView.findViewById(R.id.tv_sunset);
            itemMoonPhaseText = forecastItemView.findViewById(R.id.tv_moon_phases);
            itemCloseIcon = forecastItemView.findViewById(R.id.iv_close_dialog);
        }

        // At most five decimals here, one fewer than the current detail dialog: 0.123456 prints
        // "0.12346".
        DecimalFormat decimalFormat = new DecimalFormat("#0.#####");
        // Because the view is shared, both branches set the visibility of the same views (sunrise
        // and sunset rows, day text, single temperature, temperature layout, min/max layout), so
        // nothing from the other mode lingers.
        if(dataDay != null) {
            forecastItemView.findViewById(R.id.ll_sunrise).setVisibility(View.VISIBLE);
            forecastItemView.findViewById(R.id.ll_sunset).setVisibility(View.VISIBLE);
            itemDayText.setVisibility(View.VISIBLE);
            itemTemperatureLayout.setVisibility(View.GONE);
            itemMinMaxLayout.setVisibility(View.VISIBLE);
            // In day mode the wind-chill view shows the day's maximum apparent temperature.
            // itemTypeTemperatureText is not set in this branch, so it keeps whatever an earlier
            // hourly call or the layout gave it.
            if(isFahrenheit(context)){
                itemWindChillText.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
            }else{
                itemWindChillText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
            }
            // Same precipitation rule as the detail dialog: mm by default from inches, otherwise
            // raw inches.
            if(SharedPreference.getString(context,"PRECIPITATION_UNIT",Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())){
                itemPrecipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchToMillimeter(dataDay.getPrecipIntensity())
                        )+" "+context.getString(R.string.unit_mm)));
            }else{
                itemPrecipitationText.setText(decimalFormat.format(dataDay.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // Same pressure rule as the detail dialog: mmHg and inHg converted, hPa and mbar raw,
            // all rounded to whole units.
            if(SharedPreference.getString(context,"PRESSURE_UNIT",Pressure.mbar.toString())
                    .equals(Pressure.mmHg.toString())){
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(dataDay.getPressure()))
                )+" "+context.getString(R.string.unit_mmHg));
            }else if(SharedPreference.getString(context,"PRESSURE_UNIT",Pressure.mbar.toString()).equals(Pressure.inHg.toString())){
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToInHg(dataDay.getPressure()))
                )+" "+context.getString(R.string.unit_inHg));
            }else if(SharedPreference.getString(context,"PRESSURE_UNIT",Pressure.mbar.toString()).equals(Pressure.hPa.toString())){
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure())
                                + " "+context.getString(R.string.unit_hPa)));
            }else{
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure()))
                +" "+context.getString(R.string.unit_mbar));
            }
            // Same wind rule as the current dialog: mph converted for the four named units, and
            // any other value shown as raw mph with distance_mi.
            if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())){
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToKmh(dataDay.getWindSpeed())) 
                        + " " +context.getString(R.string.distance_km));
            }else if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToMs(dataDay.getWindSpeed()))
                        + " " +context.getString(R.string.distance_ms));
            }else if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())){
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToKnot(dataDay.getWindSpeed()))
                        + " " +context.getString(R.string.distance_knot));
            }else if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())){
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToFts(dataDay.getWindSpeed()))
                        + " " +context.getString(R.string.distance_fts));
            }else{
                itemWindSpeedText.setText(Math.round(dataDay.getWindSpeed())
                        + " " +context.getString(R.string.distance_mi));
            }
            StringBuilder uvIndexBuilder = new StringBuilder();
            uvIndexBuilder.append((int)dataDay.getUvIndex()).append(" ");
            uvIndexBuilder.append("(").append(WeatherUtils.getUvIndexLabel(context, dataDay.getUvIndex())).append(")");
            itemUvIndexText.setText(uvIndexBuilder.toString());
            // Cloud cover is shown as a percentage with a space before the sign in this dialog:
            // 0.3 shows "30 %".
            itemCloudCoverText.setText(Math.round(dataDay.getCloudCover()*100.0)+" %");
            // The date label comes from formatDate in the caller's timeZoneId. The time text
            // uses getTimePattern.
            String displayDate = WeatherUtils.formatDate(dataDay.getTime(), timeZoneId, context);
            itemSummaryText.setText(WeatherUtils.getSummaryText(dataDay.getSummary(), context));
            // The day label is made visible above but set to an empty string, so the date and time
            // views carry the day's timing.
            itemDayText.setText("");
            itemDateText.setText(displayDate);
            // The time text takes its pattern from getTimePattern rather than the 12-hour check
            // used for sunrise and sunset.
            itemTimeText.setText(DateUtils.formatWithOffset(dataDay.getTime()*1000L, timeZoneOffset, 
                    WeatherUtils.getTimePattern(context)));
            itemHumidityText.setText(String.valueOf(Math.round(dataDay.getHumidity()*100.0))+" %");

            // Hides only the text view; its parent layout was already hidden above, and the hour
            // branch makes both visible again.
            itemTemperatureText.setVisibility(View.GONE);
            if(!is12HourFormat(context)) {
                itemSunriseText.setText(DateUtils.formatWithOffset(dataDay.getSunriseTime() * 1000L, timeZoneOffset,
                        "HH:mm"));
                itemSunsetText.setText(DateUtils.formatWithOffset(dataDay.getSunsetTime() * 1000L, timeZoneOffset,
                        "HH:mm"));
            }else{
                itemSunriseText.setText(DateUtils.formatWithOffset(dataDay.getSunriseTime() * 1000L, timeZoneOffset,
                        "hh:mm a"));
                itemSunsetText.setText(DateUtils.formatWithOffset(dataDay.getSunsetTime()*1000L, timeZoneOffset,
                        "hh:mm a"));
            }
            // Unlike the current-conditions dialog, direction has its own view and is not combined
            // with the speed.
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataDay.getWindBearing(), context));
            // Uses the day's own moon phase string; a non-numeric or null value throws out of this
            // method, since nothing here catches it.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));
            
            StringBuilder builder = new StringBuilder();
            // The type prefix is skipped for an empty type, and trim below drops the leading
            // space, as in the detail dialog.
            if (!WeatherUtils.isEmptyPrecipType(context, dataDay.getPrecipType())) {
                builder.append("(").append(WeatherUtils.getPrecipTypeName(context, dataDay.getPrecipType())).append(")");
            }
            try {
                builder.append(" ").append((int)(Float.parseFloat(dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability()) *100));
            } catch (NumberFormatException e) {
                builder.append(" 0");
            }
            builder.append("%");
            itemRainChanceText.setText(builder.toString().trim());

            // Ozone is concatenated as returned, without rounding, followed by the Dobson unit
            // label.
            itemOzoneText.setText(dataDay.getOzone()+" "+context.getString(R.string.unit_dobson));
            // A day summary containing "Humid" switches the icon to the humidity drawable.
            weatherIcon = WeatherUtils.getIconResource(dataDay.getIcon());
            if(dataDay.getSummary().contains("Humid")){
                weatherIcon = R.drawable.humidity;
            }
        }else if(dataHour != null){
            forecastItemView.findViewById(R.id.ll_sunrise).setVisibility(View.GONE);
            forecastItemView.findViewById(R.id.ll_sunset).setVisibility(View.GONE);
            itemDayText.setVisibility(View.GONE);
            itemTemperatureLayout.setVisibility(View.VISIBLE);
            itemTemperatureText.setVisibility(View.VISIBLE);
            itemMinMaxLayout.setVisibility(View.GONE);
            // Hourly values use the same Fahrenheit-or-convert rule, and here the unit label is
            // set alongside the temperature.
            if(isFahrenheit(context)){
                itemDewPointText.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                itemWindChillText.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                itemTypeTemperatureText.setText("F");
            }else{
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getDewPoint()))));
                itemWindChillText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()))));
                itemTypeTemperatureText.setText("C");
            }
            // Pressure, precipitation and wind follow the same unit rules as the day branch,
            // applied to the hourly values.
            if(SharedPreference.getString(context,"PRESSURE_UNIT",Pressure.mbar.toString()).equals(Pressure.mmHg.toString())){
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(dataHour.getPressure()))
                        + " "+context.getString(R.string.unit_mmHg)));
            }else if(SharedPreference.getString(context,"PRESSURE_UNIT",Pressure.mbar.toString()).equals(Pressure.inHg.toString())){
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToInHg(dataHour.getPressure()))
                        + " "+context.getString(R.string.unit_inHg)));
            }else if(SharedPreference.getString(context,"PRESSURE_UNIT",Pressure.mbar.toString()).equals(Pressure.hPa.toString())){
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())+" "+
                        context.getString(R.string.unit_hPa)));
            }else{
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure()))
                        +" "+context.getString(R.string.unit_mbar));
            }
            if(SharedPreference.getString(context,"PRECIPITATION_UNIT",Precipitation.mm.toString()).equals(Precipitation.mm.toString())){
                itemPrecipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchToMillimeter(dataHour.getPrecipIntensity()))
                        +" "+context.getString(R.string.unit_mm)));
            }else{
                itemPrecipitationText.setText(decimalFormat.format(dataHour.getPrecipIntensity())+" "+context.getString(R.string.unit_in));
            }
            if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())){
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToKmh(dataHour.getWindSpeed()))
                        +" "+context.getString(R.string.distance_km));
            }else if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToMs(dataHour.getWindSpeed()))
                        +" "+context.getString(R.string.distance_ms));
            }else if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())){
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToKnot(dataHour.getWindSpeed()))
                        +" "+context.getString(R.string.distance_knot));
            }else if(SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())){
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToFts(dataHour.getWindSpeed()))
                        +" "+context.getString(R.string.distance_fts));
            }else{
                itemWindSpeedText.setText(Math.round(dataHour.getWindSpeed())
                        +" "+context.getString(R.string.distance_mi));
            }
            // The integer part of the UV index is shown, and the label is computed from the
            // unrounded value.
            StringBuilder uvIndexBuilder = new StringBuilder();
            uvIndexBuilder.append((int)dataHour.getUvIndex()).append(" ");
            uvIndexBuilder.append("(").append(WeatherUtils.getUvIndexLabel(context, dataHour.getUvIndex())).append(")");
            itemUvIndexText.setText(uvIndexBuilder.toString());
            // The hour's time follows the 12-hour preference directly, unlike the day branch,
            // which uses getTimePattern.
            if(!is12HourFormat(context)) {
                itemTimeText.setText(DateUtils.formatWithOffset(dataHour.getTime() * 1000L, timeZoneOffset,
                        "HH:mm"));
            }else{
                itemTimeText.setText(DateUtils.formatWithOffset(dataHour.getTime() * 1000L, timeZoneOffset,
                        "hh:mm a"));
            }
            itemSummaryText.setText(WeatherUtils.getSummaryText(dataHour.getSummary(),context));
            // The date here is placed by timeZoneOffset, not by timeZoneId.
            itemDateText.setText(DateUtils.formatWithOffsetAndPreference(context, dataHour.getTime()*1000L, timeZoneOffset));

            // Cloud cover and humidity are fractions scaled to whole percentages with a space
            // before the sign, matching the day branch.
            itemCloudCoverText.setText(String.valueOf(Math.round(dataHour.getCloudCover()*100.0) + " %"));

            itemHumidityText.setText(String.valueOf(Math.round(dataHour.getHumidity()*100.0)+" %"));
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataHour.getWindBearing(), context));
            // The moon phase comes from the moonPhase argument, not from dataHour; a null string
            // makes Double.parseDouble throw NullPointerException, and non-numeric text throws
            // NumberFormatException, both uncaught here.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));

            StringBuilder builder = new StringBuilder();
            // Unlike the day branch, the "(type)" prefix is always added here, even for an empty
            // precipitation type.
            builder.append("(").append(WeatherUtils.getPrecipTypeName(context, dataHour.getPrecipType())).append(")");
            try {
                // A null probability counts as "0" and unparseable text becomes " 0", so the text
                // ends in "0%" rather than failing.
                builder.append(" ").append((int)(Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability()) *100));
            } catch (NumberFormatException e) {
                builder.append(" 0");
            }
            builder.append("%");
            itemRainChanceText.setText(builder.toString().trim());
            itemOzoneText.setText(dataHour.getOzone()+" "+context.getString(R.string.unit_dobson));
            // The humidity override applies to hourly summaries in the same way as to daily ones.
            weatherIcon = WeatherUtils.getIconResource(dataHour.getIcon());
            if(dataHour.getSummary().contains("Humid")){
                weatherIcon = R.drawable.humidity;
            }
        }
        // Set after both branches so the default from the top is used only when neither dataDay
        // nor dataHour was given.
        itemWeatherIcon.setImageResource(weatherIcon);
        // Detaching here, after the views are filled, still precedes setContentView, which is the
        // step that needs the view to have no parent.
        if(forecastItemView.getParent() != null) {
            ((ViewGroup)forecastItemView.getParent()).removeAllViews();
        }
        // Unlike the other two show methods, this block is outside any try, so a failure in
        // showing the dialog reaches the caller.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(forecastItemView);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // Rebinding on every call makes the close icon dismiss the dialog from the latest call.
        itemCloseIcon.setOnClickListener(view -> {
            try{
                dialog.dismiss();
            }catch (Exception e){
                DebugLog.loge(e);
            }
        });
    }

    /**
     * Boolean.parseBoolean returns true only for "true", ignoring case, so an unset or other
     * stored string means Celsius display.
     */
    public boolean isFahrenheit(Context context){
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",context));
    }

    /**
     * Any stored string other than "true", ignoring case, gives false, so 24-hour patterns are the
     * default.
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",
                context));
    }
}
