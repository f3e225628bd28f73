/*
 * Renders a single-row transparent weather widget showing location, date, clock, summary icon and
 * text, and the current, high and low temperature. updateAppWidget resolves the widget's address
 * through the lazily created navigator and builds one of three states: cached weather, "--"
 * placeholders while weather is missing, or buildNotFoundViews when no address exists. Missing
 * weather, or weather 30 minutes old or older, starts the refresh service. The refresh button or
 * its spinner is chosen from WidgetHelper's loading records, and updateWidget reapplies just that
 * choice as a partial update. No list views exist here, so no adapters or list templates are set.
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

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * The first true check wins: hasFullHeight before hasMinHeight before isExpandedLayout, and
     * the plain layout only when none match.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x1;

        if (hasFullHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_note8;
        } else if (hasMinHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_s8;
        } else if (isExpandedLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_hl;
        }

        return layoutId;
    }

    /**
     * Partially updates the widget with only the refresh button and spinner visibility, based on
     * whether a refresh is pending for this widget.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId) {

        // The layout id must match the full update, because partiallyUpdateAppWidget merges only
        // these visibility changes into the views already shown.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // A recorded id for this widget means a refresh is running, so the spinner replaces the
        // button until the record is cleared.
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
        // The inherited navigator field is created on first use and reused by later calls.
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }
        int locationPos = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address mAddress = navigator.selectAddressForWidget(context, locationPos, appWidgetId);
        // Replaced wholesale by the not-found views when no address resolves.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (mAddress == null) {
            views = buildNotFoundViews(context, appWidgetId);
        } else {
            // Key checked against WidgetHelper.loadingAddressIds so a fetch already running for
            // this address is not repeated.
            String addressId = ApplicationModules.getAddressId(mAddress);
            WeatherEntity weatherResponse = navigator.getWeatherForAddress(context, mAddress);
            boolean isLoadData = false;
            views.setTextViewText(R.id.tv_address_name, mAddress.getFormatted_address());
            // Provisional date in the device zone, overwritten below in both the data and no-data
            // branches.
            views.setTextViewText(R.id.tv_widget_day, getDateLabel(context, TimeZone.getDefault().getID()));
            if (weatherResponse != null) {

                int offset = 0;
                int displayOffset = 0;
                //Get Timezone
                try {
                    // Hours as text become milliseconds: "-7" gives -7 × 3,600,000 = -25,200,000.
                    // A null or non-numeric value throws and leaves offset at 0.
                    int timezoneLocation = (int) (Float.parseFloat(weatherResponse.getOffset()) * 60 * 60 * 1000);
                    offset = timezoneLocation;

                    // For the device's own location, either outcome of the comparison equals
                    // currentOffset, the device zone's offset with DST added when it is in effect
                    // now.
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
                        // For other places the response's zone ID decides, and the result is
                        // always timezoneApi; an ID TimeZone does not know resolves to GMT, which
                        // is 0.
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
                    // Any failure falls back to the parsed API offset, or to 0 if parsing failed,
                    // so the clock still renders.
                    DebugLog.loge(ex);
                    displayOffset = offset;
                }

                views.setTextViewText(R.id.tv_widget_day, getDateLabel(context, weatherResponse.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherResponse.getCurrently().getSummary(), context));
                // The icon depends on both the summary text and the icon code of the current
                // conditions.
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherResponse.getCurrently().getSummary(), weatherResponse.getCurrently().getIcon()));

                if (temperatureUnit.equals("C")) {
                    // Rounded before and after conversion, e.g. 71.6 becomes 72 before conversion.
                    // get(0) needs at least one daily entry, or the high and low lines throw.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherResponse.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherResponse.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherResponse.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherResponse.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherResponse.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherResponse.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Only the exact value "12h" shows hours with an AM/PM marker; other values show
                // 24-hour time, and both are computed from displayOffset.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(displayOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(displayOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(displayOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                // Refresh data older than 30 minutes
                if (!(System.currentTimeMillis() - weatherResponse.getUpdatedTime() < 1800000L) &&
                        UtilsLib.isNetworkConnect(context)) {
                    // Runs when the data is 30 minutes old or older and a network is present; the
                    // cached values above remain shown meanwhile.
                    startRefreshService(context, mAddress);
                }
            } else {
                isLoadData = false;

                // Without cached weather, a fetch starts only when none is running for this
                // address and the device is online, and isLoadData then forces the spinner.
                if (!WidgetHelper.loadingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    isLoadData = true;
                    startRefreshService(context, mAddress);
                }

                // The date and time come from the device clock, since there is no weather zone.
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Built with this widget's id, so a refresh tap reports which widget it came from.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH"));
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));


            // The isLoadData check below overrides this, so a fetch started in this call shows the
            // spinner regardless of the record.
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

            // The action is the widget id: request code 0 is shared and extras are ignored when
            // PendingIntents are matched, so each widget keeps its own intent, and
            // FLAG_UPDATE_CURRENT refreshes the address extra.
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
        // Replaces all of the widget's views with whichever state was built.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Every value reads "--" and the clock follows the device. A tap opens SettingActivity with
     * the widget id as EXTRA_APPWIDGET_ID, without FLAG_ACTIVITY_CLEAR_TASK, and no refresh intent
     * is set.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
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
