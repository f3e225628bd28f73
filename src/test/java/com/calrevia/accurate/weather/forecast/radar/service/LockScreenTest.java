/*
 * Runs the lock-screen overlay under Robolectric: with KEY_LOCK_SCREEN on, a screen-on handled
 * after ServiceLockScreen starts leads to LockScreen, which adds a view to the WindowManager and
 * fills it with the saved place's weather from TestServer. The overlay is found as whichever
 * window view contains viewpager_lock_screen, and each action (unlock, swipe, done, camera, rate,
 * share) is checked by that view disappearing and by the activity or broadcast it leaves. setUp
 * turns news off, allows overlay drawing and saves Paris as the place.
 */
package com.calrevia.accurate.weather.forecast.radar.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.TestServer;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.news.NewsInitializer;
import com.daimajia.swipe.SwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen: shown on screen-on while the setting is on, closed by its actions. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this window manager lists the views added to it, which is how overlay() finds
     * the lock screen.
     */
    private final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    private final ShadowApplication app = shadowOf(context);

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowSettings.setCanDrawOverlays(true);
        NewsInitializer.setNewsEnabled(context, false);
        Address place = new Address("Paris, France", false);
        place.setGeometry(new Geometry(new Location(48.85, 2.35)));
        Preference.saveAddress(context, place);
    }

    /** The setting is turned on as the toggles do, then the screen comes on. */
    private Intent screenOn(boolean settingOn) {
        // ServiceLockScreen is created and started while the setting is on; the setting then takes
        // its final value before the broadcast, so settingOn false checks the value read at
        // screen-on time.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settingOn, context);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the screen-on started no service.
        return app.getNextStartedService();
    }

    /**
     * Returns the first window view holding the lock-screen pager, or null, which the tests treat
     * as closed.
     */
    private View overlay() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.viewpager_lock_screen) != null) return view;
        }
        return null;
    }

    /** Shows the lock screen and waits for the place's weather. */
    private LockScreen show() throws Exception {
        Intent started = screenOn(true);
        assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());
        LockScreen lockScreen = Robolectric.buildService(LockScreen.class, started).create().get();
        // Waits until the overlay exists and the temperature text is filled, meaning the weather
        // has arrived.
        TestServer.await(() -> overlay() != null && text(R.id.tv_temperature_lock).length() > 0);
        return lockScreen;
    }

    private String text(int id) {
        TextView view = (TextView) overlay().findViewById(id);
        // A missing view reads as "", so the wait keeps polling instead of failing.
        return view == null ? "" : view.getText().toString();
    }

    private void click(int id) {
        View view = overlay().findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOnShowsThePlaceWeatherAndUnlockTakesItAway() throws Exception {
        show();
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(context, "Paris, France");
        assertNotNull(cached);
        // Same Fahrenheit-to-Celsius rounding as the news popup, e.g. 50 → 10 → "10°C".
        assertEquals(Math.round((cached.getCurrently().getTemperature() - 32) * 5 / 9) + "\u00b0C", text(R.id.tv_temperature_lock));
        assertEquals("Paris, France", text(R.id.tv_address_lock));

        click(R.id.iv_unlock);
        assertNull(overlay());
        // Unlocking leaves no window views at all, not just no lock screen.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().isEmpty());
    }

    @Test
    public void settingOffShowsNothing() {
        assertNull(screenOn(false));
        assertNull(overlay());
    }

    @Test
    public void swipingOpenClosesIt() throws Exception {
        show();
        ((SwipeLayout) overlay().findViewById(R.id.view_main_lock_screen)).open(false, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay());
    }

    @Test
    public void withNoWeatherYetItShowsTheTimeAndSwipesAway() {
        // Current location on but unresolved, so there is no place weather to show.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        // No wait: the clock is filled during create even without weather.
        Robolectric.buildService(LockScreen.class, screenOn(true)).create();
        // Two-digit hours and minutes, e.g. "09:05".
        assertTrue(text(R.id.tv_time_lock).matches("\\d\\d:\\d\\d"));
        ((SwipeLayout) overlay().findViewById(R.id.view_main_lock_screen)).open(false, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay());
    }

    @Test
    public void offlineItShowsNoSpinner() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored right after create; only creation sees
        // the offline state.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildService(LockScreen.class, screenOn(true)).create();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertFalse(((SwipeRefreshLayout) overlay().findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing());
    }

    @Test
    public void doneClosesOnlyWhenTheSettingIsOff() throws Exception {
        show();
        click(R.id.tvDoneLock);
        // While the setting is on, Done leaves the overlay in place.
        assertNotNull(overlay());

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
        click(R.id.tvDoneLock);
        assertNull(overlay());
        // Closing through Done also broadcasts the unlock action.
        assertTrue(app.getBroadcastIntents().stream().anyMatch(
                i -> "com.calrevia.accurate.weather.forecast.radar.unlock".equals(i.getAction())));
    }

    @Test
    public void cameraOpensTheAppWhenItIsNotRunning() throws Exception {
        // Registers a launcher activity for the app's own package, so the camera action has an
        // activity to start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = context.getPackageName();
        info.activityInfo.name = "LauncherActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, info);
        show();
        click(R.id.iv_camera_lock);
        assertNull(overlay());
        assertEquals("LauncherActivity", app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        show();
        click(R.id.iv_rate_details_lock);
        assertNull(overlay());
        // The store page is addressed by the app's package id.
        assertEquals("market://details?id=com.calrevia.accurate.weather.forecast.radar",
                app.getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOffersTheAppLink() throws Exception {
        // A single handler for text/plain sends, so the share chooser has an entry.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.twitter.android";
        info.activityInfo.name = "com.twitter.android.Composer";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        show();
        click(R.id.iv_share_details_lock);
        assertNull(overlay());
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, whose text carries the app's package id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.calrevia.accurate.weather.forecast.radar"));
    }

    @Test
    public void withoutOverlayPermissionTheSettingIsTurnedOffOnTheSecondTry() {
        // Without overlay permission the first try opens the permission settings and keeps the
        // setting on; the second try turns the setting off and adds no overlay.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildService(LockScreen.class, screenOn(true)).create();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app.getNextStartedActivity().getAction());
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        Robolectric.buildService(LockScreen.class, screenOn(true)).create();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertNull(overlay());
    }
}
