/*
 * Draws the one-row transparent widget: location clock, current temperature, today's high and low,
 * summary icon and date for the address bound to each widget. updateAppWidget resolves the address
 * through the shared navigator and builds the full view from cached weather. When no weather is
 * cached, it starts a refresh and shows dashes. When no address resolves, it uses
 * buildFallbackViews instead. updateWidget only swaps the refresh button and its animated twin
 * through a partial update. Unit, time format and several layout checks come from the base
 * provider.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets.transparent;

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
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetAddressManager;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetHelper;
import com.calrevia.accurate.weather.forecast.radar.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    public int getLayoutId(Context context) {
        // The first matching check wins: full height, then minimum height, then expanded.
        // Otherwise the default layout is kept.
        int viewId = R.layout.view_widget_transparent_4x1;
        if (hasFullHeight(context)) {
            viewId = R.layout.view_widget_transparent_4x1_note8;
        } else if (hasMinHeight(context)) {
            viewId = R.layout.view_widget_transparent_4x1_s8;
        } else if (isExpandedLayout(context)) {
            viewId = R.layout.view_widget_transparent_4x1_hl;
        }
        return viewId;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // While WidgetHelper reports the widget's id, the animated icon replaces the refresh
        // button. partiallyUpdateAppWidget changes only these two views and keeps the rest of the
        // widget as it is.
        if (WidgetHelper.hasAddressId(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (navigator == null) {
            // The navigator is created on first use and then kept for later updates.
            navigator = new WidgetAddressManager();
        }
        int addressPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = navigator.selectAddressForWidget(context, addressPosition, appWidgetId);

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // This label is overwritten when no address resolves, because the fallback views replace
        // updateViews entirely.
        updateViews.setTextViewText(R.id.tv_widget_date, getDateLabel(context, TimeZone.getDefault().getID()));
        if (address == null) {
            updateViews = buildFallbackViews(context, appWidgetId);
        } else {
            String addId = ApplicationModules.getAddressId(address);

            final WeatherEntity weatherEntity = navigator.getWeatherForAddress(context, address);

            updateViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            boolean isNeedRefresh = false;
            if (weatherEntity != null) {
                int timeOffset = 0;
                try {
                    // The offset is given in hours and converted to milliseconds. The block below
                    // then replaces it with the offset in force right now, so the clock follows
                    // daylight saving time.
                    timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);

                    if (address.isCurrentAddress) {
                        //check DST
                        TimeZone tz = TimeZone.getDefault();
                        // The device's own zone is used for the current location; a saved location
                        // uses the time zone named in its weather data.
                        int expectedOffset = tz.getRawOffset();
                        // Example: a raw offset of 3600000 ms, in daylight time with 3600000 ms
                        // savings, gives 7200000 ms, which replaces a stored 3600000.
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            expectedOffset = expectedOffset + tz.getDSTSavings();
                        }

                        if (timeOffset != expectedOffset) {
                            //use DST offset
                            timeOffset = expectedOffset;
                        }
                    } else {
                        //check DST
                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int expectedOffset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            expectedOffset = expectedOffset + tz.getDSTSavings();
                        }

                        if (timeOffset != expectedOffset) {
                            //use DST offset
                            timeOffset = expectedOffset;
                        }
                    }

                } catch (Exception e) {
                    // If parsing fails, the offset stays 0. If a later step throws, the parsed
                    // hours are kept.
                    DebugLog.loge(e);
                }
                updateViews.setTextViewText(
                        R.id.tv_widget_day,
                        getDateLabel(context, weatherEntity.getTimezone())
                );
                updateViews.setTextViewText(R.id.tv_summary,
                        WeatherUtils.getSummaryText(
                                weatherEntity.getCurrently().getSummary(),
                                context));
                updateViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(
                        weatherEntity.getCurrently().getSummary(),
                        weatherEntity.getCurrently().getIcon()
                ));
                if (temperatureUnit.equals("C")) {
                    // The Fahrenheit value is rounded before fahrenheitToCelsius and the result is
                    // rounded again. Daily entry 0 supplies today's high and low, so the daily
                    // list must not be empty.
                    updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                if (timeFormat.equals("12h")) {
                    // In 12-hour mode the time and the AM/PM marker go to separate views; in
                    // 24-hour mode the marker view is blanked.
                    updateViews.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(timeOffset, "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(timeOffset, "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(timeOffset, "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, "");
                }

                // check outdated to start refresh service
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000) && UtilsLib.isNetworkConnect(context)) {    // every 30 min
                    startRefreshService(context, address);
                }
            } else {
                // A refresh is skipped if this address is already in loadingAddressIds.
                // isNeedRefresh makes the animated icon show below even if hasAddressId is false.
                if (!WidgetHelper.loadingAddressIds.contains(addId) && UtilsLib.isNetworkConnect(context)) { // call refresh for specific widget id
                    startRefreshService(context, address);
                    isNeedRefresh = true;
                }
                // With no weather there is no location time zone, so the date and clock come from
                // the device.
                updateViews.setTextViewText(
                        R.id.tv_widget_day,
                        getDateLabel(context, TimeZone.getDefault().getID())
                );
                updateViews.setTextViewText(R.id.tv_summary, "--");
                updateViews.setTextViewText(R.id.tv_temp, "--");
                updateViews.setTextViewText(R.id.tv_temp_max, "--");
                updateViews.setTextViewText(R.id.tv_temp_min, "--");
                updateViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Register onClickListener
            //refresh button
            updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH"));
            // The animated icon gets its own click target, separate from the refresh action on the
            // refresh button.
            updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            if (WidgetHelper.hasAddressId(appWidgetId)) {
                //change state of refresh button
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                //change state of refresh button
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // Applied after the hasAddressId check, so a refresh started by this call always shows
            // the animated icon.
            if (isNeedRefresh) {
                //change state of refresh button
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Open the settings screen
            Intent settingIntent = new Intent(context, SettingActivity.class);
            // The action is the widget id, which makes each widget's PendingIntent distinct.
            // Request code 0 is shared, and with FLAG_UPDATE_CURRENT, intents that compare equal
            // would reuse one PendingIntent and overwrite each other's extras.
            settingIntent.setAction(String.valueOf(appWidgetId));
            // The settings screen receives the address name shown on this widget.
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    /**
     * Views for a widget with no resolvable address: its own layout, a "location not found" label,
     * dashes for all values and the device clock.
     */
    public RemoteViews buildFallbackViews(Context context, int appWidgetId) {
        // Builds a fresh view from the layout, so nothing set earlier by updateAppWidget carries
        // over.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        updateViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        // With no address there is no time zone, so the date uses the device clock.
        updateViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        updateViews.setTextViewText(R.id.tv_summary, "--");
        updateViews.setTextViewText(R.id.tv_temp, "--");
        updateViews.setTextViewText(R.id.tv_temp_max, "--");
        updateViews.setTextViewText(R.id.tv_temp_min, "--");
        updateViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            updateViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            updateViews.setTextViewText(R.id.tv_time_type, "");
        }

        // Open the settings screen
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        // Unlike the normal path, this intent carries the widget id instead of an address name,
        // and its flags leave out FLAG_ACTIVITY_CLEAR_TASK.
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return updateViews;
    }
}
