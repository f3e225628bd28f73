/*
 * Turns a Location into a place name and sends it back through a ResultReceiver. The geocoder's
 * first result is joined into a full address from all its lines, and into a short address from the
 * last two lines. One of the two is delivered with code 0, depending on the full-address setting,
 * and the place is then cached under coordinates formatted to four decimals. When geocoding gives
 * nothing or a step throws, sendFallbackAddress looks up the cache by the same formatted
 * coordinates. It delivers the cached name with code 0, or code 1 with "No address found".
 */
package com.calrevia.accurate.weather.forecast.radar.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.calrevia.accurate.weather.forecast.radar.util.CityRepository;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Set from each intent before any result is sent; deliverResult sends through it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Address> addresses = null;
        if (intent != null) {
            try {
                Location location = intent.getParcelableExtra("com.calrevia.accurate.weather.forecast.radar.LOCATION_DATA_EXTRA");
                try {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    resultReceiver = intent.getParcelableExtra("com.calrevia.accurate.weather.forecast.radar.RECEIVER");
                    try {
                        // An IOException or IllegalArgumentException is dropped and leaves
                        // addresses null, which leads to the cached fallback below.
                        addresses = geocoder.getFromLocation(
                                location.getLatitude(),
                                location.getLongitude(),
                                1);
                    } catch (IOException ioException) {
                    } catch (IllegalArgumentException illegalArgumentException) {
                    }
                    // The pattern keeps at most four decimals and drops trailing zeros, for
                    // example 21.028511 gives "21.0285" and 21.5 gives "21.5". The same pattern is
                    // used in sendFallbackAddress, so saved and looked-up keys match.
                    DecimalFormat decimalFormat = new DecimalFormat("#.####");

                    // Handle case where no address was found.
                    if (addresses == null || addresses.size() == 0) {
                        sendFallbackAddress(location);
                        return;
                    } else {
                        Address address = addresses.get(0);
                        ArrayList<String> addressFragments = new ArrayList<String>();
                        ArrayList<String> smallAddressFragmentList = new ArrayList<String>();

                        try {
                            // The bound is inclusive. getMaxAddressLineIndex returns -1 when there
                            // are no lines, so the loop then adds nothing.
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                addressFragments.add(address.getAddressLine(i));
                            }
                        }
                        catch (Exception ex){

                        }
                        try {
                            // For lines a, b and c, the short address is "b, c". With two lines or
                            // fewer, the short list stays empty and shortAddress is an empty
                            // string.
                            if (addressFragments.size() > 2){
                                smallAddressFragmentList.add(addressFragments.get(addressFragments.size() - 2));
                                smallAddressFragmentList.add(addressFragments.get(addressFragments.size() - 1));
                            }
                            String fullAddress = TextUtils.join( ", ", addressFragments);
                            String shortAddress = TextUtils.join( ", ", smallAddressFragmentList);
                            // The result is sent before the place is cached; a save failure
                            // is ignored, as a result was already delivered.
                            if (!WeatherUtils.isShowFullAddress(this)){
                                deliverResult(0, shortAddress);
                            }else {
                                deliverResult(0, fullAddress);
                            }
                            GeoPlace geoPlace = new GeoPlace();
                            geoPlace.latitude = decimalFormat.format(location.getLatitude());
                            geoPlace.longitude = decimalFormat.format(location.getLongitude());
                            geoPlace.full_address_name = fullAddress;
                            geoPlace.short_address_name = shortAddress;
                            try {
                                CityRepository.saveGeoPlace(this, geoPlace);
                            } catch (Exception saveException) {
                            }
                        }catch (Exception ex){
                            try {
                                // Any failure while building, sending or caching the result falls
                                // back to the cache lookup. A failure there is dropped as well.
                                sendFallbackAddress(location);
                            } catch (Exception fallbackException) {
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Reached when the Geocoder or the receiver lookup throws.
                    sendFallbackAddress(location);
                }

            }catch (Exception ex){

            }
        }


    }

    /**
     * A cache hit is delivered in the same short or full form as a live result, with code 0.
     */
    private void sendFallbackAddress(Location location) {
        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        GeoPlace geoPlace = CityRepository.getGeoPlace(
                FetchAddressIntentService.this, decimalFormat.format(location.getLatitude()),
                decimalFormat.format(location.getLongitude()));
        if ( geoPlace!=null){
            if (!WeatherUtils.isShowFullAddress(this)){
                deliverResult(0, geoPlace.short_address_name);
            }
            else {
                deliverResult(0, geoPlace.full_address_name);
            }
        }
        else{
            // Code 1 tells the receiver that neither the geocoder nor the cache produced a name.
            deliverResult(1, "No address found");
        }
    }

    /**
     * The message goes into the bundle under the RESULT_DATA_KEY string, with the code passed
     * straight to the receiver.
     */
    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.calrevia.accurate.weather.forecast.radar.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
