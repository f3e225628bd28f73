/*
 * Draws a 4x4 home-screen weather widget for one saved address at a time. updateAppWidget asks
 * WidgetAddressManager for the address at the widget's stored position and loads that address's
 * cached weather. It fills in time, date, temperatures, precipitation and humidity on the layout
 * that getLayoutId picks, starts a refresh when the data is missing or stale, wires the button and
 * list click intents, and then pushes the whole view. When no address resolves, buildEmptyView
 * supplies a placeholder layout that opens SettingActivity. updateWidget only swaps the refresh
 * icon and its animated twin through a partial update, and the inherited fields timeFormat,
 * temperatureUnit and addressCount steer formatting and the arrow buttons.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets.hourly;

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
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetAddressManager;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetHelper;
import com.calrevia.accurate.weather.forecast.radar.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_4x4 extends BaseWidgetProvider {
	@Override
	public Class getWidgetClass() {
		return WidgetProvider_4x4.class;
	}

	@Override
	public int getRowCount() {
		return 4;
	}

	/**
	 * The checks run in a fixed order and the first match wins, so a device passing both
	 * hasFullHeight and hasMinHeight gets the note8 layout; view_widget_4x4 is used only when all
	 * three checks fail. Both update methods call this, so a partial update targets the same view
	 * ids as the full one.
	 */
	public int getLayoutId(Context context) {
		int layoutid = R.layout.view_widget_4x4;
		if (hasFullHeight(context)) {
			layoutid = R.layout.view_widget_4x4_note8;
		} else if (hasMinHeight(context)) {
			layoutid = R.layout.view_widget_4x4_s8;
		} else if (isExpandedLayout(context)) {
			layoutid = R.layout.view_widget_4x4_hl;
		}

		return layoutid;
	}


	@Override
	public void updateWidget(Context context, @SuppressWarnings("SameParameterValue") int appWidgetId) {
		// A partial update with only the refresh icons set, so the rest of the widget stays as
		// shown.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
		// Shows the animated refresh icon and hides the static one when WidgetHelper holds an
		// address id for this widget, and does the reverse otherwise; updateAppWidget applies the
		// same rule near its end.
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

		// navigator is an inherited field, created once on first use and reused by later updates.
		if (navigator == null) {
			navigator = new WidgetAddressManager();
		}

		int addressPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
		// A null result means no address is available for this position, which switches the whole
		// widget to the empty layout below.
		Address currentAddress = navigator.selectAddressForWidget(context, addressPosition, appWidgetId);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
		if (currentAddress == null) {

			// Replaces the sized layout built just above, so none of the buttons or list templates
			// further down are set in this case.
			remoteViews = buildEmptyView(context, appWidgetId);

		} else {

			// Set only when this call starts a refresh for an address with no cached weather; it
			// later forces the animated refresh icon on.
			boolean startedRefresh = false;
			String addressId = ApplicationModules.getAddressId(currentAddress);

			WeatherEntity weather = navigator.getWeatherForAddress(context, currentAddress);

			//update the current time of widget
			remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
			// Clearing the AM/PM view keeps a stale suffix from lingering in 24-hour mode; in 12h
			// mode, 14:05 shows as "02:05" with "PM" in the second view.
			remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
			if (timeFormat.equals("12h")) {
				remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
				remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
			}

			// The device time zone and clock serve until weather data is available; when weather
			// exists, these values are overwritten using the location's own timezone and offset.
			remoteViews.setTextViewText(R.id.tv_widget_date, getDateLabel(context, TimeZone.getDefault().getID()));
			remoteViews.setTextViewText(R.id.tv_widget_address_name, currentAddress.getFormatted_address());
			remoteViews.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);
			if (weather != null) {

				int currentTimeOffset = 0;
				try{
					// The offset is read as hours in a string and turned into milliseconds, so
					// "5.5" gives 5.5 * 3,600,000 = 19,800,000. If parsing fails for any reason,
					// including a null string, the exception is logged and the offset stays 0.
					currentTimeOffset = (int) ((Float.parseFloat (weather.getOffset()) * 60 * 60 * 1000));
				}catch (Exception e){
					DebugLog.loge(e);
				}


				remoteViews.setTextViewText(R.id.tv_widget_date, getDateLabel(context, weather.getTimezone()));
				remoteViews.setTextViewText(R.id.tv_widget_hour, DateUtils.formatCurrentTime(currentTimeOffset, "HH:mm"));
				remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
				if (timeFormat.equals("12h")) {
					remoteViews.setTextViewText(R.id.tv_widget_hour, DateUtils.formatCurrentTime(currentTimeOffset, "hh:mm"));
					remoteViews.setTextViewText(R.id.tv_widget_hour_type, DateUtils.formatCurrentTime(currentTimeOffset, "a"));
				}
				remoteViews.setTextViewText(R.id.tv_widget_address_name, currentAddress.getFormatted_address());
				remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getSummaryText(weather.getCurrently()
						.getSummary(), context));
				remoteViews.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weather.getCurrently()
						.getSummary(), weather.getCurrently()
						.getIcon()));
				remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(weather.getCurrently()
						.getIcon()));
				// Any unit other than "C" takes the Fahrenheit branch. In the Celsius branch the
				// stored value is rounded before conversion and the result rounded again, so 71.6
				// is converted as 72. Daily data must hold at least one entry, and element 0
				// supplies the day's max and min.
				if (temperatureUnit.equals("C")) {
					remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily()
							.getData()
							.get(0)
							.getTemperatureMax())))));
					remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily()
							.getData()
							.get(0)
							.getTemperatureMin())))));
					remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently()
							.getTemperature())))));
					remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
				} else {
					remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weather.getDaily()
							.getData()
							.get(0)
							.getTemperatureMax())));
					remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weather.getDaily()
							.getData()
							.get(0)
							.getTemperatureMin())));
					remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently()
							.getTemperature())));
					remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
				}

				remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);

				StringBuilder precipText = new StringBuilder();
				if (!WeatherUtils.isEmptyPrecipType(context, weather.getCurrently().getPrecipType()))
					precipText.append("(").append(WeatherUtils.getPrecipTypeName(context,weather.getCurrently().getPrecipType())).append(")");
				try {
					// The probability is a fraction in a string, multiplied by 100 and truncated
					// by the int cast: "0.4" gives " 40", so with a type the text reads "(name)
					// 40%", and without one " 40%". A null value counts as "0"; an unparseable one
					// falls to the catch and shows " 0%".
					precipText.append(" ").append((int) (Float.parseFloat(weather.getCurrently()
							.getPrecipProbability() == null ? "0" : weather.getCurrently()
							.getPrecipProbability()) * 100));
				} catch (NumberFormatException e) {
					precipText.append(" 0");
				}
				precipText.append("%");
				remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, precipText.toString());
				// Humidity is a fraction as well, so 0.63 * 100 rounds to "63%".
				remoteViews.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weather.getCurrently()
						.getHumidity() * 100.0)) + "%");

				// refresh data older than 30 minutes
				if (System.currentTimeMillis() - weather.getUpdatedTime() >= 30 * 60 * 1000) {
					// This refresh needs only a network connection; unlike the no-weather branch,
					// it does not check loadingAddressIds and leaves startedRefresh false.
					if (UtilsLib.isNetworkConnect(context)) {

						startRefreshService(context, currentAddress);
					}

				}

				// Runs only when weather exists, after all fields are filled, so the list adapters
				// are attached to the same RemoteViews that is pushed at the end.
				setupRemoteAdapters(context, remoteViews, appWidgetId);
				WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);

			} else {

				if (!WidgetHelper.loadingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
					// check if we have currently refresh that address before
					startRefreshService(context, currentAddress);
					// Makes the animated refresh icon show in this update even when WidgetHelper
					// does not yet report an address id for the widget.
					startedRefresh = true;

				}
				// With an address but no weather, the address name, summary and temperature views
				// get placeholder text instead of stale values.
				remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
				remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
				remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
				remoteViews.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.widgetBackgroundFor(""));
				remoteViews.setTextViewText(R.id.tv_widget_temperature, "");
				remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
				WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
			}
			/* configure widget actions */
			// configure next button action
			PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_NEXT");
			// configure previous button action
			PendingIntent previousIntent = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_PREVIOUS");
			//configure refresh action
			PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");
			//hourly
			PendingIntent hourlyTemplate = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radar.WIDGET_HOURLY_NEXT");
			// These two become setPendingIntentTemplate on the hourly and daily lists, which list
			// rows complete with their own fill-in intents; the other three go straight onto
			// buttons.
			PendingIntent dailyTemplate = createActionIntent(context, appWidgetId, "com.calrevia.accurate.weather.forecast.radar.WIDGET_DAILY_NEXT");

			remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
			remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
			remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);

			remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyTemplate);
			remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyTemplate);

			// A tap on the spinning icon fires a separate intent with request id 11 and action
			// "fake" rather than refreshIntent.
			remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
			// addressCount is inherited; with zero or one address, the previous and next arrows
			// are hidden.
			if (addressCount <= 1) {
				remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
				remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
			} else {
				remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
			}
			if (WidgetHelper.hasAddressId(appWidgetId)) {
				remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
			}
			// start rotation icon
			if (startedRefresh) {
				// Overrides the hasAddressId result just above, so a refresh started in this call
				// always shows as running.
				remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
			}
			// start activity when click on main layout
			Intent settingIntent = new Intent(context, SettingActivity.class);
			// Using the widget id as the action makes each widget's intent distinct under
			// Intent.filterEquals, which ignores extras. Since every widget passes request code 0,
			// widgets would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT would
			// overwrite one widget's extras with another's.
			settingIntent.setAction(String.valueOf(appWidgetId));
			settingIntent.putExtra("KEY_LOCATION_WIDGET", currentAddress.getFormatted_address());
			// Unlike the empty view, this launch also carries FLAG_ACTIVITY_CLEAR_TASK.
			settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ll_widget, settingPendingIntent);
		}
		// A full update that replaces everything shown, whether remoteViews holds the weather
		// layout or the empty one.
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}


	/**
	 * Builds the layout shown when no address resolves: today's date as a short weekday plus the
	 * app's date pattern, the current device time, and a tap target that opens SettingActivity
	 * with the widget id as an extra.
	 */
	public RemoteViews buildEmptyView(Context context, int appWidgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
		remoteViews.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE," + " " + WeatherUtils.getDatePattern(context)));

		// In 12h mode the time and AM/PM share one view here, for example "02:05 PM", instead of
		// the two views the full layout uses.
		if (timeFormat.equals("12h")) {
			remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
		} else {
			remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
		}

		Intent settingIntent = new Intent(context, SettingActivity.class);
		// The widget id as action keeps this PendingIntent apart from other widgets' under request
		// code 0, as in updateAppWidget.
		settingIntent.setAction(String.valueOf(appWidgetId));
		settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, settingPendingIntent);

		return remoteViews;
	}
}
