/*
 * Supplies the rows for the transparent widget's daily forecast list, one RemoteViews per day,
 * showing a day label, an icon and a max and min temperature. The constructor fixes the widget id,
 * address id and temperature unit. onCreate and onDataSetChanged both call loadData, which looks
 * up the widget's address and cached weather and fills dailyItems with a five-day page chosen by
 * pageIndex. getViewAt then reads dailyItems, timeZoneId, tempUnit and addressName to build each
 * row. A page moves forward only when the widget's id shows up in WidgetHelper.dailyPageWidgetIds.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetAddressManager;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetHelper;
import com.calrevia.accurate.weather.forecast.radar.widgets.hourly.HourlyForecastItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Row data is rebuilt in loadData and read in getViewAt, so the fields below are volatile to make
 * loadData's writes visible to whichever thread builds the rows.
 */
public class WidgetTransparentDailyFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    /**
     * Holds up to six entries: real days, or six nulls when no weather or address is found, and a
     * null is drawn as placeholder dashes.
     */
    private volatile List<HourlyForecastItem> dailyItems = new ArrayList<>();
    private volatile int appWidgetId;
    /**
     * Read once here and never refreshed, so the fill-in intent keeps the id the widget had when
     * the factory was created.
     */
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Starts as the device zone and is replaced by the weather data's timezone once loadData finds
     * data.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private volatile String tempUnit = "C";
    private WidgetAddressManager dataLoader;

    public WidgetTransparentDailyFactory(Context context, Intent intent) {
        this.context = context;
        // If the intent has no widget id this is INVALID_APPWIDGET_ID, and the address lookups
        // below are made with that value.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetHelper.getWidgetAddressId(context, appWidgetId);
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        dataLoader = new WidgetAddressManager();
    }


    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadData();
    }

    @Override
    public void onDataSetChanged() {
        // The unit is read again on every data change, so switching between Fahrenheit and Celsius
        // in settings shows up at the next list refresh.
        this.tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        // The widget id in dailyPageWidgetIds is a one-shot signal to advance a page. Removing it
        // keeps later data changes on the same page.
        if (WidgetHelper.dailyPageWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetHelper.dailyPageWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex++;
        }
        loadData();
    }

    /**
     * Index of the current five-day page; loadData sets it back to 0 when it runs past the data or
     * when no data exists.
     */
    private int pageIndex = 0;

    private void loadData() {
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        // The address depends on both the stored position and the widget id; it can be null, and
        // that leads to the placeholder branch.
        Address address = dataLoader.selectAddressForWidget(context, position, appWidgetId);

        WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        // The shared list is cleared first and refilled from temp, so no rows from an earlier page
        // are left behind.
        dailyItems.clear();

        List<HourlyForecastItem> temp = new ArrayList<>();
        if (weatherEntity != null && address != null) {
            timeZoneId = weatherEntity.getTimezone();
            addressName = address.getFormatted_address();

            // Example with 8 days: page 1 passes, since 5 < 8, but page 2 fails, since 10 >= 8,
            // and is reset to page 0, so paging wraps around.
            if ((pageIndex - 1) * 5 >= weatherEntity.getDaily().getData().size()
                    || (pageIndex * 5) >= weatherEntity.getDaily().getData().size()) {
                pageIndex = 0;
            }
            int from = pageIndex * 5;
            int to = (pageIndex + 1) * 5;
            // When the page runs past the end, from is moved back so the page ends near the last
            // day. With 8 days on page 1: to = 10, from = 5 - (10 - 7) = 2.
            if (to >= weatherEntity.getDaily().getData().size()) {
                from = from - (to - (weatherEntity.getDaily().getData().size() - 1));
            }
            for (int index = from; index <= to; index++) {
                // Indices below 0 or at N-1 or above are skipped, so the last day is never added.
                // With 8 days, page 0 keeps days 0 to 5 (six items) and page 1 keeps days 2 to 6.
                if (index >= 0 && index < weatherEntity.getDaily().getData().size() - 1) {
                    temp.add(toHourlyItem(weatherEntity.getDaily().getData().get(index)));
                }
            }

        } else {
            // Without weather or an address, six nulls are added so each row shows "--" rather
            // than old data.
            pageIndex = 0;
            for (int index = 0; index <= 5; index++) {
                temp.add(null);
            }
        }
        dailyItems.addAll(temp);
    }


    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Always five rows, so a sixth item loaded for page 0 is never drawn.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Each call keeps its new row in loadingView, which getLoadingView then returns.
        loadingView = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        // Positions past the loaded items keep the bare layout with no text set.
        if (position <= dailyItems.size() - 1) {
            HourlyForecastItem item = dailyItems.get(position);
            if (item != null) {
                loadingView.setTextViewText(R.id.tv_day_item_widget_hourly,
                        WeatherUtils.formatDayLabel(item.time, timeZoneId, "EEE"));
                loadingView.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getIconResource(item.icon));
                // Stored temperatures go through fahrenheitToCelsius for "C" and are only rounded
                // otherwise.
                if (tempUnit.equals("C")) {
                    loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMax))));
                    loadingView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMin))));
                } else {
                    loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.temperatureMax)));
                    loadingView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(item.temperatureMin)));
                }

            } else {
                loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                loadingView.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                loadingView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        // Next page intent
        Intent fillInIntent = new Intent();
        // Every row carries the same fill-in extras, and the list's pending intent template adds
        // these extras when a row is tapped.
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        loadingView.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);


        return loadingView;
    }

    private HourlyForecastItem toHourlyItem(DataDay data) {
        HourlyForecastItem item = new HourlyForecastItem();
        item.icon = data.getIcon();
        // The time is multiplied by a long literal, so the product is computed as a long and
        // cannot overflow int.
        item.time = data.getTime() * 1000L;
        item.temperatureMin = data.getTemperatureMin();
        item.temperatureMax = data.getTemperatureMax();
        return item;
    }

    private RemoteViews loadingView;

    @Override
    public RemoteViews getLoadingView() {
        // Returns null until getViewAt has run once, and after that the most recent row built.
        return this.loadingView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, which is consistent with reporting stable ids below.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
