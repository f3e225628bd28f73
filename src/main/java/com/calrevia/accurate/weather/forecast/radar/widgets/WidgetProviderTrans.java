/*
 * Renders a transparent 3x2 home-screen weather widget into RemoteViews. updateAppWidget picks the
 * address for the widget through WidgetAddressManager and writes the clock, date and address. It
 * then shows weather from the current snapshot if that belongs to the present hour, otherwise from
 * the hourly entry for the present hour, and starts a refresh when the data is stale or absent. It
 * wires the next, previous and refresh buttons and the tap-to-settings action, and chooses between
 * the static and animated refresh icons. With no address it uses a placeholder from
 * buildFallbackViews. updateWidget changes only the refresh icons, through a partial update.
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
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WidgetBackgrounds;
import com.calrevia.accurate.weather.forecast.radar.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProviderTrans extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetProviderTrans.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Used both for full builds and for the partial refresh-icon update, so both work on the same
     * layout.
     */
    public int getLayoutId(Context context) {
        return R.layout.view_widget_trans_3x2;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // When WidgetHelper.hasAddressId holds for this widget id, the animated refresh icon
        // replaces the static one; otherwise the reverse.
        if (WidgetHelper.hasAddressId(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // partiallyUpdateAppWidget applies only the refresh icons set here; the rest of the widget
        // stays as shown.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }


    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {
        // Pick the address shown by this widget
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }
        // The stored position selects which saved address this widget shows;
        // selectAddressForWidget may return null, which leads to the fallback layout.
        int addressPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address selectedAddress = navigator.selectAddressForWidget(context, addressPosition, appWidgetId);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (selectedAddress == null) {
            // The fallback replaces the views built above, so none of the weather or button setup
            // below applies in that case.
            views = buildFallbackViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(selectedAddress);
            WeatherEntity weatherEntity = navigator.getWeatherForAddress(context, selectedAddress);

            String dayWeek = DateUtils.formatCurrentTimeWithPattern(context, "EEE");
            String day = DateUtils.formatMediumDate(context);
            String dayText = dayWeek + " " + day;
            // This is the device offset from UTC in milliseconds, including daylight saving when
            // it is in effect now. For example, a UTC+1 zone in summer time gives 3,600,000 plus
            // 3,600,000, so 7,200,000.
            int gmtOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                gmtOffset += TimeZone.getDefault().getDSTSavings();
            }
            // A 24-hour clock is written first and is replaced by the 12-hour form with an AM/PM
            // marker when the setting is 12h.
            String currentTime = DateUtils.formatCurrentTime(gmtOffset, "HH:mm");
            if (timeFormat.equals("12h")) {
                currentTime = DateUtils.formatCurrentTime(gmtOffset, "hh:mm a");
            }
            // Set only where this method itself starts a refresh; it forces the animated icon
            // further down.
            boolean isRefreshing = false;
            views.setTextViewText(R.id.tv_date_time, currentTime);
            views.setTextViewText(R.id.tv_day_widget, dayText);
            views.setTextViewText(R.id.tv_address_widget, selectedAddress.getFormatted_address());
            if (weatherEntity != null) {
                int offset = 0;
                try {
                    // The entity's offset is in hours and may be fractional: "5.5" becomes 5.5 ×
                    // 3,600,000 = 19,800,000 ms. If parsing fails, offset stays 0.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                // Any parsed value that differs is replaced, so from here on offset always equals
                // the device offset and the clock and hour keys follow the device time zone.
                if (offset != gmtOffset) {
                    offset = gmtOffset;
                }
                currentTime = DateUtils.formatCurrentTime(offset, "HH:mm");
                if (timeFormat.equals("12h")) {
                    currentTime = DateUtils.formatCurrentTime(offset, "hh:mm a");
                }
                boolean readyToShow = false;

                // The yyMMddHH key identifies a single hour, so equal keys mean the same calendar
                // hour at the chosen offset.
                String hourOfDay = DateUtils.formatCurrentTime(offset, "yyMMddHH");
                // Weather times are in seconds and are multiplied by 1000 to get milliseconds
                // before formatting.
                String hour = DateUtils.formatWithOffset(weatherEntity.getCurrently().getTime() * 1000L, offset, "yyMMddHH");
                if (hour != null && hourOfDay.equals(hour)) {
                    views.setTextViewText(R.id.tv_address_widget, selectedAddress.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(weatherEntity.getCurrently().getIcon()));
                    if (temperatureUnit.equals("C")) {
                        // The Fahrenheit reading is rounded, converted to Celsius and rounded
                        // again, so the widget shows whole degrees in either unit.
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    // Clears any bitmap left on the background view by an earlier update.
                    views.setImageViewBitmap(R.id.iv_background_widget, null);
                } else {
                    DataHour dataHour = null;
                    // Scans the hourly list for the entry whose hour key matches now. Null entries
                    // are skipped and the first match wins. If none matches, readyToShow stays
                    // false and summary, icon and temperature are not set in this pass.
                    for (DataHour hourData : weatherEntity.getHourly().getData()) {
                        if (hourData != null && hourOfDay.equals(DateUtils.formatWithOffset(hourData.getTime() * 1000L, offset, "yyMMddHH"))) {
                            dataHour = hourData;
                            readyToShow = true;
                            break;
                        }
                    }
                    if (readyToShow) {
                        views.setTextViewText(R.id.tv_address_widget, selectedAddress.getFormatted_address());
                        views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getSummaryText(dataHour.getSummary(), context));
                        views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(dataHour.getIcon()));
                        if (temperatureUnit.equals("C")) {
                            views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(dataHour.getTemperature()))));
                            views.setTextViewText(R.id.tv_temperature_type, "O C");
                        } else {
                            views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(dataHour.getTemperature()));
                            views.setTextViewText(R.id.tv_temperature_type, "O F");
                        }

                        views.setImageViewBitmap(R.id.iv_background_widget, null);
                        // Refresh when the data is at least 30 minutes old
                        if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
                            startRefreshService(context, selectedAddress);
                            isRefreshing = true;
                        }
                    }
                }
            } else {
                // No weather is stored yet. A refresh starts unless addressId is already in
                // WidgetHelper.loadingAddressIds, and placeholder values are shown meanwhile.
                if (!WidgetHelper.loadingAddressIds.contains(addressId)) {
                    startRefreshService(context, selectedAddress);
                    isRefreshing = true;
                }
                views.setTextViewText(R.id.tv_address_widget, "--");
                views.setTextViewText(R.id.tv_summary_widget, "--");
                views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
                views.setTextViewText(R.id.tv_temperature_widget, "");
                views.setTextViewText(R.id.tv_temperature_type, "");
            }
            // Each button's PendingIntent carries its own action string, so taps on next, previous
            // and refresh arrive as different actions.
            PendingIntent nextPendingIntent = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_NEXT");
            PendingIntent previousPendingIntent = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_PREVIOUS");
            PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");

            views.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

            DebugLog.loge("isWidgetRefreshing: " + WidgetHelper.hasAddressId(appWidgetId));
            // The shared refresh state decides the icon first. isRefreshing then overrides it, so
            // a refresh started in this call shows the animation even if WidgetHelper does not
            // report the widget id.
            if (WidgetHelper.hasAddressId(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            if (isRefreshing) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Open the settings screen
            Intent settingIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps each widget's settings intent distinct,
            // since PendingIntent matching compares actions but not extras. With request code 0
            // and FLAG_UPDATE_CURRENT, widgets sharing one action would overwrite each other's
            // extras.
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", selectedAddress.getFormatted_address());
            // CLEAR_TASK together with NEW_TASK starts the settings screen in a fresh task and
            // discards the activities already in it.
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds the placeholder shown when no address is available: a location-not-found label, the
     * day written as weekday, month and day, dashes for the weather values, a cloudy icon and the
     * current time in the chosen clock format. Tapping it opens settings.
     */
    public RemoteViews buildFallbackViews(Context context, int appWidgetId) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_trans_3x2);

        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
        remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            // In 12h mode the AM/PM marker goes in its own text view; in 24h mode that view is
            // emptied.
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, "");
        }
        // Open the settings screen
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        // Unlike the normal layout, which passes the address, this intent passes the widget id
        // under appWidgetId.
        settingIntent.putExtra("appWidgetId", appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return remoteViews;
    }
}
