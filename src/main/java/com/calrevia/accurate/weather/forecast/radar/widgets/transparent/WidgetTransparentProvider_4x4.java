/*
 * Renders a four-row transparent weather widget as RemoteViews and pushes it through
 * AppWidgetManager. updateAppWidget turns the widget's saved address position into an Address
 * through the lazily created navigator and reads cached weather for it. It then builds one of
 * three states: live values, "--" placeholders while weather is missing, or the not-found screen
 * from buildNotFoundViews. Missing or stale data starts the refresh service. The refresh button or
 * its spinner is chosen from WidgetHelper's per-widget and per-address loading records, and
 * updateWidget can reapply that choice alone as a partial update. The inherited temperatureUnit
 * and timeFormat settings pick the units and the clock style.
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

/**
 * Adds the hourly and daily list views, with their adapters and click templates, to what the
 * shared widget base provides.
 */
public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * The checks run in order and the first true one wins, so a device matching both hasFullHeight
     * and hasMinHeight gets the note8 layout; the plain layout is used only when none match.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_4x4;

        if (hasFullHeight(context)) {
            layoutId = R.layout.view_widget_transparent_4x4_note8;
        } else if (hasMinHeight(context)) {
            layoutId = R.layout.view_widget_transparent_4x4_s8;
        } else if (isExpandedLayout(context)) {
            layoutId = R.layout.view_widget_transparent_4x4_hl;
        }

        return layoutId;
    }

    /**
     * Partially updates the widget: only the refresh button and its spinner are set.
     * hasAddressId marks a refresh in progress for this widget.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId) {

        // Uses the same layout id as the full update because partiallyUpdateAppWidget applies only
        // these visibility changes onto the views already shown, leaving text and images as they
        // were.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // A recorded id for this widget means a refresh is running: the static button is hidden
        // and the animated one shown until a later call finds the record cleared.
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

        // navigator is an inherited field that may not exist yet when the system calls in
        // directly, so it is created on first use and kept for later calls.
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }
        int locationPos = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address mAddress = navigator.selectAddressForWidget(context, locationPos, appWidgetId);
        // Built up front even though the null-address branch discards it and uses the not-found
        // views instead.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (mAddress == null) {
            views = buildNotFoundViews(context, appWidgetId);
        } else {
            // Key checked against WidgetHelper.loadingAddressIds, so a fetch already running for
            // this address is not started twice.
            String addressId = ApplicationModules.getAddressId(mAddress);
            WeatherEntity weatherResponse = navigator.getWeatherForAddress(context, mAddress);
            boolean isLoadData = false;

            views.setTextViewText(R.id.tv_address_name, mAddress.getFormatted_address());
            // Provisional date in the device zone; it is overwritten below with the weather zone
            // when data exists, or with a formatted device date when it does not.
            views.setTextViewText(R.id.tv_widget_day, getDateLabel(context, TimeZone.getDefault().getID()));

            if (weatherResponse != null) {

                int offset = 0;
                int displayOffset = 0;
                //Get Timezone
                try {
                    // The API offset is hours as text, converted to milliseconds: "5.5" gives 5.5
                    // × 3,600,000 = 19,800,000. A null or non-numeric value throws here and leaves
                    // offset at 0.
                    int timezoneLocation = (int) (Float.parseFloat(weatherResponse.getOffset()) * 60 * 60 * 1000);
                    offset = timezoneLocation;

                    // For the device's own location the device zone is used, with DST added only
                    // when it is in effect right now; both outcomes of the comparison equal
                    // currentOffset, so that is the value shown.
                    if (mAddress.isCurrentAddress) {
                        int currentOffset = TimeZone.getDefault().getRawOffset();
                        boolean isDayLight = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
                        if (isDayLight) {
                            currentOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (timezoneLocation == currentOffset) {
                            displayOffset = timezoneLocation;
                        } else {
                            displayOffset = currentOffset;
                        }
                    } else {
                        // For other saved places the response's zone ID is resolved the same way,
                        // and the result is always timezoneApi; an ID TimeZone does not know
                        // resolves to GMT, giving an offset of 0.
                        TimeZone mTimeZone = TimeZone.getTimeZone(weatherResponse.getTimezone());
                        int timezoneApi = mTimeZone.getRawOffset();
                        boolean isDayLight = mTimeZone.inDaylightTime(Calendar.getInstance().getTime());
                        if (isDayLight) {
                            timezoneApi += mTimeZone.getDSTSavings();
                        }
                        if (timezoneLocation == timezoneApi) {
                            displayOffset = timezoneLocation;
                        } else {
                            displayOffset = timezoneApi;
                        }
                    }
                } catch (Exception ex) {
                    // Any failure falls back to the parsed API offset, or to 0 if parsing itself
                    // failed, so the clock still renders.
                    DebugLog.loge(ex);
                    displayOffset = offset;
                }

                views.setTextViewText(R.id.tv_widget_day, getDateLabel(context, weatherResponse.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherResponse.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction: 0.634 × 100 = 63.4, which rounds to "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherResponse.getCurrently().getHumidity() * 100)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherResponse.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherResponse.getCurrently().getSummary(), weatherResponse.getCurrently().getIcon()));
                // get(0) is the first daily entry, so the daily list must hold at least one item,
                // or this line and the max/min lines throw; the moon phase is text and is parsed
                // to a double here.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherResponse.getDaily().getData().get(0).getMoonPhase())));

                if (temperatureUnit.equals("C")) {
                    // The Fahrenheit reading is rounded before conversion and again after it: 71.6
                    // becomes 72, is converted, and the result is shown as a whole degree. Any
                    // unit value other than "C" shows Fahrenheit.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherResponse.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherResponse.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherResponse.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherResponse.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherResponse.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherResponse.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Only the exact value "12h" gives the 12-hour clock with an AM/PM marker; any
                // other value gives 24-hour time and clears the marker. Both use displayOffset,
                // not the device zone.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(displayOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(displayOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(displayOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                StringBuilder text = new StringBuilder();

                // The precipitation type prefix is added only when a type is present, giving text
                // such as "(name) 30%" or, without a type, " 30%".
                if (!WeatherUtils.isEmptyPrecipType(context, weatherResponse.getCurrently().getPrecipType())) {
                    text.append("(").append(WeatherUtils.getPrecipTypeName(context, weatherResponse.getCurrently().getPrecipType())).append(")");
                }

                try {
                    String probability = "0";
                    // A missing probability counts as "0", and non-numeric text is shown as 0 by
                    // the catch below.
                    if (weatherResponse.getCurrently().getPrecipProbability() != null) {
                        probability = weatherResponse.getCurrently().getPrecipProbability();
                    }
                    // The cast truncates rather than rounds: "0.289" gives 28.9, shown as 28.
                    text.append(" ").append((int) (Float.parseFloat(probability) * 100));
                } catch (NumberFormatException n) {
                    text.append(" 0");
                }
                text.append("%");
                views.setTextViewText(R.id.tv_rain_probability, text.toString());

                views.setTextViewText(R.id.tv_wind, getWindSpeedLabel(context, weatherResponse.getCurrently().getWindSpeed()));

                // Refresh data older than 30 minutes
                if (!(System.currentTimeMillis() - weatherResponse.getUpdatedTime() < 1800000L) &&
                        UtilsLib.isNetworkConnect(context)) {
                    // Reached when the data is 30 minutes old or older, the boundary included, and
                    // a network is available; the stale cached values set above stay on screen
                    // while the service runs.
                    startRefreshService(context, mAddress);
                }

                // Binds the list adapters for this widget, then signals a data change so the list
                // contents reload alongside these views.
                setupRemoteAdapters(context, views, appWidgetId);
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            } else {
                isLoadData = false;

                // With no cached weather, a fetch starts only if none is already running for this
                // address and the device is online; isLoadData then forces the spinner below.
                if (!WidgetHelper.loadingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    isLoadData = true;
                    startRefreshService(context, mAddress);
                }

                // The date and time fall back to the device clock, since there is no weather zone
                // to use.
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

            // Each intent is built with this widget's id, so a tap reports which widget it came
            // from.
            PendingIntent pendingRefresh = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");
            PendingIntent pendingHourly = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radar.WIDGET_HOURLY_NEXT");
            PendingIntent pendingDaily = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radar.WIDGET_DAILY_NEXT");

            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefresh);
            // List rows carry no click intents of their own; each row's fill-in intent is merged
            // into these templates.
            views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingHourly);
            views.setPendingIntentTemplate(R.id.widget_daily_list, pendingDaily);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // The isLoadData check after this block overrides it, so a fetch started in this call
            // shows the spinner whatever the record says.
            if (WidgetHelper.hasAddressId(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            if (isLoadData) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // A tap on the widget body opens SettingActivity with the shown address name. The
            // action is set to the widget id because request code 0 is shared and extras are
            // ignored when PendingIntents are matched, so widgets keep separate intents;
            // FLAG_UPDATE_CURRENT refreshes the extras of a match.
            Intent settingsIntent = new Intent(context, SettingActivity.class);
            settingsIntent.setAction(String.valueOf(appWidgetId));
            settingsIntent.putExtra("KEY_LOCATION_WIDGET", mAddress.getFormatted_address());
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent launchSettingPendingIntent = PendingIntent.getActivity(context, 0, settingsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, launchSettingPendingIntent);

        }
        // A full update replaces all of the widget's views, whichever of the three states was
        // built.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Used when no address resolves: every value reads "--" and the clock follows the device. A
     * tap opens SettingActivity with the widget id as EXTRA_APPWIDGET_ID instead of an address
     * name, and without FLAG_ACTIVITY_CLEAR_TASK. No refresh or list intents are set.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {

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
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent settingsIntent = new Intent(context, SettingActivity.class);
        settingsIntent.setAction(String.valueOf(appWidgetId));
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent launchSettingPendingIntent = PendingIntent.getActivity(context, 0, settingsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, launchSettingPendingIntent);

        return views;
    }
}
