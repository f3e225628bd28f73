/*
 * Exercises the home-screen widget providers, and the services behind them, under Robolectric.
 * setUp clears state that survives between tests, lists three providers with the shadow widget
 * host, and saves Paris and London as places. addWidget creates a widget, and the provider's
 * update draws it into a view that the tests read through text and click. Weather either comes
 * from saveWeather, which fetches from TestServer and stores the parsed result, or from
 * runRefresh, which hands queued WidgetService work to onHandleWork directly and then waits for
 * the redraw. The PartialUpdateHost shadow lets partial updates reach the shown view, so tests can
 * observe them.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.MainActivity;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.TestServer;
import com.calrevia.accurate.weather.forecast.radar.activities.SettingActivity;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherCallback;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherFetcher;
import com.calrevia.accurate.weather.forecast.radar.service.WidgetService;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.widgets.hourly.WidgetDailyService;
import com.calrevia.accurate.weather.forecast.radar.widgets.hourly.WidgetHourlyService;
import com.calrevia.accurate.weather.forecast.radar.widgets.hourly.WidgetProvider_4x4;
import com.calrevia.accurate.weather.forecast.radar.widgets.transparent.WidgetTransparentProvider_4x1;
import com.calrevia.accurate.weather.forecast.radar.widgets.transparent.WidgetTransparentProvider_4x2;
import com.calrevia.accurate.weather.forecast.radar.widgets.transparent.WidgetTransparentProvider_4x3;
import com.calrevia.accurate.weather.forecast.radar.widgets.transparent.WidgetTransparentProvider_4x4;
import com.calrevia.accurate.weather.forecast.radar.widgets.transparent.WidgetTransparentProvider_5x1;
import com.calrevia.accurate.weather.forecast.radar.widgets.transparent.WidgetTransparentProvider_5x2;
import com.calrevia.accurate.weather.forecast.radar.widgets.transparent.WidgetTransparentProvider_5x3;
import com.calrevia.accurate.weather.forecast.radar.widgets.transparent.WidgetTransparentProvider_5x4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets in Robolectric's widget host, with weather from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.PartialUpdateHost.class)
public class WidgetsTest {

    /** Robolectric's host lacks partial updates; this one applies them to the shown view, as a launcher does. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdateHost extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Reapplies the actions onto the view already shown for the widget, leaving everything
            // the partial update does not touch as it was.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final ShadowAppWidgetManager host = shadowOf(manager);
    private Address paris;
    private Address london;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // State that outlives a test in the same JVM: the places marked loading, and the job queue
        // that JobIntentService keeps from the first test's context.
        WidgetHelper.loadingAddressIds.clear();
        // sClassWorkEnqueuer is a private static map inside JobIntentService, so it is reached by
        // reflection. get(null) reads the static field, and clearing the map makes the next
        // enqueue build a fresh enqueuer for this test's context.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // The host lists the app's providers, as a launcher would.
        for (Class<?> provider : new Class<?>[]{WidgetProvider_4x1.class, WidgetProvider_4x4.class, WidgetTransparentProvider_5x2.class}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(context, provider);
            host.addInstalledProvider(info);
        }
        // Each place is saved through Preference.saveAddress as it is built, and kept in a field
        // for the tests to pass to the helpers.
        paris = place("Paris, France", 48.8566, 2.3522);
        london = place("London, UK", 51.5074, -0.1278);
    }

    /**
     * Robolectric hands an explicit APPWIDGET_UPDATE to every provider whose filter matches, where
     * Android hands it to the named one only: the other providers stop listening here.
     */
    private int addWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        // Unregisters every other AppWidgetProvider receiver before createWidget, leaving only the
        // wanted provider to draw the new widget.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof AppWidgetProvider && wrapper.getBroadcastReceiver().getClass() != provider) {
                context.unregisterReceiver(wrapper.getBroadcastReceiver());
            }
        }
        // The returned widget id is what text, click and the host lookups take.
        return host.createWidget(provider, layout);
    }

    private Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(context, address);
        return address;
    }

    /** Saves the stand-in's forecast for the place, as a finished refresh would. */
    private void saveWeather(Address address) throws Exception {
        // A one-slot array lets the anonymous callback hand the response out, because captured
        // locals must be effectively final.
        final String[] answer = new String[1];
        new WeatherFetcher(new WeatherCallback() {
            @Override
            public void onSuccess(RequestType requestType, String response, String tag) {
                answer[0] = response;
            }

            @Override
            public void onFailure(RequestType requestType, int code, String message) {
            }
        }).fetchWeather(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), 0L);
        TestServer.await(() -> answer[0] != null);
        // The raw response is parsed with WeatherUtils, then stamped as fetched now.
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(answer[0]);
        weather.setUpdatedTime(System.currentTimeMillis());
        // Stored under the place's address id, the same key that weather(address) reads.
        ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(address), weather);
    }

    private String text(int widgetId, int viewId) {
        // Reads a text field from the view the host currently shows for the widget; it throws if
        // that layout has no view with the id.
        return ((TextView) host.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void click(int widgetId, int viewId) {
        host.getViewFor(widgetId).findViewById(viewId).performClick();
        // Runs the work the click queued on the main looper, such as the broadcast it sends and
        // any redraw that follows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean refreshQueued() {
        // True if any pending job targets WidgetService, which is how a widget refresh shows up as
        // queued here.
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(WidgetService.class.getName())) return true;
        }
        return false;
    }

    /** Runs the queued refresh for the place as the job scheduler would, and waits for its redraw. */
    private void runRefresh(Address address) throws Exception {
        // The widget must already have queued its own refresh; the pending jobs are then cancelled
        // so the scheduler cannot run the same work a second time.
        assertTrue(refreshQueued());
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        handleWork(Robolectric.buildService(WidgetService.class).create().get(), address);
        String id = ApplicationModules.getAddressId(address);
        // Waits for either outcome: weather saved on success, or the place left in
        // loadingAddressIds when the fetch fails.
        TestServer.await(() -> weather(address) != null || WidgetHelper.loadingAddressIds.contains(id));
        // Four seconds of main-looper time lets redraws posted on the looper, including delayed
        // ones, run before the test reads the widget.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private void handleWork(WidgetService service, Address address) throws Exception {
        // The extras carry the refresh marker and the id of the place to fetch, the two values
        // onHandleWork reads here.
        Intent work = new Intent(context, WidgetService.class)
                .putExtra("com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH", "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH")
                .putExtra("ADDRESS_ID", ApplicationModules.getAddressId(address));
        // onHandleWork is not public, so it is found by reflection and invoked on the test thread,
        // skipping the job queue.
        Method onHandleWork = WidgetService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
    }

    private WeatherEntity weather(Address address) {
        return ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    @Test
    public void refreshFetchesTheWeatherThroughWidgetServiceAndRedraws() throws Exception {
        Preference.saveDataBase(context, java.util.Collections.singletonList(paris));
        // Paris is the only saved place, so this widget shows it.
        int id = addWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        // No weather yet: placeholders, and the widget starts a refresh by itself.
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();

        // The jobs queued when the widget was created were cancelled just above, so any refresh
        // that runRefresh finds must come from this tap.
        click(id, R.id.iv_refresh_widget);
        // While the fetch is pending, the spinner replaces the refresh icon.
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        runRefresh(paris);

        assertEquals("Paris, France", text(id, R.id.tv_widget_address_name));
        // The temperature is a bare signed integer, and the unit sits in its own field.
        assertTrue(text(id, R.id.tv_widget_temperature).matches("-?\\d+"));
        assertEquals("C", text(id, R.id.tv_widget_temp_unit));
        // The redraw after the refresh puts the refresh icon back.
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.iv_refresh_widget).getVisibility());
    }

    @Test
    public void refreshTapOnAShownWidgetOnlySwapsInTheSpinner() throws Exception {
        saveWeather(paris);
        // The host builds the widget from each full update, as it does again after a restart.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        // Every provider class is covered, including ones that setUp does not list as installed.
        Class<?>[] providers = {WidgetProviderTrans.class, WidgetProvider_4x1.class, WidgetProvider_4x2.class,
                WidgetProvider_4x3.class, WidgetProvider_5x1.class, WidgetProvider_5x3.class, WidgetProvider_4x4.class,
                WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_4x3.class,
                WidgetTransparentProvider_4x4.class, WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
                WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class};
        for (Class<?> provider : providers) {
            int id = host.createWidget(provider.asSubclass(AppWidgetProvider.class), R.layout.view_widget_empty);
            // The refresh action is handed straight to this widget's own provider through
            // onReceive, so no broadcast matching is involved.
            host.getAppWidgetProviderFor(id).onReceive(context, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    .putExtra("com.calrevia.accurate.weather.forecast.radarWIDGET_ACTION", "com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH"));
            View widget = host.getViewFor(id);
            TextView name = widget.findViewById(R.id.tv_widget_address_name);
            // Depending on the layout, the place field has one of three ids, tried in turn.
            if (name == null) name = widget.findViewById(R.id.tv_address_widget);
            if (name == null) name = widget.findViewById(R.id.tv_address_name);
            // The provider's class name is the assertion message, so a failure says which widget
            // broke.
            assertEquals(provider.getSimpleName(), "Paris, France", name.getText().toString());
            assertEquals(provider.getSimpleName(), View.VISIBLE, widget.findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        }
    }

    @Test
    public void shortForecastListsFillTheRowsTheyHave() throws Exception {
        saveWeather(paris);
        WeatherEntity weather = weather(paris);
        // subList(...).clear() removes everything after the first three entries from the backing
        // lists, so the forecast is saved with three hours and three days.
        weather.getHourly().getData().subList(3, weather.getHourly().getData().size()).clear();
        weather.getDaily().getData().subList(3, weather.getDaily().getData().size()).clear();
        ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(paris), weather);
        int id = addWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);

        Intent bind = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Both list services build their factory from the widget id in the bind intent, and each
        // must produce a first row with text.
        for (RemoteViewsService service : new RemoteViewsService[]{Robolectric.buildService(WidgetHourlyService.class).create().get(),
                Robolectric.buildService(WidgetDailyService.class).create().get()}) {
            RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(bind);
            rows.onCreate();
            assertFalse(rowText(rows).isEmpty());
        }
    }

    @Test
    public void oneRowWidgetWithNoPlaceKeepsItsOwnLayout() throws Exception {
        // No saved places at all.
        Preference.saveDataBase(context, new java.util.ArrayList<>());
        int id = addWidget(WidgetTransparentProvider_5x1.class, R.layout.view_widget_transparent_5x1);
        // The one-row transparent layout shows the place in tv_address_name and must show the
        // not-found label there.
        assertEquals(context.getString(R.string.lbl_location_not_found), text(id, R.id.tv_address_name));
        // The two-row layout's extra rows (humidity, wind) are not in the one-row widget.
        assertNull(host.getViewFor(id).findViewById(R.id.tv_humidity));
    }

    @Test
    public void twoPlacesRefreshedInOneJobEachSaveAndClearTheirOwnWeather() throws Exception {
        addWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        // London is marked as loading before its fetch, to check that a successful save clears the
        // mark.
        WidgetHelper.loadingAddressIds.add("London, UK");
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        // Both places go through one service instance back to back, so per-job state must not
        // carry one place's result into the other.
        handleWork(service, london);
        handleWork(service, paris);
        TestServer.await(() -> weather(london) != null && weather(paris) != null);

        // Each place must end up with the timezone of its own forecast, so weather saved under the
        // other place's id would fail here.
        assertEquals("Europe/London", weather(london).getTimezone());
        assertEquals("Europe/Paris", weather(paris).getTimezone());
        assertFalse(WidgetHelper.loadingAddressIds.contains("London, UK"));
    }

    @Test
    public void failedFetchMarksThePlaceSoTheWidgetDoesNotRetryAtOnce() throws Exception {
        Preference.saveDataBase(context, java.util.Collections.singletonList(paris));
        int id = addWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        // The test relies on this server address making the fetch fail.
        System.setProperty("weather.server", "http://127.0.0.1:1");
        runRefresh(paris);

        // After the failure, the place stays marked as loading, and no refresh is queued again
        // straight away.
        assertTrue(WidgetHelper.loadingAddressIds.contains("Paris, France"));
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        assertFalse(refreshQueued());
    }

    @Test
    public void nextAndPreviousSwitchThePlace() throws Exception {
        saveWeather(paris);
        saveWeather(london);
        // With two places saved, the widget must start on Paris.
        int id = addWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        assertEquals("Paris, France", text(id, R.id.tv_widget_address_name));

        click(id, R.id.iv_next_widget);
        assertEquals("London, UK", text(id, R.id.tv_widget_address_name));
        // Next wraps from the last place back to the first, and previous steps back the other way.
        click(id, R.id.iv_next_widget);
        assertEquals("Paris, France", text(id, R.id.tv_widget_address_name));
        click(id, R.id.iv_previous_widget);
        assertEquals("London, UK", text(id, R.id.tv_widget_address_name));
    }

    @Test
    public void tapOpensTheAppOnTheWidgetsPlace() throws Exception {
        // No weather is saved here; only the place the widget shows matters.
        int id = addWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        // Moving the widget to London first means the tap must carry the shown place, not the
        // first saved one.
        click(id, R.id.iv_next_widget);
        click(id, R.id.rl_widget);

        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), tap.getComponent().getClassName());
        // Creating SettingActivity from the tap's intent is enough for it to start MainActivity
        // with the widget flag and the shown place.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, tap).create().get();
        Intent main = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("KEY_HAS_WIDGET", false));
        assertEquals("London, UK", main.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void transparentWidgetDrawsTheSavedWeather() throws Exception {
        saveWeather(paris);
        int id = addWidget(WidgetTransparentProvider_5x2.class, R.layout.view_widget_transparent_5x2);

        assertEquals("Paris, France", text(id, R.id.tv_address_name));
        // The temperature is a bare integer, humidity is a whole percentage, wind ends in the km
        // unit string, and the time is two-digit hours and minutes.
        assertTrue(text(id, R.id.tv_temp).matches("-?\\d+"));
        assertTrue(text(id, R.id.tv_humidity).matches("\\d+%"));
        assertTrue(text(id, R.id.tv_wind).endsWith(context.getString(R.string.distance_km)));
        assertTrue(text(id, R.id.tv_time).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void transWidgetWithNoPlaceSaysSoAndOpensSettings() throws Exception {
        Preference.saveDataBase(context, new java.util.ArrayList<>());
        // The Trans provider draws into its own 3x2 layout.
        int id = addWidget(WidgetProviderTrans.class, R.layout.view_widget_trans_3x2);
        assertEquals(context.getString(R.string.lbl_location_not_found), text(id, R.id.tv_address_name));
        // With no place, the temperature shows the -- placeholder.
        assertEquals("--", text(id, R.id.tv_temp));

        // Even without a place, tapping the widget opens SettingActivity.
        click(id, R.id.rl_widget);
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void listRowsPageOnWhenTapped() throws Exception {
        saveWeather(paris);
        int id = addWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        assertEquals("Paris, France", text(id, R.id.tv_widget_address_name));

        Intent bind = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Both factories are bound to this widget through its id in the intent.
        RemoteViewsService.RemoteViewsFactory hourly = Robolectric.buildService(WidgetHourlyService.class).create().get().onGetViewFactory(bind);
        RemoteViewsService.RemoteViewsFactory daily = Robolectric.buildService(WidgetDailyService.class).create().get().onGetViewFactory(bind);
        hourly.onCreate();
        daily.onCreate();
        // The first row's text before paging, kept to compare with the text after the taps.
        String firstHour = rowText(hourly);
        String firstDay = rowText(daily);

        // A tapped row sends the list's template broadcast; the host then reloads the list.
        for (String action : new String[]{"com.calrevia.accurate.weather.forecast.radar.WIDGET_HOURLY_NEXT", "com.calrevia.accurate.weather.forecast.radar.WIDGET_DAILY_NEXT"}) {
            // Appending the widget id makes each action string distinct per widget. The provider
            // is named explicitly, and the plain action travels in the WIDGET_ACTION extra.
            context.sendBroadcast(new Intent(context, WidgetProvider_4x4.class).setAction(action + id)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    .putExtra("com.calrevia.accurate.weather.forecast.radarWIDGET_ACTION", action));
        }
        // Delivers both broadcasts before the factories reload.
        shadowOf(Looper.getMainLooper()).idle();
        // Calling onDataSetChanged does the host's part, making each factory reload its rows after
        // the provider's change.
        hourly.onDataSetChanged();
        daily.onDataSetChanged();
        // Paging must change the first row of each list.
        assertNotEquals(firstHour, rowText(hourly));
        assertNotEquals(firstDay, rowText(daily));
    }

    private String rowText(RemoteViewsService.RemoteViewsFactory factory) {
        RemoteViews row = factory.getViewAt(0);
        // The row is inflated with no parent. Hourly and daily rows alike are read through the
        // tv_day_item_widget_hourly id.
        View view = row.apply(context, null);
        return ((TextView) view.findViewById(R.id.tv_day_item_widget_hourly)).getText().toString();
    }

    @Test
    public void clockTickRedrawsTheWidgets() throws Exception {
        saveWeather(paris);
        int id = addWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        // In the default 24-hour format, the AM/PM field is empty.
        assertEquals("", text(id, R.id.tv_widget_hour_type));

        // The setting is stored as the string "true", not as a boolean.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        // The widgets redraw on ACTION_TIME_TICK; after idling, the field must read am or pm in
        // either case.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(id, R.id.tv_widget_hour_type).matches("(?i)am|pm"));
    }
}
