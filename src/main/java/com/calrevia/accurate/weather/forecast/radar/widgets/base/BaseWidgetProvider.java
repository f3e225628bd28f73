/*
 * Serves as the base for the home-screen weather widget providers. It stores the maximum height
 * the host reports for each widget in shared preferences, keyed by row count, and later reads that
 * height back to pick a layout. It also builds the date and wind-speed labels and handles the
 * widgets' button broadcasts. onUpdate counts the saved addresses and loads the unit settings,
 * then hands each widget id to the subclass's updateAppWidget. Buttons made by createActionIntent
 * send a broadcast back to the same provider class with an action extra. onReceive reads that
 * extra to switch address, queue a refresh through WidgetService, or mark an hourly or daily list
 * page. getRowCount, supplied by the subclass, picks the thresholds in every height check.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.WindSpeed;
import com.calrevia.accurate.weather.forecast.radar.service.WidgetService;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetAddressManager;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetHelper;
import com.calrevia.accurate.weather.forecast.radar.widgets.hourly.WidgetDailyService;
import com.calrevia.accurate.weather.forecast.radar.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Null until onReceive first sees a non-empty action extra; it is created lazily there.
     */
    protected WidgetAddressManager navigator;

    /**
     * These defaults hold only until refreshUnitSettings runs, which onUpdate calls before any
     * updateAppWidget.
     */
    protected String temperatureUnit = "C";
    protected String timeFormat = "12h";
    /**
     * Set in onUpdate from the size of the saved address list; it stays 0 before the first update.
     */
    protected int addressCount = 0;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The options are read as boxed values and unboxed by the cast, so a missing key yields
        // null and a NullPointerException here.
        int maxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Each row count writes its own preference key, so providers of different sizes keep
        // separate heights. The large-resolution flag uses the same threshold as hasMinHeight: a
        // two-row widget reporting 230 stores 230 and sets the flag true, while 200 sets it false.
        // Row counts outside 1 to 4 store nothing and leave the flag unchanged.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetHelper.setLargeResolution(context, true);
            } else WidgetHelper.setLargeResolution(context, false);
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetHelper.setLargeResolution(context, true);
            } else WidgetHelper.setLargeResolution(context, false);
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetHelper.setLargeResolution(context, true);
            } else WidgetHelper.setLargeResolution(context, false);
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetHelper.setLargeResolution(context, true);
            } else WidgetHelper.setLargeResolution(context, false);
        }

        // Every widget is redrawn so the newly stored height and flag reach the layouts.
        WeatherUtils.refreshAllWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");
    }

    /**
     * Reads the height stored by onAppWidgetOptionsChanged. The default is 1, so before any
     * options arrive the result is false unless the model check matches. These thresholds are
     * below the hasMinHeight ones: a one-row widget at 95 is expanded but lacks the minimum
     * height. The model prefix test applies only to one and two rows, and other row counts give
     * false.
     */
    protected boolean isExpandedLayout(Context context) {
        boolean isExpandedLayout = false;
        String modelName = Build.MODEL;
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (maxHeight >= 89 || modelName.startsWith("SM-G950F")) {
                isExpandedLayout = true;
            }
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (maxHeight >= 198 || modelName.startsWith("SM-G950F")) {
                isExpandedLayout = true;
            }
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (maxHeight >= 308) {
                isExpandedLayout = true;
            }
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (maxHeight >= 417) {
                isExpandedLayout = true;
            }
        }

        return isExpandedLayout;
    }

    /**
     * True only when the stored height reaches the same threshold that sets the large-resolution
     * flag. A missing height (default 1) or a row count outside 1 to 4 gives false.
     */
    protected boolean hasMinHeight(Context context) {
        boolean hasMinHeight = true;
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (maxHeight < 100) {
                hasMinHeight = false;
            }
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (maxHeight < 224) {
                hasMinHeight = false;
            }
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (maxHeight < 345) {
                hasMinHeight = false;
            }
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (maxHeight < 468) {
                hasMinHeight = false;
            }
        } else {
            hasMinHeight = false;
        }

        return hasMinHeight;
    }

    /**
     * Uses higher thresholds than hasMinHeight. For example, a three-row widget at 400 passes the
     * minimum of 345 but not the full height of 415; unknown row counts give false.
     */
    protected boolean hasFullHeight(Context context) {
        boolean hasFullHeight = true;
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (maxHeight < 125) {
                hasFullHeight = false;
            }
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (maxHeight < 270) {
                hasFullHeight = false;
            }
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (maxHeight < 415) {
                hasFullHeight = false;
            }
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (maxHeight < 560) {
                hasFullHeight = false;
            }
        } else {
            hasFullHeight = false;
        }

        return hasFullHeight;
    }

    /**
     * The weekday is added only when the formatted date does not already begin with it. The
     * date format setting "dd/MM" gives "Mon, 05/06", while one starting with "EEE" is left as is.
     */
    protected String getDateLabel(Context context, String timeZoneId) {
        StringBuilder dateLabel = new StringBuilder();

        // The weekday is formatted without the time-zone id, while the date text uses timeZoneId.
        String dayInWeek = WeatherUtils.formatTime(System.currentTimeMillis(), "EEE");
        String dateText = DateUtils.formatWithTimeZoneId(context, System.currentTimeMillis(), timeZoneId);

        if (!dateText.startsWith(dayInWeek)) {
            dateLabel.append(dayInWeek).append(", ");
        }
        dateLabel.append(dateText);

        // trim removes whitespace around the date text as well as any left by the formatter.
        return dateLabel.toString().trim();
    }

    /**
     * windSpeed is taken as mph. The unit preference defaults to Kmh, and each branch converts to
     * that unit and rounds to the nearest whole number (12.5 becomes 13). Any stored unit that
     * matches none of the four branches falls through to the raw mph value with the mile label.
     */
    protected String getWindSpeedLabel(Context context, double windSpeed) {
        StringBuilder speedLabel = new StringBuilder();
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            speedLabel.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(windSpeed)))).append(" ").append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            speedLabel.append(String.valueOf(Math.round(WeatherUtils.mphToMs(windSpeed)))).append(" ").append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            speedLabel.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(windSpeed)))).append(" ").append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            speedLabel.append(String.valueOf(Math.round(WeatherUtils.mphToFts(windSpeed)))).append(" ").append(context.getString(R.string.distance_fts));
        } else {
            speedLabel.append(String.valueOf(Math.round(windSpeed))).append(" ").append(context.getString(R.string.distance_mi));
        }

        return speedLabel.toString().trim();
    }

    /**
     * The icon code picks the drawable, but any description containing "Humid" (case-sensitive)
     * replaces it with the humidity drawable. A null description throws here.
     */
    protected int getWeatherIcon(String description, String icon) {
        int resId = WeatherUtils.getIconResource(icon);
        if (description.contains("Humid")) {
            resId = R.drawable.humidity;
        }
        return resId;
    }

    public abstract void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    public abstract void updateWidget(Context context, int appWidgetId);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The address count and unit fields are refreshed before the loop, so every
        // updateAppWidget call sees current values.
        addressCount = ApplicationModules.getAddressList(context).size();
        refreshUnitSettings(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            DebugLog.logd("appWidgetId: " + appWidgetId);

            // Each widget is wrapped separately, so one failing widget does not stop the remaining
            // ids from being drawn.
            try {
                updateAppWidget(
                        context, appWidgetManager,
                        appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first, so standard widget broadcasts still reach onUpdate and the other
        // callbacks before the early returns below.
        super.onReceive(context, intent);
        if (intent == null) return;
        if (intent.getExtras() == null) return;
        String action = "";
        // Stays -1 when the broadcast carries no widget id extra.
        int appWidgetId = -1;

        Bundle extras = intent.getExtras();
        if (extras.containsKey("com.calrevia.accurate.weather.forecast.radarWIDGET_ACTION")) {
            action = String.valueOf(extras.getString("com.calrevia.accurate.weather.forecast.radarWIDGET_ACTION", ""));
        }
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Only broadcasts carrying the custom action extra, such as those from createActionIntent,
        // are handled. The checks are separate ifs, but the action strings differ, so at most one
        // matches; each action must match its string exactly.
        if (!action.isEmpty()) {
            DebugLog.loge("[" + appWidgetId + "]: " + action);
            if (navigator == null) {
                navigator = new WidgetAddressManager();
            }

            if (action.equals("com.calrevia.accurate.weather.forecast.radarWIDGET_NEXT")) {
                navigator.showNextAddress(context, appWidgetId, getWidgetClass());
            }
            if (action.equals("com.calrevia.accurate.weather.forecast.radarWIDGET_PREVIOUS")) {
                navigator.showPreviousAddress(context, appWidgetId, getWidgetClass());
            }

            if (action.equals("com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH")) {
                // Without a network connection a toast is shown and nothing else changes.
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                    return;
                }
                // Any entry for this address in the shared loadingAddressIds collection is removed
                // before a new refresh is queued.
                String addressId = WidgetHelper.getWidgetAddressId(context, appWidgetId);
                if (WidgetHelper.loadingAddressIds.contains(addressId)) {
                    WidgetHelper.loadingAddressIds.remove(addressId);
                }

                DebugLog.loge("address_id: " + addressId);
                // If no address matches, or the network drops between the two checks, no refresh
                // is queued and the widget is not redrawn.
                Address address = findAddress(context, addressId);
                if (address != null && UtilsLib.isNetworkConnect(context)) {
                    // start refreshing
                    WidgetHelper.setWidgetAddressId(appWidgetId, addressId);
                    // The refresh is queued first; updateWidget then redraws at once, without
                    // waiting for the service's result.
                    startRefreshService(context, address);

                    updateWidget(context, appWidgetId);
                }
            }
            if (action.equals("com.calrevia.accurate.weather.forecast.radar.WIDGET_HOURLY_NEXT")) {
                // The widget id is added as a string to the shared page set;
                // notifyWidgetDataChanged then asks that widget's list to reload.
                WidgetHelper.hourlyPageWidgetIds.add(String.valueOf(appWidgetId));
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            }
            if (action.equals("com.calrevia.accurate.weather.forecast.radar.WIDGET_DAILY_NEXT")) {
                WidgetHelper.dailyPageWidgetIds.add(String.valueOf(appWidgetId));
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void setupRemoteAdapters(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent intentDaily = new Intent(context, WidgetDailyService.class);
        intentDaily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The intent is turned into a URI, extras included, and used as its data. Intent equality
        // ignores extras, so without this the intents for different widget ids would compare equal
        // and could share one list adapter.
        intentDaily.setData(Uri.parse(intentDaily.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, intentDaily);
        // The empty layout is shown whenever the list adapter has no items.
        remoteViews.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        Intent intentHourly = new Intent(context, WidgetHourlyService.class);
        intentHourly.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentHourly.setData(Uri.parse(intentHourly.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, intentHourly);
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    public abstract Class getWidgetClass();

    public abstract int getRowCount();

    /**
     * Maps the two boolean settings to the string fields read by subclasses when they build their
     * views.
     */
    protected void refreshUnitSettings(Context context) {
        if (WeatherUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else timeFormat = "24h";

        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else temperatureUnit = "C";
    }

    protected PendingIntent createActionIntent(
            Context context, int appWidgetId, String action) {
        // getClass() targets the concrete subclass, so the broadcast returns to that provider's
        // onReceive.
        Intent preIntent = new Intent(context, getClass());
        preIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        preIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        preIntent.putExtra("com.calrevia.accurate.weather.forecast.radarWIDGET_ACTION", action);
        // The widget id is appended to the action, so NEXT for widget 42 ends in "WIDGET_NEXT42".
        // Every PendingIntent uses request code 0, so this unique action keeps each widget's
        // intent separate instead of having its extras overwritten by FLAG_UPDATE_CURRENT.
        // onReceive reads the extra, not this action.
        preIntent.setAction(action + String.valueOf(appWidgetId));

        return PendingIntent.getBroadcast(context, 0, preIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void startRefreshService(Context context, Address address) {
        try {
            Intent intent = new Intent(context, WidgetService.class);
            // The service receives a refresh marker and the address id built by
            // ApplicationModules.getAddressId.
            intent.putExtra("com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH", "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", ApplicationModules.getAddressId(address));
            WidgetService.enqueueWork(context, intent);
        } catch (Exception e) {
            // Failures are only logged, so onReceive still goes on to updateWidget.
            DebugLog.loge(e);
        }
    }

    protected Address findAddress(Context context, String addressId) {
        try {
            List<Address> addresses = ApplicationModules.getAddressList(context);
            // "CURRENT_ADDRESS", compared without case, returns the current location. Any other id
            // is matched, also without case, against each saved address's formatted address, and
            // the first match wins.
            if (addressId.equalsIgnoreCase("CURRENT_ADDRESS")) {
                return ApplicationModules.getCurrentAddress(context);
            } else {
                for (int j = 0; j < addresses.size(); j++) {
                    // An exception on a single entry, such as a null formatted address, skips only
                    // that entry.
                    try {
                        if (addresses.get(j).getFormatted_address().equalsIgnoreCase(addressId)) {
                            return addresses.get(j);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // A null addressId throws on the comparison above and ends here, so the method returns
            // null.
            DebugLog.loge(e);
        }

        return null;
    }
}
