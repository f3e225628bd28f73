/*
 * Renders a 4x3 transparent home-screen weather widget as RemoteViews and hands them to
 * AppWidgetManager. updateAppWidget asks WidgetAddressManager for the address tied to the widget
 * and that address's cached WeatherEntity. It then fills in current conditions, today's high and
 * low, the local time and the list adapters. With no address it swaps in buildNoLocationViews;
 * with an address but no weather it shows "--" placeholders and may start a refresh. updateWidget
 * only swaps the static refresh icon for its animated twin, based on WidgetHelper's record of
 * widgets whose address is loading; navigator, temperatureUnit and timeFormat are inherited from
 * BaseWidgetProvider.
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
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetAddressManager;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetHelper;
import com.calrevia.accurate.weather.forecast.radar.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Only the layout choice, the row count and the view filling are defined here; scheduling, refresh
 * services and list adapters are reached through inherited helpers.
 */
public class WidgetTransparentProvider_4x3 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    @Override
    public int getRowCount() {
        // Three rows, matching the 4x3 size these layouts are built for.
        return 3;
    }

    /**
     * The checks run in a fixed order, so the first match wins: a device that passes both
     * hasFullHeight and hasMinHeight gets the note8 layout. If none of the three match, the base
     * 4x3 layout is used.
     */
    public int getLayoutId(Context context) {
        int layout = R.layout.view_widget_transparent_4x3;
        if (hasFullHeight(context)) {
            layout = R.layout.view_widget_transparent_4x3_note8;
        } else if (hasMinHeight(context)) {
            layout = R.layout.view_widget_transparent_4x3_s8;
        } else if (isExpandedLayout(context)) {
            layout = R.layout.view_widget_transparent_4x3_hl;
        }

        return layout;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        // A fresh RemoteViews holding only two visibility actions; sent through
        // partiallyUpdateAppWidget, it merges into the widget's existing views instead of
        // replacing the text and images set by updateAppWidget.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        boolean isLoadingAddressId = WidgetHelper.hasAddressId(appWidgetId);
        if (isLoadingAddressId) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // navigator is created lazily, so the first update through this provider still has an
        // address manager even if nothing set one before.
        if (navigator == null)
            navigator = new WidgetAddressManager();

        // The stored position picks which saved address this widget follows;
        // selectAddressForWidget may return null, which leads to the no-location views below.
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = navigator.selectAddressForWidget(context, position, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // The device time zone gives a first date label; when weather data exists it is
        // overwritten with the address's own zone, and buildNoLocationViews discards it entirely.
        String currentDate = getDateLabel(context, TimeZone.getDefault().getID());
        views.setTextViewText(R.id.tv_widget_day, currentDate);

        if (address == null) {
            //setup widgets with invalid locations
            views = buildNoLocationViews(context, appWidgetId);
        } else {
            // The id is needed only in the no-weather branch, to avoid starting a second refresh
            // for an address already loading.
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherData = navigator.getWeatherForAddress(context, address);
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            int timeOffset = 0, realTimeOffset;
            boolean hasLoading = false;
            if (weatherData != null) {
                try {
                    // The offset string is in hours and is turned into milliseconds: "5.5" gives
                    // 5.5 * 3,600,000 = 19,800,000. If parsing throws, timeOffset keeps its
                    // initial 0 and the catch below uses that.
                    timeOffset = (int) (Float.parseFloat(weatherData.getOffset()) * 60 * 60 * 1000);
                    // For the device's own location the clock follows the device zone: its raw
                    // offset, plus DST savings while DST is in effect (raw 3,600,000 with
                    // 3,600,000 savings gives 7,200,000). In both branches realTimeOffset ends up
                    // as this zone-derived value, not the parsed one.
                    if (address.isCurrentAddress) {
                        int defaultOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                            defaultOffset += TimeZone.getDefault().getDSTSavings();

                        realTimeOffset = defaultOffset;
                        if (timeOffset == realTimeOffset) realTimeOffset = timeOffset;
                    } else {
                        // Other addresses use the zone id from the weather data. Java's
                        // TimeZone.getTimeZone returns GMT for an id it does not know, which gives
                        // an offset of 0.
                        TimeZone defaultTimeZone = TimeZone.getTimeZone(weatherData.getTimezone());
                        int defaultOffset = defaultTimeZone.getRawOffset();
                        if (defaultTimeZone.inDaylightTime(Calendar.getInstance().getTime()))
                            defaultOffset += defaultTimeZone.getDSTSavings();

                        realTimeOffset = defaultOffset;
                        if (timeOffset == realTimeOffset) realTimeOffset = timeOffset;
                    }
                } catch (Exception e) {
                    // Any failure in the offset work, including a null offset or timezone string,
                    // falls back to the parsed offset, or 0 if that parse was what failed.
                    realTimeOffset = timeOffset;
                    DebugLog.loge(e);
                }

                views.setTextViewText(R.id.tv_widget_day, getDateLabel(context, weatherData.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherData
                        .getCurrently().getSummary(), context));
                // Humidity arrives as a fraction and is shown as a whole percent: 0.67 becomes
                // "67%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherData
                        .getCurrently().getHumidity() * 100)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context,
                        weatherData.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary,
                        getWeatherIcon(weatherData.getCurrently().getSummary(),
                                weatherData.getCurrently().getIcon()));

                // Entry 0 of the daily list is read as today here and for the high and low below,
                // so those lines need at least one daily entry.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon((Double.parseDouble(weatherData
                        .getDaily().getData().get(0).getMoonPhase()))));

                // Temperatures are rounded before fahrenheitToCelsius and rounded again after it. The
                // Fahrenheit branch only rounds.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math
                            .round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math
                            .round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math
                            .round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math
                            .round(Math.round(weatherData.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math
                            .round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math
                            .round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Any value other than "12h" takes the 24-hour branch. In 12-hour mode the AM/PM
                // marker goes in its own view; in 24-hour mode that view is cleared so no stale
                // marker remains.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(realTimeOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(realTimeOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(realTimeOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // The text is built as an optional "(type)", then a space and a percent: a named
                // type with probability "0.35" gives "(name) 35%", while an empty type gives "
                // 35%" with a leading space.
                StringBuilder rainProbBuilder = new StringBuilder();
                if (!WeatherUtils.isEmptyPrecipType(context, weatherData.getCurrently().getPrecipType())) {
                    rainProbBuilder.append("(").append(WeatherUtils.getPrecipTypeName(context,
                            weatherData.getCurrently().getPrecipType())).append(")");
                }
                try {
                    // A null probability counts as "0". The int cast truncates rather than rounds,
                    // so "0.349" shows 34.
                    rainProbBuilder.append(" ").append((int) (Float.parseFloat(weatherData.getCurrently()
                            .getPrecipProbability() == null ? "0" : weatherData.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    // A probability string that cannot be parsed shows as 0% rather than leaving
                    // the view unset.
                    rainProbBuilder.append(" ").append(0);
                }
                rainProbBuilder.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainProbBuilder.toString());
                views.setTextViewText(R.id.tv_wind, getWindSpeedLabel(context, weatherData.getCurrently().getWindSpeed()));

                /**
                 * refresh current address after half of an hour
                 */
                long durationAfterUpdateTime = System.currentTimeMillis() - weatherData.getUpdatedTime();
                // 1000 * 60 * 30 is 1,800,000 ms. A refresh starts only when the data is at least
                // that old and a network is available; otherwise the cached values stay on screen.
                if (durationAfterUpdateTime >= 1000 * 60 * 30 && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }

                //Setup data
                setupRemoteAdapters(context, views, appWidgetId);

                //Update data
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            } else {
                // Skipping addresses already in loadingAddressIds keeps one refresh service per
                // address. hasLoading records that a refresh was started in this call so the
                // spinner is forced on further down.
                if (!WidgetHelper.loadingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    hasLoading = true;
                }

                // With no weather data there is no address time zone, so the date and the time
                // below come from the device clock.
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

            // refresh
            PendingIntent pendingIntent = createActionIntent(context, appWidgetId,
                    "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");
            // Taps on the static refresh icon fire the refresh action for this widget id through
            // createActionIntent.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntent);

            /**
             * setup click templates of the hourly and daily lists
             */
            PendingIntent hourlyNextIntent = createActionIntent(context, appWidgetId,
                    "com.calrevia.accurate.weather.forecast.radar.WIDGET_HOURLY_NEXT");
            PendingIntent dailyNextIntent = createActionIntent(context, appWidgetId,
                    "com.calrevia.accurate.weather.forecast.radar.WIDGET_DAILY_NEXT");
            // Collection widgets cannot take per-item click intents directly; items in these lists
            // supply fill-in intents that Android merges into these templates.
            views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNextIntent);
            views.setPendingIntentTemplate(R.id.widget_daily_list, dailyNextIntent);

            /**
             * clicks on the refresh animation go to a placeholder action
             */
            PendingIntent fakeTapPendingIntent = createActionIntent(context, 11, "fake");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeTapPendingIntent);

            // The same visibility rule as updateWidget is applied here because this full update
            // replaces the whole view tree and would otherwise reset the icons.
            boolean isLoadingAddressId = WidgetHelper.hasAddressId(appWidgetId);
            if (isLoadingAddressId) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // This runs after the check above so that a refresh started in this very call shows
            // the spinner even when hasAddressId still reports false.
            if (hasLoading) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intentSetting = new Intent(context, SettingActivity.class);
            // PendingIntent matching ignores extras, and every settings intent uses request code
            // 0. The widget id as the action keeps each widget's intent distinct, so
            // FLAG_UPDATE_CURRENT only replaces the extras of this widget's own intent.
            intentSetting.setAction(String.valueOf(appWidgetId));
            intentSetting.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            intentSetting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent piSetting = PendingIntent.getActivity(context, 0, intentSetting, PendingIntent.FLAG_UPDATE_CURRENT);
            // Tapping anywhere on the widget root opens SettingActivity with the displayed address
            // name.
            views.setOnClickPendingIntent(R.id.rl_widget, piSetting);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds a complete view tree for a widget with no usable address: a "location not found"
     * label, "--" in every data field, a cloudy icon, and the device's date and time in the user's
     * 12h or 24h format.
     */
    public RemoteViews buildNoLocationViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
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
        // The same cloudy drawable as the no-weather placeholder, so both empty states look alike.
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        // Unlike the settings intent in updateAppWidget, this one sets no CLEAR_TASK and carries
        // the widget id rather than an address.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // As with the settings intent in updateAppWidget, the widget-id action keeps this
        // PendingIntent separate per widget despite the shared request code 0.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pi);

        return views;
    }
}
