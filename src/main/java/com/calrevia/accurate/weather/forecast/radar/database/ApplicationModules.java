/*
 * Keeps the app's place and weather caches in shared preferences as Gson or org.json text, and
 * runs an offline place search over them. Saved places come from Preference and the
 * current-location entry from PreferenceHelper; getAddressList merges them, and getAddressByName
 * and getAddressId identify entries by formatted address or by the CURRENT_ADDRESS marker.
 * saveAddressSearched writes three linked JSON maps that searchAddressHaveBeenSearchedInLocal
 * reads back, and searchLocal joins those hits with the stored famous and local city lists on an
 * io thread. Weather snapshots are cached per key, hourly ones per time and key, and
 * clearOldDataOfHourlyWeather drops hourly entries whose time has passed.
 */
package com.calrevia.accurate.weather.forecast.radar.database;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calrevia.accurate.weather.forecast.radar.models.FamousCity;
import com.calrevia.accurate.weather.forecast.radar.models.LocalCity;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;
import com.calrevia.accurate.weather.forecast.radar.models.search.SearchAddress;
import com.calrevia.accurate.weather.forecast.radar.models.search.SearchAddressEntity;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.JsonUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    private static ApplicationModules applicationModules = null;

    /**
     * The next three keys hold linked JSON maps written together by saveAddressSearched:
     * ADDRESS_SEARCHED maps a coordinate key to a saved result, and the other two map a normalized
     * address name or a normalized search term to that coordinate key.
     */
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    /**
     * WEATHER_DATA holds one JSON object keyed by the caller's key; HOURLY_WEATHER_DATA_BY_TIME
     * holds one keyed by "<time>_<key>".
     */
    private static final String WEATHER_DATA = "com.calrevia.accurate.weather.forecast.radarWEATHER_DATA";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.calrevia.accurate.weather.forecast.radarHOURLY_WEATHER_DATA_BY_TIME";


    /**
     * Created on the first call and reused after that; the instance has no fields, so all its
     * state lives in shared preferences, and its lock is what the hourly methods synchronize on.
     */
    public static ApplicationModules getInstants() {
        if (applicationModules == null)
            applicationModules = new ApplicationModules();
        return applicationModules;
    }

    /**
     * Code get {@link List<Address>} address
     */
    public static List<Address> getAddressList(Context mContext) {
        List<Address> mListAddress = new ArrayList<>();

        try {
            mListAddress = new ArrayList<>();
            // When the current-location setting is on, the list starts with the current entry; if
            // none was stored or it has no geometry, a blank Address flagged as current is added
            // instead, so the entry still comes first.
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", mContext)) {
                Address currentAddress = getCurrentAddress(mContext);
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                mListAddress.add(currentAddress);
            }

            // Saved places follow in stored order, so with the current entry on, index i here
            // matches index i-1 in Preference.getAddressList.
            mListAddress.addAll(Preference.getAddressList(mContext));
            DebugLog.logd("mListAddress: " + mListAddress.size());

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns an empty list rather than the part built so far.
            mListAddress = new ArrayList<>();
        }
        return mListAddress;
    }

    /**
     * Get an Address Object By Name
     */
    public static Address getAddressByName(Context mContext, String addressName) {
        if (mContext != null && addressName != null) {
            List<Address> addressList = getAddressList(mContext);
            if (addressList != null && !addressList.isEmpty()) {
                for (Address ad : addressList) {
                    // Returns the first entry whose formatted address equals the name; the literal
                    // CURRENT_ADDRESS, as produced by getAddressId, selects the current-location
                    // entry.
                    if (addressName.equals(ad.getFormatted_address()) || (ad.isCurrentAddress && addressName.equals("CURRENT_ADDRESS"))) {
                        return ad;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Method get address Id for compare two of address
     *
     * @return String
     */
    public static String getAddressId(Address address) {
        String addressId = "";
        try {
            StringBuilder idAddress = new StringBuilder();
            // Every current-location entry gets the same id whatever its coordinates; others use
            // the trimmed formatted address. A null address throws inside the try and the empty id
            // is returned.
            if (address.isCurrentAddress) {
                idAddress.append("CURRENT_ADDRESS");
            } else {
                idAddress.append(address.getFormatted_address());
            }
            addressId = idAddress.toString().trim();

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return addressId;
    }

    /**
     * Code get current address
     */
    public static Address getCurrentAddress(Context mContext) {
        Address currentAddress = null;
        try {
            // Reads the Address saved as JSON under KEY_OBJECT_ADDRESS in the default preferences;
            // if that yields null, setting the flag throws and the catch returns null, which
            // getAddressList replaces with a blank current entry.
            currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {
                    }.getType(), mContext);
            currentAddress.isCurrentAddress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentAddress;
    }

    public void insertLocalCities(Context context, List<LocalCity> localCities) {
        // Replaces the whole stored list; a null context or list leaves the old one in place.
        if (context != null && localCities != null)
            SharedPreference.setString(context, LOCAL_CITIES, new Gson().toJson(localCities));
    }

    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context != null && cities != null) {
            Gson gSon = new Gson();
            String response = gSon.toJson(cities);
            DebugLog.logd("cities: " + cities.size());
            SharedPreference.setString(context, FAMOUS_CITIES, response);
        }
    }

    /**
     * Method get local cities
     */
    public List<LocalCity> getLocalCities(Context context) {
        // Missing data and malformed JSON both give an empty list; only JsonSyntaxException is
        // caught here, while getFamousCities catches any exception.
        List<LocalCity> list = new ArrayList<>();
        try {
            if (context != null) {
                String response = SharedPreference.getString(context, LOCAL_CITIES, "");
                if (!response.isEmpty()) {
                    list = new ArrayList<>();
                    if (!response.isEmpty()) {
                        Type type = new TypeToken<List<LocalCity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        list = gson.fromJson(response, type);
                    }
                }
            }
        } catch (JsonSyntaxException e) {
        }
        return list;
    }

    /**
     * Method get Famous Cities
     */
    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> list = new ArrayList<>();
        try {
            if (context != null) {
                String response = SharedPreference.getString(context, FAMOUS_CITIES, "");
                if (!response.isEmpty()) {
                    list = new ArrayList<>();
                    if (!response.isEmpty()) {
                        Type type = new TypeToken<List<FamousCity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        list = gson.fromJson(response, type);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return list;
    }

    /**
     * Receives the search text with its results; searchLocal calls onSuccess on the main thread
     * even on failure, then with an empty list.
     */
    public interface SearchLocalListener {
        void onSuccess(String contain, List<Address> data);
    }

    /**
     * search Address in Local
     */
    public void searchLocal(Context context, String strSearch, SearchLocalListener listener) {
        // Results are built in order: earlier saved search hits first, then famous cities, then
        // local cities; the same place can appear more than once, as no step merges matches across
        // the three sources.
        Observable.create(emitter -> {
            try {
                // get addresses from address have been search
                List<Address> searchedAddress = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(context, strSearch, searchedAddress);

                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);

                for (int i = 0; i < famousCities.size(); i++) {
                    // A city matches when any word of its search_name starts with the normalized
                    // query, per isMatch.
                    if (isMatch(famousCities.get(i).search_name, WeatherUtils.normalizeText(strSearch))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        searchedAddress.add(address);
                    }
                }
                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, WeatherUtils.normalizeText(strSearch))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude, localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        searchedAddress.add(address);
                    }
                }
                emitter.onNext(searchedAddress);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (listener != null)
                        listener.onSuccess(strSearch, (List<Address>) list);
                }, throwable -> {
                    // Errors are reported as an empty result, so the listener handles a failed
                    // search and a search with no matches the same way.
                    if (listener != null)
                        listener.onSuccess(strSearch, new ArrayList<>());
                });
    }

    /**
     * Method search Address HaveBeen Searched in Local
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String addressName, List<Address> list) {
        try {
            // Reads the maps written by saveAddressSearched; both name maps resolve to coordinate
            // keys in this root map.
            JSONObject rootAddressSearched = getAddressSearched(context);
            // Coordinate keys go into a set, so a place matched both by its name and by the term
            // it was found with is added once.
            HashSet<String> hashSet = new HashSet<>();
            String mapAddressString = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String mapKeySearchString = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

            // getting two map from string map
            JSONObject mapAddressName = new JSONObject(mapAddressString);
            JSONObject mapKeySearch = new JSONObject(mapKeySearchString);
            Iterator iteratorNameSearch = mapAddressName.keys();
            Iterator iteratorKeySearch = mapKeySearch.keys();

            //foreach two map get address have been match key name
            while (iteratorNameSearch.hasNext()) {
                String mKey = iteratorNameSearch.next().toString();
                if (isMatch(mKey, WeatherUtils.normalizeText(addressName))) {
                    hashSet.add(mapAddressName.getString(mKey));
                }
            }

            while (iteratorKeySearch.hasNext()) {
                String mKey = iteratorKeySearch.next().toString();
                if (isMatch(mKey, WeatherUtils.normalizeText(addressName))) {
                    hashSet.add(mapKeySearch.getString(mKey));
                }
            }

            DebugLog.loge("hashSet: " + hashSet);


            Iterator<String> iterator = hashSet.iterator();
            while (iterator.hasNext()) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    Gson gson = new Gson();
                    Address address = new Address();
                    // A coordinate key absent from the root map makes getJSONObject throw
                    // JSONException, and only that entry is skipped.
                    SearchAddressEntity searchAddressEntity = gson.fromJson(String.valueOf(rootAddressSearched.getJSONObject(iterator.next())), type);

                    Location location = new Location(searchAddressEntity.latitude, searchAddressEntity.longitude);
                    address.setFormatted_address(searchAddressEntity.address_name);
                    address.setGeometry(new Geometry(location));
                    list.add(address);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Any other failure stops the scan and leaves the entries already appended in list.
            e.printStackTrace();
        }
    }

    /**
     * Method is Match
     */
    private boolean isMatch(String containValue, String itemValue) {
        // True when itemValue is a prefix of a word in containValue, because the leading space
        // anchors it to a word start: for "ha noi", query "noi" gives " ha noi" containing " noi",
        // true, but "oi" is false. A blank itemValue matches every entry.
        return (" " + containValue.toLowerCase()).contains(" " + itemValue.toLowerCase().trim());
    }

    /**
     * Method save address have been search
     */
    public Observable saveAddressSearched(Context context, SearchAddress searchAddress) {
        // Returns null, not an Observable, for null input, so callers check before subscribing;
        // nothing is written until a subscriber subscribes.
        if (context == null || searchAddress == null) {
            return null;
        }
        return Observable.create(emitter -> {
            try {
                if (searchAddress.results != null) {
                    String rootString = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                    String mapAddressString = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                    String mapKeySearchString = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

                    // parse the stored maps from String to JSONObject
                    JSONObject rootAddressSearched = new JSONObject(rootString);
                    JSONObject mapAddressName = new JSONObject(mapAddressString);
                    JSONObject mapKeySearch = new JSONObject(mapKeySearchString);
                    for (int i = 0; i < searchAddress.results.size(); i++) {
                        String modelString = new Gson().toJson(searchAddress.results.get(i));
                        StringBuilder key = new StringBuilder();
                        // Coordinate key is latitude, "ll", then longitude, e.g. 21.5 and 105.25
                        // give "21.5ll105.25", so saving the same spot again overwrites its
                        // record.
                        key.append(searchAddress.results.get(i).latitude).append("ll").append(searchAddress.results.get(i).longitude);
                        rootAddressSearched.put(key.toString().trim(), new JSONObject(modelString));
                        mapAddressName.put(WeatherUtils.normalizeText(searchAddress.results.get(i).address_name), key.toString().trim());
                        // Every result writes the same search-term entry, so after the loop that
                        // term points only at the last result's coordinate key.
                        mapKeySearch.put(WeatherUtils.normalizeText(searchAddress.key), key.toString().trim());
                    }

                    DebugLog.logd("rootData: " + rootAddressSearched);
                    DebugLog.logd("mapAddressName: " + mapAddressName);
                    DebugLog.logd("mapKeySearch: " + mapKeySearch);

                    SharedPreference.setString(context, ADDRESS_SEARCHED, rootAddressSearched.toString());
                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());

                }
                // Emits true also when results is null and nothing was saved.
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        });
    }

    /**
     * Method get address searched
     */
    public JSONObject getAddressSearched(Context context) {
        try {
            if (context != null) {
                String lastAddressList = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                // Unreadable stored text or a null context gives an empty object, so callers can
                // look keys up without null checks.
                return new JSONObject(lastAddressList);
            }
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        if (context != null && weatherEntity != null) {
            try {
                String rootWeatherData = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject rootData = new JSONObject(rootWeatherData);
                DebugLog.loge("saveWeatherData: " + key);
                String modelString = new Gson().toJson(weatherEntity);
                // The entity is stored as a JSON string value, not a nested object; getWeatherData
                // turns it back into text with String.valueOf.
                rootData.put(key, modelString);

                SharedPreference.setString(context, WEATHER_DATA, rootData.toString());
            } catch (Exception e) {
                DebugLog.loge(e);
            } catch (OutOfMemoryError e) {
                DebugLog.loge(e);
            }

        }
    }

    public WeatherEntity getWeatherData(Context context, String key) {
        if (context != null) {

            try {
                String rootWeatherData = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject rootData = new JSONObject(rootWeatherData);
                if (rootData.has(key)) {
                    DebugLog.loge("Exist data for: " + key);
                    // Returns null when the key is absent, the context is null or parsing fails.
                    return JsonUtils.fromJson(String.valueOf(rootData.get(key)), WeatherEntity.class);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            } catch (OutOfMemoryError e) {
                DebugLog.loge(e);
            }
        }

        return null;
    }

    /**
     * Reads, changes and rewrites the whole hourly object under the instance lock;
     * getHourlyWeatherData reads it without taking that lock.
     */
    public synchronized void saveHourlyWeatherData(Context context, Object time, String key, WeatherEntity weatherEntity) {
        if (context != null && weatherEntity != null) {
            try {
                String hourlyWeatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject rootData = new JSONObject(hourlyWeatherData);

                // Composite key is time, underscore, key, e.g. time 3600 and key "abc" give
                // "3600_abc"; getHourlyWeatherData must be given the same pair.
                key = time + "_" + key;

                DebugLog.logd("saveWeatherData: " + key);
                String modelString = new Gson().toJson(weatherEntity);
                // Stored as a nested object, which pruning needs because it copies entries with
                // getJSONObject.
                rootData.put(key, new JSONObject(modelString));

                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootData.toString());
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public WeatherEntity getHourlyWeatherData(Context context, Object time, String key) {
        if (context != null) {
            try {
                String hourlyWeatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject rootData = new JSONObject(hourlyWeatherData);
                key = time + "_" + key;
                if (rootData.has(key)) {
                    DebugLog.logd("Exist data for: " + key);
                    Type type = new TypeToken<WeatherEntity>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Every failure returns null, the same as a missing entry.
                    return gson.fromJson(String.valueOf(rootData.get(key)), type);
                }
            } catch (Exception ignored) {

            }
        }
        return null;
    }

    /**
     * Method clear old Data Of Hourly Weather
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            // Held with saveHourlyWeatherData, so an entry saved meanwhile is not overwritten.
            synchronized (this) {
            try {
                String hourlyWeatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject rootData = new JSONObject(hourlyWeatherData);
                JSONObject newRootData = new JSONObject();
                Iterator rootIterator = rootData.keys();
                long currentTime = WeatherUtils.getCurrentTimeMillis();


                while (rootIterator.hasNext()) {
                    try {
                        String key = rootIterator.next().toString();
                        // keys are "<time in seconds>_<key>"
                        long timeSubString = Long.parseLong(key.split("\\_")[0]);
                        // Time prefixes are seconds and the clock is milliseconds, hence the
                        // factor 1000: prefix 3600 is kept while the current time is at most
                        // 3,600,000 ms.
                        if (timeSubString * 1000 >= currentTime) {
                            newRootData.put(key, rootData.getJSONObject(key));
                        } else {
                            DebugLog.loge("Remove old data: " + key);
                        }
                    } catch (Exception e) {
                        // A key whose prefix does not parse, or whose value is not an object, is
                        // neither copied nor logged, so it disappears when the new object is
                        // written.
                        e.printStackTrace();
                    }
                }

                // Only kept entries are written back; the object that was read is discarded.
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, newRootData.toString());

                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> DebugLog.loge("success" + ": " + aBoolean), throwable -> DebugLog.loge(throwable.getMessage()));
    }
}
