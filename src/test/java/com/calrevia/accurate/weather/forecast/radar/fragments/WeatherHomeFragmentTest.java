/*
 * Tests the home page fragment for the current place by comparing what the page shows with the
 * WeatherEntity cached under "CURRENT_ADDRESS". Each test launches MainActivity and reads the page
 * view the pager currently shows. cached() reads the cache again on every call, so a value read
 * after a refresh reflects what the refresh saved. pull() calls the page fragment's onRefresh
 * directly, then idles the main looper. Tests that need the network to answer wait with
 * TestServer.await until a condition on the cache holds.
 */
package com.calrevia.accurate.weather.forecast.radar.fragments;

import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.currentPage;
import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.launch;
import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrevia.accurate.weather.forecast.radar.MainActivity;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.TestServer;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;
import com.calrevia.accurate.weather.forecast.radar.models.weather.Currently;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.github.mikephil.charting.charts.LineChart;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home page of the current place, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherHomeFragmentTest {

    /**
     * The application context used for the cache, preferences, system services and string
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by millis and runs the tasks that fall due.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the cache again on every call instead of keeping one entity, so comparisons before and
     * after a refresh see the newly saved data.
     */
    private WeatherEntity cached() {
        return ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS");
    }

    /**
     * Gives the item count of the adapter of the RecyclerView with id list inside page.
     */
    private static int count(View page, int list) {
        return ((RecyclerView) page.findViewById(list)).getAdapter().getItemCount();
    }

    /** What a pull on the page's swipe layout calls: the page's refresh listener. */
    private static void pull(MainActivity activity) {
        // The fragment is obtained through the pager adapter's instantiateItem at the current
        // index and then cast to WeatherHomeFragment.
        ViewPager pager = activity.findViewById(R.id.pager);
        ((WeatherHomeFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).onRefresh();
        // Half a second of looper time lets the refresh's posted work run before the caller checks
        // the result.
        wait(500);
    }

    @Test
    public void pageShowsNowTheComingHoursAndDaysAndTheDetails() throws Exception {
        MainActivity activity = launch();
        View page = currentPage(activity);
        WeatherEntity entity = cached();
        Currently now = entity.getCurrently();

        // The cached temperature is passed through fahrenheitToCelsius and rounded. For example, a
        // converted 20.4 rounds to 20 and is shown as "20".
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(now.getTemperature()))), text(page, R.id.tvTemperature));
        assertEquals("C", text(page, R.id.tvTypeTemperature));
        assertEquals(now.getSummary(), text(page, R.id.tvSummary));
        // Humidity is cached as a fraction: 0.65 times 100 rounds to 65 and is shown as "65%".
        assertEquals(Math.round(now.getHumidity() * 100) + "%", text(page, R.id.tvHumidity));
        assertEquals(Math.round(now.getPressure()) + " mbar", text(page, R.id.tvPressure));
        // The hourly list and the first dataset of the hourly chart both hold 24 entries.
        assertEquals(24, count(page, R.id.rvHour));
        LineChart chart = page.findViewById(R.id.line_chart_hourly);
        assertEquals(24, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The two daily lists each hold one row per daily entry in the cache.
        int days = entity.getDaily().getData().size();
        assertEquals(days, count(page, R.id.rvDay));
        assertEquals(days, count(page, R.id.rvChartDaily));
    }

    @Test
    public void pullReloadsOnlyWhenTheSavedWeatherIsOlderThanFifteenMinutes() throws Exception {
        MainActivity activity = launch();
        View page = currentPage(activity);
        long loaded = cached().getUpdatedTime();

        // Right after launch the data is fresh, so a pull changes nothing and leaves the spinner
        // stopped.
        pull(activity);
        assertEquals(loaded, cached().getUpdatedTime());
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        WeatherEntity old = cached();
        // Backdates the saved time by 20 × 60 × 1000 = 1,200,000 ms, which is past the 15-minute
        // limit the test is named for.
        old.setUpdatedTime(System.currentTimeMillis() - 20 * 60 * 1000);
        ApplicationModules.getInstants().saveWeatherData(context, "CURRENT_ADDRESS", old);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network info so that it can be restored below; setting it to null makes
        // the device look offline.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pull(activity);
        // Offline, a stale pull shows the network_not_found toast and leaves the cached time
        // unchanged.
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(old.getUpdatedTime(), cached().getUpdatedTime());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        pull(activity);
        // Waits until the stored time differs from the backdated one, then checks that it is newer
        // than the time at launch.
        TestServer.await(() -> cached().getUpdatedTime() != old.getUpdatedTime());
        assertTrue(cached().getUpdatedTime() > loaded);
        assertFalse(text(page, R.id.tvTemperature).isEmpty());
    }

    @Test
    public void aNewCurrentPlaceShowsItsOwnWeather() throws Exception {
        MainActivity activity = launch();
        // Renames and moves the current address, then saves it under KEY_OBJECT_ADDRESS, which the
        // broadcast below makes the app reload.
        Address lyon = ApplicationModules.getCurrentAddress(context);
        lyon.setFormatted_address("Lyon, France");
        lyon.setGeometry(new Geometry(new Location(45.764, 4.8357)));
        PreferenceHelper.saveObjectSPR(lyon, "KEY_OBJECT_ADDRESS", context);
        // What LocationService sends once a fix is named.
        context.sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        // Waits until the cache carries the new address before comparing; the shown temperature
        // must come from the new entity.
        TestServer.await(() -> "Lyon, France".equals(cached().getAddressFormatted()));
        assertEquals("Lyon, France", cached().getAddressFormatted());
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(cached().getCurrently().getTemperature()))), text(currentPage(activity), R.id.tvTemperature));
    }

    @Test
    public void unitSettingsReachThePageThroughTheHelpers() throws Exception {
        MainActivity activity = launch();
        View page = currentPage(activity);
        Currently now = cached().getCurrently();

        // Each step writes one unit setting directly and then calls a single WeatherConstants
        // helper's refresh; the page is checked after each step, so each pairing below must reach
        // the page.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        WeatherConstants.hourListHelper.refresh();
        // In Fahrenheit the cached value is only rounded, with no conversion.
        assertEquals(String.valueOf(Math.round(now.getTemperature())), text(page, R.id.tvTemperature));
        assertEquals("F", text(page, R.id.tvTypeTemperature));

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        WeatherConstants.dayListHelper.refreshTimeFormat();
        assertFalse(text(page, R.id.tvHourType).isEmpty());

        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");
        WeatherConstants.alertHelper.refresh();
        // The wind speed goes through mphToMs, is rounded, gets " m/s", and is shown in the view
        // with id tv_rain_probability.
        assertEquals(Math.round(WeatherUtils.mphToMs(now.getWindSpeed())) + " m/s", text(page, R.id.tv_rain_probability));

        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        WeatherConstants.radarHelper.refresh();
        // Pressure goes through mbarToInHg and is rounded. For example, 29.9 becomes "30 inHg".
        assertEquals(Math.round(WeatherUtils.mbarToInHg(now.getPressure())) + " inHg", text(page, R.id.tvPressure));

        SharedPreference.setString(context, "PRECIPITATION_UNIT", "in");
        WeatherConstants.windHelper.refresh();
        assertTrue(text(page, R.id.tvPrecipitation).endsWith(" in"));
    }

    @Test
    public void shareAndRateOpenTheChooserAndTheStorePage() throws Exception {
        MainActivity activity = launch();
        View page = currentPage(activity);

        // Registers a single target for plain-text ACTION_SEND, so the chooser's inner intent
        // carries that package.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        page.findViewById(R.id.iv_share_home).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", sent.getPackage());

        // The rate icon starts an ACTION_VIEW intent whose data contains the package name.
        page.findViewById(R.id.iv_rate_home).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertNotEquals(-1, rate.getDataString().indexOf(context.getPackageName()));
    }
}
