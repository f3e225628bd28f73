/*
 * Renders a one-row weather widget for a saved address through RemoteViews. It follows the same
 * path as the 4x3 provider but has no hourly or daily lists. updateAppWidget gets the address and
 * weather from the lazily created navigator, fills in time, date, temperatures and icons, wires
 * the next, previous, refresh and settings taps, and pushes a full update. With no address it
 * pushes buildEmptyViews instead. updateWidget only toggles the refresh icon and its spinner
 * through a partial update. The clock for a location comes from the device's zone for the current
 * address and from the forecast's zone ID for any other address.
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

public class WidgetProvider_5x1 extends BaseWidgetProvider {
	@Override
	public Class getWidgetClass() {
		return WidgetProvider_5x1.class;
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	/**
	 * Picks one of four layouts. The checks run in order and the first match wins. When none
	 * matches, the plain 5x1 layout is used.
	 */
	public int getLayoutId(Context context) {
		int layoutId = R.layout.view_widget_5x1;
		if (hasFullHeight(context))
			layoutId = R.layout.view_widget_5x1_note8;
		else if (hasMinHeight(context))
			layoutId = R.layout.view_widget_5x1_s8;
		else if (isExpandedLayout(context))
			layoutId = R.layout.view_widget_5x1_hl;

		return layoutId;
	}

	@Override
	public void updateWidget(Context context, int widgetId) {
		// Only the refresh icon and spinner are set. partiallyUpdateAppWidget merges them into the
		// views on screen and leaves the weather text untouched.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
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
		// The navigator is created on first use and then shared by later updates through this
		// instance.
		if (navigator == null)
			navigator = new WidgetAddressManager();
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
			// Device-clock values come first so a time shows even without weather. The forecast
			// block overwrites them when weather is present.
			remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),"HH:mm"));
			remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
			if(timeFormat.equals("12h")){
				remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),"hh:mm"));
				remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(),"a"));
			}

			remoteViews.setTextViewText(R.id.tv_widget_date, getDateLabel(context, TimeZone.getDefault().getID()));
			remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
			// Without weather the background is whatever widgetBackgroundFor returns for an empty
			// icon. The forecast block replaces it with one chosen from the current icon.
			remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
			if (weatherEntity != null) {
				// Both offsets are in milliseconds. deviceTimeZone stays 0 on the path for any
				// address other than the current one.
				int timeZoneInMiliseconds = 0;
				int deviceTimeZone =0;
				TimeZone tz = null;
				// The current location shows the device's zone, other locations the forecast's zone
				try {
					// Both branches below overwrite this parsed offset. If parseFloat throws,
					// however, the rest of the block, including the zone lookups, is skipped and 0
					// is used.
					timeZoneInMiliseconds = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
					if(address.isCurrentAddress) {
						// The device offset is the raw offset plus the DST savings when now falls
						// in daylight time. For example, a raw 3,600,000 with 3,600,000 of DST
						// gives 7,200,000 ms.
						deviceTimeZone = TimeZone.getDefault().getRawOffset();
						if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
							deviceTimeZone = deviceTimeZone + TimeZone.getDefault().getDSTSavings();
						}
						if(timeZoneInMiliseconds == deviceTimeZone)
							deviceTimeZone = timeZoneInMiliseconds;
						timeZoneInMiliseconds = deviceTimeZone;
					}
					else {
						// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so the
						// offset then becomes 0.
						tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
						timeZoneInMiliseconds = tz.getRawOffset();
						if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
							timeZoneInMiliseconds = timeZoneInMiliseconds + tz.getDSTSavings();
						}
						if(timeZoneInMiliseconds == deviceTimeZone)
							timeZoneInMiliseconds = deviceTimeZone;
					}
				}catch (Exception e){
					DebugLog.loge(e);
				}
				// The date label uses the forecast's zone ID directly, while the hour uses the
				// offset computed above.
				remoteViews.setTextViewText(R.id.tv_widget_date, getDateLabel(context, weatherEntity.getTimezone()));
				remoteViews.setTextViewText(R.id.tv_widget_hour, com.calrevia.accurate.weather.forecast.radar.util.DateUtils.formatCurrentTime(timeZoneInMiliseconds,"HH:mm"));
				remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
				if(timeFormat.equals("12h")){
					remoteViews.setTextViewText(R.id.tv_widget_hour, com.calrevia.accurate.weather.forecast.radar.util.DateUtils.formatCurrentTime(timeZoneInMiliseconds,"hh:mm"));
					remoteViews.setTextViewText(R.id.tv_widget_hour_type, com.calrevia.accurate.weather.forecast.radar.util.DateUtils.formatCurrentTime(timeZoneInMiliseconds,"a"));
				}
				remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
				remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
				remoteViews.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
				remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(weatherEntity.getCurrently().getIcon()));
                // In "C" each stored value is rounded, converted with fahrenheitToCelsius and
                // rounded again. Otherwise it is only rounded. Max and min come from the first
                // daily entry, so daily data must hold at least one entry.
                if(temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                }else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
				// Passing null clears any bitmap left on iv_background_widget by an earlier
				// update.
				remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
				StringBuilder stringBuilder = new StringBuilder();
				if (!WeatherUtils.isEmptyPrecipType(context, weatherEntity.getCurrently().getPrecipType()))
					stringBuilder.append("(").append(WeatherUtils.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
				try {
					stringBuilder.append(" ").append((int) (100.0F * Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability())));
				}catch (NumberFormatException e){
					stringBuilder.append(" 0");
				}
				stringBuilder.append("%");
				// Refresh data older than 30 minutes
				if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1000 * 60 * 30) && (UtilsLib.isNetworkConnect(context)))
					startRefreshService(context, address);
			} else {
				// A refresh starts only when the address is not already listed in
				// WidgetHelper.loadingAddressIds and the network is connected. The spinner then
				// shows through startService.
				if(!WidgetHelper.loadingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
					startService = true;
					startRefreshService(context, address);
				}
				// Placeholders replace the address name set earlier. Unlike the 4x3 provider, the
				// temperature, max and min show "--" rather than blank.
				remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
				remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
				remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
				remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
				remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
				remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
			}

			// The action strings are used exactly as written, with no dot before WIDGET.
			PendingIntent pendingIntentNextAddress     = this.createActionIntent(context, widgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_NEXT");
			PendingIntent pendingIntentPreviousAddress = this.createActionIntent(context, widgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_PREVIOUS");
			PendingIntent pendingIntentRefreshAddress  = this.createActionIntent(context, widgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");

			remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, pendingIntentNextAddress);
			remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, pendingIntentPreviousAddress);
			remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentRefreshAddress);
			// The spinner gets its own intent built with 11 and the action "fake", so tapping it
			// does not send the refresh action.
			remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation,  createActionIntent(context, 11, "fake"));

			// With zero or one address there is nothing to step through, so the arrows are hidden.
			if(addressCount <= 1) {
				remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
				remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
			}
			else {
				remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
			}

			// This is the same test as in updateWidget, so the partial and full updates show the
			// same refresh state.
			if (WidgetHelper.hasAddressId(widgetId)) {
				remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
			}
            // A refresh started in this call shows the spinner even when hasAddressId returned
            // false.
            if(startService){
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
			Intent settingIntent = new Intent(context, SettingActivity.class);
			// The widget ID used as the action keeps each widget's Intent distinct. Request code 0
			// and FLAG_UPDATE_CURRENT would otherwise let widgets share one PendingIntent and its
			// address extra.
			settingIntent.setAction(String.valueOf(widgetId));
			settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
			// CLEAR_TASK is set here but not in buildEmptyViews, so opening settings from a filled
			// widget starts a fresh task.
			settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.rl_widget, actionPendingIntent);
		} else {
			remoteViews = buildEmptyViews(context, widgetId);
		}
		// A full update replaces everything the host held for this widget.
		widgetManager.updateAppWidget(widgetId, remoteViews);
	}

	/**
	 * Fills the view_widget_4x1 layout with placeholders, a fixed cloudy icon and the device's
	 * current date and time. The only tap attached is the one that opens settings. No navigation
	 * or refresh intents are attached.
	 */
	public RemoteViews buildEmptyViews(Context context, int widgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x1);
		remoteViews.setTextViewText(R.id.tv_widget_date, com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDatePattern(context)));
		remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
		remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
		remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
		remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
		remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
		remoteViews.setImageViewResource(R.id.iv_widget_summary,R.drawable.ic_cloudy_max);

		// In 12-hour mode the AM/PM marker shares tv_widget_hour with the time, and
		// tv_widget_hour_type was cleared above.
		if(timeFormat.equals("12h")){
			remoteViews.setTextViewText(R.id.tv_widget_hour, com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
		}else {
			remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
		}
		Intent settingIntent = new Intent(context, SettingActivity.class);
		settingIntent.setAction(String.valueOf(widgetId));
		// The widget ID is sent in place of an address name, because no address was selected.
		settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.rl_widget, actionPendingIntent);
		return remoteViews;
	}
}
