/*
 * Each page is built by inflating its layout, wiring whichever action views that layout contains
 * to the click callback, and filling its texts from the weather and address held by the adapter.
 * setWeather only swaps the held data. Because getItemPosition answers POSITION_NONE, a following
 * notifyDataSetChanged makes the pager destroy and build both pages again, so they show the new
 * data. release drops the three callbacks. Listeners already on the views check for null, so taps
 * and scrolls on existing pages then do nothing.
 */
package com.calrevia.accurate.weather.forecast.radar.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.models.weather.Currently;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.NotificationChecker;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.callback.ItemClickCallback;
import com.calrevia.accurate.weather.forecast.radar.weather.indicator.PageIndicator;
import com.utility.UtilsLib;

import java.util.List;

/**
 * The two pages of the lock screen: the clock with the current weather, then the details with the
 * next hours. Clicks on the action views go to the ItemClickCallback.
 */
public class WeatherPagerAdapter extends PagerAdapter {

    /**
     * Lets the pages keep a touch from the swipe that closes the lock screen.
     */
    public interface AdapterCallback {
        /**
         * Called on every down or move inside the hourly strip, so the host does not take that
         * drag as its own swipe.
         */
        void disallowSwipeIntercept();

        void closeLockScreen();
    }

    /**
     * Page count and order come from this array: position 0 is the weather page and position 1 is
     * the details page.
     */
    private static final int[] PAGE_LAYOUTS = {R.layout.item_lock_screen_weather, R.layout.item_lock_screen_details};
    /**
     * Both pages look up every id. An id missing from a page's layout is skipped, so one list
     * serves both pages.
     */
    private static final int[] ACTION_IDS = {R.id.tvDoneLock, R.id.iv_camera_lock, R.id.iv_unlock,
            R.id.iv_rate_details_lock, R.id.iv_share_details_lock};
    /**
     * Upper bound on hourly items; a forecast with fewer hours shows them all.
     */
    private static final int HOURS_SHOWN = 12;

    private Context context;
    private WeatherEntity weatherEntity;
    /**
     * Shown even when there is no weather, since the address is set before the null check in
     * bindWeather.
     */
    private String addressText;
    private AdapterCallback adapterCallback;
    private ItemClickCallback itemClickCallback;
    /**
     * Told to stop intercepting alongside adapterCallback, so neither the pager nor the host takes
     * a drag on the hours.
     */
    private PageIndicator pageIndicator;

    public WeatherPagerAdapter(Context context, WeatherEntity weatherEntity, String addressText,
                               AdapterCallback adapterCallback, ItemClickCallback itemClickCallback,
                               PageIndicator pageIndicator, NotificationChecker notificationChecker,
                               ViewPager viewPager) {
        this.context = context;
        this.weatherEntity = weatherEntity;
        this.addressText = addressText;
        this.adapterCallback = adapterCallback;
        this.itemClickCallback = itemClickCallback;
        this.pageIndicator = pageIndicator;
    }

    /**
     * Does not redraw anything; the pages show the new values only after the caller runs
     * notifyDataSetChanged.
     */
    public void setWeather(WeatherEntity weatherEntity, String addressText) {
        this.weatherEntity = weatherEntity;
        this.addressText = addressText;
    }

    /**
     * Clicks and touches on pages already built read these fields when they happen, so after
     * release they reach no callback.
     */
    public void release() {
        adapterCallback = null;
        itemClickCallback = null;
        pageIndicator = null;
    }

    @Override
    public int getCount() {
        return PAGE_LAYOUTS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The pages are built again on notifyDataSetChanged, with the weather now held.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated unattached because the pager needs the page added explicitly, which happens
        // after bindWeather fills it.
        View page = LayoutInflater.from(context).inflate(PAGE_LAYOUTS[position], container, false);
        for (int id : ACTION_IDS) {
            View action = page.findViewById(id);
            if (action != null) {
                // The field is read at click time, not captured, so release silences existing
                // pages too.
                action.setOnClickListener(v -> {
                    if (itemClickCallback != null) itemClickCallback.onActionClick(v, false);
                });
            }
        }
        bindWeather(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view from instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    private void bindWeather(View page) {
        String timePattern = WeatherUtils.getTimePattern(context);
        // Clock and date are read once, when the page is built, and change only when the pages are
        // built again.
        setText(page, R.id.tv_time_lock, UtilsLib.getDateTime(System.currentTimeMillis(), timePattern));
        setText(page, R.id.tv_date_lock, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, dd MMMM"));
        setText(page, R.id.tv_address_lock, addressText);
        // Without current conditions, the temperature, summary, icon and hours keep whatever their
        // layouts define.
        if (weatherEntity == null || weatherEntity.getCurrently() == null) {
            return;
        }
        Currently currently = weatherEntity.getCurrently();
        setText(page, R.id.tv_temperature_lock, formatTemperature(currently.getTemperature()));
        setText(page, R.id.tv_summary_lock, WeatherUtils.getSummaryText(currently.getSummary(), context));
        setText(page, R.id.tv_feels_like_lock, context.getString(R.string.lbl_lock_feels_like,
                formatTemperature(currently.getApparentTemperature())));
        // Humidity is a fraction: 0.634 × 100 = 63.4, which rounds to 63.
        setText(page, R.id.tv_humidity_lock, context.getString(R.string.lbl_lock_humidity,
                Math.round(currently.getHumidity() * 100)));
        setText(page, R.id.tv_wind_lock, context.getString(R.string.lbl_lock_wind,
                WeatherUtils.formatWindSpeed(context, currently.getWindSpeed())));
        ImageView icon = page.findViewById(R.id.iv_weather_lock);
        if (icon != null) {
            icon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
        }
        LinearLayout hourlyList = page.findViewById(R.id.ll_hourly_lock);
        if (hourlyList != null && weatherEntity.getHourly() != null) {
            List<DataHour> hours = weatherEntity.getHourly().getData();
            // Stops at the smaller of the two counts: a 48-hour list gives 12 items, a 5-hour list
            // gives 5.
            for (int i = 0; i < hours.size() && i < HOURS_SHOWN; i++) {
                DataHour hour = hours.get(i);
                TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_lock_screen_hour, hourlyList, false);
                // Forecast times are seconds, so they are multiplied by 1000 for milliseconds.
                // Each item reads as two lines: the time, then the temperature.
                item.setText(UtilsLib.getDateTime(hour.getTime() * 1000, timePattern) + "\n" + formatTemperature(hour.getTemperature()));
                // Only the top drawable is set, placing the icon above the text.
                item.setCompoundDrawablesWithIntrinsicBounds(0, WeatherUtils.getIconResource(hour.getIcon()), 0, 0);
                hourlyList.addView(item);
            }
            // Scrolling the hours neither pages nor closes the lock screen.
            page.findViewById(R.id.hsv_hourly_lock).setOnTouchListener((v, event) -> {
                // Only down and move count; returning false still lets the scroll view handle the
                // touch itself.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    if (adapterCallback != null) adapterCallback.disallowSwipeIntercept();
                    if (pageIndicator != null) pageIndicator.disallowPagerIntercept();
                }
                return false;
            });
        }
    }

    /**
     * The input is always °F. With Celsius set, 50 °F gives (50 − 32) × 5 / 9 = 10, shown as
     * "10°C"; with Fahrenheit set it shows "50°F".
     */
    private String formatTemperature(double fahrenheit) {
        if (WeatherUtils.isFahrenheit(context)) {
            return Math.round(fahrenheit) + "\u00b0F";
        }
        return Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit)) + "\u00b0C";
    }

    /**
     * Both pages go through the same binding, so ids absent from a page are silently skipped.
     */
    private void setText(View page, int id, String text) {
        TextView view = page.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }
}
