/*
 * Checks the storage layer directly, with no screen. Preference holds the saved-place list, and
 * ApplicationModules builds the current place and the weather caches on top of it. DataCache is an
 * in-memory store. Tests write through one of these and read back through another, which pins down
 * how they share data. The weather test uses TestServer.await only to poll until clearing old
 * hourly data has taken effect.
 */
package com.calrevia.accurate.weather.forecast.radar.database;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.calrevia.accurate.weather.forecast.radar.TestServer;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The saved places and the weather caches. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * The application context passed to every storage call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    @Test
    public void savedPlacesKeepOrderAndAreRemovedByName() {
        // Three places are saved in order. Removing "Lima, Peru" by name leaves Paris then Oslo,
        // so removal keeps the order of the rest.
        Preference.saveAddress(context, place("Paris, France", 48.85, 2.35));
        Preference.saveAddress(context, place("Lima, Peru", -12.05, -77.04));
        Preference.saveAddress(context, place("Oslo, Norway", 59.91, 10.75));
        Preference.removeAddressInDB(context, "Lima, Peru");
        List<Address> list = Preference.getAddressList(context);
        assertEquals(2, list.size());
        assertEquals("Paris, France", list.get(0).getFormatted_address());
        // Oslo's latitude shows the geometry survives storage, not just the name.
        assertEquals(59.91, list.get(1).getGeometry().getLocation().getLat(), 1e-9);
        // Removing by index 0 drops Paris, leaving Oslo first.
        Preference.removeAddressAt(context, 0);
        assertEquals("Oslo, Norway", Preference.getAddressList(context).get(0).getFormatted_address());
    }

    @Test
    public void currentPlaceTakesTheFirstSlotWhenOn() {
        Preference.saveAddress(context, place("Paris, France", 48.85, 2.35));
        // With KEY_CURRENT_LOCATION on, ApplicationModules.getAddressList gives one more entry
        // than Preference holds: the current place first, then Paris.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        List<Address> list = ApplicationModules.getAddressList(context);
        assertEquals(2, list.size());
        assertTrue(list.get(0).isCurrentAddress);
        // The current place is looked up by the fixed id "CURRENT_ADDRESS", while saved places are
        // looked up by their formatted address.
        assertEquals("CURRENT_ADDRESS", ApplicationModules.getAddressId(list.get(0)));
        assertTrue(ApplicationModules.getAddressByName(context, "CURRENT_ADDRESS").isCurrentAddress);
        assertEquals("Paris, France", ApplicationModules.getAddressByName(context, "Paris, France").getFormatted_address());
    }

    @Test
    public void weatherCacheKeepsOnlyHoursToCome() throws Exception {
        // Minimal forecast JSON with an empty hourly list, enough for parseWeatherEntity to give
        // an entity with a temperature and a time zone.
        String json = "{\"timezone\":\"Europe/Paris\",\"offset\":1,\"currently\":{\"temperature\":50.5},\"hourly\":{\"data\":[]}}";
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(json);
        ApplicationModules modules = ApplicationModules.getInstants();
        modules.saveWeatherData(context, "Paris, France", entity);
        assertEquals(50.5, modules.getWeatherData(context, "Paris, France").getCurrently().getTemperature(), 1e-9);
        // A place with no saved weather gives null.
        assertNull(modules.getWeatherData(context, "Lima, Peru"));

        // Hourly entries are keyed by epoch seconds and place name. One entry a day back and one a
        // day ahead sit on either side of now.
        long past = System.currentTimeMillis() / 1000 - 86400;
        long future = System.currentTimeMillis() / 1000 + 86400;
        modules.saveHourlyWeatherData(context, past, "Paris, France", entity);
        modules.saveHourlyWeatherData(context, future, "Paris, France", entity);
        // The past entry is still readable before clearing, so its later absence comes from
        // clearOldDataOfHourlyWeather.
        assertNotNull(modules.getHourlyWeatherData(context, past, "Paris, France"));
        modules.clearOldDataOfHourlyWeather(context);
        // Polls until the past entry is gone; the future entry must stay, with its time zone
        // intact.
        TestServer.await(() -> modules.getHourlyWeatherData(context, past, "Paris, France") == null);
        assertNull(modules.getHourlyWeatherData(context, past, "Paris, France"));
        assertEquals("Europe/Paris", modules.getHourlyWeatherData(context, future, "Paris, France").getTimezone());
    }

    @Test
    public void emptyMemoryCacheAnswersNull() {
        // With nothing put in the shared DataCache, get and pop by class, by an int key and by a
        // string key all give null.
        DataCache cache = DataCache.getInstance();
        assertNull(cache.get(Address.class));
        assertNull(cache.pop(Address.class));
        assertNull(cache.pop(7));
        assertNull(cache.pop("Paris, France"));
    }
}
