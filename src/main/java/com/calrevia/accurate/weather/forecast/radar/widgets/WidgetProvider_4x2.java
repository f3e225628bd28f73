/*
 * Renders a two-row weather widget per widget id. updateAppWidget resolves the widget's address
 * through the shared navigator, reads cached weather and fills one RemoteViews with clock, date,
 * place, condition, temperature, chance of rain and humidity. On expanded layouts it also shows
 * the day's high and low. With no address it switches to buildFallbackViews; updateWidget only
 * swaps the refresh icon for its animation. State comes from timeFormat, temperatureUnit,
 * addressCount and navigator and from WidgetHelper's per-widget and per-address loading sets, and
 * stale or missing data triggers startRefreshService.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.activities.SettingActivity;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WidgetBackgrounds;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_4x2 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Checks run in a fixed order: full height, minimum height, then expanded layout. The first
     * match wins, and the base two-row layout is the default.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_4x2;
        if (hasFullHeight(context)) {
            layoutId = R.layout.view_widget_4x2_note8;
        } else if (hasMinHeight(context)) {
            layoutId = R.layout.view_widget_4x2_s8;
        } else if (isExpandedLayout(context)) {
            layoutId = R.layout.view_widget_4x2_hl;
        }

        return layoutId;
    }

    /**
     * partiallyUpdateAppWidget merges just the two visibility changes onto the widget, leaving
     * everything set by updateAppWidget untouched. The animation shows while WidgetHelper holds
     * this widget id, and the static icon shows otherwise.
     */
    @Override
    public void updateWidget(Context mContext, int appWidgetId) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), getLayoutId(mContext));
        if (WidgetHelper.hasAddressId(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * Device-clock defaults are written first and then overwritten from the location's weather
     * when it exists. A null entity or a failed offset parse therefore still leaves a usable clock
     * and date.
     */
    @Override
    public void updateAppWidget(Context mContext, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on first use and kept for later updates.
        if (navigator == null) navigator = new WidgetAddressManager();
        Address address = navigator.selectAddressForWidget(mContext, WidgetHelper.getWidgetAddressPosition(mContext, appWidgetId), appWidgetId);
        RemoteViews views = new RemoteViews(mContext.getPackageName(), getLayoutId(mContext));
        // With no address the layout built above is discarded in favour of the placeholder views.
        if (address == null) {
            views = buildFallbackViews(mContext, appWidgetId);
        } else {
            boolean hasRefreshPending = false;
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherForAddress(mContext, address);

            // Device-local time serves as the default. In 12h mode "hh:mm" and the AM/PM marker go
            // to separate views; 24h mode clears the marker.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            views.setTextViewText(R.id.tv_widget_date, getDateLabel(mContext, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            views.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
            if (weatherEntity != null) {
                // Location UTC offset in milliseconds; it stays 0 if the parse throws.
                int time = 0;
                // Prefer the zone's current offset (with daylight saving) over the reported one
                try {
                    // The offset is in hours: "-3" gives -3 × 3,600,000 = -10,800,000 ms. Any
                    // difference from the zone's current offset replaces it, so this value only
                    // seeds the result. If parsing fails, the zone lookup is skipped and time
                    // stays 0.
                    float timezone = Float.parseFloat(weatherEntity.getOffset());
                    time = (int) (timezone * 60 * 60 * 1000);
                    // For the device's own location the device zone decides. Its raw offset has
                    // the DST savings added while daylight time is in effect, e.g. 0 + 3,600,000
                    // ms in summer.
                    if (address.isCurrentAddress) {
                        int t = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            t += TimeZone.getDefault().getDSTSavings();
                        }
                        if (time != t) {
                            time = t;
                        }
                    } else {
                        // Other places use the zone id from the weather data. An unknown id yields
                        // GMT from TimeZone.getTimeZone, giving an offset of 0.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int t = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            t += timeZone.getDSTSavings();
                        }
                        if (time != t) {
                            time = t;
                        }
                    }

                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // Swaps the device-based date and clock for the location's own.
                views.setTextViewText(R.id.tv_widget_date, getDateLabel(mContext, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, DateUtils.formatCurrentTime(time, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateUtils.formatCurrentTime(time, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateUtils.formatCurrentTime(time, "a"));
                }
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), mContext));
                views.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(weatherEntity.getCurrently().getIcon()));
                // The entity's temperature is treated as Fahrenheit. For "C" it is rounded to
                // whole degrees, converted, and rounded again, so 71.6 becomes 72 first.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    // High and low are filled only on the expanded layout, read from the first
                    // daily entry, and rounded the same way as the current temperature.
                    if (isExpandedLayout(mContext)) {
                        views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                        views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                    }
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    if (isExpandedLayout(mContext)) {
                        views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                        views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                    }
                }
                // Clears any bitmap previously placed on the background image view.
                views.setImageViewBitmap(R.id.iv_background_widget, null);
                // Builds the chance-of-rain text: "(name) 50%" when a precipitation type is
                // present, or " 50%" when there is none.
                StringBuilder precTotal = new StringBuilder();
                if (!WeatherUtils.isEmptyPrecipType(mContext, weatherEntity.getCurrently().getPrecipType())) {
                    precTotal.append("(").append(WeatherUtils.getPrecipTypeName(mContext, weatherEntity.getCurrently().getPrecipType())).append(")");
                }
                try {
                    // A null probability counts as "0", and unparseable text appends " 0". "0.5"
                    // becomes 50, with the int cast truncating any fraction.
                    precTotal.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    precTotal.append(" 0");
                }

                precTotal.append("%");

                views.setTextViewText(R.id.tv_widget_chance_of_rain, precTotal.toString());
                // Humidity is a fraction: 0.64 × 100.0 rounds to 64, shown as "64%".
                views.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                // Weather that is 30 minutes old (1,800,000 ms) or older starts a background
                // refresh if online, while this render keeps showing the cached values.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1800000L && UtilsLib.isNetworkConnect(mContext)) {
                    startRefreshService(mContext, address);
                }
            } else {
                // Without cached weather, a refresh is started only when the address is not
                // already in the loading set and there is a connection, which avoids duplicate
                // requests across repeated updates.
                if ((!WidgetHelper.loadingAddressIds.contains(addressId))
                        && (UtilsLib.isNetworkConnect(mContext))) {
                    startRefreshService(mContext, address);
                    hasRefreshPending = true;
                }
                // The address name set earlier is replaced with a placeholder.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Next, previous and refresh taps are each tied to an action created with this
            // widget's id.
            PendingIntent pendingIntentNext = createActionIntent(mContext, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_NEXT");
            PendingIntent pendingIntentBack = createActionIntent(mContext, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_PREVIOUS");
            PendingIntent pendingIntentUpdate = createActionIntent(mContext, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_next_widget, pendingIntentNext);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, pendingIntentBack);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentUpdate);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(mContext, 11, "fake"));
            // The arrows are hidden unless addressCount exceeds one, since with zero or one
            // address there is nothing to cycle through.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // Same indicator rule as updateWidget. hasRefreshPending then forces the animation
            // when this call has just started a refresh that WidgetHelper may not list yet.
            if (WidgetHelper.hasAddressId(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            if (hasRefreshPending) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent settingIntent = new Intent(mContext, SettingActivity.class);
            // Using the widget id as the action makes each widget's intent distinct under
            // Intent.filterEquals. Otherwise request code 0 with FLAG_UPDATE_CURRENT would make
            // all widgets share one PendingIntent and overwrite each other's extras.
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK combined with CLEAR_TASK opens settings in a fresh task.
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntentSetting = PendingIntent.getActivity(mContext, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntentSetting);

        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Ignores device checks and always uses the base two-row layout. Weather fields show dashes,
     * time and date come from the device, and the 12h clock is one "hh:mm a" string. The settings
     * intent carries the widget id extra rather than a location name, and it omits CLEAR_TASK.
     */
    public RemoteViews buildFallbackViews(Context mContext, int appWidgetId) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.view_widget_4x2);
        views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDatePattern(mContext)));
        views.setTextViewText(R.id.tv_widget_hour_type, "");
        views.setTextViewText(R.id.tv_widget_temp_unit, "");
        views.setTextViewText(R.id.tv_widget_address_name, "--");
        views.setTextViewText(R.id.tv_widget_temperature, "--");
        views.setTextViewText(R.id.tv_widget_summary, "--");
        views.setImageViewResource(R.id.iv_widget_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent settingIntent = new Intent(mContext, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntentSetting = PendingIntent.getActivity(mContext, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntentSetting);
        return views;
    }
}
