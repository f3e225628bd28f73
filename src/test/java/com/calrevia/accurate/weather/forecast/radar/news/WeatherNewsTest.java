/*
 * Drives the weather news popup under Robolectric: a screen-on broadcast with news enabled starts
 * GetDataService, which shows a dialog with the saved place's name and its current temperature in
 * Celsius. The weather comes from the ApplicationModules cache when it is recent, otherwise from
 * TestServer, and is cached under the place's formatted name. setUp saves Oslo as the place and
 * allows overlay drawing; the test class itself subscribes to EventBus to catch what
 * NewsInitializer posts when news is turned off.
 */
package com.calrevia.accurate.weather.forecast.radar.news;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.TestServer;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.models.Event;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather news popup that a screen-on brings while news is on. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent only while this instance is registered on the default EventBus.
     */
    private final List<Event> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowSettings.setCanDrawOverlays(true);
        Address place = new Address("Oslo, Norway", false);
        place.setGeometry(new Geometry(new Location(59.91, 10.75)));
        // The place's formatted name, "Oslo, Norway", is also the key under which its weather is
        // cached and read back below.
        Preference.saveAddress(context, place);
    }

    private Intent screenOn() {
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services rather than running them; this returns the next
        // recorded start, or null when the screen-on started none.
        return shadowOf(context).getNextStartedService();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOnShowsThePlaceWeatherUntilClosed() throws Exception {
        NewsInitializer.setNewsEnabled(context, true);
        Intent started = screenOn();
        assertEquals(GetDataService.class.getName(), started.getComponent().getClassName());
        // The service is created by hand from the recorded intent; the wait that follows covers
        // the weather request before the dialog appears.
        ServiceController<GetDataService> service = Robolectric.buildService(GetDataService.class, started).create();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(context, "Oslo, Norway");
        assertEquals("Oslo, Norway", text(dialog, R.id.tv_address_news));
        // The cached temperature is in Fahrenheit and shown rounded in Celsius, e.g. 50 → (50 −
        // 32) × 5 / 9 = 10 → "10°C".
        assertEquals(Math.round((cached.getCurrently().getTemperature() - 32) * 5 / 9) + "\u00b0C", text(dialog, R.id.tv_temperature_news));
        ViewGroup adSlot = (ViewGroup) dialog.findViewById(R.id.fl_ad_news);
        // No ad is placed in this run: the slot has no children and is hidden.
        assertEquals(0, adSlot.getChildCount());
        assertEquals(View.GONE, adSlot.getVisibility());

        // Closing must both hide the dialog and make the service stop itself.
        dialog.findViewById(R.id.btn_close_news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void weatherStoredMinutesAgoIsShownWithoutBeingMadeNew() {
        NewsInitializer.setNewsEnabled(context, true);
        // A minimal entity holding only a current temperature of 50.
        WeatherEntity stored = JsonUtils.fromJson("{currently:{temperature:50}}", WeatherEntity.class);
        // Stamped ten minutes ago (10 × 60 × 1000 ms), which counts as recent enough to show as
        // is.
        stored.setUpdatedTime(System.currentTimeMillis() - 10 * 60 * 1000);
        ApplicationModules.getInstants().saveWeatherData(context, "Oslo, Norway", stored);
        // No wait: with recent cached weather the dialog is shown during create.
        Robolectric.buildService(GetDataService.class, screenOn()).create();

        assertEquals("10\u00b0C", text(ShadowDialog.getLatestDialog(), R.id.tv_temperature_news));
        // An unchanged updated time shows the cache entry was not replaced by a new fetch.
        assertEquals(stored.getUpdatedTime(), ApplicationModules.getInstants().getWeatherData(context, "Oslo, Norway").getUpdatedTime());
    }

    @Test
    public void newsOffShowsNothingAndTellsTheSettings() {
        // Registered before the toggle so its event is caught, and unregistered in finally so this
        // instance never stays subscribed to the shared default bus for later tests.
        EventBus.getDefault().register(this);
        try {
            NewsInitializer.setNewsEnabled(context, false);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, events.size());
        assertFalse(NewsInitializer.isNewsEnabled(context));
        // With news off, a screen-on starts no service at all.
        assertNull(screenOn());
    }
}
