/*
 * Draws a 4x2 transparent home-screen weather widget for one widget id. updateAppWidget asks a
 * lazily created WidgetAddressManager for the address tied to the widget, then fills a RemoteViews
 * layout from that address's cached WeatherEntity, or fills it with "--" placeholders, or with a
 * not-found layout when no address exists. When the weather is missing or stale and the device is
 * online, it starts a background refresh. While a refresh runs, a spinning icon replaces the
 * static refresh icon; updateWidget flips only those two icons with a partial update. getLayoutId
 * picks the layout variant that both update paths use.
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

public class WidgetTransparentProvider_4x2 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Checks run in a fixed order and the first match wins, so a device that is both expanded and
     * min-height gets the note8 layout; with no match the default 4x2 layout is kept.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_4x2;

        if (isExpandedLayout(context)) {
            layoutId = R.layout.view_widget_transparent_4x2_note8;
        } else if (hasMinHeight(context)) {
            layoutId = R.layout.view_widget_transparent_4x2_s8;
        } else if (hasFullHeight(context)) {
            layoutId = R.layout.view_widget_transparent_4x2_hl;
        }

        return layoutId;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        // This only toggles the refresh icons. Text and images are set in updateAppWidget.
        final int layoutId = getLayoutId(context);
        // A fresh RemoteViews holding only visibility changes; the partial update below merges
        // them into the widget and keeps its text and images.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        // An address id registered for this widget shows the spinning icon, otherwise the static
        // one; updateAppWidget applies the same rule so both paths agree.
        if (WidgetHelper.hasAddressId(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // navigator is created on first use and then reused by later updates on this provider
        // instance.
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }

        int appWidgetPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);

        Address address = navigator.selectAddressForWidget(context, appWidgetPosition, appWidgetId);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // No address for this widget: the whole view is swapped for the not-found layout and none
        // of the weather, refresh or settings bindings below are applied.
        if (address == null) {
            views = buildNotFoundViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            final WeatherEntity weatherEntity = navigator.getWeatherForAddress(context, address);

            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Provisional date label in the device zone; it is overwritten below with the
            // weather's zone when weather data exists.
            views.setTextViewText(R.id.tv_widget_day, getDateLabel(context, TimeZone.getDefault().getID()));

            boolean isShowLoading = false;
            if (weatherEntity != null) {
                int timeZoneOffset = 0;
                // Offset used to show the time: the zone's current offset, or the entity's offset on failure
                int displayOffset;
                try {
                    // The entity offset is in hours as text and becomes milliseconds, e.g. "5.5"
                    // gives 5.5 * 3,600,000 = 19,800,000 ms.
                    timeZoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // The device's current location uses the device zone, raw offset plus DST
                    // savings when DST is in effect now; other addresses use the zone id stored
                    // with the weather.
                    if (address.isCurrentAddress) {
                        displayOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            displayOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (timeZoneOffset == displayOffset) {
                            displayOffset = timeZoneOffset;
                        }
                    } else {
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        displayOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            displayOffset += timeZone.getDSTSavings();
                        }
                        if (timeZoneOffset == displayOffset) {
                            displayOffset = timeZoneOffset;
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in the block falls back to timeZoneOffset, which is still 0 when
                    // the parse itself failed, so the clock then shows UTC.
                    DebugLog.loge(ex);
                    displayOffset = timeZoneOffset;
                }

                views.setTextViewText(R.id.tv_widget_day, getDateLabel(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction, e.g. 0.63 * 100 = 63, shown as "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherEntity.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon phase and the daily high and low below read the first daily entry, so
                // they need a non-empty daily list.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // Temperatures go through fahrenheitToCelsius only for the "C" unit; the reading
                // is rounded before the conversion and the result rounded again, e.g. 71.6 is
                // first rounded to 72.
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
                    // In 12h mode the AM/PM marker goes to its own view; in 24h mode that view is
                    // cleared so an old marker does not linger.
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(displayOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(displayOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(displayOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                StringBuilder probabilityInformation = new StringBuilder();
                // The precip type name is shown in parentheses only when present, so text reads
                // like "(Rain) 40%" or, with no type, " 40%".
                if (!WeatherUtils.isEmptyPrecipType(context, weatherEntity.getCurrently().getPrecipType())) {
                    probabilityInformation.append("(").append(WeatherUtils.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                }
                try {
                    probabilityInformation.append(" ");
                    String precipProbabilityStr = weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability();
                    // A probability of "0.4" gives 40; the cast truncates, and a null probability
                    // counts as "0".
                    float precipProbability = Float.parseFloat(precipProbabilityStr) * 100;
                    probabilityInformation.append((int) precipProbability);
                } catch (NumberFormatException ne) {
                    // On a bad number the text still ends in "0%", with an extra space after the
                    // one already appended.
                    probabilityInformation.append(" ").append("0");
                }
                probabilityInformation.append("%");
                views.setTextViewText(R.id.tv_rain_probability, probabilityInformation.toString());
                views.setTextViewText(R.id.tv_wind, getWindSpeedLabel(context, weatherEntity.getCurrently().getWindSpeed()));
                // Cached weather older than 1,800,000 ms (30 minutes) triggers a refresh, but only
                // with a network connection; the stale data is still shown meanwhile.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }
            } else {
                // With no weather at all, a refresh starts only if this address is not already
                // loading, which avoids starting a second refresh for the same address;
                // isShowLoading then forces the spinning icon.
                if (!WidgetHelper.loadingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    isShowLoading = true;
                }
                // Placeholder date and time come from the device clock, since there is no weather
                // zone to use.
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
                // Show the device's current time
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }
            PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
            // The spinning icon gets its own pending intent with the action "fake", so tapping it
            // during a refresh does not send the refresh action.
            PendingIntent fakeTapPendingIntent = createActionIntent(context, 11, "fake");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeTapPendingIntent);

            if (WidgetHelper.hasAddressId(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A refresh started in this same pass overrides the address-id check above, so the
            // spinner shows at once.
            if (isShowLoading) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent settingIntent = new Intent(context, SettingActivity.class);
            // The widget id as the action keeps each widget's settings PendingIntent distinct;
            // with request code 0 and FLAG_UPDATE_CURRENT, identical intents that differ only in
            // extras would share one PendingIntent and overwrite each other's location extra.
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Always uses the base 4x2 layout rather than the variant from getLayoutId, and shows "--" for
     * every weather field with the device's date and time.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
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
        // Show the device's current time
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        // Unlike the normal path, this passes the widget id under the standard AppWidgetManager
        // extra instead of a location name, and its flags omit FLAG_ACTIVITY_CLEAR_TASK.
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return views;
    }
}
