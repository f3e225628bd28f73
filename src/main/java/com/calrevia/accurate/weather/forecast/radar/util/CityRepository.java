/*
 * Stores and loads city data. Geo places are cached as one JSON object in shared preferences under
 * "GEO_PLACES", keyed by "latitude,longitude" text. saveGeoPlace writes to it in the background,
 * and getGeoPlace reads it synchronously. City lists arrive as one text blob of rows separated by
 * "[dev]" with columns separated by ";". insertFamousCities and insertLocalCities parse such a
 * blob on the io scheduler and hand the rows to the ApplicationModules database. loadCitiesIfEmpty
 * reads a country's data through WeatherUtils.readCityData and passes it to insertLocalCities only
 * when no local city is stored yet.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.FamousCity;
import com.calrevia.accurate.weather.forecast.radar.models.GeoPlace;
import com.calrevia.accurate.weather.forecast.radar.models.LocalCity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityRepository {

    /**
     * Returns at once while the write runs on the io scheduler, and the emitted result is ignored.
     * A getGeoPlace call made right after this may therefore not see the place yet.
     */
    public static void saveGeoPlace(Context mContext, GeoPlace place){
        Observable
                .create((ObservableOnSubscribe<Object>) emitter -> {
                    JSONObject jsonObject;
                    String storedPlaces = SharedPreference.getString(mContext,"GEO_PLACES","{}");
                    try {
                        jsonObject = new JSONObject(storedPlaces);
                        StringBuilder latLong = new StringBuilder();
                        // The key is whatever text place.latitude and place.longitude append as,
                        // e.g. "21.03,105.85". getGeoPlace finds the entry only when it is given
                        // exactly the same text.
                        latLong.append(place.latitude).append(",").append(place.longitude);
                        // An existing key is left unchanged, so the first place saved for a
                        // coordinate pair is kept.
                        if (!jsonObject.has(latLong.toString().trim())){
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            // Gson serialises the place to a string, which is parsed back into a
                            // JSONObject so that it nests as an object, not as a quoted string,
                            // inside the stored JSON.
                            String json = gson.toJson(place); // json string
                            JSONObject placeObject = new JSONObject(json); // json object
                            DebugLog.loge("Save Place:\n"+(placeObject.toString()));
                            jsonObject.put(latLong.toString().trim(),placeObject);
                            SharedPreference.setString(mContext,"GEO_PLACES",jsonObject.toString());
                        }
                        // On success true is emitted and the subscriber ignores it. On failure the
                        // error is logged here and again by the subscriber's error handler.
                        emitter.onNext(true);
                    }catch (Exception e) {
                        DebugLog.loge(e);
                        emitter.onError(e);
                    }

                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) result -> {}, DebugLog::loge);
    }

    /**
     * Reads on the calling thread. Returns null when nothing is stored under the key or when the
     * stored text or entry fails to parse; errors are logged, not thrown. Example: latitude
     * "21.03" and longitude "105.85" look up the key "21.03,105.85".
     */
    public static GeoPlace getGeoPlace(Context mContext, String latitude, String longitude){
        StringBuilder latLong = new StringBuilder();
        String storedPlaces = SharedPreference.getString(mContext,"GEO_PLACES","{}");
        latLong.append(latitude).append(",").append(longitude);

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(storedPlaces);
            if (jsonObject.has(latLong.toString().trim())){
                JSONObject placeObject = jsonObject.getJSONObject(latLong.toString().trim());
                Type type = new com.google.gson.reflect.TypeToken<GeoPlace>(){}.getType();
                GeoPlace geoPlace = new com.google.gson.Gson().fromJson(String.valueOf(placeObject), type);
                DebugLog.loge("Get Place:\n"+(placeObject));
                return geoPlace;
            }
        }catch (Exception e){
            DebugLog.loge(e);
        }
        return null;
    }

    /**
     * Does nothing for a null context, a null or empty code, or a code not found in
     * CountryLists.codes (compared ignoring case). For the first matching code, it inserts that
     * country's cities only when the local city query returns null or an empty list, so a filled
     * table is never replaced. The data is read on the calling thread, but the insert runs
     * asynchronously, so this returns before the rows exist.
     */
    public static void loadCitiesIfEmpty(Context context, String countryCode){
        try {
            if (context==null || countryCode ==null || countryCode.isEmpty()) return;
            for (int i=0;i<CountryLists.codes.length;i++){
                if (CountryLists.codes[i].equalsIgnoreCase(countryCode)){
                    List<LocalCity> cities = ApplicationModules.getInstants().getLocalCities(context);
                    if ((cities==null || cities.isEmpty())){
                        insertLocalCities(context, WeatherUtils.readCityData(context, countryCode));
                    }
                    break;
                }
            }
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    /**
     * Parses on the io scheduler and returns at once. Null or empty data skips both parsing and
     * insert but still emits success.
     */
    public static void insertFamousCities(Context context, String data) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                DebugLog.logd("insertFamousCities: \n" + data);
                if (context != null && data != null && !data.isEmpty()) {
                    // split takes a regex, so the brackets are escaped to match the literal
                    // "[dev]" separator.
                    String[] array = data.split("\\[dev\\]");
                    List<FamousCity> cities = new ArrayList<>();
                    for (int i = 0; i < array.length; i++) {
                        try {
                            //-----------array[i] = LD;"IN";"Gurgaon";-34.53;138.67-----------//
                            String row = array[i];
                            // Columns are 1 country, 2 city, 3 latitude and 4 longitude, with
                            // column 0 not read, and quotes stripped from each. A row with fewer
                            // than five columns or a number that does not parse skips just that
                            // one row.
                            String[] col = row.split("\\;");
                            String country = col[1].replaceAll("\"", "");
                            String city = col[2].replaceAll("\"", "");
                            String cityCountry = city + ", " + country;
                            double latitude = Double.parseDouble(col[3].replaceAll("\"", ""));
                            double longitude = Double.parseDouble(col[4].replaceAll("\"", ""));

                            // When the city equals the country, e.g. "Singapore" and "Singapore",
                            // the address is just "Singapore" instead of "Singapore, Singapore".
                            if (city.equals(country))
                                cityCountry = country;

                            FamousCity famousCity = new FamousCity();
                            famousCity.address_name = cityCountry;
                            // search_name holds WeatherUtils.normalizeText applied to the same
                            // address text that address_name shows.
                            famousCity.search_name = WeatherUtils.normalizeText(cityCountry);
                            famousCity.city_name = city;
                            famousCity.country_name = country;
                            famousCity.latitude = latitude;
                            famousCity.longitude = longitude;

                            cities.add(famousCity);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            DebugLog.loge(e);
                        }
                    }
                    // All parsed rows go into one call. If every row failed to parse, an empty
                    // list is passed.
                    ApplicationModules.getInstants().insertFamousCity(context, cities);
                }
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }

            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) result -> {
                }, DebugLog::loge);
    }

    /**
     * Uses the same threading, row format and per-row error handling as insertFamousCities, with
     * two differences: the address is always "city, country", even when both are equal, and the
     * rows go to the local city table.
     */
    public static void insertLocalCities(Context context, String data) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                if (context != null && data != null && !data.isEmpty()) {
                    String[] array = data.split("\\[dev\\]");
                    List<LocalCity> cities = new ArrayList<>();
                    for (int i = 0; i < array.length; i++) {
                        try {
                            //-----------array[i] = LD;"IN";"Gurgaon";-34.53;138.67-----------//
                            String row = array[i];
                            // col[0] is never read. A row with fewer than five columns, or a
                            // coordinate that does not parse, throws; the error is logged and only
                            // that row is skipped.
                            String[] col = row.split("\\;");
                            String country = col[1].replaceAll("\"", "");
                            String city = col[2].replaceAll("\"", "");
                            String cityCountry = city + ", " + country;
                            double latitude = Double.parseDouble(col[3].replaceAll("\"", ""));
                            double longitude = Double.parseDouble(col[4].replaceAll("\"", ""));

                            LocalCity localCity = new LocalCity();
                            localCity.address_name = cityCountry;
                            localCity.search_name = WeatherUtils.normalizeText(cityCountry);
                            localCity.city_name = city;
                            localCity.country_name = country;
                            localCity.latitude = latitude;
                            localCity.longitude = longitude;

                            cities.add(localCity);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            DebugLog.loge(e);
                        }
                    }
                    // Runs once, after every row has been parsed, still on the io thread.
                    ApplicationModules.getInstants().insertLocalCities(context, cities);
                }
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }

            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) result -> {
                }, DebugLog::loge);
    }

}
