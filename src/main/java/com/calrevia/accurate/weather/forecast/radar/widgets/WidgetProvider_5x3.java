/*
 * Draws the 5x3 weather widget for one widget id from the address chosen for it and that address's
 * stored weather. updateAppWidget resolves the address through WidgetAddressManager and fills the
 * layout with clock, date, current conditions, daily high and low, sunrise and sunset, rain, wind
 * and UV. It then wires the navigation, refresh and settings taps. With no weather it shows dashes
 * and may start a refresh, and with no address it shows the empty layout. updateWidget is a
 * lighter partial update that only swaps the refresh icon for its animation and back.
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
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * Checks the layout variants in a fixed order: full height, then minimum height, then
     * expanded, otherwise the default. When more than one check holds, the earlier one wins.
     */
    public int getLayoutResId(final Context context) {
        int layoutResId = R.layout.view_widget_5x3;
        if (hasFullHeight(context)) {
            layoutResId = R.layout.view_widget_5x3_note8;
        } else if (hasMinHeight(context)) {
            layoutResId = R.layout.view_widget_5x3_s8;
        } else if (isExpandedLayout(context)) {
            layoutResId = R.layout.view_widget_5x3_hl;
        }
        return layoutResId;
    }

    @Override
    public void updateWidget(final Context context, final int mAppWidgetId) {
        // Only the visibility changes below are sent; partiallyUpdateAppWidget merges them into
        // the widget's current views, so the text and images already shown stay.
        final RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutResId(context));
        if (WidgetHelper.hasAddressId(mAppWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(mAppWidgetId, views);
    }

    @Override
    public void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                                 final int mAppWidgetId) {
        // The navigator is created on first use and reused by later updates.
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }
        // A missing stored index comes back as -1. selectAddressForWidget clamps it to 0 and saves
        // the widget's choice again.
        int position = WidgetHelper.getWidgetAddressPosition(context, mAppWidgetId);
        final Address address = navigator.selectAddressForWidget(context, position, mAppWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutResId(context));
        // With no saved address, the whole layout is swapped for the empty one, and none of the
        // click wiring in the else branch runs.
        if (address == null) {
            views = buildEmptyViews(context, mAppWidgetId);
        } else {
            boolean hasLoadData = false;
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherForAddress(context, address);
            // The clock and date are first filled from the device time zone; when weather data
            // exists, they are overwritten below using the location's offset and time zone.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            views.setTextViewText(R.id.tv_widget_date, getDateLabel(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            views.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
            if (weatherEntity != null) {
                // The first daily entry supplies today's sunrise and sunset.
                DataDay currentDay = weatherEntity.getDaily().getData().get(0);
                int offset = 0;
                int offsetByLocation;
                try {
                    // The stored offset is in hours and is turned into milliseconds, so "5.5"
                    // gives 19800000. It becomes the display offset only if an exception is thrown
                    // further on.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // For the device's current address the device time zone is used; for other
                    // addresses, the time zone id from the weather data. In both cases the
                    // daylight saving amount is added when that zone is in daylight time now, so a
                    // raw offset of 3600000 with 3600000 of savings gives 7200000.
                    if (address.isCurrentAddress) {
                        offsetByLocation = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            offsetByLocation += TimeZone.getDefault().getDSTSavings();
                        }
                        if (offset == offsetByLocation) {
                            offsetByLocation = offset;
                        }
                    } else {
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        offsetByLocation = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            offsetByLocation += timeZone.getDSTSavings();
                        }
                        if (offset == offsetByLocation) {
                            offsetByLocation = offset;
                        }
                    }
                } catch (Exception e) {
                    offsetByLocation = offset;
                    DebugLog.loge(e);
                }

                // Replaces the device-zone date with one for the location's time zone id.
                views.setTextViewText(R.id.tv_widget_date, getDateLabel(context, weatherEntity.getTimezone()));
                // Humidity is a fraction, so 0.64 becomes Math.round(64.0) and is shown as 64%.
                views.setTextViewText(R.id.tv_humidity,
                        String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index,
                        WeatherUtils.getUvIndexLabel(context, weatherEntity.getCurrently().getUvIndex()));

                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary,
                        WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary,
                        getWeatherIcon(weatherEntity.getCurrently().getSummary(),
                                weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget,
                        WidgetBackgrounds.widgetBackgroundFor(weatherEntity.getCurrently().getIcon()));
                if (timeFormat.equals("12h")) {
                    // Sunrise and sunset are multiplied by 1000L, turning the seconds values into
                    // milliseconds, and are passed with the location offset, as is the clock.
                    views.setTextViewText(R.id.tv_sunrise,
                            DateUtils.formatWithOffset(currentDay.getSunriseTime() * 1000L, offsetByLocation, "hh:mm a"));
                    views.setTextViewText(R.id.tv_sunset,
                            DateUtils.formatWithOffset(currentDay.getSunsetTime() * 1000L, offsetByLocation, "hh:mm a"));
                    views.setTextViewText(R.id.tv_widget_hour, DateUtils.formatCurrentTime(offsetByLocation, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateUtils.formatCurrentTime(offsetByLocation, "a"));
                } else {
                    views.setTextViewText(R.id.tv_sunrise,
                            DateUtils.formatWithOffset(currentDay.getSunriseTime() * 1000L, offsetByLocation, "HH:mm"));
                    views.setTextViewText(R.id.tv_sunset,
                            DateUtils.formatWithOffset(currentDay.getSunsetTime() * 1000L, offsetByLocation, "HH:mm"));
                    views.setTextViewText(R.id.tv_widget_hour, DateUtils.formatCurrentTime(offsetByLocation, "HH:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, "");
                }
                // The raw values are shown with the "F" label. For "C" each value is rounded once
                // before fahrenheitToCelsius and once after.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(
                            Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(
                            WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(
                            WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math
                            .round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math
                            .round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // Clears any bitmap on this image view, so an image from an earlier update is not
                // left in place.
                views.setImageViewBitmap(R.id.iv_background_widget, null);

                // Builds a label such as "(type) 50%". The bracketed type is added only when a
                // precipitation type is present.
                StringBuilder rainDescription = new StringBuilder();
                if (!WeatherUtils.isEmptyPrecipType(context, weatherEntity.getCurrently().getPrecipType())) {
                    rainDescription.append("(").append(WeatherUtils.getPrecipTypeName(context,
                                    weatherEntity.getCurrently().getPrecipType())).append(")");
                }
                try {
                    // A null probability counts as "0", so the label shows 0. Text that does not
                    // parse as a number reaches the catch and is also shown as 0; "0.5" becomes
                    // 50.
                    final String rainProbality = weatherEntity.getCurrently().getPrecipProbability() == null
                            ? "0"
                            : weatherEntity.getCurrently().getPrecipProbability();
                    rainDescription.append(" ").append((int) (Float.parseFloat(rainProbality) * 100));
                } catch (NumberFormatException e) {
                    rainDescription.append(" 0");
                }
                rainDescription.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainDescription.toString());
                views.setTextViewText(R.id.tv_wind, getWindSpeedLabel(context, weatherEntity.getCurrently().getWindSpeed()));
                // refresh data older than 30 minutes
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L
                        && UtilsLib.isNetworkConnect(context)) {
                    // The stale data stays on screen while the refresh runs; without a network
                    // connection no refresh is started.
                    startRefreshService(context, address);
                }
                // Both of these calls run only when weather data exists.
                setupRemoteAdapters(context, views, mAppWidgetId);
                WeatherUtils.notifyWidgetDataChanged(context, mAppWidgetId);
            } else {
                // With no stored weather, a refresh starts only when the address is not already
                // loading and the network is up. hasLoadData records that a refresh started, so
                // the spinner is forced on further down.
                if (WidgetHelper.loadingAddressIds.contains(addressId) || !UtilsLib.isNetworkConnect(context)) {
                    hasLoadData = false;
                } else {
                    startRefreshService(context, address);
                    hasLoadData = true;
                }
                // The address name set above is replaced by a placeholder too, along with every
                // value field.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_sunrise, "--");
                views.setTextViewText(R.id.tv_sunset, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
                views.setTextViewText(R.id.tv_widget_temperature,
                        "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Action intents are built for this widget id for the next, previous and refresh
            // buttons and for item clicks in the hourly and daily lists.
            final PendingIntent pendingIntentActionNext = createActionIntent(context, mAppWidgetId,
                    "com.calrevia.accurate.weather.forecast.radarWIDGET_NEXT");
            final PendingIntent pendingIntentActionPrev = createActionIntent(context, mAppWidgetId,
                    "com.calrevia.accurate.weather.forecast.radarWIDGET_PREVIOUS");
            final PendingIntent pendingIntentActionRefresh = createActionIntent(context, mAppWidgetId,
                    "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");

            final PendingIntent pendingTemplateIntentAction = createActionIntent(context, mAppWidgetId,
                    "com.calrevia.accurate.weather.forecast.radar.WIDGET_HOURLY_NEXT");
            final PendingIntent pendingDailyTemplateIntentAction = createActionIntent(context, mAppWidgetId,
                    "com.calrevia.accurate.weather.forecast.radar.WIDGET_DAILY_NEXT");

            views.setOnClickPendingIntent(R.id.iv_next_widget,
                    pendingIntentActionNext);
            views.setOnClickPendingIntent(R.id.iv_previous_widget,
                    pendingIntentActionPrev);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget,
                    pendingIntentActionRefresh);

            //we need this because we set this as a template in list
            views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingTemplateIntentAction);
            //we need this because we set this as a template in list
            views.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyTemplateIntentAction);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation,
                    createActionIntent(context, 11, "fake"));
            // The arrows are hidden when addressCount is 0 or 1.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            // The spinner replaces the refresh icon while WidgetHelper records a refresh for this
            // widget; the hasLoadData check below also shows it when a refresh was just started.
            if (WidgetHelper.hasAddressId(mAppWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            if (hasLoadData) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent configIntent = new Intent(context, SettingActivity.class);
            // PendingIntent matching ignores extras, so using the widget id as the action keeps
            // each widget's settings intent distinct. Otherwise, with the shared request code 0
            // and FLAG_UPDATE_CURRENT, all widgets would share one pending intent and overwrite
            // each other's location extra.
            configIntent.setAction(String.valueOf(mAppWidgetId));
            configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent configPendingIntent =
                    PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, configPendingIntent);

        }
        // A full update replaces everything the widget shows with these views, including the empty
        // layout when no address exists.
        appWidgetManager.updateAppWidget(mAppWidgetId, views);
    }

    /**
     * Shows the device date and time in the empty layout; a tap opens SettingActivity with this
     * widget's id. The action is again the widget id, so each widget keeps its own pending intent.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, "
                + WeatherUtils.getDatePattern(context)));
        views.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent configIntent = new Intent(context, SettingActivity.class);
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent configPendingIntent =
                PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, configPendingIntent);
        return views;
    }
}
