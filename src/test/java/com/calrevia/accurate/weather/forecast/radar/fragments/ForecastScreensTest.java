/*
 * Opens the forecast screens reached from the home page and checks each value shown against the
 * same data fetched straight from the local test server. launch, currentPage and text come from
 * StartAppTest. standIn fetches the expected answer with WeatherFetcher, and hour and celsius turn
 * it into the strings the screens should show. Units are stored before launch, so the screens read
 * them when they first draw. The default time zone is swapped before each test and put back
 * afterwards.
 */
package com.calrevia.accurate.weather.forecast.radar.fragments;

import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.currentPage;
import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.launch;
import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrevia.accurate.weather.forecast.radar.MainActivity;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.TestServer;
import com.calrevia.accurate.weather.forecast.radar.adapter.WeatherDetailsAdapter;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherCallback;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherFetcher;
import com.calrevia.accurate.weather.forecast.radar.util.JsonUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.utility.SharedPreference;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;

/** The forecast screens opened from the home page, against the stand-in server, in the units set. */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreensTest {

    /**
     * The application context used for preferences, system services and the adapter under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The zone in force when the test object is built, read then so restoreZone can put it back.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    /** The device is where the stand-in places it (New York): the current place's page shows the device's time. */
    @Before
    public void deviceInNewYork() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        // Puts the earlier zone back, so later test classes do not run in New York time.
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Advances the main looper's clock by millis and runs the work that falls due, so delayed
     * transitions finish without real sleeping.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the stand-in answers for the current place (at a day's time, or now when time is 0). */
    private WeatherEntity standIn(long time) throws Exception {
        // The request uses the current address's coordinates, the same place whose page the tests
        // read.
        Location at = ApplicationModules.getCurrentAddress(context).getGeometry().getLocation();
        // A one-slot array lets the anonymous callback hand back the answer. Null means no answer
        // yet, and a failure sets "" so the wait ends either way.
        String[] answer = new String[1];
        WeatherFetcher fetcher = new WeatherFetcher(new WeatherCallback() {
            @Override
            public void onSuccess(RequestType requestType, String rawData, String extra) {
                answer[0] = rawData;
            }

            @Override
            public void onFailure(RequestType requestType, int code, String message) {
                answer[0] = "";
            }
        });
        // A time of 0 fetches the full forecast. Any other value fetches the hourly data for that
        // time, which the tests take from a daily entry.
        if (time == 0) {
            fetcher.fetchWeather(at.getLat(), at.getLng(), 0L);
        } else {
            fetcher.fetchHourlyWeather(at.getLat(), at.getLng(), time);
        }
        TestServer.await(() -> answer[0] != null);
        return WeatherUtils.parseWeatherEntity(answer[0]);
    }

    private static String hour(WeatherEntity entity, long seconds, String pattern) {
        // The entity's offset is text in hours and may be fractional: "5.5" becomes 19,800,000 ms.
        // The time is printed in that fixed offset rather than the device zone.
        int offset = (int) (Float.parseFloat(entity.getOffset()) * 3600000);
        return DateTimeFormat.forPattern(pattern).withZone(DateTimeZone.forOffsetMillis(offset)).print(seconds * 1000L);
    }

    /**
     * Math.round rounds a half upwards, so a converted 10.5 shows as "11".
     */
    private static String celsius(double fahrenheit) {
        return String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit)));
    }

    /**
     * The fragment now in fragment_container, where the forecast screens are placed;
     * findFragmentById gives null if there is none.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * First visible child of the given list in the shown fragment. It needs the list to be laid
     * out already, hence the waits before each call.
     */
    private static View firstRow(MainActivity activity, int list) {
        ListView listView = shown(activity).getView().findViewById(list);
        return listView.getChildAt(0);
    }

    /**
     * The up arrow is the toolbar's ImageButton child. Every ImageButton found is clicked, then
     * 500 ms of looper time lets the pop finish.
     */
    private static void clickUpArrow(View screen, int toolbarId) {
        Toolbar toolbar = screen.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        wait(500);
    }

    @Test
    public void weekScreenAndItsDayDialogShowTheWeekInTheUnitsSet() throws Exception {
        // The units are written before launch, so the first drawing uses metres per second and
        // inHg, with temperature left in Celsius.
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        MainActivity activity = launch();
        // Today is daily entry 0 of a separate fetch of the same forecast.
        DataDay today = standIn(0).getDaily().getData().get(0);

        currentPage(activity).findViewById(R.id.llMoreDay).performClick();
        wait(500);
        assertTrue(shown(activity) instanceof DailyWeatherFragment);
        View row = firstRow(activity, R.id.lvDay);
        assertEquals(celsius(today.getTemperatureMax()), text(row, R.id.tvMaxTemperature));
        assertEquals(celsius(today.getTemperatureMin()), text(row, R.id.tvMinTemperature));
        // Only the end of the text is checked, so any label before the value is ignored. The
        // expected numbers come from mphToMs and mbarToInHg, then rounding.
        assertTrue(text(row, R.id.tvWidSpeed).endsWith(Math.round(WeatherUtils.mphToMs(today.getWindSpeed())) + " m/s"));
        assertTrue(text(row, R.id.tvPressure).endsWith(Math.round(WeatherUtils.mbarToInHg(today.getPressure())) + " inHg"));

        // The row's detail link opens a dialog showing the same day in the same units.
        row.findViewById(R.id.tv_detail_weather_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(celsius(today.getTemperatureMax()), text(dialog.findViewById(android.R.id.content), R.id.tvMaxTemperature));
        assertEquals(Math.round(WeatherUtils.mphToMs(today.getWindSpeed())) + " m/s",
                text(dialog.findViewById(android.R.id.content), R.id.tvWidSpeed));
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        assertTrue(!dialog.isShowing());

        // The up arrow must pop the week screen off the back stack and show the home pager again.
        clickUpArrow(shown(activity).getView(), R.id.toolbar_daily);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void comingHoursScreenShowsTheHoursInFahrenheitAndTwelveHourTime() throws Exception {
        // Both flags are stored as the string "true" under PreferenceHelper's keys.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        MainActivity activity = launch();
        WeatherEntity entity = standIn(0);
        DataHour first = entity.getHourly().getData().get(0);

        currentPage(activity).findViewById(R.id.llMoreHour).performClick();
        wait(500);
        assertTrue(shown(activity) instanceof HourlyDetailFragment);
        View row = firstRow(activity, R.id.lvHour);
        // The 12-hour pattern in the entity's own offset: a time of 13:00 at offset 0 prints as
        // "01:00 PM". With Fahrenheit on, the temperature is only rounded and the unit label is
        // "F".
        assertEquals(hour(entity, first.getTime(), "hh:mm a"), text(row, R.id.tvTimeHour));
        assertEquals(String.valueOf(Math.round(first.getTemperature())), text(row, R.id.tvTemperature));
        assertEquals("F", text(row, R.id.tvTypeTemperature));

        row.findViewById(R.id.tv_detail_weather_item).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(String.valueOf(Math.round(first.getTemperature())), text(dialog, R.id.tvTemperature));
        assertEquals(hour(entity, first.getTime(), "hh:mm a"), text(dialog, R.id.tvTimeHour));
        ShadowDialog.getLatestDialog().dismiss();

        // Back must also close the coming-hours screen, leaving no back stack entries.
        activity.onBackPressed();
        wait(500);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A row the list hands back for another hour or day shows that one's chance icon: snow for snow, else rain. */
    @Test
    public void reusedDetailRowsShowTheirOwnChanceIcon() {
        // Three days are built from JSON with snow, rain and no precipitation type. The expected
        // icons show that a null type falls back to the rain icon.
        ArrayList<Object> items = new ArrayList<>();
        for (String type : new String[]{"'snow'", "'rain'", "null"}) {
            items.add(JsonUtils.fromJson("{summary:'',moonPhase:'0',precipType:" + type + "}", DataDay.class));
        }
        int[] icons = {R.drawable.ic_snow_probability, R.drawable.ic_rain_probability, R.drawable.ic_rain_probability};
        // The hour mode and the day mode of the adapter are each checked with the same items.
        for (String tag : new String[]{WeatherConstants.tagHourFragment, WeatherConstants.tagDayFragment}) {
            WeatherDetailsAdapter adapter = new WeatherDetailsAdapter(context, items, items, "UTC", 0, tag, false, false);
            View row = null;
            for (int i = 0; i < icons.length; i++) {
                // The previous row is passed back as convertView, so every row after the first is
                // a reused one. The message tag+i names the mode and position that failed.
                row = adapter.getView(i, row, new ListView(context));
                ImageView icon = row.findViewById(R.id.ivIconRainChanceDetail);
                assertEquals(tag + i, icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    /** One dialog shows a day, then an hour with its temperature, each with the wind in miles per hour as given. */
    @Test
    public void itemDialogShowsADayThenAnHourInMph() {
        // Mph is written before the dialog is built, so the wind is shown as given, followed by "
        // mph".
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Mph");
        // A plain Activity gives the dialog a window, without starting the app's screens.
        Context activity = Robolectric.setupActivity(android.app.Activity.class);
        WeatherDetailDialog dialog = new WeatherDetailDialog();
        // The first call gives a day and a null hour; the second swaps them. The same dialog
        // object must then show the hour's 20 mph and make the temperature field visible.
        dialog.showForecastItemDialog(activity, JsonUtils.fromJson("{summary:'',moonPhase:'0',windSpeed:10}", DataDay.class), null, 0, "UTC", "0");
        View content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("10 mph", text(content, R.id.tvWidSpeed));
        dialog.showForecastItemDialog(activity, null, JsonUtils.fromJson("{summary:'',windSpeed:20}", DataHour.class), 0, "UTC", "0");
        content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("20 mph", text(content, R.id.tvWidSpeed));
        assertEquals(View.VISIBLE, content.findViewById(R.id.tvTemperature).getVisibility());
    }

    @Test
    public void aDaysHoursComeFromTheStandInThenFromTheCacheOfTheCurrentPlace() throws Exception {
        MainActivity activity = launch();
        // Daily entry 2 is two days after today; its hourly data is then fetched using that day's
        // time.
        DataDay day = standIn(0).getDaily().getData().get(2);
        WeatherEntity hours = standIn(day.getTime());

        RecyclerView days = currentPage(activity).findViewById(R.id.rvDay);
        // Tapping row 2 of the days list opens the hourly screen for that day. The wait ends once
        // that fragment is shown and its progress bar is hidden.
        days.getChildAt(2).findViewById(R.id.rl_day_of_week).performClick();
        TestServer.await(() -> shown(activity) instanceof HourlyWeatherFragment
                && shown(activity).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A short extra run lets the list lay out its rows before the first one is read.
        wait(200);
        View row = firstRow(activity, R.id.lvHour);
        DataHour midnight = hours.getHourly().getData().get(0);
        // The first hour is printed in 24-hour "HH:mm" at the place's offset, since 12-hour mode
        // is off in this test.
        assertEquals(hour(hours, midnight.getTime(), "HH:mm"), text(row, R.id.tvTimeHour));
        assertEquals(celsius(midnight.getTemperature()), text(row, R.id.tvTemperature));
        activity.onBackPressed();
        wait(500);

        // Offline, the same day of the current place is shown from what was saved.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored. With the active network set to null, the screen
        // must fall back to the hours saved on the first visit.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        days.getChildAt(2).findViewById(R.id.rl_day_of_week).performClick();
        wait(500);
        // The network comes back right after the screen opens; the row was already drawn from the
        // saved data.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals(celsius(midnight.getTemperature()), text(firstRow(activity, R.id.lvHour), R.id.tvTemperature));
    }

    @Test
    public void currentAndDetailDialogsShowTodayInTheUnitsSet() throws Exception {
        // Knots and mmHg here; only the unit suffixes are checked for wind and pressure, while
        // temperatures are compared exactly in Celsius.
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Knot");
        SharedPreference.setString(context, "PRESSURE_UNIT", "mmHg");
        MainActivity activity = launch();
        WeatherEntity entity = standIn(0);
        DataDay today = entity.getDaily().getData().get(0);

        // The current-weather detail link opens a dialog with today's high and low.
        currentPage(activity).findViewById(R.id.tv_detail_currently).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(celsius(today.getTemperatureMax()), text(dialog, R.id.tvMaxTemperature));
        assertEquals(celsius(today.getTemperatureMin()), text(dialog, R.id.tvMinTemperature));
        assertEquals("C", text(dialog, R.id.tvTypeTemperature));
        assertTrue(text(dialog, R.id.tvWind).endsWith(" knot"));
        // The rain chance must be shown as a percentage.
        assertTrue(text(dialog, R.id.tv_rain_probability).endsWith("%"));
        ShadowDialog.getLatestDialog().dismiss();

        // The second dialog shows sunrise and sunset in 24-hour time at the place's offset, plus
        // the moon phase name picked from today's phase value.
        currentPage(activity).findViewById(R.id.tv_detail_weather_detail).performClick();
        dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(hour(entity, today.getSunriseTime(), "HH:mm"), text(dialog, R.id.tvSunrise));
        assertEquals(hour(entity, today.getSunsetTime(), "HH:mm"), text(dialog, R.id.tvSunset));
        assertEquals(WeatherUtils.getMoonPhaseName(Double.parseDouble(today.getMoonPhase()), context),
                text(dialog, R.id.tv_moon_phases));
        assertTrue(text(dialog, R.id.tvPressure).endsWith(" mmHg"));
    }
}
