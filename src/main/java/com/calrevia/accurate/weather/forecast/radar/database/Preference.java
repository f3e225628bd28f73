/*
 * Stores the user's saved places as one JSON array of Address under WEATHER_LIST in a private
 * preferences file. Each change loads the list, appends or removes one entry, rewrites the whole
 * array through saveDataBase and refreshes every widget.
 */
package com.calrevia.accurate.weather.forecast.radar.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    // Name of file in the Android file system, PREFS_NAME is to be final
    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";

    public static void saveDataBase(Context context, List<Address> list) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(WEATHER_LIST, (new Gson()).toJson(list));
        // commit blocks until the write finishes, before widgets are refreshed.
        editor.commit();
        WeatherUtils.refreshAllWidgets(context);
    }


    /**
     * Method save Address
     */
    public static void saveAddress(Context context, Address addr) {
        List<Address> addressesLis = getAddressList(context);
        if (addressesLis == null) {
            addressesLis = new ArrayList<>();
        }
        addressesLis.add(addr);
        saveDataBase(context, addressesLis);
        WeatherUtils.refreshAllWidgets(context);
    }

    /**
     * Removes the saved address at index
     */
    public static void removeAddressAt(Context context, int index) {
        List<Address> addressesLis = getAddressList(context);
        if (addressesLis != null) {
            // An index outside the list throws IndexOutOfBoundsException before anything is saved;
            // indexes count saved places only, without the current-location entry.
            addressesLis.remove(index);
            saveDataBase(context, addressesLis);
        }
        WeatherUtils.refreshAllWidgets(context);
    }

    /**
     * Method remove Address In DataBase
     */
    public static void removeAddressInDB(Context context, String addressName) {
        List<Address> addressesLis = getAddressList(context);
        if (addressesLis != null) {
            for (int i = 0; i < addressesLis.size(); i++) {
                // Removes only the first place with this formatted address; the list is saved even
                // when none matched.
                if (addressesLis.get(i).getFormatted_address().equals(addressName)) {
                    addressesLis.remove(i);
                    break;
                }
            }
            saveDataBase(context, addressesLis);
        }
    }

    public static ArrayList<Address> getAddressList(Context context) {
        ArrayList<Address> addresses;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

        if (settings.contains(WEATHER_LIST)) {
            String jsonFavorites = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] rs = gson.fromJson(jsonFavorites, Address[].class);
            // Arrays.asList is fixed-size, so it is copied into an ArrayList that callers can add
            // to and remove from.
            List listAddressStr = Arrays.asList(rs);
            addresses = new ArrayList<Address>(listAddressStr);

        } else {
            addresses = new ArrayList<>();
        }

        return addresses;
    }
}
