/*
 * Holds shared widget state in two forms: static maps and lists in memory that track refreshes,
 * and values kept in shared preferences. Each widget's selected address is stored in one JSON
 * string under a single preference key, keyed by widget id. The readers fall back to an empty id
 * or -1 when an entry is missing or unreadable. It also keeps the one receiver registered at run
 * time for minute ticks and locale changes, which has to be registered before it can be
 * unregistered.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.calrevia.accurate.weather.forecast.radar.receiver.ClockReceiver;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetHelper {
    private static final String KEY_LARGE_RESOLUTION = "com.calrevia.accurate.weather.forecast.radarLARGE_RESOLUTION";
    private static final String KEY_WIDGET_ADDRESS_IDS = "com.calrevia.accurate.weather.forecast.radar.WIDGET_APP_IDS";
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Maps a widget id to the address id being refreshed for it; an empty string means nothing is
     * pending. Being static, it lasts only as long as the app process.
     */
    private static Map<Integer, String> refreshingAddressIds = new HashMap<>();
    private static ClockReceiver clockReceiver;
    /**
     * Address ids with a load in progress; the provider does not start another refresh for an id
     * listed here.
     */
    public static List<String> loadingAddressIds = new ArrayList<>();
    public static List<String> hourlyPageWidgetIds = new ArrayList<>();
    public static List<String> dailyPageWidgetIds = new ArrayList<>();

    /**
     * True only when the widget has a non-empty address id recorded, which the provider uses to
     * show the spinning refresh icon instead of the plain one.
     */
    public static boolean hasAddressId(int appWidgetId) {
        return refreshingAddressIds.containsKey(appWidgetId) && !refreshingAddressIds.get(appWidgetId).isEmpty();
    }

    /**
     * Blanks the entry of only the first widget whose recorded id matches. The key stays in the
     * map, so hasAddressId then returns false for that widget.
     */
    public static void clearWidgetAddress(String addressId) {
        for (Integer key : refreshingAddressIds.keySet()) {
            if (refreshingAddressIds.get(key).equals(addressId)) {
                refreshingAddressIds.put(key, "");
                break;
            }
        }
    }

    public static void setWidgetAddressId(int appWidgetId, String addressId) {
        refreshingAddressIds.put(appWidgetId, addressId);
    }

    /**
     * Reads, changes and rewrites the whole JSON map. This widget's entry is replaced, giving for
     * example {"12":{"address_id":"a","address_position":1}}, while other widgets' entries are
     * kept. Any failure, such as stored text that is not valid JSON, drops the write without
     * notice.
     */
    public static void saveWidgetAddress(final Context context, int mAppWidgetId, String addressId, int position) {
        try {
            String jsonString = SharedPreference.getString(context, KEY_WIDGET_ADDRESS_IDS, "");
            if (jsonString.isEmpty()) {
                jsonString = "{}";
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject widgetEntry = new JSONObject();
            widgetEntry.put("address_id", addressId);
            widgetEntry.put("address_position", position);
            jsonObject.put(String.valueOf(mAppWidgetId), widgetEntry);
            SharedPreference.setString(context, KEY_WIDGET_ADDRESS_IDS, jsonObject.toString());
        } catch (Exception ignored) {
        }
    }

    public static String getWidgetAddressId(final Context context, int mAppWidgetId) {
        String addressId = "";
        try {
            String jsonString = SharedPreference.getString(context, KEY_WIDGET_ADDRESS_IDS, "");
            if (jsonString.isEmpty()) {
                jsonString = "{}";
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // getJSONObject throws when the widget has no entry, so the caught exception leaves
            // the empty id as the result.
            JSONObject widgetEntry = jsonObject.getJSONObject(String.valueOf(mAppWidgetId));
            addressId = widgetEntry.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return addressId;
    }

    public static int getWidgetAddressPosition(final Context context, int mAppWidgetId) {
        // -1 marks a widget with no stored entry; selectAddressForWidget clamps it to 0, and
        // showNextAddress moves it to 0.
        int position = -1;
        try {
            String jsonString = SharedPreference.getString(context, KEY_WIDGET_ADDRESS_IDS, "");
            if (jsonString.isEmpty()) {
                jsonString = "{}";
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject widgetEntry = jsonObject.getJSONObject(String.valueOf(mAppWidgetId));
            position = widgetEntry.getInt("address_position");
        } catch (Exception ignored) {
        }
        return position;
    }

    public static void setLargeResolution(Context context, boolean resolution) {
        SharedPreference.setBoolean(context, KEY_LARGE_RESOLUTION, resolution);
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context, KEY_LARGE_RESOLUTION, false);
    }

    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            // Minute ticks reach only receivers registered at run time, so this receiver is
            // registered through the context.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            ClockReceiver mReceiver = new ClockReceiver();
            context.registerReceiver(mReceiver, filter);
            // The field is set only after registration succeeds, so a failed registration leaves
            // nothing for unregisterClockReceiver to remove.
            clockReceiver = mReceiver;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            // only the registered instance can be unregistered
            ClockReceiver mReceiver = clockReceiver;
            if (mReceiver != null) {
                // The field is cleared before unregistering, so even if unregisterReceiver throws,
                // a later call will not try the same instance again.
                clockReceiver = null;
                context.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
