/*
 * Follows a new position through LocationService and FetchAddressIntentService until
 * ApplicationModules holds a current Address. locate builds LocationService, hands it a Location,
 * takes the FetchAddressIntentService intent it started and runs onHandleIntent directly on the
 * test thread. The name comes from the device Geocoder when it returns lines, as ThreeLineGeocoder
 * does; when it returns none, it comes from a reverse-geocode request to TestServer, after which a
 * broadcast with ACTION is sent.
 */
package com.calrevia.accurate.weather.forecast.radar.service;

import android.app.Application;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;


import com.calrevia.accurate.weather.forecast.radar.TestServer;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The current place from a location fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * The action expected on the last broadcast once the current place is stored.
     */
    private static final String ACTION = "com.droidteam.weather.location.service";
    private final Application context = RuntimeEnvironment.getApplication();

    private List<Intent> sent() {
        return shadowOf(context).getBroadcastIntents();
    }

    /** A location fix reaches LocationService, which starts FetchAddressIntentService; that runs here. */
    private void locate(double latitude, double longitude) {
        // Only create() runs; the position is delivered by calling onLocationChanged directly
        // rather than through a location provider.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        service.onLocationChanged(fix);
        Intent fetch = shadowOf(context).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), fetch.getComponent().getClassName());
        // Robolectric does not run intent services on its own, so onHandleIntent is called here
        // and the geocoder lookup happens synchronously.
        Robolectric.buildService(FetchAddressIntentService.class, fetch).create().get().onHandleIntent(fetch);
    }

    @Test
    public void fixBecomesTheCurrentPlaceWithTheReverseGeocodedName() throws Exception {
        TestServer.start();
        // The geocoder of the device knows no address here, so the name comes from the server.
        locate(35.68, 139.7);

        // The server path finishes asynchronously, hence the wait for a stored address.
        TestServer.await(() -> ApplicationModules.getCurrentAddress(context) != null);
        Address current = ApplicationModules.getCurrentAddress(context);
        assertEquals("Tokyo, Japan", current.getFormatted_address());
        // The longitude is kept exactly as given, not replaced by the server's coordinates.
        assertEquals(139.7, current.getGeometry().getLocation().getLng(), 1e-9);
        Intent told = sent().get(sent().size() - 1);
        assertEquals(ACTION, told.getAction());
        // The last broadcast must carry the action but no DETECT_LOCATION extra.
        assertFalse(told.hasExtra("DETECT_LOCATION"));
    }

    /** A geocoder that knows a three-line address: street, city, country. */
    @Implements(Geocoder.class)
    public static class ThreeLineGeocoder {
        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            android.location.Address found = new android.location.Address(Locale.US);
            found.setAddressLine(0, "1 Marunouchi");
            found.setAddressLine(1, "Chiyoda, Tokyo");
            found.setAddressLine(2, "Japan");
            return Collections.singletonList(found);
        }
    }

    /** The name is the last two of the geocoder's lines, counted from its first line. */
    @Test
    @Config(shadows = ThreeLineGeocoder.class)
    public void geocoderLinesNameThePlace() throws Exception {
        locate(35.68, 139.76);
        // No server wait on this path; idling runs anything posted to the main looper before the
        // address is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Of three lines the last two, indices 1 and 2, are joined with ", ": "Chiyoda, Tokyo" +
        // "Japan"; the street line is dropped.
        assertEquals("Chiyoda, Tokyo, Japan", ApplicationModules.getCurrentAddress(context).getFormatted_address());
    }
}
