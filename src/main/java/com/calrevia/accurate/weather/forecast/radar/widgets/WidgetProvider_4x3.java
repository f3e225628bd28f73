/*
 * Renders a three-row home-screen weather widget for one saved address through Android
 * RemoteViews. updateAppWidget asks a lazily created WidgetAddressManager for the widget's
 * selected address and the weather for it. It fills in the clock, date, temperatures,
 * precipitation and humidity, wires the navigation, refresh, list-row and settings taps, and then
 * pushes the whole view set. When no address is selected it pushes the layout from buildEmptyViews
 * instead. updateWidget is the lighter path: it only swaps the refresh icon and its spinner
 * through a partial update. Both paths choose the layout through getLayoutId and read the loading
 * state from WidgetHelper.hasAddressId.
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

import java.util.TimeZone;

public class WidgetProvider_4x3 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * Picks one of four layouts. The checks run in order and the first match wins, so a device
     * that passes both hasFullHeight and hasMinHeight gets the note8 variant. When no check
     * matches, the plain 4x3 layout is used.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_4x3;
        if (hasFullHeight(context))
            layoutId = R.layout.view_widget_4x3_note8;
        else if (hasMinHeight(context))
            layoutId = R.layout.view_widget_4x3_s8;
        else if (isExpandedLayout(context))
            layoutId = R.layout.view_widget_4x3_hl;

        return layoutId;
    }

    @Override
    public void updateWidget(Context context, int widgetId) {
        // Only the two refresh views are set here. partiallyUpdateAppWidget merges them into the
        // views already on screen, so the weather shown by the last full update stays in place.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // When hasAddressId is true for this widget, the spinning icon replaces the refresh
        // button. updateAppWidget repeats the same test, so the two paths agree.
        if (WidgetHelper.hasAddressId(widgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager widgetManager, int widgetId) {
        // The navigator is created on first use and then reused by later updates through this
        // provider instance.
        if (navigator == null)
            navigator = new WidgetAddressManager();
        // The stored position is passed to selectAddressForWidget. A null result sends the method
        // to buildEmptyViews at the end.
        int addressPosition = WidgetHelper.getWidgetAddressPosition(context, widgetId);
        Address address = this.navigator.selectAddressForWidget(context, addressPosition, widgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Set only when this call starts a refresh. Further down it forces the spinner on,
        // whatever hasAddressId says.
        boolean startService = false;
        String addressId;
        if(address != null){
            addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = this.navigator.getWeatherForAddress(context, address);
            // Device-clock values are written first so the widget shows a time even without
            // weather. The forecast block below overwrites them using the forecast's offset when
            // weather is present.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),"HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            // timeFormat must equal "12h" exactly. Any other value keeps the 24-hour HH:mm form
            // and leaves the AM/PM view empty.
            if(timeFormat.equals("12h")){
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),"hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(),"a"));
            } else remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            remoteViews.setTextViewText(R.id.tv_widget_date, getDateLabel(context, TimeZone.getDefault().getID()));
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // This fixed drawable is the background for the no-weather case. The forecast block
            // replaces it.
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);
            if (weatherEntity != null) {
                // The offset is read as a possibly fractional number of hours: "5.5" gives 5.5 *
                // 3,600,000 = 19,800,000 ms, and "-4" gives -14,400,000 ms. If parsing throws, the
                // error is logged and 0 is passed to formatCurrentTime.
                int timeZoneInMiliseconds = 0;
                try {
                    timeZoneInMiliseconds = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                }catch (Exception e){
                    DebugLog.loge(e);
                }
                // The date label uses the forecast's time zone ID, while the hour below uses the
                // numeric offset parsed above.
                remoteViews.setTextViewText(R.id.tv_widget_date, getDateLabel(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_widget_hour, com.calrevia.accurate.weather.forecast.radar.util.DateUtils.formatCurrentTime(timeZoneInMiliseconds,"HH:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
                if(timeFormat.equals("12h")){
                    remoteViews.setTextViewText(R.id.tv_widget_hour, com.calrevia.accurate.weather.forecast.radar.util.DateUtils.formatCurrentTime(timeZoneInMiliseconds,"hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, com.calrevia.accurate.weather.forecast.radar.util.DateUtils.formatCurrentTime(timeZoneInMiliseconds,"a"));
                }
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, this.getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The background follows the current icon and replaces the fixed partly-cloudy
                // drawable set before the weather check.
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(weatherEntity.getCurrently().getIcon()));
                // Stored temperatures are shown as-is under "F", so "C" converts them. Each value
                // is rounded before conversion and again after; for example, 71.6 becomes 72
                // before fahrenheitToCelsius. Daily data must hold at least one entry, because get(0) is
                // read for max and min.
                if(temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                }else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }
                // Passing null clears any bitmap left on iv_background_widget by an earlier
                // update.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                // Builds text such as "(type name) 40%" from a probability of "0.4". The type name
                // in parentheses appears only when the precip type is not empty. Then come a space
                // and the probability times 100, truncated by the int cast. A null probability
                // counts as "0". An unparseable one appends " 0", which gives " 0%".
                StringBuilder stringBuilder = new StringBuilder();
                if (!WeatherUtils.isEmptyPrecipType(context, weatherEntity.getCurrently().getPrecipType()))
                    stringBuilder.append("(").append(WeatherUtils.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    stringBuilder.append(" ").append((int) (100.0F * Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability())));
                }catch (NumberFormatException e){
                    stringBuilder.append(" 0");
                }
                stringBuilder.append("%");
                remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, stringBuilder.toString());
                // Humidity is stored as a fraction: 0.65 becomes Math.round(65.0) = 65 and shows
                // as "65%".
                remoteViews.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(100.0D * weatherEntity.getCurrently().getHumidity())) + "%");
                // Refresh data older than 30 minutes
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1000 * 60 * 30) && (UtilsLib.isNetworkConnect(context)))
                    startRefreshService(context, address);
                // setupRemoteAdapters runs only when weather is present. The no-weather branch
                // calls notifyWidgetDataChanged on its own.
                setupRemoteAdapters(context, remoteViews, widgetId);
                WeatherUtils.notifyWidgetDataChanged(context, widgetId);
            } else {
                // A refresh starts only when this address is not already listed in
                // WidgetHelper.loadingAddressIds and the network is connected. In that case
                // startService is also set so the spinner shows.
                if(!WidgetHelper.loadingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)){
                    startService = true;
                    startRefreshService(context, address);
                }

                // These placeholders overwrite the address name set earlier, so a widget without
                // weather shows "--" instead of the place name. The temperature and its unit are
                // blanked.
                remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
                WeatherUtils.notifyWidgetDataChanged(context, widgetId);
            }

            // The action strings are used exactly as written. The first three have no dot before
            // WIDGET, unlike the hourly and daily ones, so copying one as a pattern for another
            // changes the action.
            PendingIntent pendingIntentNextAddress     = this.createActionIntent(context, widgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_NEXT");
            PendingIntent pendingIntentPreviousAddress = this.createActionIntent(context, widgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_PREVIOUS");
            PendingIntent pendingIntentRefreshAddress  = this.createActionIntent(context, widgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");
            PendingIntent pendingIntentHourlyNextClick = this.createActionIntent(context, widgetId, "com.calrevia.accurate.weather.forecast.radar.WIDGET_HOURLY_NEXT");
            PendingIntent pendingIntentDayNextClick    = this.createActionIntent(context, widgetId, "com.calrevia.accurate.weather.forecast.radar.WIDGET_DAILY_NEXT");


            remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, pendingIntentNextAddress);
            remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, pendingIntentPreviousAddress);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentRefreshAddress);
            // Rows inside a RemoteViews collection cannot carry their own PendingIntent. The
            // template set here is combined with a row's fill-in intent when that row is tapped.
            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, pendingIntentHourlyNextClick);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, pendingIntentDayNextClick);
            // The spinner gets a separate intent built with 11 and the action "fake", so tapping
            // it does not send the refresh action.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation,  createActionIntent(context, 11, "fake"));

            // With zero or one address there is nothing to step through, so both arrows are
            // hidden.
            if(addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            }
            else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // This is the same test as in updateWidget. The startService check right after can
            // still switch to the spinner.
            if (WidgetHelper.hasAddressId(widgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // A refresh started in this very call shows the spinner even when hasAddressId
            // returned false above.
            if(startService){
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent settingIntent = new Intent(context, SettingActivity.class);
            // Using the widget ID as the action makes each widget's Intent distinct under
            // Intent.filterEquals. Extras are not compared and every request code is 0, so without
            // this FLAG_UPDATE_CURRENT would let one widget's address extra overwrite another's.
            settingIntent.setAction(String.valueOf(widgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // CLEAR_TASK is added here but not in buildEmptyViews, so opening settings from a
            // filled widget starts a fresh task.
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ll_widget, actionPendingIntent);
        } else {
            remoteViews = buildEmptyViews(context, widgetId);
        }
        // Sends the full view set and replaces whatever the host held for this widget, unlike the
        // partial update in updateWidget.
        widgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Used when no address was selected. It shows only the date, the time, a default background
     * and a tap target that opens settings.
     */
    public RemoteViews buildEmptyViews(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // The weekday is followed by the date in the user's date pattern.
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDatePattern(context)));
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty,R.drawable.partly_cloudy_day_widget_bg);
        // In 12-hour mode the AM/PM marker goes into the same view as the time, for example "07:05
        // PM".
        if(timeFormat.equals("12h")){
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        }else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(widgetId));
        // This intent carries the widget ID instead of an address name, because the address was
        // null.
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, actionPendingIntent);
        return remoteViews;
    }
}
