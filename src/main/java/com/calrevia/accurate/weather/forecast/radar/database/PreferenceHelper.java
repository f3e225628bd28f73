/*
 * Wraps SharedPreferences reads and writes for settings and for Gson-serialized objects. Values
 * live in separate stores: a file named after the package for saveBoolean, getBoolean, getInt and
 * setInt; a file named after the key itself for the SPR booleans; and the default preferences for
 * strings, ints, objects, the location API key and the radar type. A value must be read with the
 * accessor matching its writer, since no store sees another's entries. Writes use apply, so they
 * return before reaching disk.
 */
package com.calrevia.accurate.weather.forecast.radar.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.utility.DebugLog;

import java.lang.reflect.Type;

public class PreferenceHelper {
    private final static String PREFERENCE_NAME = "preference";
    private static final String RADAR_TYPE = "RADAR_TYPE";
    /**
     * Set by getInt and setInt from the last non-null context and reused when they are later
     * called with a null context.
     */
    private static SharedPreferences sharedPreferences;
    private static Context context;
    private static String TAG = "PreferenceHelper";

    private PreferenceHelper() {
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(key, defValue);
        }
        // A null context returns false, not defValue.
        return false;
    }

    public static Integer getInt(Context context, Object key, Integer valueDefault) {
        if (context != null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
        try {
            // If no context was ever passed the field is null, the call throws and valueDefault is
            // returned; a key stored as a non-int also falls back to valueDefault.
            return sharedPreferences.getInt(String.valueOf(key), valueDefault);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return valueDefault;
    }

    public static void setInt(Context context, Object key, Integer value) {
        try {
            if (context != null) {
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(String.valueOf(key), value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Method get Preference
     */
    private static SharedPreferences getPreference() {
        return PreferenceHelper.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }


    /**
     * Method check whether the lock screen is enabled
     */
    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /**
     * Save boolean to SharePreferences with key
     */
    public static void saveBooleanSPR(String KEY, boolean value, Context context) {

        // Each key goes to its own file named by the key, so flags such as KEY_CURRENT_LOCATION
        // and KEY_LOCK_SCREEN must be written here to be seen by getBooleanSPR.
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY, value);
        editor.apply();
    }

    // Method getBoolean From Share Preference
    public static boolean getBooleanSPR(String KEY, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // False when never saved.
        return sharedPreferences.getBoolean(KEY, false);
    }

    /**
     * Save string to the Share Preference with KEY
     */
    public static void saveStringSPR(String KEY, String value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY, value);
        editor.apply();
    }

    /**
     * Method save Object already cast to data type Object t
     */
    public static void saveObjectSPR(Object object, String KEY, Context context) {
        // A null object, key or context returns without writing.
        if (object == null || KEY == null || context == null) {
            return;
        }
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Gson gSon = new Gson();
            String response = gSon.toJson(object);
            if (response != null) {
                editor.putString(KEY, response);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method Get Object Data
     */
    public static Object getObjectSPR(String KEY, Type type, Context context) {
        Object object = null;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            // Reads the store saveObjectSPR writes; only JsonSyntaxException is caught, and an
            // absent value gives null, which callers such as getCurrentAddress must handle.
            object = gson.fromJson(sharedPreferences.getString(KEY, ""), type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static String getStringKey(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the literal "fail" when the key is absent, so callers compare against that
        // rather than null.
        return sharedPreferences.getString(key, "fail");
    }

    public static void saveIntSPR(String KEY, int value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY, value);
        editor.apply();
    }

    public static int getIntSPR(String KEY, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when never saved.
        return sharedPreferences.getInt(KEY, 0);
    }

    /**
     * Code save ApiKeyFindLocation
     */
    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("API_KEY", apiKey);
        editor.apply();
    }

    /**
     * Method Get Api Key Find Location
     */
    public static String getApiKeyFindLocation(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Empty string until saveApiKeyFindLocation has stored a key.
        return sharedPreferences.getString("API_KEY", "");
    }

    /**
     * Method get Radar Type
     */
    public static String getRadarType(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to "TEMPERATURE" until setRadarType stores another value; both use the default
        // preferences under RADAR_TYPE.
        return sharedPreferences.getString(RADAR_TYPE, "TEMPERATURE");
    }

    /**
     * Method set Radar Type
     */
    public static void setRadarType(Context context, String radarType) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(RADAR_TYPE, radarType);
        editor.apply();
    }

}
