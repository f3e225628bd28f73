/*
 * Drives the weather notifications end to end under Robolectric. setUp starts TestServer and saves
 * Lima as the current place. Each test turns on one notification path, runs the service that posts
 * it, and reads the result back through the shadow NotificationManager. The weather fetch finishes
 * asynchronously, so every check that a notification exists first polls with TestServer.await.
 * cachedCelsius rebuilds the expected temperature line from the weather stored for Lima, so the
 * assertions do not depend on the server's figures. The daily-alarm test shifts the JVM default
 * time zone, and tearDown puts it back.
 */
package com.calrevia.accurate.weather.forecast.radar.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.calrevia.accurate.weather.forecast.radar.models.weather.Currently;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.receiver.AlarmOngoingNotification;
import com.calrevia.accurate.weather.forecast.radar.util.AlarmHelper;
import com.calrevia.accurate.weather.forecast.radar.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ongoing notification (1122) and the daily one (1100), with weather from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    /**
     * Captured when the test object is built so tearDown can restore it after setLocalTime
     * replaces the JVM-wide default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        Address place = new Address("Lima, Peru", false);
        place.setGeometry(new Geometry(new Location(-12.05, -77.04)));
        // Saved as the place the notification services report on; the tests expect "Lima, Peru" as
        // the shown address.
        Preference.saveAddress(context, place);
    }

    @After
    public void tearDown() {
        // setLocalTime changes the default zone for the whole JVM, so leaving it in place would
        // shift the clock of later tests in the same run.
        TimeZone.setDefault(zone);
    }

    /** "NN°C (summary)" of the weather the service fetched and cached. */
    private String cachedCelsius() {
        Currently currently = ApplicationModules.getInstants().getWeatherData(context, "Lima, Peru").getCurrently();
        // Treats the cached reading as Fahrenheit and converts it to whole Celsius as (F − 32) × 5
        // / 9, rounded: 68 gives 36 × 5 / 9 = 20, so a summary of Clear yields "20°C (Clear)".
        return Math.round((currently.getTemperature() - 32) * 5 / 9) + "\u00b0C (" + currently.getSummary() + ")";
    }

    /** Runs the started NotificationService on its own worker thread, as the system does. */
    private void runStartedService() {
        Intent started = shadowOf(context).getNextStartedService();
        // Fails early if AlarmHelper started some other service; getNextStartedService also
        // removes the intent from the queue, so later checks see only newer starts.
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Drives create and then onStartCommand with no flags and start id 1, the way a first
        // start is delivered.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void ongoingToggleOnPostsTheTemperatureAndOffCancelsIt() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        AlarmHelper.startNotifications(context);
        runStartedService();
        // The service posts only after its fetch returns, so the test polls until notification
        // 1122 appears instead of checking right away.
        TestServer.await(() -> shadowOf(notificationManager).getNotification(1122) != null);

        Notification notification = shadowOf(notificationManager).getNotification(1122);
        assertNotNull(notification);
        // Inflates the notification's RemoteViews into a real view so the text fields it set can
        // be read.
        View content = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals(cachedCelsius(), ((TextView) content.findViewById(R.id.tv_temperature_second)).getText().toString());
        assertEquals("Lima, Peru", ((TextView) content.findViewById(R.id.tv_address_second)).getText().toString());
        // FLAG_NO_CLEAR keeps the ongoing notification from being removed when the user clears all
        // notifications.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        ShadowAlarmManager.ScheduledAlarm refresh = alarms.getNextScheduledAlarm();
        // The service schedules a repeating refresh every fifteen minutes while the notification
        // is on.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, refresh.interval);

        // The refresh alarm restarts the service while the toggle is on.
        new AlarmOngoingNotification().onReceive(context, new Intent());
        // runStartedService already consumed the first start, so this intent can only come from
        // the receiver.
        assertEquals(NotificationService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, context);
        AlarmHelper.stopNotifications(context);
        // Stopping must cancel both the posted notification and its refresh alarm.
        assertNull(shadowOf(notificationManager).getNotification(1122));
        assertNull(alarms.getNextScheduledAlarm());
        // With the toggle off, a late refresh broadcast must not start the service again.
        new AlarmOngoingNotification().onReceive(context, new Intent());
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void ongoingIconFollowsTheSummaryAsWellAsTheIconName() throws Exception {
        // The summary Humid and the icon name cloudy point to different icons; the assertion below
        // expects the summary's humidity drawable.
        WeatherEntity stored = JsonUtils.fromJson("{currently:{summary:'Humid',icon:'cloudy'}}", WeatherEntity.class);
        // Stamped with the current time, as a just-fetched forecast would be, before it is stored
        // for Lima.
        stored.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstants().saveWeatherData(context, "Lima, Peru", stored);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        AlarmHelper.startNotifications(context);
        runStartedService();
        TestServer.await(() -> shadowOf(notificationManager).getNotification(1122) != null);

        View content = shadowOf(notificationManager).getNotification(1122).contentView.apply(context, new FrameLayout(context));
        ImageView icon = content.findViewById(R.id.iv_large_weather);
        // Compares the resource the drawable was loaded from, because Drawable does not define
        // value equality.
        assertEquals(R.drawable.humidity, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dailyAlarmsAreSetForSixNoonAndSixAndCancelled() {
        AlarmHelper.scheduleDailyAlarms(context);
        List<Integer> hours = new ArrayList<>();
        // Each alarm must fire on the hour, repeat daily, and start AlarmService with an
        // HOUR_OF_DAY extra equal to its own trigger hour in the default zone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(0, at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
            assertEquals(at.get(Calendar.HOUR_OF_DAY), intent.getIntExtra("HOUR_OF_DAY", -1));
            hours.add(at.get(Calendar.HOUR_OF_DAY));
        }
        // Sorted because the order in which the alarms are listed is not checked; only the set 6,
        // 12, 18 is.
        hours.sort(null);
        assertEquals(java.util.Arrays.asList(6, 12, 18), hours);

        AlarmHelper.cancelDailyAlarms(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Makes the local time read hour:02 now. */
    private void setLocalTime(int hour) {
        long now = System.currentTimeMillis();
        long utcOfDay = now % (24 * 3600000L);
        // Picks a raw offset so that UTC time of day plus the offset lands at hour:02. Example:
        // now is 10:30 UTC (37,800,000 ms) and hour is 12, so the offset is 43,200,000 + 120,000 −
        // 37,800,000 = 5,520,000 ms, or 1 h 32 min, and local time reads 12:02. The offset may be
        // negative.
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3600000L + 2 * 60000L - utcOfDay), "Test"));
    }

    @Test
    public void dailyAlarmPostsThePlaceAndTemperatureOnceInItsHour() throws Exception {
        // Local time is set to 12:02 so the noon alarm is handled inside its own hour.
        setLocalTime(12);
        Intent noon = new Intent(context, AlarmService.class).putExtra("HOUR_OF_DAY", 12);
        AlarmService service = Robolectric.buildService(AlarmService.class, noon).create().get();
        // onHandleIntent is called directly on the test thread instead of through the service's
        // queue.
        service.onHandleIntent(noon);
        TestServer.await(() -> shadowOf(notificationManager).getNotification(1100) != null);

        Notification notification = shadowOf(notificationManager).getNotification(1100);
        assertNotNull(notification);
        assertEquals("Lima, Peru", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(cachedCelsius(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The same hour again, or an alarm delivered in another hour, posts nothing.
        notificationManager.cancelAll();
        service.onHandleIntent(noon);
        // An 18:00 alarm handled at 12:02 is outside its hour and must post nothing.
        service.onHandleIntent(new Intent(context, AlarmService.class).putExtra("HOUR_OF_DAY", 18));
        assertNull(shadowOf(notificationManager).getNotification(1100));
    }
}
