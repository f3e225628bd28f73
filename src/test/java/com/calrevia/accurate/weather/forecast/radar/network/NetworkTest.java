/*
 * Exercises the app's network classes against TestServer under Robolectric: WeatherFetcher for
 * full forecasts and single-day hours, LocationFinder, HttpRequester with UrlBuilder's geocoding
 * URLs, and MoreAppsLoader. Each request reports through a WeatherCallback. The tests record what
 * arrives in an Answer and block in TestServer.await until a condition on that record holds, then
 * parse the raw JSON with WeatherUtils or Gson. setUp starts TestServer before every test so each
 * request has something to answer it. Refusals arrive synchronously inside the fetch call, so they
 * are checked right after the call with no wait.
 */
package com.calrevia.accurate.weather.forecast.radar.network;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.calrevia.accurate.weather.forecast.radar.TestServer;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.ResultSearch;
import com.calrevia.accurate.weather.forecast.radar.models.LocationNetwork;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.google.gson.Gson;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The app's requests, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Robolectric's application context; LocationFinder, PreferenceHelper and MoreAppsLoader all
     * read or write preferences through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what a WeatherCallback is handed. */
    static class Answer implements WeatherCallback {
        /**
         * Both callbacks set type, so waiting on type != null ends on either outcome; after a
         * failure data and extra stay null, and after a success code stays 0.
         */
        RequestType type;
        String data;
        String extra;
        int code;

        @Override
        public void onSuccess(RequestType requestType, String rawData, String extra) {
            type = requestType;
            data = rawData;
            this.extra = extra;
        }

        @Override
        public void onFailure(RequestType requestType, int code, String message) {
            type = requestType;
            this.code = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * The third argument is a time in milliseconds; 0 lies far in the past, so the fetch goes
     * ahead, unlike the minute-old time in recentWeatherIsNotFetchedAgain. The helper requires the
     * reported type to be WEATHER_REQUEST and parses the raw body.
     */
    private WeatherEntity forecast(double lat, double lng) throws Exception {
        Answer answer = new Answer();
        new WeatherFetcher(answer).fetchWeather(lat, lng, 0L);
        TestServer.await(() -> answer.type != null);
        assertEquals(RequestType.WEATHER_REQUEST, answer.type);
        return WeatherUtils.parseWeatherEntity(answer.data);
    }

    /** The stand-in computes each forecast from the place asked: two places differ. */
    @Test
    public void forecastComesForThePlaceAsked() throws Exception {
        WeatherEntity london = forecast(51.5074, -0.1278);
        WeatherEntity sydney = forecast(-33.8688, 151.2093);
        assertEquals("Europe/London", london.getTimezone());
        assertEquals("Australia/Sydney", sydney.getTimezone());
        assertFalse(london.getHourly().getData().isEmpty());
        assertFalse(london.getDaily().getData().isEmpty());
        // A difference of more than 0.01 degrees shows the body depends on the coordinates sent
        // and is not one fixed reply.
        assertNotEquals(london.getCurrently().getTemperature(), sydney.getCurrently().getTemperature(), 0.01);
    }

    /** One fetcher loads a forecast while one day's hours are pending, and refuses a second forecast meanwhile. */
    @Test
    public void forecastLoadsBesideHoursAndOnlyOnceAtATime() throws Exception {
        // One entry per callback, in the order the callbacks run, as "<type> ok" or "<type>
        // <code>".
        List<String> got = new ArrayList<>();
        WeatherFetcher fetcher = new WeatherFetcher(new Answer() {
            @Override
            public void onSuccess(RequestType requestType, String rawData, String extra) {
                got.add(requestType + " ok");
            }

            @Override
            public void onFailure(RequestType requestType, int code, String message) {
                got.add(requestType + " " + code);
            }
        });
        // The hourly request and the first forecast are both accepted, so nothing is reported yet.
        fetcher.fetchHourlyWeather(48.8566, 2.3522, 1767268800L);
        fetcher.fetchWeather(48.8566, 2.3522, 0L);
        assertTrue(got.isEmpty());
        // A second forecast while the first is pending is refused inside this call with code -101,
        // before any reply arrives, so the list must hold exactly that one entry.
        fetcher.fetchWeather(48.8566, 2.3522, 0L);
        assertEquals(Arrays.asList("WEATHER_REQUEST -101"), got);
        // Three entries in all: the refusal plus two successes, which may arrive in either order,
        // hence containsAll rather than an exact list.
        TestServer.await(() -> got.size() == 3);
        assertTrue(got.containsAll(Arrays.asList("WEATHER_REQUEST_HOURLY ok", "WEATHER_REQUEST ok")));
    }

    @Test
    public void recentWeatherIsNotFetchedAgain() throws Exception {
        Answer answer = new Answer();
        // A last-update time 60 × 1000 ms ago makes the fetcher skip the request and report
        // failure -101 synchronously, so no wait is needed; data stays null because onSuccess
        // never ran.
        new WeatherFetcher(answer).fetchWeather(51.5, -0.12, System.currentTimeMillis() - 60 * 1000);
        assertEquals(-101, answer.code);
        assertEquals(null, answer.data);
    }

    /** One day's hours come for the day asked, and two days differ. */
    @Test
    public void oneDaysHoursComeForTheTimeAsked() throws Exception {
        long[] days = {1767268800L, 1767268800L + 86400 * 180}; // 2026-01-01 and 2026-06-30, 12:00 UTC
        // Day times are in seconds, like the hourly getTime values they are compared with; the
        // second is 180 × 86400 = 15,552,000 seconds after the first.
        double[] highs = new double[2];
        for (int i = 0; i < 2; i++) {
            Answer answer = new Answer();
            new WeatherFetcher(answer).fetchHourlyWeather(48.8566, 2.3522, days[i]);
            TestServer.await(() -> answer.type != null);
            assertEquals(RequestType.WEATHER_REQUEST_HOURLY, answer.type);
            // The requested time comes back as the callback's extra, as a decimal string.
            assertEquals(String.valueOf(days[i]), answer.extra);
            WeatherEntity day = WeatherUtils.parseWeatherEntity(answer.data);
            long first = day.getHourly().getData().get(0).getTime();
            // The first hour starts at or before the asked time and less than 86400 seconds before
            // it, so the asked instant falls inside the day returned.
            assertTrue(first <= days[i] && days[i] < first + 86400);
            highs[i] = day.getDaily().getData().get(0).getTemperatureMax();
        }
        assertNotEquals(highs[0], highs[1], 0.01);
    }

    @Test
    public void locationFinderFetchesTheKeyThenThePlace() throws Exception {
        Answer answer = new Answer();
        // Only the final place lookup reaches the callback, typed CURRENT_LOCATION_IP; the key
        // fetched before it is checked through the value stored in PreferenceHelper.
        LocationFinder finder = new LocationFinder(answer);
        finder.findLocation(context);
        TestServer.await(() -> answer.type != null);
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        assertEquals(RequestType.CURRENT_LOCATION_IP, answer.type);
        LocationNetwork place = new Gson().fromJson(answer.data, LocationNetwork.class);
        assertEquals("New York", place.getCity());
        assertEquals("US", place.getCountry_code());
        assertEquals(40.7, place.getLatitude(), 0.1);
    }

    @Test
    public void addressSearchAndReverseGeocode() throws Exception {
        Answer search = new Answer();
        // The last argument, "Hanoi", is handed back unchanged as the callback's extra.
        new HttpRequester().sendRequestWithTag(UrlBuilder.buildAddressGeocodeUrl("Hanoi"), "SEARCH_ADDRESS", false,
                search, RequestType.LOCATION_REQUEST, "Hanoi");
        TestServer.await(() -> search.type != null);
        assertEquals("Hanoi", search.extra);
        ResultSearch found = new Gson().fromJson(search.data, ResultSearch.class);
        assertTrue(found.getResults().get(0).getFormatted_address().startsWith("Hanoi"));
        assertEquals(21.0, found.getResults().get(0).getGeometry().getLocation().getLat(), 0.2);

        Answer reverse = new Answer();
        new HttpRequester().sendRequestWithType(UrlBuilder.buildGeocodeUrl(35.70, 139.70), "GET_ADDRESS_FROM_LAT_LNG", false,
                reverse, RequestType.ADDRESS_DETAILS);
        TestServer.await(() -> reverse.type != null);
        assertEquals(RequestType.ADDRESS_DETAILS, reverse.type);
        // The body is the assertion message, so a failure shows what the server sent.
        assertTrue(reverse.data, reverse.data.contains("Tokyo"));
    }

    @Test
    public void moreAppsAreSaved() throws Exception {
        // The loader's result lands in SharedPreference under MORE_APPS_INFO; the test waits until
        // that value is no longer the empty default.
        new MoreAppsLoader(context).loadMoreApps();
        TestServer.await(() -> !SharedPreference.getString(context, "MORE_APPS_INFO", "").isEmpty());
        assertEquals("developer?id=ExampleDeveloper", SharedPreference.getString(context, "MORE_APPS_INFO", ""));
    }
}
