/*
 * Renders the transparent 5x3 weather widget, which has the same header fields as the 5x2 variant
 * plus a daily forecast list. updateAppWidget finds the widget's address and cached WeatherEntity
 * through the inherited navigator, then fills the header with values or "--" placeholders. When
 * weather exists, it also binds the list adapter and asks for its data to reload. It gives the
 * list a shared tap template for the daily-next action and sends everything in one full update.
 * updateWidget only toggles the refresh icon and its animation through a partial update, based on
 * WidgetHelper's address-id state.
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

public class WidgetTransparentProvider_5x3 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

	/**
	 * The first matching size check wins, in the order full height, min height, expanded. If none
	 * match, the base 5x3 layout is used. buildEmptyViews also calls this, so the empty state
	 * keeps the same size.
	 */
	public int getLayoutId(Context context) {
		int layoutId = R.layout.view_widget_transparent_5x3;//5x3
		if (hasFullHeight(context)) {
			layoutId = R.layout.view_widget_transparent_5x3_note8;
		} else if (hasMinHeight(context)) {
			layoutId = R.layout.view_widget_transparent_5x3_s8;
		} else if (isExpandedLayout(context)) {
			layoutId = R.layout.view_widget_transparent_5x3_hl;
		}
		return layoutId;
	}

	@Override
	public void updateWidget(Context context, int appWidgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
		if (WidgetHelper.hasAddressId(appWidgetId)) {
			remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
			remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
		}
		AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
	}

	@Override
	public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// navigator is created lazily because both lookups below depend on it.
		if(navigator==null){
			navigator = new WidgetAddressManager();
		}
		int addressOrder = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
		Address address = navigator.selectAddressForWidget(context, addressOrder, appWidgetId);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
		if (address == null) {
			// With no address, the views just built are dropped for buildEmptyViews, and none of
			// the wiring below runs.
			remoteViews = buildEmptyViews(context, appWidgetId);
		} else {
			String addressId = ApplicationModules.getAddressId(address);
			WeatherEntity entity = navigator.getWeatherForAddress(context, address);
			remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
			// This device-zone date is provisional; each branch below sets its own.
			remoteViews.setTextViewText(R.id.tv_widget_day, getDateLabel(context, TimeZone.getDefault().getID()));
			// This flag becomes true only when this call itself begins the first download, and it
			// then forces the animation on near the end.
			boolean isLoadingForFirstTime = false;
			if (entity != null) {
				int timeOffset = 0;
				try {
					// The offset string is in hours, so "-3" becomes -3 × 3,600,000 = -10,800,000
					// ms. A parse failure skips the rest of the block and leaves 0.
					timeOffset = (int) (Float.parseFloat(entity.getOffset()) * 60f * 60f * 1000);
					// The zone's current offset wins over the parsed one. The device zone is used
					// for the current-location address and the weather's zone for any other.
					// Daylight time adds getDSTSavings, for example 3,600,000 ms.
					if (address.isCurrentAddress) {
						TimeZone currentTimeZone = TimeZone.getDefault();
						int newOffset = currentTimeZone.getRawOffset();
						if (currentTimeZone.inDaylightTime(Calendar.getInstance().getTime())) {
							newOffset += currentTimeZone.getDSTSavings();
						}
						if (timeOffset != newOffset) {
							timeOffset = newOffset;
						}
					} else {
						// An unknown zone ID yields GMT from getTimeZone, so the offset falls to
						// 0.
						TimeZone currentTimeZone = TimeZone.getTimeZone(entity.getTimezone());
						int newOffset = currentTimeZone.getRawOffset();
						if (currentTimeZone.inDaylightTime(Calendar.getInstance().getTime())) {
							newOffset += currentTimeZone.getDSTSavings();
						}
						if (timeOffset != newOffset) {
							timeOffset = newOffset;
						}
					}
				} catch (Exception e) {
					DebugLog.loge(e);
				}
				// The date follows the weather location's zone, so it can differ from the phone's
				// day.
				remoteViews.setTextViewText(R.id.tv_widget_day, getDateLabel(context, entity.getTimezone()));
				remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(entity.getCurrently().getSummary(), context));
                // The fraction 0.8 becomes Math.round(80.0) = 80, shown as "80%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(entity.getCurrently().getHumidity() * 100.0)) + "%");
				remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, entity.getCurrently().getUvIndex()));
				remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(entity.getCurrently().getSummary(), entity.getCurrently().getIcon()));
				// The moon icon and the max and min temperatures read index 0 of the daily data.
				remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase())));
				if (temperatureUnit.equals("C")) {
					// Values are rounded to whole degrees before WeatherUtils.fahrenheitToCelsius and
					// rounded again afterwards.
					remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getCurrently().getTemperature())))));
					remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())))));
					remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())))));
				} else {
					// Units other than "C" show the stored values rounded, so 59.4 becomes 59.
					remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(entity.getCurrently().getTemperature()))));
					remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMax()))));
					remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMin()))));
				}
				// Only "12h" gives the hh:mm clock plus an AM/PM field; any other value shows
				// HH:mm and leaves tv_time_type empty.
				if (timeFormat.equals("12h")) {
					remoteViews.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(timeOffset, "hh:mm"));
					remoteViews.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(timeOffset, "a"));
				} else {
					remoteViews.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(timeOffset, "HH:mm"));
					remoteViews.setTextViewText(R.id.tv_time_type, "");
				}
				// The text is built as an optional bracketed type, a space, a truncated percentage
				// and "%", so "0.25" gives " 25%" when there is no type. A null chance is read as
				// "0", and a parse error appends " 0".
				StringBuilder sbRain = new StringBuilder();
				if (!WeatherUtils.isEmptyPrecipType(context, entity.getCurrently().getPrecipType())) {
					sbRain.append("(").append(WeatherUtils.getPrecipTypeName(context, entity.getCurrently().getPrecipType())).append(")");
				}
				try {
					sbRain.append(" ").append((int) (Float.parseFloat(entity.getCurrently().getPrecipProbability() == null ? "0" : entity.getCurrently().getPrecipProbability()) * 100));
				} catch (NumberFormatException e) {
					sbRain.append(" 0");
				}
				sbRain.append("%");
				remoteViews.setTextViewText(R.id.tv_rain_probability, sbRain.toString());
				remoteViews.setTextViewText(R.id.tv_wind, getWindSpeedLabel(context, entity.getCurrently().getWindSpeed()));
				// refresh data older than 30 minutes
				if (System.currentTimeMillis() - entity.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
					startRefreshService(context, address);
				}
				// The daily list adapter is attached only when cached weather exists; in the
				// placeholder branch the list is not bound by this call.
				setupRemoteAdapters(context, remoteViews, appWidgetId);
				// This requests a reload of this widget's list data right after the adapter is set
				// on the views.
				WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
			} else {
				// The first download starts only if this address id is not already loading and the
				// network is up. Otherwise the widget keeps its placeholders.
				if (WidgetHelper.loadingAddressIds.contains(addressId) || !UtilsLib.isNetworkConnect(context)) {
					isLoadingForFirstTime = false;
				} else {
					startRefreshService(context, address);
					isLoadingForFirstTime = true;
				}
				// The placeholder date and time come from the device clock, since there is no
				// weather offset.
				remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
				remoteViews.setTextViewText(R.id.tv_summary, "--");
				remoteViews.setTextViewText(R.id.tv_temp, "--");
				remoteViews.setTextViewText(R.id.tv_temp_max, "--");
				remoteViews.setTextViewText(R.id.tv_temp_min, "--");
				remoteViews.setTextViewText(R.id.tv_wind, "--");
				remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
				remoteViews.setTextViewText(R.id.tv_uv_index, "--");
				remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
				if (timeFormat.equals("12h")) {
					remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
					remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
				} else {
					remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
					remoteViews.setTextViewText(R.id.tv_time_type, "");
				}
			}
			PendingIntent pendingIntentRefresh = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");
			// List taps share one WIDGET_DAILY_NEXT template for this widget id. Each item's
			// fill-in intent is merged into it when tapped.
			PendingIntent pendingIntentDailyNext = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radar.WIDGET_DAILY_NEXT");
			remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentRefresh);
			remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, pendingIntentDailyNext);
			// The animated view gets a distinct "fake" action with request code 11, so tapping it
			// during loading never sends WIDGET_REFRESH.
			PendingIntent pendingIntentFake = createActionIntent(context, 11, "fake");
			remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, pendingIntentFake);
			// This is repeated from updateWidget because the full update replaces every view,
			// including the refresh pair.
			if (WidgetHelper.hasAddressId(appWidgetId)) {
				remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
			}
			// A download begun by this call shows the animation even before WidgetHelper reports
			// an address id.
			if (isLoadingForFirstTime) {
				remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
			}

			Intent clickIntent = new Intent(context, SettingActivity.class);
			// The widget id used as the action keeps one PendingIntent per widget despite request
			// code 0. FLAG_UPDATE_CURRENT swaps in the latest address extra.
			clickIntent.setAction(String.valueOf(appWidgetId));
			clickIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
			clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
		}
		// A single full update applies either the live views or the empty views.
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	/**
	 * This builds the no-address state: a "location not found" label, "--" fields, a cloudy icon
	 * and the device's date and clock. Its tap opens SettingActivity with the widget id in
	 * EXTRA_APPWIDGET_ID instead of an address, and without FLAG_ACTIVITY_CLEAR_TASK.
	 */
	public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
		// This uses the widget's own layout, and no list adapter or item template is attached
		// in this state.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
		remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
		remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
		remoteViews.setTextViewText(R.id.tv_summary, "--");
		remoteViews.setTextViewText(R.id.tv_temp, "--");
		remoteViews.setTextViewText(R.id.tv_temp_max, "--");
		remoteViews.setTextViewText(R.id.tv_temp_min, "--");
		remoteViews.setTextViewText(R.id.tv_wind, "--");
		remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
        remoteViews.setTextViewText(R.id.tv_humidity, "--");
		remoteViews.setTextViewText(R.id.tv_uv_index, "--");
		remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
		if (timeFormat.equals("12h")) {
			remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
			remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
		} else {
			remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
			remoteViews.setTextViewText(R.id.tv_time_type, "");
		}

		Intent clickIntent = new Intent(context, SettingActivity.class);
        clickIntent.setAction(String.valueOf(appWidgetId));
		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
		return remoteViews;
    }
}
