/*
 * Shows a weather radar page in a WebView for the address named in the launching intent, with a
 * drop-down menu to switch radar layers and an optional banner ad under the map. onCreate creates
 * a RadarPresenter and calls refresh, and the presenter reports the address, settings and radar
 * URL back through the RadarView callbacks; onUrlReady then loads the page. updateMapSize works
 * out the map size in dp and asks the presenter to reload only when the ad space or navigation-bar
 * height differs from the stored adSpaceDp and navHeight. The ad and visibility callbacks call
 * updateMapSize before updating those fields, so the fields always hold the previous state during
 * the comparison. A 90-second handler task stops a page load that has not finished.
 */
package com.calrevia.accurate.weather.forecast.radar.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.calrevia.accurate.weather.forecast.radar.FeatureFlags;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.base.BaseActivity;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.AppSettings;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.radar.RadarType;
import com.calrevia.accurate.weather.forecast.radar.radar.view.RadarTypeView;
import com.calrevia.accurate.weather.forecast.radar.util.AdHelper;
import com.calrevia.accurate.weather.forecast.radar.util.KeyboardVisibilityListener;
import com.calrevia.accurate.weather.forecast.radar.util.ScreenUtils;
import com.calrevia.accurate.weather.forecast.radar.radarlayers.RadarProvider;
import com.calrevia.accurate.weather.forecast.radar.radarlayers.WindyRadarHelper;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {
    private String addressName;
    private Context context;
    private RadarPresenter presenter;
    private RadarTypeView menuView;
    private InterstitialAd giftAd;
    /**
     * True while the radar-type menu is shown; flipped in toggleDropMenu and forced false when a
     * type is picked.
     */
    private boolean menuOpen = false;
    /**
     * Set when the navigation-bar offset has been applied, so repeated callbacks with the same
     * visibility do nothing.
     */
    private boolean navHeightApplied = false;
    /**
     * Set once onUrlReady has run; after that, a type change runs a script in the loaded page
     * instead of reloading it.
     */
    private boolean urlLoaded = false;
    /**
     * Space in dp kept free for the banner: 0 or 50. updateMapSize compares against it, so it must
     * be updated only after that call.
     */
    private int adSpaceDp = 0;
    /**
     * Pixel height last passed to updateMapSize for the navigation bar; 0 when none is applied.
     */
    private int navHeight = 0;
    private int extraPadding = 0;
    /**
     * Created on first use by startLoadTimeout or onPageFinished; runs the load timeout.
     */
    private Handler handler;

    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;

    @Override
         protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        readAddressExtra();
        // The presenter must exist before updateMapSize, which may call presenter.loadRadarUrl.
        presenter = new RadarPresenter(context, addressName);
        presenter.setView(this);

        // adSpaceDp and navHeight both start at 0, so this call only sets the map size and
        // triggers no reload; the first load comes from refresh.
        updateMapSize(0, 0);
        presenter.refresh();
        setupSystemUi();
        initBanner();
    }

    /**
     * Leaves addressName null when the intent has no ADDRESS_NAME extra.
     */
    private void readAddressExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("ADDRESS_NAME")) {
            addressName = getIntent().getStringExtra("ADDRESS_NAME");
        }
    }

    private void toggleDropMenu() {
        // Opening the menu needs a network connection; closing it is always allowed.
        if (!menuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context,context.getString(R.string.network_not_found));
            return;
        }
        menuOpen = !menuOpen;
        if (menuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    /**
     * Each opening adds a new RadarTypeView with this activity as its listener; hideDropMenu
     * removes all children, so menus do not pile up.
     */
    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            menuView = new RadarTypeView(getContext(), this);
            frDropMenuRadar.addView(menuView);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        presenter.loadRadarUrl();
    }

    /**
     * Does nothing unless giftAd is non-null and has finished loading.
     */
    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
        if (giftAd != null && giftAd.isLoaded()) {
            giftAd.show();
        }
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Reset here because the menu is closed directly, not through toggleDropMenu, so the next
        // tap must open it again.
        menuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();
        // If a page is already loaded, only its overlay is switched by running a JavaScript
        // snippet built from the type's layer key and unit. Otherwise the whole URL is loaded.
        if (urlLoaded) {
            String unit = WindyRadarHelper.windyUnit(getContext(), radarType.type);
            String script = WindyRadarHelper.buildWindyOverlayScript(WindyRadarHelper.windyLayerKey(radarType.type), unit);
            webViewRadar.loadUrl("javascript:" + script);
        } else {
            presenter.loadRadarUrl();
        }
    }

    @Override
    public void onAddressLoaded(Address address) {
        tvAddressRadar.setText(address.getFormatted_address());
        // The type label comes from the saved radar-type preference, not from the address.
        String label = WindyRadarHelper.getWindyRadarLabel(context, PreferenceHelper.getRadarType(context));
        tvTypeRadar.setText(label);
    }

    @Override
    public void onSettingsLoaded(AppSettings settings) {

    }

    /**
     * Each call turns on JavaScript and installs new clients, replacing the ones from the previous
     * call.
     */
    @Override
    public void onUrlReady(String url) {
        urlLoaded = true;
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        // With RadarProvider.useWindy the string is HTML content loaded with an empty base URL.
        // Otherwise it is a URL opened directly, with zoom controls turned on.
        if (RadarProvider.useWindy) {
            webViewRadar.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
            webViewRadar.getSettings().setAppCacheEnabled(true);
        } else {
            webViewRadar.loadUrl(url);
            webViewRadar.getSettings().setBuiltInZoomControls(true);
            webViewRadar.getSettings().setSupportZoom(true);
            webViewRadar.getSettings().setAllowContentAccess(true);
        }
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    tvProgress.setText(progress + "%");
                } catch (Exception e) {
                    // Do nothing
                }
            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                webViewRadar.setVisibility(View.GONE);
                rlProgress.setVisibility(View.VISIBLE);
                startLoadTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacks(loadTimeoutTask);
                } catch (Exception e) {
                    // Do nothing
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Removes any pending timeout before posting, so only one timeout is pending at a time; 90000
     * ms is 90 seconds.
     */
    private void startLoadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(loadTimeoutTask);
        handler.postDelayed(loadTimeoutTask, 90000L);
    }

    /**
     * Stops the load and hides the overlay. It does not make the WebView visible again; only
     * onPageFinished does that.
     */
    Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };


    /**
     * The gift button is always hidden. The banner is created only when ads are enabled and a
     * network is present.
     */
    public void initBanner() {

        btnRadarGift.setVisibility(View.GONE);

        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(context)) {
            // The banner is kept in the static WeatherConstants.radarAdView so the listener can
            // show or hide it; onDestroy sets it back to null.
            WeatherConstants.radarAdView = AdHelper.createBanner(getContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // updateMapSize runs before adSpaceDp changes so it sees the old value and
                    // reloads when the space goes from 50 to 0.
                    updateMapSize(0, navHeight);
                    adSpaceDp = 0;
                    if (WeatherConstants.radarAdView != null) {
                        WeatherConstants.radarAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Reserves 50 dp under the map; the reload fires only if adSpaceDp was not
                    // already 50.
                    updateMapSize(50, navHeight);
                    adSpaceDp = 50;
                    if (WeatherConstants.radarAdView != null) {
                        WeatherConstants.radarAdView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Puts the banner into the ad container under the map.
            AdHelper.showBanner(llAdsRadar, WeatherConstants.radarAdView);
        }
    }

    /**
     * Runs only when ScreenUtils reports a navigation bar; it hides the bar and then watches
     * visibility changes to resize the map.
     */
    private void setupSystemUi() {
        if (ScreenUtils.hasNavigationBar(getResources())) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Registers the listener on every device except one whose manufacturer is LGE and
            // whose model is Nexus 5.
            if (!Build.MANUFACTURER.equalsIgnoreCase("LGE") || !Build.MODEL.equalsIgnoreCase("Nexus 5")) {
                KeyboardVisibilityListener.register(this, new KeyboardVisibilityListener.KeyboardStateCallback() {
                    @Override
                    public void onVisibilityChanged(boolean visible) {
                        if (visible && !navHeightApplied) {
                            navHeightApplied = true;
                            // Bar height in pixels is the real screen height minus the usable
                            // height minus 48, e.g. 1920 - 1794 - 48 = 78.
                            int navHeightPx = ScreenUtils.getRealScreenHeight(getContext()) - ScreenUtils.getScreenHeight(getContext()) - 48;
                            // Called before navHeight is stored, so it compares against the old 0
                            // and reloads the page.
                            updateMapSize(adSpaceDp, navHeightPx);
                            DebugLog.loge("navHeight: " +navHeightPx);
                            navHeight = navHeightPx;
                        } else if (!visible && navHeightApplied) {
                            navHeightApplied = false;
                            // Taking the offset back to 0 while navHeight still holds the old
                            // value triggers a reload.
                            updateMapSize(adSpaceDp, 0);
                            navHeight = 0;
                        }
                    }
                });
            }
        }
    }

    /**
     * The reserved height is the 56 dp allowance plus adHeight, converted to pixels, plus the
     * status bar. With a navigation bar the real screen height is used and navHeightPx is also
     * taken off. Example without a bar: if 106 dp (ad 50) converts to 318 px and the status bar is
     * 72 px, a 1794 px screen leaves 1404 px.
     */
    private void updateMapSize(int adHeight, int navHeightPx) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        int reduce = UtilsLib.convertDPtoPixel(context, adHeight + 56) + statusBarHeight;
        int height = screenHeight - reduce;
        if (ScreenUtils.hasNavigationBar(getResources())) {
            int reduceNav = UtilsLib.convertDPtoPixel(context, adHeight + 56) + navHeightPx + statusBarHeight;
            height = ScreenUtils.getRealScreenHeight(context) - reduceNav;
        }
        // The width is the full screen width; both values are converted to dp and truncated to
        // int.
        int widthDp = (int) UtilsLib.convertPixelsToDp(context, screenWidth);
        int heightDp = (int) UtilsLib.convertPixelsToDp(context, height);
        // The size is stored in WindyRadarHelper's static fields before any reload below.
        WindyRadarHelper.mapWidth = widthDp;
        WindyRadarHelper.mapHeight = heightDp;
        // Reloads only when an argument differs from the stored adSpaceDp or navHeight.
        boolean sizeChanged = (adSpaceDp != adHeight || navHeight != navHeightPx);
        if (sizeChanged) {
            presenter.loadRadarUrl();
        }
    }

    /**
     * Stops the page, detaches this view from the presenter so its null checks skip late
     * callbacks, cancels the timeout and clears the static banner. Exceptions are ignored so
     * super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            webViewRadar.stopLoading();
            presenter.clearView();
            if (handler != null) {
                handler.removeCallbacks(loadTimeoutTask);
            }
            WeatherConstants.radarAdView = null;
        } catch (Exception e) {
            // Do nothing
        }
        super.onDestroy();
    }
}
