/*
 * Tests the home screen's navigation drawer by tapping each row and toggle and checking the
 * effects. The checks cover activities and services started, alarms scheduled, preferences saved
 * and what the home page shows. Before each test, open() launches MainActivity, keeps the activity
 * and the drawer fragment's view in fields, and empties the queues of started activities and
 * services. After that, started() and startedService() return only what a later tap caused. Every
 * tap idles the main looper so that posted work runs before the assertions read state. One test
 * calls open() a second time to build a fresh activity from the preferences saved so far.
 */
package com.calrevia.accurate.weather.forecast.radar.fragments;

import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.currentPage;
import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.launch;
import static com.calrevia.accurate.weather.forecast.radar.StartAppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calrevia.accurate.weather.forecast.radar.MainActivity;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.activities.MyLocationActivity;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.news.NewsInitializer;
import com.calrevia.accurate.weather.forecast.radar.radar.RadarActivity;
import com.calrevia.accurate.weather.forecast.radar.receiver.AlarmOngoingNotification;
import com.calrevia.accurate.weather.forecast.radar.service.AlarmService;
import com.calrevia.accurate.weather.forecast.radar.service.NotificationService;
import com.calrevia.accurate.weather.forecast.radar.service.ServiceLockScreen;
import com.calrevia.accurate.weather.forecast.radar.util.ShareHelper;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.widget_guide.AppWidgetsGuideActivity;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetProvider_4x1;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** The drawer of the home screen: each row and toggle as the user taps it. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * The application whose shadow records started activities and services, broadcasts and
     * registered receivers; the checks below read all of these through it.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private View drawer;

    /**
     * Runs before each test, so each test starts with its own launched activity and drawer view.
     */
    @Before
    public void start() throws Exception {
        open();
    }

    /**
     * Reassigns both fields, so calling it again mid-test swaps in a new activity and drawer.
     */
    private void open() throws Exception {
        activity = launch();
        // findViewById calls through this field search only inside the drawer fragment's view. The
        // two loops after this line pop every queued start that the launch made, so the first
        // started() in a test sees a tap's intent, not the launch's.
        drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        while (shadowOf(context).getNextStartedActivity() != null) ;
        while (shadowOf(context).getNextStartedService() != null) ;
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due within
     * that window; work on other threads is not waited for.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Clicks the view with the given id inside the drawer, then runs 700 ms of main-looper time so
     * that handlers posted with delays up to that length run before the caller asserts.
     */
    private void tap(int id) {
        drawer.findViewById(id).performClick();
        wait(700);
    }

    /**
     * The return type is inferred from findViewById's generic result, so an id that is not a
     * ToggleButton fails with a ClassCastException here.
     */
    private ToggleButton toggle(int id) {
        return drawer.findViewById(id);
    }

    /**
     * Pops one intent from the shadow's queue of started activities, or returns null when it is
     * empty; each call consumes an entry, so the order of calls must match the order of taps.
     */
    private Intent started() {
        return shadowOf(context).getNextStartedActivity();
    }

    /**
     * Pops the next started service and gives its component class name, or null when no service
     * start is queued.
     */
    private String startedService() {
        Intent intent = shadowOf(context).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Counts the scheduled alarms whose PendingIntent holds an explicit intent for target; alarms
     * with implicit intents are skipped. For example, three alarms aimed at AlarmService give 3.
     */
    private int alarmsFor(Class<?> target) {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) count++;
        }
        return count;
    }

    /** Taps the toolbar's menu button and lets the drawer slide (it moves as frames are drawn). */
    private void menuButton() {
        // The menu button is found as an ImageButton child of the toolbar, and every such child is
        // clicked.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Drawing the decor view into an offscreen bitmap of its size makes each frame run, and
        // the drawer's slide advances as frames are drawn.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps t = 0, 16, …, 992, so 63 frames are drawn with 16 ms of looper time after each,
        // about one second in all.
        for (int t = 0; t < 1000; t += 16) {
            screen.draw(canvas);
            wait(16);
        }
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawerThroughItsToggle() {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        menuButton();
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // The version label is the app_version string followed by " 1.0".
        assertEquals(context.getString(R.string.app_version) + " 1.0", ((TextView) drawer.findViewById(R.id.tv_version)).getText().toString());
        // Opening the drawer records in the default shared preferences that the user has learned
        // it; the flag defaults to false.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("navigation_drawer_learned", false));
        // A second press on the same button closes the drawer that the first press opened.
        menuButton();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void screenRowsOpenTheirScreens() {
        tap(R.id.llLocation);
        assertEquals(MyLocationActivity.class.getName(), started().getComponent().getClassName());

        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager is moved to 0 first, so landing on 1 proves that the Home row moved it.
        pager.setCurrentItem(0);
        tap(R.id.llHome);
        assertEquals(1, pager.getCurrentItem());

        tap(R.id.llWeatherRadar);
        Intent radar = started();
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // The radar screen receives the current place's name in ADDRESS_NAME, which here begins
        // with "New York".
        assertTrue(radar.getStringExtra("ADDRESS_NAME").startsWith("New York"));

        tap(R.id.ll_weather_widgets);
        assertEquals(AppWidgetsGuideActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void shareMailAndStoreRowsSendTheirIntents() {
        // Registers a single target for ACTION_SEND with text/plain. The share row wraps its
        // intent in a chooser, and EXTRA_INTENT reads back the inner intent with that package set.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.ShareActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        tap(R.id.llShare);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", share.getPackage());
        // The shared text ends with "id=" and this app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + context.getPackageName()));

        tap(R.id.llfeedback);
        // The feedback row's intent is also wrapped, so the mail data and subject are read from
        // its EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("Feedback Weather43", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(R.id.llRate);
        // The rate row opens the store details for this package.
        assertEquals("market://details?id=" + context.getPackageName(), started().getDataString());
        ShareHelper.saveMoreAppsInfo(context, "developer?id=ExampleDeveloper");
        tap(R.id.llMoreApp);
        assertEquals("market://developer?id=ExampleDeveloper", started().getDataString());
        // The full-version row is visible here, and its tap opens a web store developer address.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.rl_get_full_version).getVisibility());
        tap(R.id.ll_get_full_version);
        assertTrue(started().getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    @Test
    public void unitSettingsDoneReachesScreensWidgetsAndNotification() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // Registers WidgetProvider_4x1 as an installed provider so that a widget of that class can
        // be created below.
        info.provider = new ComponentName(context, WidgetProvider_4x1.class);
        shadowOf(widgets).addInstalledProvider(info);
        // Robolectric hands an explicit APPWIDGET_UPDATE to every provider: only this one listens here.
        for (ShadowApplication.Wrapper wrapper : shadowOf(context).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof AppWidgetProvider && !(wrapper.getBroadcastReceiver() instanceof WidgetProvider_4x1)) {
                context.unregisterReceiver(wrapper.getBroadcastReceiver());
            }
        }
        // Creates one widget instance, so a widget update has a target.
        shadowOf(widgets).createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        // With the ongoing notification on, pressing Done is expected to start
        // NotificationService, as checked near the end.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        // The drawer's own unit toggle saves the unit, which the page shows.
        tap(R.id.tgTemperature);
        assertTrue(WeatherUtils.isFahrenheit(context));
        assertEquals("F", text(currentPage(activity), R.id.tvTypeTemperature));
        // A second tap switches back to Celsius, so that in the dialog below it is the dialog's
        // toggle that switches the unit.
        tap(R.id.tgTemperature);

        tap(R.id.ll_unit_settings);
        // The unit-settings dialog is a support DialogFragment found by the tag "dialog"; its view
        // holds the toggles and rows used next.
        View dialog = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((ToggleButton) dialog.findViewById(R.id.tg_temperature)).performClick();
        ((ToggleButton) dialog.findViewById(R.id.tg_time_format)).performClick();
        // The pressure row opens a MaterialDialog list; the item at adapter position 1 is picked,
        // which the later check expects to be "inHg".
        dialog.findViewById(R.id.rl_pressure_format).performClick();
        wait(100);
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        wait(100);
        // Broadcasts are cleared just before Done, so the widget-update scan below sees only what
        // Done sent.
        shadowOf(context).clearBroadcastIntents();
        dialog.findViewById(R.id.btn_done).performClick();
        wait(500);

        assertTrue(WeatherUtils.isFahrenheit(context));
        assertEquals("inHg", SharedPreference.getString(context, "PRESSURE_UNIT", ""));
        assertEquals("F", text(currentPage(activity), R.id.tvTypeTemperature));
        assertTrue(text(currentPage(activity), R.id.tvPressure).endsWith(context.getString(R.string.unit_inHg)));
        // The drawer's own time-format toggle mirrors the choice made in the dialog.
        assertTrue(toggle(R.id.tg_time_format_menu).isChecked());
        // Any APPWIDGET_UPDATE among the broadcasts sent after Done counts.
        boolean widgetUpdated = false;
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            widgetUpdated |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction());
        }
        assertTrue(widgetUpdated);
        assertEquals(NotificationService.class.getName(), startedService());
        // Done also dismisses the dialog, so its fragment is gone from the manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void dailyNotificationToggleSchedulesAlarmsAndSurvivesRestart() throws Exception {
        // The daily toggle stores the string "true", not a boolean, and schedules three alarms for
        // AlarmService.
        tap(R.id.tg_alarm);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        assertEquals(3, alarmsFor(AlarmService.class));

        // Finishing and reopening builds a new activity from the saved state, and the toggle must
        // come back checked.
        activity.finish();
        open();
        assertTrue(toggle(R.id.tg_alarm).isChecked());
        // Turning the toggle off stores "false" and cancels every AlarmService alarm.
        tap(R.id.tg_alarm);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        assertEquals(0, alarmsFor(AlarmService.class));
    }

    @Test
    public void ongoingNotificationToggleStartsAndStopsIt() {
        // The ongoing toggle stores a boolean, starts NotificationService and schedules one
        // AlarmOngoingNotification alarm; its second tap cancels that alarm.
        tap(R.id.tg_notifi_ongoing);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        assertEquals(NotificationService.class.getName(), startedService());
        assertEquals(1, alarmsFor(AlarmOngoingNotification.class));

        tap(R.id.tg_notifi_ongoing);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        assertEquals(0, alarmsFor(AlarmOngoingNotification.class));
    }

    @Test
    public void lockScreenToggleFollowsTheServiceAndItsUnlockBroadcast() {
        // Marks drawing over other apps as allowed before the tap, so any check of that setting
        // during the tap passes.
        ShadowSettings.setCanDrawOverlays(true);
        tap(R.id.tg_lock_screen);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertEquals(ServiceLockScreen.class.getName(), startedService());
        // Turning the lock screen on also requests READ_PHONE_STATE, as the first requested
        // permission.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ImageView lockIcon = activity.findViewById(R.id.iv_lock_home);
        // The home page's lock icon switches to ic_lock_home.
        assertEquals(R.drawable.ic_lock_home, shadowOf(lockIcon.getDrawable()).getCreatedFromResId());

        // The lock screen turns itself off and says so; a second broadcast changes nothing.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
        // The unlock broadcast makes the drawer reread the saved false value and uncheck the
        // toggle.
        context.sendBroadcast(new Intent("com.calrevia.accurate.weather.forecast.radar.unlock"));
        wait(100);
        assertFalse(toggle(R.id.tg_lock_screen).isChecked());
        context.sendBroadcast(new Intent("com.calrevia.accurate.weather.forecast.radar.unlock"));
        wait(100);

        // The user's next tap still counts; turning off asks first.
        tap(R.id.tg_lock_screen);
        // A tap after the broadcasts turns the lock screen on again. The loop below empties the
        // started services so that the stop check is not confused by this start.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        while (shadowOf(context).getNextStartedService() != null) ;
        // Turning it off shows an AlertDialog, and only its positive button completes the change.
        tap(R.id.tg_lock_screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(100);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // The service is stopped through the context, which the shadow records as a stopped
        // service.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        // The icon goes back to ic_unlock_home.
        assertEquals(R.drawable.ic_unlock_home, shadowOf(lockIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newsToggleAsksBeforeTurningOffAndFollowsTheSetting() {
        // The setting is changed directly, and the toggle shows it without a tap.
        NewsInitializer.setNewsEnabled(context, true);
        assertTrue(toggle(R.id.tg_daily_weather_news).isChecked());
        tap(R.id.tg_daily_weather_news);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        wait(100);
        assertFalse(NewsInitializer.isNewsEnabled(context));
        assertFalse(toggle(R.id.tg_daily_weather_news).isChecked());

        // On again: the news needs drawing over other apps, which the app then asks for.
        tap(R.id.tg_daily_weather_news);
        // Turning it on again saves the setting and shows a dialog titled with
        // lbl_today_weather_news.
        assertTrue(NewsInitializer.isNewsEnabled(context));
        assertEquals(context.getString(R.string.lbl_today_weather_news), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // Turned off elsewhere (the news screen): the drawer follows at once.
        NewsInitializer.setNewsEnabled(context, false);
        // No tap and no idle here: the toggle follows the setting as soon as it is written.
        assertFalse(toggle(R.id.tg_daily_weather_news).isChecked());
    }

    @Test
    public void hideBackgroundToggleClearsAndRestoresTheHomeBackground() {
        tap(R.id.tg_hide_bg);
        // Hiding the background saves KEY_HIDE_BG_IMAGE and sets the home image to nobg.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", context));
        ImageView home = activity.findViewById(R.id.ivHome);
        assertEquals(R.drawable.nobg, shadowOf(home.getDrawable()).getCreatedFromResId());
        // Off again: the picture of the weather on screen, not of a page beside it.
        tap(R.id.tg_hide_bg);
        // The expected picture is derived from the cached weather for CURRENT_ADDRESS: its current
        // icon is passed through getBackgroundForIcon.
        String icon = ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS").getCurrently().getIcon();
        assertEquals(WeatherUtils.getBackgroundForIcon(icon), shadowOf(home.getDrawable()).getCreatedFromResId());
    }
}
