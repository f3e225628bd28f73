/*
 * Runs a short-lived background pass that shows a weather news dialog for the first saved address
 * and then stops itself. On creation it reads the stored address list, reuses cached weather for
 * that address when it is recent, or else requests fresh data through WeatherFetcher, whose
 * results arrive in onSuccess or onFailure. A successful response is parsed, time-stamped, cached
 * and used to refresh widgets before the dialog opens. A banner ad loads alongside and is handed
 * to the dialog by whichever side becomes ready later. Dismissing the dialog, an empty or failed
 * fetch, or an exception ends the service.
 */
package com.calrevia.accurate.weather.forecast.radar.news;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.calrevia.accurate.weather.forecast.radar.FeatureFlags;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherCallback;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherFetcher;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.AdHelper;
import com.calrevia.accurate.weather.forecast.radar.util.JsonUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Serves as both the dialog's dismiss listener and the fetcher's callback, so one instance ties
 * together the network result, the dialog lifetime and the service lifetime.
 */
public class GetDataService extends Service implements DialogInterface.OnDismissListener, WeatherCallback {

    /**
     * Set to this service in onCreate; onSuccess returns early while it is still null.
     */
    private Context context;
    private WeatherFetcher weatherFetcher;
    private WeatherEntity weatherEntity;
    /**
     * The first entry of the stored address list; onSuccess labels and caches the response under
     * this address.
     */
    private Address currentAddress;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // With no saved addresses there is nothing to show, so the service stops before any fetch
        // or ad request.
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList == null || addressList.isEmpty()) {
            stopSelf();
            return;

        }

        try {
            // Only index 0 is used; the cache key for the weather lookup is derived from this
            // address.
            currentAddress = addressList.get(0);

            String addressId = ApplicationModules.getAddressId(currentAddress);
            weatherEntity = ApplicationModules.getInstants().getWeatherData(context, addressId);

            // Data saved within 15 minutes (15*60*1000 = 900000 ms) is shown as stored instead of a
            // network fetch, keeping its time stamp.
            if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) <= 15 * 60 * 1000) {
                showWeatherNews();

            } else {  // no recent weather data, fetch new weather data from the network
                weatherFetcher = new WeatherFetcher(RequestType.WEATHER_REQUEST, this);
                // Coordinates come from the address geometry; a missing geometry or location
                // throws here and the catch below stops the service.
                weatherFetcher.fetchWeather(currentAddress.getGeometry().getLocation().getLat(),
                        currentAddress.getGeometry().getLocation().getLng(), 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The return skips loadAd, so no banner is requested once the service is stopping.
            stopSelf();
            return;
        }

        // Also runs after the cached-data branch, so the dialog may already be open before the
        // banner exists; onAdLoaded hands the banner over later.
        loadAd();

    }

    /**
     * At most one dialog is tracked at a time; onDismiss releases it and clears this reference.
     */
    private WeatherNewsDialog weatherNewsDialog;

    private void showWeatherNews() {
        DebugLog.loge("showWeatherNews");

        // Repeated calls while the dialog is showing do not open a second one.
        if (weatherNewsDialog == null || !weatherNewsDialog.isShowing()) {
            weatherNewsDialog = new WeatherNewsDialog();
            weatherNewsDialog.show(context, this);
            // adView may still be null here if the ad has not loaded yet or was never requested.
            weatherNewsDialog.setAdView(adView);
        }
    }

    private AdView adView;
    private void loadAd() {
        // A banner is requested only with adsEnabled on and a network connection; otherwise
        // adView stays null.
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(context)) {
            adView = AdHelper.createWeatherNewsBanner(context, new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // The banner is made visible and attached only once loaded; if the dialog does
                    // not exist yet, showWeatherNews attaches it when created.
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                        if (weatherNewsDialog != null)
                            weatherNewsDialog.setAdView(adView);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    // Lets an existing dialog react to the failed banner; when no dialog exists
                    // yet, nothing is recorded.
                    if (weatherNewsDialog != null)
                        weatherNewsDialog.onAdFailedToLoad(0);
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Releasing before clearing the reference lets a later showWeatherNews build a fresh
        // dialog, although the service stops right after.
        if (weatherNewsDialog != null) {
            weatherNewsDialog.release();
            weatherNewsDialog = null;
        }

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Not used
        return null;
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String addressId) {
        // Guards against a callback that arrives before onCreate has set the context.
        if (context == null) return;

        // Only weather responses are handled; other request types do nothing and leave the service
        // running.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            try {
                // An empty response ends the service without showing the news dialog.
                if (response == null || response.isEmpty()) {
                    stopSelf();
                    return;
                }

                // A null parse result skips caching and the widget refresh but still shows the
                // dialog below.
                WeatherEntity entity = JsonUtils.fromJson(response, WeatherEntity.class);
                if (entity != null) {
                    entity.setAddressFormatted(currentAddress.getFormatted_address());
                    // Stamping the save time lets the next onCreate within 15 minutes take the
                    // cached branch instead of fetching again.
                    entity.setUpdatedTime(System.currentTimeMillis());
                    if (currentAddress != null) {
                        ApplicationModules.getInstants().saveWeatherData(context,
                                ApplicationModules.getAddressId(currentAddress), entity);
                    }

                    // The widget refresh runs on its own thread so this callback does not wait for
                    // it.
                    new Thread(() -> WeatherUtils.refreshAllWidgets(context)).start();
                }

                showWeatherNews();

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while parsing, saving or showing the dialog ends the service.
                stopSelf();
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, int code, String descriptionError) {
        // Any fetch failure ends the service without a dialog; the code and description are not
        // used.
        stopSelf();
    }
}
