/*
 * Renders a one-row weather widget for each widget id. updateAppWidget asks the shared navigator
 * for the address assigned to that widget and loads its cached weather. It then fills a
 * RemoteViews with clock, date, place, condition and temperature, and hands the views to
 * AppWidgetManager. When no address comes back, buildFallbackViews supplies placeholders and a
 * settings shortcut instead. updateWidget is the light path and changes only which refresh view is
 * visible. Both paths read timeFormat, temperatureUnit, addressCount and navigator, plus
 * WidgetHelper's loading sets, and may start a background refresh through startRefreshService.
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

/**
 * Home-screen widget for the one-row size. Full rendering happens in updateAppWidget;
 * updateWidget only toggles the refresh indicator.
 */
public class WidgetProvider_4x1 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Tests full height first, then minimum height, then expanded layout, so a device passing
     * several checks gets the first match. If none match, the base one-row layout is kept.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_4x1;
        if (hasFullHeight(context)) {
            layoutId = R.layout.view_widget_4x1_note8;
        } else if (hasMinHeight(context)) {
            layoutId = R.layout.view_widget_4x1_s8;
        } else if (isExpandedLayout(context)) {
            layoutId = R.layout.view_widget_4x1_hl;
        }
        return layoutId;
    }

    /**
     * Merges only two visibility changes onto the widget with partiallyUpdateAppWidget, so text,
     * images and click handlers set by updateAppWidget stay as they are. While WidgetHelper holds
     * this widget id, the static refresh icon is hidden and the animated one is shown; otherwise
     * the reverse.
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
     * Order matters here. Defaults based on the device clock are written first and are then
     * overwritten with the location's own time and weather when cached data exists, so a missing
     * entity or a failed offset parse still leaves a readable clock and date.
     */
    @Override
    public void updateAppWidget(Context mContext, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator may be null on the first call; it is created once here and reused on later
        // updates.
        if (navigator == null) navigator = new WidgetAddressManager();
        Address address = navigator.selectAddressForWidget(mContext, WidgetHelper.getWidgetAddressPosition(mContext, appWidgetId),appWidgetId);
        RemoteViews views = new RemoteViews(mContext.getPackageName(), getLayoutId(mContext));
        // With no address for this widget, the layout built above is thrown away and replaced by
        // the placeholder views, so nothing in the else branch runs.
        if (address == null) {
            views = buildFallbackViews(mContext, appWidgetId);
        } else {
            boolean hasRefreshPending = false;
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherForAddress(mContext, address);

            // Device-local time is the default. In 12h mode the hour view gets "hh:mm" and the
            // AM/PM marker goes to its own view, while 24h mode clears that marker view.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            views.setTextViewText(R.id.tv_widget_date, getDateLabel(mContext, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // An empty icon string selects the default background until real conditions are known.
            views.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
            if (weatherEntity != null) {
                // Holds the location's UTC offset in milliseconds; it stays 0 if the parse below
                // throws.
                int time = 0;
                // Prefer the zone's current offset (with daylight saving) over the reported one
                try {
                    // The offset is given in hours, so "5.5" gives 5.5 × 3,600,000 = 19,800,000
                    // ms. This value is replaced by the zone's current offset whenever the two
                    // differ, so it only seeds the result. If the parse throws, the zone lookup is
                    // skipped entirely.
                    float timezone = Float.parseFloat(weatherEntity.getOffset());
                    time = (int) (timezone * 60 * 60 * 1000);
                    // For the device's own location the device time zone decides the offset. For
                    // example, a +1h raw offset plus 1h of daylight saving gives 7,200,000 ms
                    // while DST is in effect.
                    if (address.isCurrentAddress) {
                        int t = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            t += TimeZone.getDefault().getDSTSavings();
                        }
                        if (time != t) {
                            time = t;
                        }
                    } else {
                        // For other places the zone id from the weather data is used.
                        // TimeZone.getTimeZone returns GMT for an unrecognised id, which gives an
                        // offset of 0.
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
                // Replaces the device-based date and clock defaults with the location's own.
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
                // The entity's temperature is shown as Fahrenheit. For "C" it is rounded to whole
                // Fahrenheit, converted, then rounded again, so 71.6 becomes 72 before conversion.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }
                // Clears any bitmap previously set on the background image view.
                views.setImageViewBitmap(R.id.iv_background_widget, null);

                StringBuilder precTotal = new StringBuilder();

                if (!WeatherUtils.isEmptyPrecipType(mContext, weatherEntity.getCurrently().getPrecipType())) {
                    precTotal.append("(").append(WeatherUtils.getPrecipTypeName(mContext, weatherEntity.getCurrently().getPrecipType())).append(")");
                }
                try {
                    // A null probability is read as "0", and an unparseable one appends " 0"
                    // instead. A value such as "0.5" becomes 50, and the int cast truncates toward
                    // zero.
                    precTotal.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    precTotal.append(" 0");
                }
                precTotal.append("%");

                // Data at least 30 minutes old (1,800,000 ms) starts a background refresh when
                // online. This render still uses the old data.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1800000L && UtilsLib.isNetworkConnect(mContext)) {
                    startRefreshService(mContext, address);
                }
            } else {
                // With no cached weather, a refresh starts only if this address is not already
                // loading and the device is online, so repeated updates don't start duplicate
                // requests.
                if ((!WidgetHelper.loadingAddressIds.contains(addressId))
                        && (UtilsLib.isNetworkConnect(mContext))) {
                    startRefreshService(mContext, address);
                    hasRefreshPending = true;
                }
                // Overrides the address name written earlier with a placeholder.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Next, previous and refresh taps are bound to actions created with this widget's id.
            PendingIntent pendingIntentNext = createActionIntent(mContext, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_NEXT");
            PendingIntent pendingIntentBack = createActionIntent(mContext, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_PREVIOUS");
            PendingIntent pendingIntentUpdate = createActionIntent(mContext, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_next_widget, pendingIntentNext);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, pendingIntentBack);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentUpdate);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(mContext, 11, "fake"));
            // The arrows appear only when addressCount is above one; with zero or one address
            // there is nothing to cycle through.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // Uses the same indicator rule as updateWidget. hasRefreshPending then forces the
            // animation when this call has just started a refresh, even if WidgetHelper does not
            // list the widget yet.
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
            // The action is set to the widget id so intents from different widgets differ under
            // Intent.filterEquals. With the shared request code 0 and FLAG_UPDATE_CURRENT,
            // identical intents would otherwise share one PendingIntent and its extras.
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // CLEAR_TASK together with NEW_TASK opens the settings screen in a fresh task.
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntentSetting = PendingIntent.getActivity(mContext, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntentSetting);

        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Always uses the base layout, whatever the device checks say. Weather fields show dashes, and
     * the time and date come from the device. The settings intent carries the widget id extra
     * rather than a location name. The 12h clock is a single "hh:mm a" string in the hour view.
     */
    public RemoteViews buildFallbackViews(Context mContext, int appWidgetId) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.view_widget_4x1);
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
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntentSetting = PendingIntent.getActivity(mContext, 0, settingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntentSetting);
        return views;
    }

}
