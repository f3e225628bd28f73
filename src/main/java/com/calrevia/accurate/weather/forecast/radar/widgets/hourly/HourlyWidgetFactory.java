/*
 * Supplies the rows of one hourly widget's list, one page of hourly forecast entries at a time,
 * for the address bound to that widget. The constructor reads the widget id and the time and unit
 * settings. loadForecast, run from onCreate and again from each onDataSetChanged, resolves the
 * address, takes its cached weather and copies a five-entry window of hourly data into
 * hourlyItems. getViewAt turns each entry into one row. onDataSetChanged moves to the next page
 * only when the widget's id is waiting in WidgetHelper.hourlyPageWidgetIds.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetAddressManager;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the rows of one hourly widget's list: one page of hourly forecast items for the address
 * bound to that widget, advanced a page at a time through WidgetHelper.hourlyPageWidgetIds.
 */
public class HourlyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Rows read by getViewAt, indexed by list position. It is cleared and refilled on each load,
     * and a null entry is drawn as dashes.
     */
    private volatile List<HourlyForecastItem> hourlyItems = new ArrayList<>();
    private Context context;
    private volatile int appWidgetId;
    /**
     * Id of the address shown last, so loadForecast can tell when the widget has been bound to a
     * different address.
     */
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Location offset from UTC in milliseconds, added to each row's time when it is formatted.
     */
    private volatile int timeOffset = 0;
    private volatile String tempUnit = "C"; //C or F
    private volatile String timeFormat = "12h"; //12h or 24h
    /**
     * Last row built by getViewAt, also returned by getLoadingView. It stays null until the first
     * row is built.
     */
    private RemoteViews loadingView;
    private WidgetAddressManager addressManager;
    private int hourlyPage = 0; //index of the page of hourly items shown

    public HourlyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );
        addressId = WidgetHelper.getWidgetAddressId(this.context, appWidgetId);
        // Boolean.parseBoolean is true only for "true", ignoring case, so a missing or other
        // stored value gives 24-hour time and Celsius.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context)) ? "12h" : "24h";
        tempUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";

        addressManager = new WidgetAddressManager();
    }

    @Override
    public void onCreate() {
        // Only the first load happens here; every later reload comes through onDataSetChanged.
        loadForecast();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        loadingView = new RemoteViews(
                context.getPackageName(),
                R.layout.widget_hourly_item);

        // Large screens get a different row layout; the default one is built first and then
        // replaced.
        if (WidgetHelper.isLargeResolution(context)) {
            loadingView = new RemoteViews(
                    context.getPackageName(),
                    R.layout.widget_hourly_item_s8);
        }

        // A position past the end of the list keeps the bare layout with no text or icon set, but
        // it still gets the click fill-in below.
        if (position <= hourlyItems.size() - 1) {
            HourlyForecastItem item = hourlyItems.get(position);
            if (item != null) {
                loadingView.setImageViewResource(
                        R.id.iv_summary_item_widget_hourly,
                        WeatherUtils.getIconResource(item.icon)
                );

                //max
                if (tempUnit.equals("C")) {
                    // Stored temperatures are treated as Fahrenheit: they are converted only for
                    // Celsius, and shown as rounded whole degrees either way.
                    loadingView.setTextViewText(
                            R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMax))));
                } else {
                    loadingView.setTextViewText(
                            R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(item.temperatureMax)));
                }

                // time
                if (timeFormat.equals("12h")) {
                    // The 12-hour pattern includes the AM/PM marker; the 24-hour pattern has none.
                    loadingView.setTextViewText(
                            R.id.tv_day_item_widget_hourly,
                            DateUtils.formatWithOffset(item.time, timeOffset, "hh:mm a"));
                } else {
                    loadingView.setTextViewText(
                            R.id.tv_day_item_widget_hourly,
                            DateUtils.formatWithOffset(item.time, timeOffset, "HH:mm"));
                }
            } else {
                // Placeholder row: dashes for time and temperature and no icon.
                loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                loadingView.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }

        // The name and id extras are merged into the list's click template, so tapping any row
        // opens this widget's address.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);

        loadingView.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);

        return loadingView;
    }

    private HourlyForecastItem toHourlyItem(DataHour hour) {
        HourlyForecastItem hourItem = new HourlyForecastItem();
        hourItem.icon = hour.getIcon();
        // Hourly times are in seconds and are stored as milliseconds, e.g. 3600 becomes 3600000.
        hourItem.time = hour.getTime() * 1000L;
        hourItem.temperature = hour.getTemperature();
        // An hourly entry has a single temperature, so it also fills temperatureMax, which is the
        // value getViewAt shows.
        hourItem.temperatureMax = hour.getTemperature();
        return hourItem;
    }


    private void loadForecast() {
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = addressManager.selectAddressForWidget(context, position, appWidgetId);

        // Cleared first, so a reload never keeps rows from the previous load.
        hourlyItems.clear();
        List<HourlyForecastItem> tempHourly = new ArrayList<>();

        if (address != null) {
            String addId = ApplicationModules.getAddressId(address);
            // The first load compares against the id read in the constructor, so the page stays 0
            // unless the binding changed.
            if (!addressId.equals(addId)) {
                //user change address => reset to display first page
                hourlyPage = 0;
            }
            addressId = addId;
            final WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            if (weatherEntity != null) {
                try {
                    // The offset is given in hours, e.g. "5.5" gives 5.5 × 3600000 = 19800000 ms.
                    // A value that will not parse keeps the previous offset.
                    timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                } catch (NumberFormatException ignored) {
                }
                addressName = address.getFormatted_address();

                //make sure index list is valid
                if (((hourlyPage - 1) * 5) >= weatherEntity.getHourly().getData().size()) {
                    // A page that starts at or past the end of the data goes back to page 0. For
                    // example, with 48 entries, page 10 starts at 50, and 50 ≥ 48.
                    hourlyPage = 0; // try to show first page data
                } else if (hourlyPage * 5 >= weatherEntity.getHourly().getData().size()) {
                    hourlyPage = 0; // try to show first page data
                }

                int startIndex, endIndex;
                // Example with 48 entries on page 9: the window is 45..50. Since 50 ≥ 48, the
                // start moves back by 50 − 47 = 3 to 42, and the loop keeps 42..46.
                startIndex = hourlyPage * 5;
                endIndex = (hourlyPage + 1) * 5;

                if (endIndex >= weatherEntity.getHourly().getData().size()) {
                    //current page goes past the data: shift back to the newest data
                    startIndex = startIndex - (endIndex - (weatherEntity.getHourly().getData().size() - 1));
                }
                // The range is inclusive and skips the last data entry, so up to six items are
                // collected and getCount shows the first five. With fewer than six entries the
                // start goes below 0, and those indices are skipped.
                for (int i = startIndex; i <= endIndex; i++) {
                    if (i >= 0 && i < weatherEntity.getHourly().getData().size() - 1) {
                        HourlyForecastItem item = toHourlyItem(weatherEntity.getHourly().getData().get(i));
                        tempHourly.add(item);
                    }
                }
            } else {
                // Weather exists for no address yet, so the list becomes placeholder rows.
                fillPlaceholders();
            }
        } else {
            fillPlaceholders();
        }

        // With placeholders the temporary list is empty, so only the six nulls remain.
        hourlyItems.addAll(tempHourly);
    }

    /**
     * Adds six null rows straight to hourlyItems and resets paging. getCount shows the first five
     * of them.
     */
    public void fillPlaceholders() {
        //no data => empty items, shown as "--"
        hourlyPage = 0;
        for (int i = 0; i <= 5; i++) {
            hourlyItems.add(null);
        }
    }

    @Override
    public void onDataSetChanged() {
        // Settings are read again on each refresh, so a change in the app shows on the next data
        // reload.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        tempUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";

        //widget asked for the next page
        if (WidgetHelper.hourlyPageWidgetIds.contains(String.valueOf(appWidgetId))) {
            // The id is removed so that one request moves the list forward exactly one page.
            WidgetHelper.hourlyPageWidgetIds.remove(String.valueOf(appWidgetId));
            hourlyPage++;
        }
        loadForecast();
    }

    @Override
    public RemoteViews getLoadingView() {
        return loadingView;
    }

    @Override
    public int getCount() {
        // The row count is fixed, whatever the size of hourlyItems; rows with no entry come from
        // the branch in getViewAt for positions past the end of the list.
        return 5; // show 5 default
    }

    @Override
    public void onDestroy() {
    } // Do nothing

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, which keeps hasStableIds true across reloads.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
