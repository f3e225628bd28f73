/*
 * Each call to show builds a new Dialog and fills it with the date and the first saved address. It
 * adds the temperature, summary and icon only when a cached forecast with current conditions
 * exists; otherwise those views keep their layout contents. The banner slot found in show is the
 * one setAdView fills and onAdFailedToLoad empties and hides, so both do nothing before show or
 * after release. After release, isShowing answers false.
 */
package com.calrevia.accurate.weather.forecast.radar.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.Currently;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.google.android.gms.ads.AdView;
import com.utility.UtilsLib;

/**
 * A popup above other apps with today's weather of the first saved place (as cached) and a slot for
 * a banner. It is shown from a service, so its window is a system alert.
 */
public class WeatherNewsDialog {

    private Dialog dialog;
    private ViewGroup adContainer;

    public void show(Context context, DialogInterface.OnDismissListener onDismissListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_weather_news);
        // A system alert window lets the popup appear from a service rather than an activity; it
        // relies on the draw-over-other-apps permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Runs on any dismissal, the close button included, so the caller learns the popup has
        // gone.
        dialog.setOnDismissListener(onDismissListener);
        adContainer = dialog.findViewById(R.id.fl_ad_news);
        dialog.findViewById(R.id.btn_close_news).setOnClickListener(v -> dialog.dismiss());

        ((TextView) dialog.findViewById(R.id.tv_date_news)).setText(UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, dd MMMM"));
        // GetDataService runs only with a saved place, the first of the list.
        Address address = ApplicationModules.getAddressList(context).get(0);
        ((TextView) dialog.findViewById(R.id.tv_address_news)).setText(address.getFormatted_address());
        // Looked up in the cache by the address's id; a null result leaves the weather views as
        // the layout defines them.
        WeatherEntity entity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        if (entity != null && entity.getCurrently() != null) {
            Currently currently = entity.getCurrently();
            // The cache holds °F: with Celsius set, 68 °F gives round(20.0) = 20, shown as "20°C".
            String temperature = WeatherUtils.isFahrenheit(context)
                    ? Math.round(currently.getTemperature()) + "\u00b0F"
                    : Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "\u00b0C";
            ((TextView) dialog.findViewById(R.id.tv_temperature_news)).setText(temperature);
            ((TextView) dialog.findViewById(R.id.tv_summary_news)).setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
            ((ImageView) dialog.findViewById(R.id.iv_weather_news)).setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
        }
        dialog.show();
    }

    public boolean isShowing() {
        // False before show has ever run, as well as after dismissal or release.
        return dialog != null && dialog.isShowing();
    }

    /**
     * A loaded banner (made visible by its listener) goes into the slot, which then shows.
     */
    public void setAdView(AdView adView) {
        // An invisible banner is taken as not loaded, so the slot stays hidden until a later call
        // with a visible one.
        if (adView == null || adContainer == null || adView.getVisibility() != View.VISIBLE) {
            return;
        }
        // The parent check lets the same banner be passed repeatedly without adding it twice.
        if (adView.getParent() != adContainer) {
            adContainer.addView(adView);
        }
        adContainer.setVisibility(View.VISIBLE);
    }

    public void onAdFailedToLoad(int errorCode) {
        if (adContainer != null) {
            // Removes any banner placed earlier and collapses the slot so the popup keeps no space
            // for it.
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    public void release() {
        if (adContainer != null) {
            // Detaches the banner so the slot no longer holds it before the references are
            // dropped.
            adContainer.removeAllViews();
        }
        adContainer = null;
        dialog = null;
    }
}
