/*
 * Builds and pushes the 5x4 transparent weather widget: current conditions, local time, a refresh
 * button and two forecast lists whose rows come from RemoteViews factories. updateAppWidget
 * resolves the widget's address through a WidgetAddressManager. If weather is cached, it fills in
 * the current values, starts a background refresh when the data is at least 30 minutes old, binds
 * the list adapters and signals a data change. If no weather is cached, it shows dashes and may
 * start a refresh. If there is no address, it uses createNotFoundViews. updateWidget only swaps
 * the refresh icon and its spinning version, driven by WidgetHelper.hasAddressId, and leaves
 * everything else as it was.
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
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetAddressManager;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetHelper;
import com.calrevia.accurate.weather.forecast.radar.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    /**
     * The checks run in a fixed order, so a device that passes hasFullHeight gets the note8 layout
     * even if it would also pass hasMinHeight; the plain layout is the fallback.
     */
    public int chooseLayout(Context context) {
        int result = R.layout.view_widget_transparent_5x4;
        if (hasFullHeight(context)) {
            result = R.layout.view_widget_transparent_5x4_note8;
        } else if (hasMinHeight(context)) {
            result = R.layout.view_widget_transparent_5x4_s8;
        } else if (isExpandedLayout(context)) {
            result = R.layout.view_widget_transparent_5x4_hl;
        }
        return result;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * Uses the 4x2 layout, not the one from chooseLayout, and fills every field with "--", a
     * default cloud icon and the device's current time.
     */
    public RemoteViews createNotFoundViews(Context context, int appWidgetId) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        // Only the exact value "12h" selects the 12-hour clock with an AM/PM label; any other
        // value shows 24-hour time and an empty label.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent settingIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes the intents of different widgets unequal under
        // Intent.filterEquals, so their PendingIntents, which share request code 0, stay separate
        // and FLAG_UPDATE_CURRENT does not overwrite another widget's extras.
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra("appWidgetId", appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, settingPendingIntent);
        return views;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        // Only the two refresh views are set on this new RemoteViews, and partiallyUpdateAppWidget
        // merges just those changes into the widget already shown.
        final RemoteViews views = new RemoteViews(context.getPackageName(), chooseLayout(context));
        // A widget whose id is in WidgetHelper's address set shows the spinning icon; all others
        // show the static refresh button.
        if (WidgetHelper.hasAddressId(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The manager is created on first use and then reused by later updates.
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }
        RemoteViews views;
        // Set only when this call starts a refresh, so the spinner is forced on below even if
        // hasAddressId has not yet changed.
        boolean startedRefresh = false;
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = navigator.selectAddressForWidget(context, position, appWidgetId);
        views = new RemoteViews(context.getPackageName(), chooseLayout(context));
        if (address == null) {
            views = createNotFoundViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherForAddress(context, address);
            //Thoi tiet hien tai
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This device-zone date is a default, replaced further down by the location's date
            // when weather data exists.
            views.setTextViewText(R.id.tv_widget_day, getDateLabel(context, TimeZone.getDefault().getID()));
            if (weatherEntity != null) {
                int offset = 0;
                try {
                    // The offset comes in hours as a string and is converted to milliseconds, for
                    // example "5.5" becomes 19,800,000. On any exception the offset keeps the
                    // value it had, which is 0 if parsing failed.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // The parsed offset is then replaced by the zone's current offset (raw offset
                    // plus DST savings when in daylight time). The device zone is used for the
                    // current location and the weather data's timezone for a saved one.
                    if (address.isCurrentAddress) {
                        int time = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                            time += TimeZone.getDefault().getDSTSavings();
                        if (offset != time) offset = time;
                    } else {
                        // TimeZone.getTimeZone returns GMT for an unknown id, so a bad timezone
                        // string gives a zero raw offset here and no exception.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int time = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime()))
                            time += timeZone.getDSTSavings();
                        if (offset != time) offset = time;
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                views.setTextViewText(R.id.tv_widget_day, getDateLabel(context, weatherEntity.getTimezone()));

                views.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction scaled to a percent, for example 0.63 becomes "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherEntity.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Today's moon phase comes from the first daily entry, parsed from its string
                // value.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // With "C", temperatures pass through fahrenheitToCelsius; otherwise stored values are shown
                // unchanged. Each value is rounded before conversion and again after.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(offset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }


                // The text is built as an optional "(type)" prefix followed by " N%". For example,
                // a probability of "0.5" with a precipitation type gives "(name) 50%", and with no
                // type gives " 50%".
                StringBuilder rainProbability = new StringBuilder();
                if (!WeatherUtils.isEmptyPrecipType(context, weatherEntity.getCurrently().getPrecipType())) {
                    rainProbability.append("(").append(WeatherUtils.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                }
                try {
                    // A null probability counts as "0", and an unparsable one falls through to the
                    // catch, so the field shows 0%.
                    rainProbability.append(" ").append(((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100)));
                } catch (NumberFormatException ignored) {
                    rainProbability.append(" 0");
                }
                rainProbability.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainProbability.toString());

                views.setTextViewText(R.id.tv_wind, getWindSpeedLabel(context, weatherEntity.getCurrently().getWindSpeed()));

                // Refresh if it's too long since last update.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 30 * 60 * 1000) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        startRefreshService(context, address);
                    }
                }

                // Forecast lists
                setupRemoteAdapters(context, views, appWidgetId);

                // Called after the adapters are bound, so the list factories' onDataSetChanged can
                // load this update's data.
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            } else {
                // Load weather data.
                if (!WidgetHelper.loadingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startedRefresh = true;
                    startRefreshService(context, address);
                }
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

            }

            // Button pending intents
            PendingIntent pendingIntentRefresh = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");
            // Row clicks in each list combine these templates with the fill-in intents set on each
            // row, so a tap on a daily row sends WIDGET_DAILY_NEXT together with ADDRESS_NAME and
            // ADDRESS_ID.
            PendingIntent pendingIntentHourlyNext = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radar.WIDGET_HOURLY_NEXT");
            PendingIntent pendingIntentDailyNext = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radar.WIDGET_DAILY_NEXT");

            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentRefresh);
            views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingIntentHourlyNext);
            views.setPendingIntentTemplate(R.id.widget_daily_list, pendingIntentDailyNext);

            // The spinning icon gets its own action intent, not the refresh one, so a tap while
            // loading does not send the refresh action.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // This repeats the visibility rule from updateWidget so a full update shows the same
            // refresh state as a partial one.
            if (WidgetHelper.hasAddressId(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // Coming after the hasAddressId check, this forces the spinner on when this very call
            // started a refresh.
            if (startedRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Intent create pending intent to handle main click event.
            Intent settingIntent = new Intent(context, SettingActivity.class);
            // The widget id as action again keeps each widget's settings PendingIntent separate.
            // Here the extra is the address name rather than the widget id used in
            // createNotFoundViews.
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK with CLEAR_TASK clears the existing task before SettingActivity starts, so
            // a tap on the widget always opens settings in a fresh task.
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, settingPendingIntent);
        }

        // A full update replaces everything the widget shows, including any refresh state set
        // earlier by updateWidget.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
