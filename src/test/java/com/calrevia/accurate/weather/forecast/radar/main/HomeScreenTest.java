/*
 * Tests MainActivity behaviour across the whole screen. It covers the order of back-button steps,
 * swiping between the pages of saved places, opening the page a widget names, and the GPS prompt.
 * Each test launches the activity, some of them more than once, and relies on what an earlier
 * launch saved. frames() draws the decor view and idles the looper so that the drawer's slide
 * advances. swipeToNext() fake-drags the pager by its full width. title() reads the toolbar title
 * that the page checks compare against. shownDialogs() counts every dialog shown in the test that
 * carries a given message.
 */
package com.calrevia.accurate.weather.forecast.radar.main;

import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.currentPage;
import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.launch;
import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.MainActivity;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.TestServer;
import com.calrevia.accurate.weather.forecast.radar.custom.CustomViewPager;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Runs under the Robolectric runner, so Android calls go to shadows and time moves only when the
 * main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The application context used for preferences, system services and string lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs the main-looper tasks that fall due within millis of clock time.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the screen draw its frames (which run the drawer's slide) for the given time. */
    private static void frames(MainActivity activity, int millis) {
        // Drawing into an offscreen bitmap the size of the decor view makes each frame run.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // One frame per 16 ms step, rounded up: 1000 ms gives the 63 draws at t = 0, 16, …, 992.
        for (int t = 0; t < millis; t += 16) {
            screen.draw(canvas);
            wait(16);
        }
    }

    /** A finger drawn across the whole pager towards the next page. */
    private static void swipeToNext(CustomViewPager pager) {
        // Dragging by minus the full width moves the content one page to the left, toward the next
        // item; endFakeDrag lets the pager settle, and 500 ms of idling gives it time to do so.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        wait(500);
    }

    /**
     * Reads the tvTitle view inside the toolbar, which shows the current page's place.
     */
    private static String title(MainActivity activity) {
        return text(activity.findViewById(R.id.toolbar), R.id.tvTitle);
    }

    @Test
    public void backPopsDetailThenClosesDrawerThenRatePromptThenExitDialog() throws Exception {
        MainActivity activity = launch();
        // The more-days row pushes one fragment onto the back stack, and the first back press pops
        // it.
        currentPage(activity).findViewById(R.id.llMoreDay).performClick();
        wait(500);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        wait(500);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Every ImageButton child of the toolbar is clicked, which opens the drawer; the frames
        // that follow let it finish sliding.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(activity, 1000);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it.
        activity.onBackPressed();
        frames(activity, 1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Back then offers the rating; once it is answered the app closes.
        activity.onBackPressed();
        wait(200);
        // The next back press shows the rating AlertDialog; its negative button finishes the
        // activity.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        wait(500);
        assertTrue(activity.isFinishing());

        // Next time back asks whether to exit; "never show again" makes the next back close at once.
        MainActivity second = launch();
        // The second launch's back press shows the exit dialog instead of the rating prompt.
        // Ticking "never show again" and pressing positive finishes the activity.
        second.onBackPressed();
        wait(200);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).performClick();
        ((android.support.v7.app.AlertDialog) exit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(500);
        assertTrue(second.isFinishing());

        MainActivity third = launch();
        // The third launch finishes on back at once, with no dialog and no idling.
        third.onBackPressed();
        assertTrue(third.isFinishing());
    }

    @Test
    public void swipingGoesToTheNextPlacesWeatherAndRoundFromTheFirst() throws Exception {
        // London is saved as the second place, after the current place, New York.
        Address london = new Address("London, UK", false);
        london.setGeometry(new Geometry(new Location(51.5074, -0.1278)));
        Preference.saveAddress(context, london);
        MainActivity activity = launch();
        CustomViewPager pager = activity.findViewById(R.id.pager);
        // Index 1 is the first real page, since index 0 holds a copy.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(title(activity).startsWith("New York"));
        // Summary and temperature are joined to fingerprint New York's page, so London's page can
        // be shown to differ.
        String newYork = text(currentPage(activity), R.id.tvSummary) + text(currentPage(activity), R.id.tvTemperature);

        swipeToNext(pager);
        assertEquals(2, pager.getCurrentItem());
        // Waits until the London page shows a temperature, then idles one more second so that the
        // title updates.
        TestServer.await(() -> !text(currentPage(activity), R.id.tvTemperature).isEmpty());
        wait(1000);
        assertEquals("London, UK", title(activity));
        assertNotEquals(newYork, text(currentPage(activity), R.id.tvSummary) + text(currentPage(activity), R.id.tvTemperature));

        // Pages: 0 copy of the last entry (the advert), 1 New York, 2 London, 3 the advert, 4 copy of New York.
        swipeToNext(pager);
        // From page 2, the first swipe reaches the advert at 3 and the second reaches the copy at
        // 4, from which the pager returns to 1.
        swipeToNext(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(title(activity).startsWith("New York"));
    }

    @Test
    public void aWidgetOpensItsPlacesPageAndEachSavedPlaceShowsItsOwnTime() throws Exception {
        // Not the first run, and current location off: the saved places alone.
        PreferenceHelper.saveIntSPR("KEY_OPEN_COUNT", 1, context);
        // Tokyo is saved before Hanoi. With current location off, Tokyo gets page 1 and Hanoi page
        // 2.
        Address tokyo = new Address("Tokyo, Japan", false);
        tokyo.setGeometry(new Geometry(new Location(35.6762, 139.6503)));
        Preference.saveAddress(context, tokyo);
        Address hanoi = new Address("Hanoi, Vietnam", false);
        hanoi.setGeometry(new Geometry(new Location(21.0278, 105.8342)));
        Preference.saveAddress(context, hanoi);
        // The widget extras name the place whose page the launch must open.
        MainActivity activity = launch(new Intent().putExtra("KEY_HAS_WIDGET", true).putExtra("KEY_LOCATION_WIDGET", "Hanoi, Vietnam"));
        CustomViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Hanoi, Vietnam", title(activity));
        // A temperature is already shown, so the named page is filled at launch.
        assertFalse(text(currentPage(activity), R.id.tvTemperature).isEmpty());
        // Online: no "network not found" prompt, though current location is off.
        assertEquals(0, shownDialogs(R.string.msg_network_setttings));

        // The first saved place is not where the device is: its page keeps the place's own time.
        pager.setCurrentItem(1);
        // Waits until Tokyo's weather is cached, then idles so that its page is drawn.
        TestServer.await(() -> ApplicationModules.getInstants().getWeatherData(context, "Tokyo, Japan") != null);
        wait(500);
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, "Tokyo, Japan");
        // The offset is in hours and is turned into milliseconds: "9" gives 9 × 3,600,000 =
        // 32,400,000.
        int offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
        // The sunrise time is in seconds and is multiplied by 1000, then formatted as HH:mm with
        // the place's own offset.
        assertEquals(DateUtils.formatWithOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, offset, "HH:mm"), text(currentPage(activity), R.id.tvSunrise));
    }

    /** How many times a dialog with the given message has been shown. */
    private int shownDialogs(int messageId) {
        // Scans every dialog shown during the test; a dialog without an android.R.id.message view
        // is skipped.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(context.getString(messageId))) count++;
        }
        return count;
    }

    @Test
    public void firstRunWithLocationAllowedAndGpsOffAsksForGpsOnce() throws Exception {
        // Fine location is granted while the GPS provider is turned off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        assertEquals(1, shownDialogs(R.string.msg_gps_settings));
        launch();
        // The count stays at 1 after the second launch, so the GPS prompt is shown only once.
        assertEquals(1, shownDialogs(R.string.msg_gps_settings));
    }
}
