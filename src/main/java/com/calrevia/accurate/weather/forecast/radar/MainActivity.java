/*
 * Runs the weather app's home screen: a splash and loading overlay that may end in an interstitial
 * ad, a pager of saved places followed by one advertisement item, a navigation drawer, and the
 * lock-screen and notification toggles. Startup goes onCreate, then bindViews (which first loads
 * the addresses), then startSplashTimer; when loading ends, onLoadingFinished or the
 * interstitial's onAdClosed calls setupLocationFlow, which asks for permissions, prompts for GPS
 * or starts LocationService. Location results come back either as the location broadcast or
 * through onLocationSuccess and onLocationError for IP lookups, and each path refills the shared
 * addresses list, calls ensureAdItem and then creates or refreshes the pager. Preferences such as
 * KEY_CURRENT_LOCATION, KEY_LOCK_SCREEN and KEY_OPEN_COUNT carry state between launches, and
 * request codes 110, 115, 116, 888 and 1102 tie each started screen to its branch in
 * onActivityResult.
 */
package com.calrevia.accurate.weather.forecast.radar;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calrevia.accurate.weather.forecast.radar.activities.BaseActivity;
import com.calrevia.accurate.weather.forecast.radar.activities.MyLocationActivity;
import com.calrevia.accurate.weather.forecast.radar.adapter.ForecastPagerAdapter;
import com.calrevia.accurate.weather.forecast.radar.custom.CustomViewPager;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.fragments.DailyWeatherFragment;
import com.calrevia.accurate.weather.forecast.radar.fragments.HourlyDetailFragment;
import com.calrevia.accurate.weather.forecast.radar.fragments.HourlyWeatherFragment;
import com.calrevia.accurate.weather.forecast.radar.fragments.NavigationDrawerFragment;
import com.calrevia.accurate.weather.forecast.radar.models.FamousCity;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;
import com.calrevia.accurate.weather.forecast.radar.models.LocationNetwork;
import com.calrevia.accurate.weather.forecast.radar.network.LocationFinder;
import com.calrevia.accurate.weather.forecast.radar.network.MoreAppsLoader;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.news.NewsInitializer;
import com.calrevia.accurate.weather.forecast.radar.radar.RadarActivity;
import com.calrevia.accurate.weather.forecast.radar.service.LocationService;
import com.calrevia.accurate.weather.forecast.radar.service.NotificationService;
import com.calrevia.accurate.weather.forecast.radar.service.ServiceLockScreen;
import com.calrevia.accurate.weather.forecast.radar.util.AdHelper;
import com.calrevia.accurate.weather.forecast.radar.util.CityRepository;
import com.calrevia.accurate.weather.forecast.radar.util.PermissionHelper;
import com.calrevia.accurate.weather.forecast.radar.util.ShareHelper;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.calrevia.accurate.weather.forecast.radar.weather.customview.PagerScrollListener;
import com.calrevia.accurate.weather.forecast.radar.weather.indicator.CirclePageIndicator;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.DebouncedClickListener;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.LockStateListener;
import com.tohsoft.lib.LibCore;
import com.tohsoft.lib.RateApp;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, LockStateListener {

    /**
     * Time in milliseconds the splash image stays up; startSplashTimer adds 5000 ms of waiting for
     * the launch ad unless featureAlpha is set, so the whole timer runs 7000 ms or 2000 ms.
     */
    private static int splashDurationMs = 2000;
    /**
     * Looked up in bindViews from the fragment manager; the lock-screen receiver uses it to
     * refresh the drawer's lock switch.
     */
    public static NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Points at the running activity once onCreate has bound its views and started the splash.
     */
    public static MainActivity instance;
    /**
     * Shared list behind the pager; every reload clears and refills it and then calls
     * ensureAdItem, so its last element is the advertisement item and a size of 2 or more means at
     * least one real place is saved.
     */
    private final ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Loading overlay shown with the splash; while it is visible handleBackNavigation ignores back
     * presses.
     */
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    /**
     * Created on the first startTitleMarquee call and reused so that a pending marquee post can be
     * removed before a new one is queued.
     */
    Handler titleHandler;
    /**
     * Told about lock changes made from the home lock button, the turn-off dialog and the
     * overlay-permission result; unlike the drawer's listener, nothing here sets it to null.
     */
    private LockStateListener lockListener;
    private ConnectivityManager connectivityManager;
    private CustomViewPager viewPager;
    private ForecastPagerAdapter pagerAdapter;
    private PagerScrollListener pageChangeListener;
    private CirclePageIndicator pageIndicator;
    private RelativeLayout optionHomeLayout;
    private LinearLayout locationLayout, titleLayout, lockHomeLayout;
    private ImageView homeImage, locationImage, giftImage, lockImage;
    private ProgressDialog progressDialog;
    private String currentTitle;
    private TextView titleText, lockText;
    private Toolbar toolbar;
    /**
     * Kept so the connectivity receiver and the 115 branch of onActivityResult can dismiss the
     * offline dialog once the network is back.
     */
    private AlertDialog networkDialog;
    /**
     * Runs IP-based location lookups; its isLocating() flag keeps requestLocationByIp from
     * starting a second lookup while one is running.
     */
    private LocationFinder locationIpHelper;
    private MaterialDialog materialDialog;
    /**
     * Background last chosen through setHomeImage; it stays 0 until then, in which case
     * setSearchBackground falls back to bg1.
     */
    private int backgroundResId;
    private InterstitialAd giftAd;
    CountDownTimer splashTimer;
    /**
     * Copy of KEY_CURRENT_LOCATION taken by loadAddressesAndLocation; other methods read the
     * preference again instead of this field.
     */
    private boolean currentLocationEnabled;
    /**
     * Place name passed by a widget, kept so onLocationSuccess can select that page again after
     * the pager is rebuilt.
     */
    private String widgetLocation;
    private boolean lockScreenOn = false;
    /**
     * Mirrors KEY_FIRT_SETTINGS; while it is true, a launch with GPS off shows the GPS settings
     * dialog, after which the flag is cleared in both places.
     */
    private boolean firstSettings = false;
    /**
     * Set when the user taps the location icon so the next location result jumps the pager to page
     * 1; cancelling the low-accuracy or network dialog, a denied permission or a handled IP result
     * clears it.
     */
    private boolean waitingForLocation = false;
    /**
     * True when launched with KEY_HAS_WIDGET; tapping the location icon clears it so later
     * location results stop reselecting the widget's place.
     */
    private boolean fromWidget = false;
    private int adRequestCount = 0;
    /**
     * Retry budget for the top banner: each failure retries while the count is below 2, so one
     * failed load is followed by at most two retries, three attempts in all, before it resets to
     * 0.
     */
    private int adRetryCount = 0;
    /**
     * Counts back-pops to the pager that maybeShowInterstitial has seen while ads are enabled.
     */
    private int interstitialCounter = 0;
    /**
     * Set from the OPEN_APP_SETTINGS launch extra; it makes checkOpenSettingsExtra open the drawer
     * and keeps showProVersionPrompt from prompting.
     */
    public boolean openAppSettings = false;
    public volatile boolean stopped = false; // Whether the Activity was stopped (event onStop is called)
    private volatile boolean interstitialShown = false; // Whether we already showed an interstitial
    private volatile boolean localeChanged = false; // Whether our locale has changed
    private volatile boolean activityAlive = true; // set to false when onDestroy is called
    //Fragments
    public HourlyDetailFragment hourlyDetailFragment;
    /**
     * These pages are optional; refreshFragments asks each non-null one to update its banner, and
     * handleBackNavigation sets all three to null after popping back to the pager.
     */
    public DailyWeatherFragment dailyWeatherFragment;
    public HourlyWeatherFragment hourlyWeatherFragment;
    /**
     * Launch interstitial, also shown by showExitAd and maybeShowInterstitial; it becomes null
     * when loading fails, which lets the splash timer end on its next tick.
     */
    InterstitialAd interstitialAd;
    /**
     * Splash layout from bindViews; the timer hides it after splashDurationMs even while the
     * loading overlay keeps waiting for the ad.
     */
    View splashView;
    /**
     * Set when onLoadingFinished shows the interstitial, so that the ad's onAdClosed hides the
     * overlay and runs setupLocationFlow instead.
     */
    private volatile boolean loadingPendingAd = false;
    /**
     * Set by showExitAd so that closing the interstitial opens the exit dialog.
     */
    private volatile boolean showExitAfterAd = false;
    /**
     * Drives exitRunnable's 100 ms polling; exitRunnable sets it to null once it finishes the
     * activity.
     */
    private Handler handler = new Handler();
    private android.content.BroadcastReceiver locationReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with the DETECT_LOCATION extra only asks for an IP lookup with a progress
            // dialog; any other broadcast means addresses were saved, so the list is reloaded and
            // the pager rebuilt from it.
            if (null != intent && null != intent.getExtras() && intent.getExtras().containsKey("DETECT_LOCATION")) {
                requestLocationByIp(true);
            } else {
                dismissProgressDialog();
                List<com.calrevia.accurate.weather.forecast.radar.models.Location.Address> addressList = ApplicationModules.getAddressList(context);
                addresses.clear();
                addresses.addAll(addressList);
                // Keeps the advertisement item last after the refill, which the size checks and
                // openRadar rely on.
                ensureAdItem(addresses);
                // The first result may arrive before the delayed setupPager in bindViews has built
                // the adapter, so it is created here when missing.
                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // With the advertisement item always last, a size of 2 means one real place; page
                // 1 is where setupPager places the first place, so a user-requested location lands
                // on it.
                if (null != viewPager && addresses.size() >= 2 && waitingForLocation) {
                    viewPager.setCurrentItem(1);
                }
                // Page 1 loads weather for its address whether the pager was already there or just
                // jumped.
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.setFragmentAddress(1);
                }
            }
        }
    };
    /**
     * Forwards each minute tick to the shared day list helper; registered in onCreate and removed
     * in onDestroy.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherConstants.dayListHelper.onTimeTick();
        }

    };
    /**
     * Posted by startTitleMarquee 3 s after each title change; it switches the title from end
     * ellipsis to a marquee that repeats without limit (repeat limit -1).
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };
    /**
     * Only records the change; onRestoreInstanceState acts on it by relaunching the activity.
     */
    private android.content.BroadcastReceiver localeReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };
    private BroadcastReceiver connectivityReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stays false if the availability check throws, so an error is handled like being
            // offline.
            boolean hasConnection = false;
            try {
                //Check your current net work state
                hasConnection = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception ignored) {
            }
            try {
                if (hasConnection) {
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    // Reconnecting also retries every banner; loadAds checks the connection again
                    // before loading.
                    loadAds();
                    // With current location on and no saved current address, an IP lookup fills it
                    // in; in every other online case the visible page reloads its weather.
                    boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    if(currentLocationEnabled) {
                        Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
                        if (null == currentAddress) {
                            requestLocationByIp(true);
                        } else {
                            if (pagerAdapter != null) {
                                pagerAdapter.setFragmentAddress(viewPager.getCurrentItem());
                            }
                        }
                    } else {
                        if (pagerAdapter != null) {
                            pagerAdapter.setFragmentAddress(viewPager.getCurrentItem());
                        }
                    }

                } else {
                    // Offline: any detecting-data dialog is closed before the long toast.
                    dismissProgressDialog();
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {
            }
        }
    };
    private BroadcastReceiver lockScreenReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Syncs the home lock icon with the stored KEY_LOCK_SCREEN value whenever the
            // lock-screen broadcast arrives, then tells the drawer to do the same.
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.refreshLockState();
            }
        }
    };

    public void setLockListener(LockStateListener lockListener) {
        this.lockListener = lockListener;
    }

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the support fragment manager from
        // restoring previously saved fragments, so pages are built fresh from the saved addresses.
        super.onCreate(null);
        // On the first run (no open counted yet) current location, the GPS prompt and the drawer's
        // remembered settings start on, before the drawer reads them.
        if (PreferenceHelper.getIntSPR("KEY_OPEN_COUNT", this) == 0) {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
            PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", this);
        }
        // The layout must be set before ButterKnife.bind can find mProgressLoading, which
        // startSplashTimer uses.
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        UtilsLib.preventCrashError(this);
        locationIpHelper = new LocationFinder(this);
        // A widget launch passes KEY_HAS_WIDGET plus KEY_LOCATION_WIDGET; the name is read in
        // bindViews's delayed step and used with selectAddress.
        fromWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        // Read after the first-run block above, so on the very first launch it is true.
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // All five receivers stay registered until onDestroy, so they also run while the activity
        // is stopped.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockScreenReceiver, new IntentFilter("com.calrevia.accurate.weather.forecast.radar.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // bindViews has to run before startSplashTimer, which shows splashView, a view only
        // bindViews looks up.
        bindViews();
        new Thread(this::loadInterstitialAd).run();
        // The splash timer's ticks check interstitialAd, so the launch ad is requested just before
        // the timer starts.
        startSplashTimer();
        loadFamousCities();
        // Other screens reach this activity through getInstance and the static field.
        MainActivity.instance = this;
        connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        // SDK initialisation and banner loading wait 2 s after creation; banners are loaded again
        // on every connectivity change.
        new Handler().postDelayed(() -> {
            initSdk();
            loadAds();
        }, 2000);
        // Default background until a page chooses one through setHomeImage.
        WeatherUtils.loadBackground(this, R.drawable.bg1, homeImage);

        // Old hourly forecasts are removed 3 s after creation.
        clearOldHourlyWeather();
        loadMoreApps();
    }

    private void setupLocationFlow() {
        // Runs once per creation after loading ends. Offline, the permission and service steps are
        // skipped, but lock service, settings extra, pro prompt and open count below still run.
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {

                // GPS off on a launch where KEY_FIRT_SETTINGS is still set: the flag is cleared in
                // memory and in preferences before the dialog, so later launches start
                // LocationService even with GPS off.
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }

            } else {
                // The answer comes back to onRequestPermissionsResult, where a grant starts the
                // service or GPS prompt and a denial falls back to an IP lookup.
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }
        // Starts or stops the lock-screen service to match KEY_LOCK_SCREEN.
        updateLockService();
        checkOpenSettingsExtra();
        showProVersionPrompt();

        // First launch reads 0, shows no overlay dialog and saves 1; from the second launch on the
        // overlay dialog is checked each time. A stored 9999 becomes 10000 and is reset to 100,
        // which stays above 0, so onCreate's first-run defaults are never applied again.
        int openCount=PreferenceHelper.getIntSPR("KEY_OPEN_COUNT", getContext());
        if(openCount>=1){
            showOverlayPermissionDialog(true);
        }

        openCount++;
        if(openCount==10000){
            openCount=100;
        }
        PreferenceHelper.saveIntSPR("KEY_OPEN_COUNT",openCount,getContext());
    }

    public void checkOpenSettingsExtra(){
        // The OPEN_APP_SETTINGS extra makes navigateBack run 200 ms later; with no fragment
        // stacked and the drawer closed, that opens the drawer.
        if (null != getIntent().getExtras() && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openAppSettings = true;
        }

        new Handler().postDelayed(() -> {
            if (openAppSettings) {
                navigateBack();
            }
        }, 200);

    }

    public void showExitAd() {
        // The exit interstitial is only used while no interstitial was shown from back navigation;
        // showExitAfterAd makes onAdClosed open the exit dialog afterwards. Without a loaded ad
        // the dialog opens at once.
        if (null != interstitialAd && interstitialAd.isLoaded() && !interstitialShown) {
            showExitAfterAd = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    private void incrementCancelOverlayCount(){
       // Counts how often the overlay dialog was cancelled; the count is stored under this key and
       // survives restarts.
       int number=SharedPreference.getInt(this,"com.calrevia.accurate.weather.forecast.radarCOUNT_CANCEL_OVERLAY_PERMISSION",0);
       number++;
        SharedPreference.setInt(this, "com.calrevia.accurate.weather.forecast.radarCOUNT_CANCEL_OVERLAY_PERMISSION", number);
    }

    private boolean shouldShowOverlayPermission() {
        // True once the overlay dialog has been cancelled two or more times.
        return SharedPreference.getInt(this, "com.calrevia.accurate.weather.forecast.radarCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    public void showOverlayPermissionDialog(boolean checkCount){
        // Acts only when news is enabled, the overlay permission is missing and no such dialog is
        // already showing.
        if (NewsInitializer.isNewsEnabled(getContext()) && !WeatherUtils.canDrawOverlays(this) && (materialDialog == null || !materialDialog.isShowing())) {
            // With checkCount set, two earlier cancels turn news off instead of asking again; for
            // example, a user who cancelled on two launches has news disabled on the third and
            // never sees the dialog there.
            if (shouldShowOverlayPermission() && checkCount) {
               NewsInitializer.setNewsEnabled(getContext(),false);
            } else {
                // Cancel bumps the cancel count; Grant asks for the overlay permission.
                materialDialog = new MaterialDialog.Builder(getContext())
                        .title(R.string.lbl_today_weather_news)
                        .content(R.string.lbl_description_today_weather_news_permission)
                        .negativeText(R.string.button_cancel)
                        .onNegative((dialog1, which1) -> {
                            incrementCancelOverlayCount();
                        })
                        .positiveText(R.string.lbl_grant)
                        .onPositive((dialog12, which12) -> RuntimePermissions.requestOverlayPermission(this))
                        .build();
                materialDialog.show();
            }
        }
    }


    private void loadMoreApps() {
        // Uses the application context so the loader does not hold this activity.
        MoreAppsLoader moreAppsLoader = new MoreAppsLoader(getApplicationContext());
        moreAppsLoader.loadMoreApps();
    }

    private void clearOldHourlyWeather() {
        // The delay keeps the cleanup out of the first moments of startup.
        new Handler().postDelayed(() -> ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getContext()), 3000);
    }

    /**
     * Start {@link LocationService} to get the results
     *
     * @return true if can start service
     */
    public boolean startLocationService() {
        // With the GPS provider on but the location mode not high accuracy (for example
        // device-only mode on KitKat or later), the low-accuracy dialog is shown, yet the service
        // still starts below, so this method returns true on every path.
        if (!isLocationEnabled() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));

        return true;
    }

    /**
     * @return true only if the location mode is high accuracy (or, before KitKat, if any provider is allowed)
     */
    public boolean isLocationEnabled() {
        int locationMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // LOCATION_MODE is read from secure settings; a missing setting is reported as not
                // enabled.
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;

        } else {
            String locationProviders = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before KitKat, any non-empty list of allowed providers counts as enabled.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Show dialog alert LowAccuracy Mode
     */
    private void showLowAccuracyDialog() {
        // The dialog cannot be dismissed without a choice: Cancel clears waitingForLocation and
        // the progress dialog, while Settings opens location settings with request code 116, whose
        // result starts LocationService if GPS is on or falls back to an IP lookup.
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> {
                    waitingForLocation = false;
                    dismissProgressDialog();
                })
                .positiveText(R.string.settings)
                .onPositive((dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116))
                .build()
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        // Marks the app ready; the splash timer only ends early on a loaded ad when this flag is
        // set, and onPause clears it again.
        BaseApplication.markReady();
        // The lock state can change elsewhere while this screen is hidden, so the icon is reread
        // from preferences.
        updateLockIcon();
        refreshFragments();
        // Reloads the current page's address in case places or settings changed while this screen
        // was hidden.
        if (pagerAdapter != null)
            pagerAdapter.refreshFragmentAddress(viewPager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.markNotReady();
    }

    @Override
    protected void onStop() {
        // Read by onLoadingFinished: once stopped, the launch interstitial is not shown and
        // setupLocationFlow runs directly.
        stopped = true;
        WeatherUtils.setKeyboardVisible(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so IP lookup callbacks arriving during teardown are ignored by
        // onLocationSuccess and onLocationError.
        activityAlive = false;
        // Unregister broadcast receivers
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    private void showProVersionPrompt() {
        // Counts launches under GET_PRO_APP_VERSION until the user answers the dialog. Trace:
        // launches one and two store 1 and 2; launch three stores 3, resets it to 5 and prompts;
        // launch eight reaches 10 and prompts; launch thirteen reaches 15; and so on every fifth
        // launch. Later only leaves the count running.
        if (!FeatureFlags.featureAlpha && !openAppSettings) {
            new Handler().postDelayed(() -> {
                boolean isDisablePromptProVersion = SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false); // disabled by "Don't show again"
                if (!isDisablePromptProVersion) {
                    int nOpened = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0) + 1;
                    SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", nOpened);
                    if (nOpened > 0 && (nOpened == 3 || (nOpened % 5) == 0)) {
                        if (nOpened == 3) {
                            SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                        }
                        showProDialog();
                    }
                }
            }, 500L);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start so the half-hour notification alarm is set again while
        // KEY_NOTIFICATION_ONGOING is on.
        scheduleNotification();
    }

    public void scheduleNotification() {

        boolean isNotificationSwitchOn = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);

        if (isNotificationSwitchOn) {
            Intent i = new Intent(this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 for this
            // service before making a new one; the alarm then fires now and every half hour, and
            // the service is also started directly so the first update does not wait.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                    i, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
                    .getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            startService(new Intent(this, NotificationService.class));

        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // localeChanged comes from localeReceiver; the relaunch flags clear the task so a single
        // new instance starts in the new locale and this one finishes.
        if (localeChanged) {
            // If the locale changed, recreate the activity.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void loadAds() {
        // Ads load only when adsEnabled is set and the device is connected. Each loader checks
        // the same conditions again.
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            new Thread(() -> {
                // Each loader stores its banner in a WeatherConstants field; the pages read them
                // on refresh and showExitDialog places dialogAdView.
                loadTopAd();
                loadBottomAd();
                loadMiddleAd();
            }).run();
        }
    }

    private void loadTopAd() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            // Top banner: hidden on failure and retried through adRetryCount, shown on success
            // with the pages refreshed so they can place it.
            WeatherConstants.bannerAdView = AdHelper.createBanner(getContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    WeatherConstants.bannerAdView.setVisibility(android.view.View.GONE);
                    if (adRetryCount < 2) {
                        adRetryCount++;
                        loadTopAd();
                    } else {
                        adRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    WeatherConstants.bannerAdView.setVisibility(android.view.View.VISIBLE);
                    adRetryCount = 0;
                    refreshFragments();
                }
            });
        }
    }

    private void loadBottomAd() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            // Bottom banner: hidden on failure with no retry, shown on success with the pages
            // refreshed.
            WeatherConstants.pageAdView = AdHelper.createPageBanner(getContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (WeatherConstants.pageAdView != null) WeatherConstants.pageAdView.setVisibility(android.view.View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (WeatherConstants.pageAdView != null) {
                        WeatherConstants.pageAdView.setVisibility(android.view.View.VISIBLE);
                        refreshFragments();
                    }
                }
            });
        }
    }


    private void loadMiddleAd() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            // Banner for the exit dialog; no page refresh is needed because showExitDialog places
            // it when the dialog opens.
            WeatherConstants.dialogAdView = AdHelper.createDialogBanner(getContext(),new AdListener(){
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (WeatherConstants.dialogAdView != null) WeatherConstants.dialogAdView.setVisibility(android.view.View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (WeatherConstants.dialogAdView != null) WeatherConstants.dialogAdView.setVisibility(android.view.View.VISIBLE);
                }
            });
        }
    }

    private void loadInterstitialAd() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            // If ads are off or the device is offline, interstitialAd stays null and the splash
            // timer ends on its first tick.
            interstitialAd = AdHelper.createOpenAppInterstitial(getContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // release interstitial if failed to load
                    interstitialAd = null;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The exit ad and the launch ad share this listener, so onAdClosed checks
                    // which flow was waiting on it.
                    if (showExitAfterAd) {
                        showExitAfterAd = false;
                        showExitDialog();
                    }
                    // The launch flow paused by onLoadingFinished continues here, so the overlay
                    // hides and location setup starts only after the ad closes.
                    if (loadingPendingAd) {
                        loadingPendingAd = false;
                        mProgressLoading.setVisibility(android.view.View.GONE);
                        setupLocationFlow();
                    }
                }
            });
        }
    }

    private void refreshFragments() {
        // Reloads the visible page, then asks each open detail page to place its banner; banner
        // listeners call this after a successful load.
        if (pagerAdapter != null && viewPager != null)
            pagerAdapter.refreshFragment(viewPager.getCurrentItem());
        if (dailyWeatherFragment != null) {
            dailyWeatherFragment.updateBanner();
        }
        if (hourlyDetailFragment != null) {
            hourlyDetailFragment.updateBanner();
        }
        if (hourlyWeatherFragment != null) {
            hourlyWeatherFragment.updateBanner();
        }
    }

    /**
     * Runs once, from either a timer tick or onFinish. When an interstitial is shown,
     * loadingPendingAd defers the location flow and the overlay hiding to the listener's onAdClosed()
     * callback. Otherwise both happen right here.
     */
    final void onLoadingFinished() {
        // Show the interstitial if it is ready, otherwise continue with the location flow right away
        if (!stopped && interstitialAd != null && interstitialAd.isLoaded()) {
            // The overlay stays visible until onAdClosed clears loadingPendingAd and continues the
            // launch flow.
            loadingPendingAd = true;
            interstitialAd.show();
        } else {
            setupLocationFlow();
            mProgressLoading.setVisibility(android.view.View.GONE);
        }
        // The splash image hides in both branches; only the loading overlay waits for the ad.
        splashView.setVisibility(android.view.View.GONE);
    }

    //Time for display splash & Ad when App launching.
    private void startSplashTimer() {
        // Example with featureAlpha off: totalMs is 7000 and ticks come every 100 ms. At
        // millisUntilFinished 4900, elapsed is 2100, which is at least 2000, so the splash image
        // hides while the overlay waits; if the ad never loads, onFinish at 7000 ms calls
        // onLoadingFinished anyway.
        splashView.setVisibility(android.view.View.VISIBLE);
        mProgressLoading.setVisibility(android.view.View.VISIBLE);
        final long totalMs = splashDurationMs + (FeatureFlags.featureAlpha ? 0 : 5000);
        splashTimer = new CountDownTimer(totalMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ends the splash early when there is no interstitial, or when interstitialAd.isLoaded()
                // is true and the app is marked ready by onResume. Cancelling the timer first
                // keeps onFinish from calling onLoadingFinished a second time.
                if (interstitialAd == null || (interstitialAd != null && interstitialAd.isLoaded() && BaseApplication.isReady())) {
                    splashTimer.cancel();
                    onLoadingFinished();
                } else {
                    long elapsedTime = totalMs - millisUntilFinished;
                    if (elapsedTime >= splashDurationMs) {
                        splashView.setVisibility(android.view.View.GONE);
                    }
                }
            }

            @Override
            public void onFinish() {
                onLoadingFinished();
            }
        };
        splashTimer.start();

    }

    /**
     * Check if GPS Enabled
     *
     * @return True if GPs on
     */

    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location alone does not count.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    private void showGpsSettingsDialog() {
        // Not cancelable, so one of the two buttons must be pressed. Settings opens location
        // settings with request code 116; Cancel falls back to an IP lookup when the user asked
        // for a location, or else starts LocationService anyway.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.title_gps_settings);
        alertDialog.setMessage(R.string.msg_gps_settings);
        alertDialog.setPositiveButton(R.string.button_settings, (dialog, which) -> {
            dialog.dismiss();
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
        });
        alertDialog.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
            if (waitingForLocation) {
                requestLocationByIp(true);
            } else {
                startLocationService();
            }
            dialog.dismiss();
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Case 1004 is handled as the location permission result, and 1010 as the phone-state
        // result requested by startLockScreenService; other codes are ignored.
        switch (requestCode) {
            case 1004:

                // An empty grant array, which happens when the request is interrupted, counts as
                // denied.
                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (isGranted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        // Clearing KEY_FIRT_SETTINGS here keeps setupLocationFlow from showing the
                        // same GPS dialog on a later launch.
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    waitingForLocation = false;
                    // A denial drops the user request and falls back to an IP lookup, which still
                    // needs KEY_CURRENT_LOCATION on and a network.
                    requestLocationByIp(true);
                }
                break;

            case 1010:
                boolean isPhoneStateGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!isPhoneStateGranted) {
                    // The toast only appears when the system would still show a rationale, that
                    // is, when the user denied without choosing never to be asked again.
                    boolean shouldShowPermissionRationale = ActivityCompat
                            .shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);

                    if (shouldShowPermissionRationale) {
                        UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Check network and open Wifi
     *
     * @return true if no network
     */
    public boolean checkNetworkOrOpenWifi() {
        // Opens Wi-Fi settings with request code 115 when there is no connected network;
        // onActivityResult's 115 branch rechecks the network when the user returns.
        final NetworkInfo wifi = connectivityManager.getActiveNetworkInfo();
        // No network
        if (wifi == null || !wifi.isConnected()) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
            return true;
        } else
            return false;
    }

    private void updateLockService() {
        // KEY_LOCK_SCREEN alone decides whether the lock-screen service runs after launch.
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    private void startLockScreenService() {
        startService(new Intent(this, ServiceLockScreen.class));
        // The phone-state permission is requested 500 ms after the service starts, and its result
        // is handled in case 1010 of onRequestPermissionsResult.
        new Handler().postDelayed(() -> {
            if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
                PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
            }
        }, 500);
    }

    private void stopLockScreenService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Init SDK Core Library
     */
    private void initSdk() {
        try {
            // Initialisation failures are printed and otherwise ignored so startup continues.
            LibCore.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog(String message) {
        try {
            // Closing any earlier dialog first means only one progress dialog is referenced, so
            // dismissProgressDialog can always close it.
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            // The user can cancel by back or an outside tap; the lookup itself keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAddressesAndLocation() {
        // Runs at the start of bindViews, before any view is looked up; the pager itself is built
        // later by setupPager.
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdItem(addresses);

        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

        // Offline, the network dialog is shown instead of a lookup.
        if (WeatherUtils.isNetworkAvailable(this)) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
            // An IP lookup is started only when current location is on and the saved current
            // address is missing or has no coordinates.
            if (currentLocationEnabled && (null == currentAddress || null == currentAddress.getGeometry())) {
                requestLocationByIp(true);
            }

        } else {
            showNetworkErrorDialog();
        }
    }

    /**
     * Results come back through onLocationSuccess and onLocationError for CURRENT_LOCATION_IP
     * requests; with showLoading the detecting-data dialog appears here and those callbacks
     * dismiss it.
     */
    private void requestLocationByIp(boolean showLoading) {

        // isLocating() keeps IP lookups from overlapping. Nothing happens offline or when current
        // location is turned off.
        if (!locationIpHelper.isLocating() && WeatherUtils.isNetworkAvailable(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this)) {
            DebugLog.loge("requestLocationIP");
            if (showLoading) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            locationIpHelper.findLocation(getContext());
        }
    }

    private void showNetworkErrorDialog() {
        // Not cancelable. Settings opens Wi-Fi settings through checkNetworkOrOpenWifi; Cancel
        // only drops the pending user request. The dialog is stored so a reconnect can close it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.network_not_found);
        alertDialog.setMessage(R.string.msg_network_setttings);
        alertDialog.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkNetworkOrOpenWifi();
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitingForLocation = false;
                dialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);
        networkDialog = alertDialog.create();
        networkDialog.show();
    }

    /*** Load weather forecast for saved locations */

    private void setupPager() {
        try {
            // A new adapter is built on every call over the shared list, so it sees the current
            // addresses; callers rebuild after the list changes.
            pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager(), addresses);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            final float density = getResources().getDisplayMetrics().density;
            // Indicator dots get a 5 dp radius, for example 15 px at density 3.
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new PagerScrollListener(viewPager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            // Example: [Home, advertisement] opens on page 1 with title Home; a list holding only
            // the advertisement item stays on page 0, which gets its address loaded directly.
            if (addresses.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            // The first element is used as the title; after ensureAdItem the list is never empty,
            // so this read has an element.
            showTitle(addresses.get(0).getFormatted_address());
            if (addresses.size() == 1) {
                pagerAdapter.setFragmentAddress(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Select saved location
     *
     * @param formatted_address {@link Address #getFormatted_address() }
     */

    private void selectAddress(String formatted_address) {
        if (viewPager != null) {
            // The first place whose name matches, ignoring case, is selected; page i + 1 is used
            // for address i, matching the page setupPager opens for the first place. No match
            // leaves the page unchanged.
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getFormatted_address().equalsIgnoreCase(formatted_address)) {
                    viewPager.setCurrentItem(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Bind main view
     */

    private void bindViews() {
        // Read before loadAddressesAndLocation; it decides whether the location icon is shown.
        boolean locationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        this.loadAddressesAndLocation();
        viewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = findViewById(R.id.llLocation);
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        final View nav = findViewById(R.id.navigation_drawer);
        optionHomeLayout = findViewById(R.id.rl_option_home);
        titleLayout = findViewById(R.id.llTitleToolbar);
        homeImage = findViewById(R.id.ivHome);
        locationImage = findViewById(R.id.ivLocation);
        giftImage = findViewById(R.id.iv_gift_home);
        lockImage = findViewById(R.id.iv_lock_home);
        lockHomeLayout = findViewById(R.id.ll_lock_home);
        lockText=findViewById(R.id.tv_lock_home);
        toolbar = findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = toolbar.findViewById(R.id.tvTitle);
        // The title starts as the advertisement label until showTitle receives a place name.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);
        giftImage.setVisibility(android.view.View.GONE);
        // The drawer fragment comes from the layout; it also reports lock changes back through
        // onLockStateChanged.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setLockListener(this);
        // Drawer width is 80% of the screen width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        assert nav != null;
        // Drawer width is set directly in pixels, for example 1080 px becomes 864 px.
        nav.getLayoutParams().width = width * 8 / 10;
        if(locationEnabled) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }

        splashView.setVisibility(View.VISIBLE);

        // Set up the drawer.
        navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                drawerLayout, toolbar);


        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false); //hide arrow back
        getSupportActionBar().setDisplayShowTitleEnabled(false);//hide title default toolbar
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // The pager stops taking clicks while the drawer is open and takes them again once
                // it closes.
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View view) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // The toolbar icon goes through navigateBack, which pops a stacked page, closes an open
        // drawer or opens a closed one.
        toolbar.setNavigationOnClickListener(drawerToggleButton -> navigateBack());
        titleLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Ignored while the drawer is open. Online, it opens the place list with request
                // code 110 and locks the drawer closed until back navigation unlocks it.
                if (!NavigationDrawerFragment.drawerLayout
                        .isDrawerOpen(Gravity.START)) {
                    if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                        Intent myLocationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(myLocationIntent, 110);
                        NavigationDrawerFragment.drawerLayout
                                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showNetworkErrorDialog();
                    }
                }
            }
        });

        assert locationLayout != null;
        locationImage.setOnClickListener(v -> {
            // A tap is a direct user request: it clears the widget selection and marks
            // waitingForLocation so the next result jumps to page 1. Without network, permission
            // or GPS, the matching dialog or request is shown instead.
            fromWidget = false;
            waitingForLocation = true;
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                    if (isGpsEnabled()) {
                        showProgressDialog(getString(R.string.alert_detecting_data));
                        startLocationService();
                    } else {
                        showGpsSettingsDialog();
                    }
                } else {
                    RuntimePermissions.requestLocationPermission(getContext());
                }
            } else {
                showNetworkErrorDialog();
            }
        });

        giftImage.setOnClickListener(v -> {
            if (WeatherUtils.isNetworkAvailable(getContext())) {
                // Offline, the tap only opens Wi-Fi settings.
                MainActivity.this.onGiftClicked();
            } else {
                checkNetworkOrOpenWifi();
            }
        });

        lockHomeLayout.setOnClickListener(v -> {
            // Lock is read fresh from preferences. Turning on needs the overlay permission; if
            // missing, the permission screen's result arrives as request code 1102 in
            // onActivityResult. Turning off goes through a confirmation dialog.
            lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
            WeatherConstants.featureFlag = false;
            if (!lockScreenOn) {
                if (WeatherUtils.canDrawOverlays(this)) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                    lockImage.setImageResource(R.drawable.ic_lock_home);
                    lockListener.onLockStateChanged(true, "LOCK_HOME");
                    Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                    startLockScreenService();
                } else {
                    // Open overlay permission
                    WeatherUtils.requestOverlayPermission(this);
                }
            } else { // on
                showTurnOffLockDialog();
            }
        });

        // Sets the icon from the stored state before the first resume.
        updateLockIcon();

        // 100 ms later the pager is built again over the loaded list, after which a widget launch
        // selects the widget's place.
        new Handler().postDelayed(() -> {
            setupPager(); // setup again
            if (fromWidget) {
                widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
                selectAddress(widgetLocation);
            }
        }, 100);

    }

    public TextView getLockText() {
        return lockText;
    }

    // The pages hide it once four places are saved.
    public View getAddButton() {
        // Returns the add-location layout.
        return locationLayout;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation runs the same logic as the back key before the default handling.
        handleBack();
        return super.onSupportNavigateUp();
    }

    private void showTurnOffLockDialog() {
        // Only the Turn off button changes state: it saves the lock as off, updates the icon,
        // tells the listener and stops the service; Keep does nothing.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                MainActivity.this);
        alertDialog.setMessage(R.string.txt_off_lock_screen);
        alertDialog.setPositiveButton(getString(R.string.txt_turn_off), (dialog, which) -> {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
            lockImage.setImageResource(R.drawable.ic_unlock_home);
            lockListener.onLockStateChanged(false, "LOCK_HOME");
            stopLockScreenService();
        });
        alertDialog.setNegativeButton(getString(R.string.txt_keep), (dialog, which) -> {
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void updateLockIcon() {
        // Reads KEY_LOCK_SCREEN and picks the lock or unlock drawable to match.
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (lockScreenOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setLocationClickable(boolean clickable) {
        // Both the add-location layout and the title area are toggled together.
        locationLayout.setClickable(clickable);
        titleLayout.setClickable(clickable);
    }

    // The pages call it with true when they load or refresh their weather, which makes the title area clickable.
    public void setLoaded(boolean loaded) {
        setLocationClickable(loaded);
    }

    public void setNavigationIconDrawable(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    public void showTitle(String title) {
        // Each new title restarts the 3 s delay before the marquee starts.
        titleText.setText(title);
        startTitleMarquee();
        currentTitle = title;
    }

    public void startTitleMarquee() {
        // Until the marquee runnable fires, long titles end with an ellipsis; removing the pending
        // post first keeps a stale earlier post from switching the new title early.
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (null == titleHandler) {
            titleHandler = new Handler();
        }
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showHomeBackground(int res) {
        // Hides the location icon, the pager and the option row so a full-screen page can be shown
        // over the background; back navigation shows the pager and option row again.
        homeImage.setBackgroundResource(res);

        locationImage.setVisibility(android.view.View.GONE);

        viewPager.setVisibility(android.view.View.GONE);
        optionHomeLayout.setVisibility(android.view.View.GONE);
    }

    public void setSearchBackground(boolean status) {
        // False restores the last page background, or bg1 when setHomeImage has not been called;
        // true shows the search background.
        if (status == false) {
            if (backgroundResId != 0) {
                homeImage.setBackgroundResource(backgroundResId);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }

    }

    public void setHomeImage(int resId, boolean isNoBg) {

        // The chosen image is also remembered in backgroundResId so navigateBack and
        // setSearchBackground can restore it; isNoBg stores nobg in place of resId.
        if (isNoBg) {
            backgroundResId = R.drawable.nobg;
            homeImage.setImageResource(R.drawable.nobg);
        } else {
            backgroundResId = resId;
            homeImage.setImageResource(resId);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        // Back from Wi-Fi settings: online, the offline dialog is closed, the GPS prompt may show
        // for a first-settings user, and then either the page reloads (a current address with
        // coordinates exists or current location is off) or a location is looked up. Still
        // offline, the network dialog opens again.
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getContext()) && currentLocationEnabled) {
                    if (!isGpsEnabled() && firstSettings) {
                        showGpsSettingsDialog();
                    }
                }
                // The && binds before ||, so this reads as (address with coordinates) or (current
                // location off).
                if (null != currentAddress && null != currentAddress.getGeometry() || !currentLocationEnabled) {
                    if (pagerAdapter != null) {
                        pagerAdapter.setFragmentAddress(viewPager.getCurrentItem());
                    }
                } else {
                    // GPS-based lookup needs both location services and permission; otherwise the
                    // IP lookup is used.
                    if (WeatherUtils.isLocationServiceEnabled(getContext()) && RuntimePermissions.checkAccessLocationPermission(getContext())) {
                        startLocationService();
                    } else {
                        requestLocationByIp(true);
                    }
                }
            } else {
                showNetworkErrorDialog();
            }
        }
        // Back from the place list with RESULT_OK: a changed list rebuilds the pager, and a
        // returned name selects that place's page.
        if (resultCode == RESULT_OK && requestCode == 110) {
            updateLocationButton();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupPager(); // Refresh view pager when address list be changed
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        // Back from location settings, reached from either GPS dialog: GPS on starts
        // LocationService with a progress dialog, GPS off falls back to the IP lookup.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestLocationByIp(true);
            }
        }
        // Back from the overlay permission screen: with permission, the lock is saved as on and
        // the service started; without it, the listener is told the lock is off. The icon is then
        // reread from preferences.
        if (requestCode == 1102) {
            if (!WeatherUtils.canDrawOverlays(this)) { // check overlay permission if disable->turn off param lock
                lockListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
            }
            updateLockIcon();
        }
        // Back from the radar screen: an ADDRESS_NAME result selects that page, after rebuilding
        // the pager when the list also changed.
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddresses();
                    setupPager(); // Refresh view pager when address list be changed
                }
                selectAddress(data.getExtras().getString("ADDRESS_NAME"));
            }
        }
    }

    private void reloadAddresses() {
        // Refills the shared list from storage with the advertisement item last; if the first
        // entry is the current address without coordinates, an IP lookup is started to fill them.
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdItem(addresses);
        if (!addresses.isEmpty()) {
            Address ad = addresses.get(0);
            if (ad.isCurrentAddress && null == ad.getGeometry()) {
                requestLocationByIp(true);
            }
        }
    }

    private void dismissProgressDialog() {
        // Safe to call when no dialog exists; the reference is cleared so the next
        // showProgressDialog starts clean.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load saved addresses # if can't determine user location
     */

    private void loadCachedAddresses() {
        // Fallback when the IP lookup fails: addresses are read from Preference rather than
        // ApplicationModules, and a null list leaves only the advertisement item before the pager
        // is rebuilt.
        try {
            dismissProgressDialog();
            this.addresses.clear();
            if (Preference.getAddressList(this) != null)
                this.addresses.addAll(Preference.getAddressList(MainActivity.this));
            ensureAdItem(addresses);
            setupPager();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestError(com.android.volley.VolleyError error) {
        super.onRequestError(error);
        // A failed network request also closes the detecting-data dialog.
        dismissProgressDialog();
    }

    /**
     * Location API Error
     */

    @Override
    public void onLocationError(RequestType requestType, int code, String msg) {
        super.onLocationError(requestType, code, msg);
        // Only IP lookups handled while the activity is alive count. When no saved current address
        // with coordinates exists, cached places are shown and the error message is toasted;
        // otherwise the saved address is kept silently.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && activityAlive) {
            dismissProgressDialog();
            TypeToken<Address> token = new TypeToken<Address>() {
            };
            Address current = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", token.getType(), getContext());
            if (null == current || null == current.getGeometry()) { // if can't determine
                loadCachedAddresses();
                UtilsLib.showToast(this, msg);
            }
        }
    }

    /**
     * Location API success
     */

    @Override
    public void onLocationSuccess(RequestType requestType, String result, String params) {
        super.onLocationSuccess(requestType, result, params);

        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && activityAlive) {
                // A reply without a country_code field is ignored, leaving the progress dialog to
                // the user.
                if (result.contains("country_code")) {
                    locationImage.setVisibility(android.view.View.VISIBLE);
                    LocationNetwork locationNetwork = parseLocationNetwork(result);
                    Address address = ApplicationModules.getCurrentAddress(getContext());
                    // With no saved current address, a new one flagged as current is created.
                    if (null == address) {
                        address = new Address();
                        address.isCurrentAddress = true;
                    }
                    try {
                        // Example: city Paris and country France give the name Paris,France with
                        // the reply's coordinates. If parsing failed, this throws and the catch
                        // only makes sure a name exists, falling back to the current-location
                        // label.
                        address.setFormatted_address((locationNetwork.getCity()) + "," + locationNetwork.getCountry());
                        address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION",true,this);
                    } catch (Exception e) {
                        if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
                            address.setFormatted_address(getString(R.string.txt_current_location));
                        }
                    }
                    // The address is saved again after the catch so the fallback name is stored
                    // too.
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                    addresses.clear();
                    addresses.addAll(ApplicationModules.getAddressList(getContext()));
                    ensureAdItem(addresses);
                    dismissProgressDialog();
                    if (pagerAdapter == null) {
                        setupPager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // Jumps only for a user-requested lookup and only when a real place exists,
                    // and clears the request so later results do not jump again.
                    if (null != viewPager && addresses.size() >= 2 && waitingForLocation) {
                        waitingForLocation = false;
                        viewPager.setCurrentItem(1);
                    }
                    if (viewPager.getCurrentItem() == 1)
                        pagerAdapter.setFragmentAddress(1);
                    // A widget launch reselects its place after the pager changed.
                    if (fromWidget) {
                        selectAddress(widgetLocation);
                    }
                    // Seeds city data for the detected country, passing the country code from the
                    // reply.
                    CityRepository.loadCitiesIfEmpty(this, locationNetwork.getCountry_code());

                }
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Convert JSON to {@link LocationNetwork object}
     *
     * @param jsonStr JSON string to be parsed
     * @return LocationNetwork
     */

    private LocationNetwork parseLocationNetwork(String jsonStr) {
        // Parses the text to a JsonObject first and then maps it onto LocationNetwork; malformed
        // JSON is printed and null is returned.
        LocationNetwork locationNetwork = null;
        try {
            Gson gson = new Gson();
            // Parse text to document object
            JsonObject locationDocument = gson.fromJson(jsonStr, JsonObject.class);
            // Convert document object to data object
            locationNetwork = gson.fromJson(locationDocument, new TypeToken<LocationNetwork>() {
            }.getType());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return locationNetwork;

    }


    public void showFragment(Fragment mFragment, boolean addToBackStack) {
        // Replaces whatever is in fragment_container; with addToBackStack the page can be popped
        // by back navigation, which then shows the pager again.
        try {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.fragment_container, mFragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
        }
    }

    private void maybeShowInterstitial() {
        if (FeatureFlags.adsEnabled) {
            // Shows on counter values 0, 3, 6 and so on: the 1st, 4th and 7th back-pops to the
            // pager. The counter advances even when no ad is ready. Nothing happens unless
            // adsEnabled is set.
            if ((interstitialCounter == 0 || interstitialCounter % 3 == 0) && interstitialAd != null
                    && interstitialAd.isLoaded()) {
                interstitialAd.show();
                // Once set, showExitAd skips its interstitial for the rest of this activity's
                // life.
                interstitialShown = true;
            }
            interstitialCounter++;
        }
    }

    @Override
    public synchronized void handleBack() {
        handleBackNavigation();
    }

    /**
     * Handle when onBackPressed is called
     */

    public void handleBackNavigation() {

        try {
            // Order matters: the loading overlay blocks back entirely, then a stacked page is
            // popped, then an open drawer closes, then the rate dialog may take over, and only
            // then is exit handled.
            if (mProgressLoading != null && mProgressLoading.getVisibility() == android.view.View.VISIBLE) {
                // Back is ignored while the loading progress is shown
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // Pop the top fragment and return to the pager
                    getSupportFragmentManager().popBackStack();

                    try {
                        // The detail pages are released so refreshFragments stops asking them to
                        // update banners.
                        dailyWeatherFragment = null;
                        hourlyDetailFragment = null;
                        hourlyWeatherFragment = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    viewPager.setVisibility(android.view.View.VISIBLE);
                    optionHomeLayout.setVisibility(android.view.View.VISIBLE);
                    // Each pop back to the pager counts toward the interstitial schedule.
                    maybeShowInterstitial();

                    WeatherUtils.setKeyboardVisible(MainActivity.this, false);
                    NavigationDrawerFragment.drawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setSearchBackground(false);
                    showTitle(currentTitle);
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    optionHomeLayout.setVisibility(android.view.View.VISIBLE);
                    setLocationDisabled(false);
                } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout
                            .closeDrawer(NavigationDrawerFragment.drawerView);
                }
                else if (RateApp.showRateDialog(this, 1, WeatherConstants.supportEmail,
                        getString(R.string.app_name))) {
                    scheduleExit();
                } else {
                    // EXIT_APP_SEL is set by the exit dialog's checkbox; once checked, back at the
                    // root finishes without asking.
                    final SharedPreferences settings = getSharedPreferences("com.calrevia.accurate.weather.forecast.radar.EXIT_APP_PREF", 0);
                    if (!settings.getBoolean("EXIT_APP_SEL", false)) {
                        showExitAd();
                    } else {
                        finish();
                    }
                }
                // Runs after every handled branch so the visible page and open details refresh
                // their banners.
                refreshFragments();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls every 100 ms until the rate dialog requests an exit, then resets that request
            // and finishes the activity; until then it keeps posting itself.
            if (RateApp.isExitRequested()) {
                RateApp.setExitRequested(false);

                handler.removeCallbacks(exitRunnable);
                exitRunnable = null;

                handler = null;
                finish();

            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    private void scheduleExit() {
        // Starts the polling loop that waits for the rate dialog's exit request.
        handler.postDelayed(exitRunnable, 100);
    }

    private void updateLocationButton() {
        // The title area is always enabled again; the location icon shows only while current
        // location is on.
        titleLayout.setEnabled(true);
        if(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(android.view.View.VISIBLE);
        } else{
            locationImage.setVisibility(android.view.View.GONE);
        }
    }

    /**
     *  Show dialog get pro version
     */
    public void showProDialog() {
        // Ok and No thanks both store GET_PRO_APP_VERSION_DISABLE so the prompt never returns;
        // Later leaves it unset, so the launch count keeps running toward the next multiple of
        // five.
        new MaterialDialog
                .Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .neutralText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((dialog, which) -> {
                    SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true); // disabled by "ok"
                    ShareHelper.openDeveloperPage(getContext());
                })
                .negativeText(getString(R.string.lbl_no_thanks))
                .onNegative((dialog, which) -> {
                    SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true); // disabled by "No thanks"
                })
                .build()
                .show();

    }

    /**
     *  Show dialog exit app
     */
    private void showExitDialog() {

        // The dialog shows the dialog banner. The checkbox saves EXIT_APP_SEL immediately on each
        // toggle, even if the user then answers No, and the setting changes what back does at the
        // root next time.
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(
                MainActivity.this);
        mAlertDialog.setTitle(R.string.msg_exit_app);
        View layout = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        RelativeLayout layoutAdsContainer = layout.findViewById(R.id.ll_ads_container_exit);
        AdHelper.showBanner(layoutAdsContainer, WeatherConstants.dialogAdView);
        final CheckBox neverShowAgain = layout.findViewById(R.id.cb_never_show_again);
        neverShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences settings = getSharedPreferences("com.calrevia.accurate.weather.forecast.radar.EXIT_APP_PREF", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("EXIT_APP_SEL", isChecked);
            editor.apply();
        });
        mAlertDialog.setView(layout);
        mAlertDialog.setPositiveButton(R.string.btn_yes, (dia, id) -> {
            exitDialog.dismiss();
            // Finishing waits 150 ms after the dialog is dismissed.
            finishDelayed();

        });
        mAlertDialog.setNegativeButton(R.string.btn_no, (dia, id) -> {
            dia.cancel();
        });
        exitDialog = mAlertDialog.create();
        exitDialog.show();
    }

    /**
     * Held so the Yes button can dismiss the dialog it belongs to.
     */
    private AlertDialog exitDialog;


    /**
     * A loaded ad is shown; otherwise a load is requested and the ad appears on a later tap.
     * Nothing happens while giftAd is null.
     */
    public void onGiftClicked() {
        // Show ad on demand
        if (giftAd != null && giftAd.isLoaded()) {
            giftAd.show();
        } else if (giftAd != null) {
            giftAd.loadAd(AdHelper.buildAdRequest(getContext()));
        }
    }

    private void finishDelayed() {
        new Handler().postDelayed(() -> finish(), 150);
    }

    public void navigateBack() {
        try {
            // Offline with an empty stored list, back only shows a toast, so the user cannot leave
            // the screen without a place.
            if (!WeatherUtils.isNetworkAvailable(MainActivity.this)
                    && Preference
                    .getAddressList(getContext()) != null
                    && Preference.getAddressList(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The pop is queued, so the count read just after still includes the page being
                // popped; a count above 1 means another page remains and the back icon stays,
                // otherwise the home state with the menu icon returns.
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(android.view.View.VISIBLE);
                optionHomeLayout.setVisibility(android.view.View.VISIBLE);

                homeImage.setBackgroundResource(backgroundResId);
                WeatherUtils.setKeyboardVisible(MainActivity.this, false);
                if (getSupportFragmentManager()
                        .getBackStackEntryCount() > 1) {
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setSearchBackground(false);
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    showTitle(currentTitle);
                    setLocationDisabled(false);
                    optionHomeLayout.setVisibility(android.view.View.VISIBLE);

                }
            } else if (NavigationDrawerFragment.drawerLayout
                    .isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout
                        .closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout
                        .openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDrawerItemSelected(int position) {
        // Item 0 opens the place list, online only, with request code 110; item 1 jumps to page 1,
        // the first place; other positions do nothing.
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    Intent myLocationIntent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(myLocationIntent, 110);
                    NavigationDrawerFragment.drawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkErrorDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }


    public void openMyLocation() {
        // Opens the place list with request code 110 and locks the drawer closed until back
        // navigation unlocks it.
        Intent myLocationIntent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(myLocationIntent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setLocationDisabled(boolean isDisabled) {
        // Same effect as setLocationClickable with the inverted flag.
        if (isDisabled) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    /**
     * Moves the advertisement item to the end of the list, adding one if missing
     */
    private void ensureAdItem(ArrayList<Address> addresses) {
        // Example: [A, ad, B] becomes [A, B, ad]; [A, B] becomes [A, B, new ad]; an empty list
        // becomes [ad]. Only the first advertisement item is moved, so a second one would stay
        // where it is.
        try {
            if (addresses == null) {
                addresses = new ArrayList<>();
            }
            Address ad = null;
            for (int i = 0; i < addresses.size(); i++) {
                Address item = addresses.get(i);
                if (item.isAdView()) {
                    ad = item;
                    addresses.remove(i);
                    break;
                }
            }

            if (ad != null) {
                addresses.add(ad);
            } else {
                ad = new Address(getString(R.string.txt_advertisement), true);
                addresses.add(ad);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

    }

    @Override
    public void onLockStateChanged(boolean isOn, String type) {
        // Keeps the home lock icon in step with changes reported by the drawer.
        if(isOn){
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void loadFamousCities() {
        // Runs on an io thread: when the famous-city table is empty or missing, it is filled from
        // the Famous_Cities asset. The emitted value is ignored; errors are only logged on the
        // main thread.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<FamousCity> famousCities = ApplicationModules.getInstants().getFamousCities(this);
                if (famousCities == null || famousCities.isEmpty()) {
                    CityRepository.insertFamousCities(this, WeatherUtils.readAssetFile(this, "Famous_Cities"));
                }

                emitter.onNext(true);
            } catch (Exception ex) {
                ex.printStackTrace();
                emitter.onError(ex);
            }
            emitter.onComplete();


        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                result -> {


                },
                e -> {
                    DebugLog.loge(e.getMessage());
                }
        );
    }

    public void openRadar() {
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
        } else {
            // Maps the current page to its address index. If that index is the last one, which
            // ensureAdItem keeps for the advertisement item, the first place is used instead; the
            // result returns as request code 888.
            int adapterPos = pagerAdapter.getAddressIndex(viewPager.getCurrentItem());
            String address = addresses.get(adapterPos).getFormatted_address();
            // The last item is the advertisement, fall back to the first address
            if (pagerAdapter.getAddressIndex(viewPager.getCurrentItem()) == addresses.size() - 1) {
                address = addresses.get(0).getFormatted_address();
            }

            Intent radarIntent = new Intent(this, RadarActivity.class);
            radarIntent.putExtra("ADDRESS_NAME", address);
            startActivityForResult(radarIntent, 888);
        }

    }

}
