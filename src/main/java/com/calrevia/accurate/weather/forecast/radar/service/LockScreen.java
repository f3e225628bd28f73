/*
 * Shows a full-screen weather overlay as a lock screen from a Service, using two windows added
 * through WindowManager. onCreate checks the lock-screen preference and inflates the layout. It
 * then calls ensureOverlayPermission, which either adds the windows or sends the user to the
 * overlay settings. After that it loads the first saved address, shows its cached weather, and
 * refreshes it from the network when stale. showWeather creates the WeatherPagerAdapter once and
 * wires the pager and swipe listeners. Swiping the SwipeLayout fully open, or most action buttons,
 * close the screen through stopSelf plus a direct onDestroy, which removes both windows and
 * releases the adapter.
 */
package com.calrevia.accurate.weather.forecast.radar.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.calrevia.accurate.weather.forecast.radar.BaseApplication;
import com.calrevia.accurate.weather.forecast.radar.MainActivity;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.adapter.WeatherPagerAdapter;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherCallback;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherFetcher;
import com.calrevia.accurate.weather.forecast.radar.util.ShareHelper;
import com.calrevia.accurate.weather.forecast.radar.util.NotificationChecker;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.weather.callback.ItemClickCallback;
import com.calrevia.accurate.weather.forecast.radar.weather.indicator.CirclePageIndicatorLockScreen;
import com.calrevia.accurate.weather.forecast.radar.weather.indicator.PageIndicator;
import com.calrevia.accurate.weather.forecast.radar.weather.kenburnsview.KenBurnsView;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Passes itself to WeatherPagerAdapter as the adapter, weather and item-click callback, so page
 * actions and network results all return to this service.
 */
public class LockScreen extends Service implements Response.ErrorListener, WeatherPagerAdapter.AdapterCallback,
        WeatherCallback, ItemClickCallback, PageIndicator {

    /**
     * Stored value 0 means the user has never been sent to the overlay settings; 1 or more means
     * they have been sent once.
     */
    private final String overlayFlagKey = "FLAG_GRANT_OVERLAY_PERMISSION";
    private Context context;
    private WindowManager windowManager;
    /**
     * touchBlockerView is an empty view added as a zero-size system overlay window next to
     * rootView, which fills the screen.
     */
    private View rootView, touchBlockerView;
    private KenBurnsView backgroundView;
    private SwipeRefreshLayout refreshLayout;
    private CirclePageIndicatorLockScreen pageIndicator;
    private ViewPager viewPager;
    private WeatherPagerAdapter adapter;
    private NotificationChecker notificationChecker;
    private WeatherEntity weatherEntity;
    /**
     * Starts as an empty Address and is replaced by the first saved address. loadWeatherData still
     * checks geometry and location, since the empty one has neither.
     */
    private Address address = new Address();
    private SwipeLayout swipeLayout;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean isOverlayFlagSet() {
        boolean isFlagSet = false;
        // Missing keys default to 0, meaning the flag is not set.
        int flagValue = SharedPreference.getInt(context, overlayFlagKey, 0);
        if (flagValue >= 1)
            isFlagSet = true;
        return isFlagSet;
    }

    /**
     * Returns true only when the windows were added or attempted: API below 23, or permission
     * already granted. On first denial it opens the settings page, sets the flag and returns
     * false. On a later denial it turns the lock-screen preference off, stops ServiceLockScreen
     * and broadcasts unlock. Both false cases make onCreate stop this service.
     */
    public boolean ensureOverlayPermission() {
        boolean permissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                if (isOverlayFlagSet()) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (WeatherUtils.isServiceRunning(context, ServiceLockScreen.class))
                        context.stopService(new Intent(context, ServiceLockScreen.class));

                    sendBroadcast(new Intent("com.calrevia.accurate.weather.forecast.radar.unlock"));
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // NEW_TASK is needed to start an activity from a Service context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    SharedPreference.setInt(context, overlayFlagKey, 1);
                }
            } else {
                permissionGranted = true;
                addOverlayViews();
            }
        } else {
            permissionGranted = true;
            addOverlayViews();
        }
        return permissionGranted;
    }

    public void addOverlayViews() {
        // Any error while adding views is printed, and the service stops, as it has no visible
        // overlay.
        if (RuntimePermissions.checkOverlayPermission(this)) {
            try {
                // The touch blocker window is 0 by 0, not focusable and not touch-modal. It is
                // added before rootView, which covers the screen as a system alert window.
                WindowManager.LayoutParams touchBlockerParams = new WindowManager.LayoutParams(0,
                        0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(touchBlockerView, touchBlockerParams);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
                windowManager.addView(rootView, layoutParams);
            } catch (Exception ex) {
                ex.printStackTrace();
                stopSelf();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // With the preference off, nothing is inflated and the null checks in onDestroy skip
        // window removal.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            stopSelf();
        } else {
            notificationChecker = new NotificationChecker(context);
            // Both views must exist before ensureOverlayPermission, because addOverlayViews adds
            // them directly.
            touchBlockerView = new View(LockScreen.this);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because it becomes the root of its own window.
            rootView = inflater.inflate(R.layout.activity_lock_screen, null);
            if (ensureOverlayPermission()) {
                initViews();
                List<Address> addressList = ApplicationModules.getAddressList(context);
                if (addressList != null && !addressList.isEmpty()) {
                    address = addressList.get(0);
                    weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
                    if (weatherEntity != null) {
                        weatherEntity.setAddressFormatted(address.getFormatted_address());
                    }
                    // Shows the cached entry, possibly null, before the network call, so the
                    // adapter and listeners already exist when onSuccess arrives.
                    showWeather(weatherEntity);
                    loadWeatherData();

                    // API 11 to 13 only support the old STATUS_BAR_HIDDEN flag. From API 14 the
                    // flags hide the navigation bar, with sticky immersive mode bringing it back
                    // only transiently.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        rootView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                } else {
                    // Without a saved address there is nothing to show, so the service ends.
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        }
    }

    private void initViews() {
        swipeLayout = rootView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = rootView.findViewById(R.id.indicator_lock);

        // The radius is 5 dp in pixels; at density 2.0 that is 10 px.
        float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(5 * density);

        // Pull-to-refresh is disabled. The spinner is only driven from code, so onRefresh runs
        // only if the layout is enabled elsewhere.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWeatherData();
            }
        });
        // Consumes every touch so tapping the indicator cannot change the page.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        enableLeftSwipe();
    }


    /**
     * Used on page 0: the screen can only be pulled open from the left edge.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Used on page 1: only the right edge opens the screen, which keeps it clear of the pager's
     * own horizontal swipes.
     */
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    @Override
    public void disallowSwipeIntercept() {
        // Lets a child keep its gesture instead of the SwipeLayout taking it over as a dismiss
        // swipe.
        if (swipeLayout != null) {
            DebugLog.loge("");
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Page 0 selects left-edge dismiss and page 1 right-edge. Any other page keeps the previous
     * mode.
     */
    private void onPagerSwiped() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }


    /**
     * Needs coordinates from the address geometry, otherwise it does nothing. Offline it only
     * shows a toast and leaves the spinner off.
     */
    private void loadWeatherData() {
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            if (WeatherUtils.isNetworkAvailable(this)) {
                refreshLayout.setRefreshing(true);
                weatherEntity = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
                // cached data younger than 15 minutes is reused
                if (weatherEntity == null ||
                        System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 900000L
                        ) {
                    WeatherFetcher fetcher = new WeatherFetcher(RequestType.LOCK_WEATHER, this);
                    // The response comes back to onSuccess tagged LOCK_WEATHER; errors go to
                    // onFailure or onErrorResponse.
                    fetcher.fetchWeatherIfStale(latitude, longitude, 0L);
                } else {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    refreshLayout.setRefreshing(false);
                }
            } else {
                Toast.makeText(this, context.getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onActionClick(View view, boolean isLong) {
        switch (view.getId()) {
            case R.id.tvDoneLock:
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    // onDestroy is called directly so the windows disappear at once. When the
                    // system later calls it again, the repeated removeView fails inside its try
                    // block.
                    onDestroy();
                    sendBroadcast(new Intent("com.calrevia.accurate.weather.forecast.radar.unlock"));
                }
                break;
            case R.id.iv_camera_lock:
                // If the app is not running, it launches the app's own launch intent. If it is
                // running but BaseApplication is not ready, MainActivity is finished and restarted
                // in a cleared task. Otherwise nothing is launched.
                boolean isRunning = WeatherUtils.isAppRunning(context, "com.calrevia.accurate.weather.forecast.radar");
                if (!isRunning) {
                    Intent i = getPackageManager().getLaunchIntentForPackage("com.calrevia.accurate.weather.forecast.radar");
                    if (i != null) {
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } else if (!BaseApplication.isReady()) {
                    MainActivity.getInstance().finish();
                    Intent intent = new Intent(LockScreen.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                stopSelf();
                onDestroy();
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                // The overlay is removed before the rate screen opens, so it does not cover it.
                ShareHelper.rateApp(context);
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                ShareHelper.shareApp(context);
                break;

        }
    }

    @Override
    public void onDestroy() {
        try {
            // rootView is null when onCreate stopped early on the preference check, so no removal
            // is tried.
            if (rootView != null && windowManager != null) {
                windowManager.removeView(touchBlockerView);
                windowManager.removeView(rootView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (adapter != null)
            adapter.release();
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String item) {
        // Only LOCK_WEATHER responses update the screen; the spinner is hidden whether or not
        // parsing succeeds.
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                // Stamped now, so the 15-minute check in loadWeatherData measures from this
                // response.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    // Cached under the address id, which is where onCreate and loadWeatherData
                    // read it.
                    ApplicationModules.getInstants()
                            .saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
                showWeather(weatherEntity);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    private void showWeather(WeatherEntity entity) {
        // The listeners below are added once, on the call that creates the adapter.
        boolean listenersAdded = adapter != null;
        if (entity != null) {
            backgroundView.setImageResource(WeatherUtils.getBackgroundForIcon(entity.getCurrently().getIcon()));
            String addressText = entity.getAddressFormatted();
            // The adapter is created once. Later calls hand it the new weather and notify it.
            if (adapter == null) {
                adapter = new WeatherPagerAdapter(this, entity, addressText,
                        this, this, this, notificationChecker, viewPager);
                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);
            } else {
                adapter.setWeather(entity, addressText);
            }
        } else {
            // With no weather the adapter is still created with nulls, so the pager and indicator
            // exist for a later setWeather.
            if (adapter == null) {
                adapter = new WeatherPagerAdapter(this, null, null, this,
                        this, this, notificationChecker, viewPager);
                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        // Runs on every call, for both a new and an existing adapter.
        adapter.notifyDataSetChanged();
        if (listenersAdded)
            return;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPagerSwiped();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe dismisses the lock screen.
                closeLockScreen();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Restores full opacity after a partial swipe springs back.
                viewPager.setAlpha(1f);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // The pager fades over the first 300 px of drag. An offset of 0 gives alpha 1, 150
                // gives 0.5 and 300 gives 0.
                float alpha = 300 - Math.abs(leftOffset);
                viewPager.setAlpha(alpha / 300);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);

    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String message) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void disallowPagerIntercept() {
        // Keeps the pager from taking over a gesture that a child view is handling.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void closeLockScreen() {
        stopSelf();
        onDestroy();
    }
}
