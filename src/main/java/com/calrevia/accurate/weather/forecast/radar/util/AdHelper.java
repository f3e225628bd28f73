/*
 * Builds Google Mobile Ads banners and interstitials, and places banners into layouts. Each
 * creator picks a unit id string resource and swaps in the test id resource when
 * FeatureFlags.testAds is set. It then configures the view and starts loading at once through
 * buildAdRequest, so every request gets the same test-device handling. Banners come back with
 * visibility GONE, and showBanner later moves one into a container and shows that container. The
 * listener the caller passes receives the load callbacks.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.calrevia.accurate.weather.forecast.radar.FeatureFlags;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.utility.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdHelper {

    /**
     * When testAds is set, the value from getHashedDeviceId is passed to builder.addTestDevice. Otherwise
     * builder.addTestDevice is never called.
     */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (FeatureFlags.testAds) {
            builder.addTestDevice(getHashedDeviceId(context));
        }

        return builder.build();
    }

    /**
     * Returns at once when adView already sits in container, and leaves the container's visibility
     * untouched. A view can have only one parent, so a view held elsewhere is detached first.
     * removeAllViews clears every child of that old parent, not just adView. When adsEnabled is
     * off or adView is null, the container is hidden. Any exception goes to DebugLog.loge and is
     * swallowed.
     */
    public static void showBanner(ViewGroup container, AdView adView) {
        try {
            if (FeatureFlags.adsEnabled && adView != null) {
                if (adView.getParent() != null) {
                    if (adView.getParent() == container) {
                        return;
                    }
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                // Only the container is made visible here. The view keeps the visibility its
                // creator gave it, which for views built in this class is GONE.
                container.setVisibility(View.VISIBLE);
                // Drops any earlier child of the container, such as a previous ad, so the
                // container ends up holding only adView.
                container.removeAllViews();
                container.addView(adView);
            } else {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The view is built on the application context. Whenever testAds is set, the test unit id
     * resource replaces the dialog unit.
     */
    public static AdView createDialogBanner(Context context, AdListener adListener) {
        String unitId = context.getString(R.string.banner_medium_ad_dialog);
        if (FeatureFlags.testAds) {
            unitId = context.getString(R.string.banner_test_id);
        }
        return createBannerWithUnit(context.getApplicationContext(), unitId, adListener);
    }

    /**
     * Same flow as createDialogBanner but with the page unit: MEDIUM_RECTANGLE size, the
     * application context, and the test id when testAds is set.
     */
    public static AdView createPageBanner(Context context, AdListener adListener) {
        String unitId = context.getString(R.string.banner_medium_ad_page);
        if (FeatureFlags.testAds) {
            unitId = context.getString(R.string.banner_test_id);
        }
        return createBannerWithUnit(context.getApplicationContext(), unitId, adListener);
    }

    /**
     * Goes through createRectangleBanner, so the view is LARGE_BANNER sized. It is built on the
     * caller's context, unlike the dialog and page banners, which use the application context.
     */
    public static AdView createWeatherNewsBanner(Context context, AdListener adListener) {
        String unitId = context.getString(R.string.banner_medium_ad_weather_news);
        if (FeatureFlags.testAds) {
            unitId = context.getString(R.string.banner_test_id);
        }
        return createRectangleBanner(context, unitId, adListener);
    }

    /**
     * Standard BANNER size with the banner_id unit, or the test unit when testAds is set. The
     * listener is set even when it is null, whereas the other creators skip a null listener.
     */
    public static AdView createBanner(Context context, AdListener adListener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        if (FeatureFlags.testAds) {
            adView.setAdUnitId(context.getResources().getString(R.string.banner_test_id));
        } else {
            adView.setAdUnitId(context.getResources().getString(R.string.banner_id));
        }
        adView.setAdListener(adListener);

        // Starts hidden while the load runs in the background; nothing in this method makes the
        // view visible.
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    /**
     * Generic MEDIUM_RECTANGLE banner for an explicit unit id. The id is used exactly as given
     * with no test-id swap, because the wrapper methods do that swap.
     */
    public static AdView createBannerWithUnit(Context context, String unitId, AdListener adListener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(unitId);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    /**
     * Same steps as createBannerWithUnit, but the view is LARGE_BANNER sized.
     */
    public static AdView createRectangleBanner(Context context, String unitId, AdListener adListener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(unitId);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    /**
     * Resolves the open-app unit id, or the interstitial test id under testAds, and delegates to
     * createInterstitial.
     */
    public static InterstitialAd createOpenAppInterstitial(Context context, AdListener adListener) {
        String unitId = context.getString(R.string.interstitial_open_app);
        if (FeatureFlags.testAds) {
            unitId = context.getString(R.string.interstitial_test_id);
        }
        return createInterstitial(context, unitId, adListener);
    }

    /**
     * Creates the interstitial and starts loading it immediately. Nothing here displays it, so the
     * caller must keep the returned object.
     */
    public static InterstitialAd createInterstitial(Context context, String unitId, AdListener adListener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        if (adListener != null) {
            interstitialAd.setAdListener(adListener);
        }
        interstitialAd.loadAd(buildAdRequest(context));
        return interstitialAd;
    }

    /**
     * Derives the id passed to addTestDevice: the MD5 digest of Settings.Secure.ANDROID_ID written
     * as 32 upper-case hex digits. Only NoSuchAlgorithmException is caught, and in that case the
     * empty string is returned.
     */
    public static String getHashedDeviceId(Context context) {
        String hashedDeviceId = "";
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(deviceId.getBytes());
            byte byteData[] = messageDigest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff maps the signed byte into 0..255. For example, byte -1 gives
                // 255, which prints as "ff"; without the mask, toHexString would yield "ffffffff".
                String hex = Integer.toHexString(0xff & byteData[i]);
                // Pads single-digit values so each byte adds exactly two characters. For example,
                // byte 10 gives "a", which becomes "0a".
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            hashedDeviceId = sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashedDeviceId;
    }
}
