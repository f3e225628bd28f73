/*
 * Moves a home-screen widget between the app's saved addresses and asks the widget provider to
 * redraw. The chosen address id and list index for each widget are persisted through WidgetHelper.
 * Each method reads the stored index, fits it to the current address list from ApplicationModules,
 * writes the new pair back, and then broadcasts an update so the provider's update path reads the
 * new choice. Next and previous wrap around at both ends of the list.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressManager {
    /**
     * Looks up the stored weather by the address's id; the provider treats a null result as having
     * no data yet.
     */
    public WeatherEntity getWeatherForAddress(Context context, Address address) {
        return ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    /**
     * Clamps the stored index into the list range, then saves the chosen address for the widget
     * and returns it. With three addresses, -1 (no stored entry) becomes 0 and 5 becomes 2. With
     * an empty list it stores an empty id with index 0 and returns null.
     */
    public Address selectAddressForWidget(final Context context, int position, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        Address address = null;
        if (!addresses.isEmpty()) {
            if (position < 0) position = 0;
            if (position >= addresses.size()) {
                position = addresses.size() - 1;
            }
            address = addresses.get(position);
            WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address), position);
        } else {
            WidgetHelper.saveWidgetAddress(context, appWidgetId, "", 0);
        }
        return address;
    }

    /**
     * Advances to the following address and wraps to the first. With three addresses, stored index
     * 2 goes to 0, and a missing index of -1 also goes to 0. An empty list leaves the stored
     * choice untouched, but the redraw is still requested.
     */
    public void showNextAddress(final Context context, int appWidgetId, Class moduleClass) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + position);
        if (!addresses.isEmpty()) {
            if (position >= (addresses.size() - 1)) {
                WidgetHelper.saveWidgetAddress(context, appWidgetId,
                        ApplicationModules.getAddressId(addresses.get(0)), 0);
            } else {
                WidgetHelper.saveWidgetAddress(context, appWidgetId,
                        ApplicationModules.getAddressId(addresses.get(position + 1)), position + 1);
            }
        }
        notifyWidgetUpdate(context, moduleClass);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetHelper.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * Steps back one address. Index 0, a missing index of -1 and an index past the end all go to
     * the last address, so with three addresses 0 becomes 2.
     */
    public void showPreviousAddress(final Context context, int appWidgetId, Class moduleClass) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + position);
        if (!addresses.isEmpty()) {
            if (position > 0 && position <= (addresses.size() - 1)) {
                WidgetHelper.saveWidgetAddress(context, appWidgetId,
                        ApplicationModules.getAddressId(addresses.get(position - 1)), position - 1);
            } else {
                WidgetHelper.saveWidgetAddress(context, appWidgetId,
                        ApplicationModules.getAddressId(addresses.get(addresses.size() - 1)), addresses.size() - 1);
            }
        }
        notifyWidgetUpdate(context, moduleClass);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetHelper.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * Sends the standard update broadcast to the given provider class, carrying the ids of all its
     * placed widgets; when none are placed, nothing is sent.
     */
    public void notifyWidgetUpdate(final Context context, Class moduleClass) {
        Intent intent = new Intent(context, moduleClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, moduleClass));
        if (ids != null && ids.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }
}
