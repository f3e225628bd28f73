/*
 * Shows the hourly forecast for one location on one day, taken from a local cache or fetched over
 * the network. newInstance packs the location, time zone and day time into arguments. onCreate
 * unpacks them and creates the fetcher only when "address_name" is present, and onCreateView
 * builds the list only in that case. loadWeatherData looks in the cache under a "lat,lon" or
 * "CurrentAddress" key. On a miss with a network connection, it requests the data, and onSuccess
 * parses, shows and saves the result under the same key. showWeather turns the response's hour
 * offset into milliseconds, sets the dated title once, and builds the adapter. firstLoad and
 * titleSet record whether a load has finished and whether the title has been redrawn.
 */
package com.calrevia.accurate.weather.forecast.radar.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.adapter.WeatherDetailsAdapter;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherFetcher;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.util.AdHelper;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends BaseWeatherFragment {

    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private WeatherDetailsAdapter weatherAdapter;
    private Toolbar toolbar;
    private double latitude;
    private double longitude;
    private String addressName;
    private String timeZone;
    /**
     * Seconds since the epoch. Every use multiplies it by 1000 before formatting.
     */
    private long time;
    private LinearLayout bannerBottom;
    private LinearLayout bannerEmpty;
    private View progressBar;
    /**
     * Optional. When set before showWeather runs, it supplies the moon phase to the adapter.
     */
    private DataDay dataDay;

    private WeatherFetcher weatherRequest;

    private View rootView;
    private TextView tvAddressName, tvHourlyTime;
    private ListView listView;
    /**
     * Milliseconds from UTC. It stays 0 until a response's offset is parsed, so the first title is
     * formatted at offset 0.
     */
    private int   timeOffset = 0;
    private boolean useCurrentAddress = false;
    /**
     * Stays true until the cache hit, a fetch result or showWeather marks a finished load.
     * updateBanner shows the empty-state banner only once this is false.
     */
    private boolean firstLoad = true;
    /**
     * Makes sure the title is redrawn only once, with the first offset that was parsed.
     */
    private boolean titleSet  = false;

    public HourlyWeatherFragment() {
    }

    public void setUseCurrentAddress(boolean useCurrentAddress) {
        // Changes the cache key used for both lookup and save, so it must be set before
        // onCreateView triggers loadWeatherData.
        this.useCurrentAddress = useCurrentAddress;
    }

    public void setDayData(DataDay dataDay) {
        this.dataDay = dataDay;
    }

    /**
     * time is in seconds; it is multiplied by 1000 before formatting. onCreate reads these keys
     * back and needs "address_name" to be present.
     */
    public static HourlyWeatherFragment newInstance(String addressTitle, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressTitle);
        args.putString("address_name", addressTitle);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without "address_name", every field keeps its default and weatherRequest stays null.
        // onCreateView then returns the base view and loads nothing.
        if (bundle == null || !bundle.containsKey("address_name")) {
            return;
        }
        addressName = bundle.getString("address_name");
        timeZone = bundle.getString("timeZone");
        latitude = bundle.getDouble("latitude");
        longitude = bundle.getDouble("longitude");
        time = bundle.getLong("time");
        // The fetcher reports back to this fragment's onSuccess and onFailure.
        weatherRequest = new WeatherFetcher(this);

        DebugLog.loge("address_name: " + addressName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // addressName is non-null only when onCreate found the arguments. Otherwise the base
        // Fragment view is used and no list is built.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            // initViews must run first, because loadWeatherData may call showWeather at once, and
            // that uses listView, tvHourlyTime and progressBar.
            initViews();
            loadWeatherData();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        tvAddressName = rootView.findViewById(R.id.tv_address_name);
        tvHourlyTime = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        bannerEmpty = rootView.findViewById(R.id.ll_banner_empty);

        updateBanner();

        progressBar.setVisibility(View.VISIBLE);
        tvAddressName.setText(addressName);
        // The first title uses timeOffset 0, since nothing is parsed yet. For example, time 3600
        // becomes 3600000 ms before formatting.
        tvHourlyTime.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateUtils.formatStyledDate(time * 1000, timeOffset, getContext()));
        ((AppCompatActivity) this.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) this.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) this.getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    public void loadWeatherData() {
        // The cache key is "lat,lon", e.g. 21.03 and 105.85 give "21.03,105.85", or
        // "CurrentAddress" when useCurrentAddress is set, the same key onSuccess saves under.
        String address = latitude + "," + longitude;
        if (useCurrentAddress) {
            address = "CurrentAddress";
        }
        // The cached entity is looked up by both the day time and the address key.
        WeatherEntity weatherEntity = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), time, address);
        if (weatherEntity != null) {
            // On a cache hit, the spinner is hidden and the data shown with no network request.
            firstLoad = false;
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else {
            // With no connection, the user gets a toast and the spinner is hidden. No data is
            // shown, and firstLoad stays true.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            } else {
                // The result arrives later through onSuccess or onFailure.
                weatherRequest.fetchHourlyWeather(latitude, longitude, time);
            }
        }

    }

    public void updateBanner() {
        // The bottom banner is always filled. The empty-area banner is added only after a finished
        // load left no rows.
        AdHelper.showBanner(bannerBottom, WeatherConstants.bannerAdView);
        if (!firstLoad && hourlyItems.isEmpty()) {
            AdHelper.showBanner(bannerEmpty, WeatherConstants.bannerAdView);
        }
    }

    private void updateHourlyList(List<DataHour> items) {
        // A null list leaves the previous rows in place.
        if (items == null) return;
        hourlyItems.clear();
        hourlyItems.addAll(items);
    }

    public void showWeather(WeatherEntity response) {

        // Cleared before the null check, so even a null response counts as a finished load.
        firstLoad = false;

        if (response == null) {
            return;
        }

        try {
            // The offset string is in hours. "7" gives 7 × 3600 × 1000 = 25200000 ms, and "-5.5"
            // gives -19800000.
            float offset = Float.parseFloat(response.getOffset()) * 60.0F * 60.0F * 1000.0F;
            timeOffset = (int) offset;
        } catch (NumberFormatException e) {

        }
        // The title from initViews used offset 0. It is rewritten once here with the parsed
        // offset.
        if(!titleSet){
            tvHourlyTime.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateUtils.formatStyledDate(time * 1000, timeOffset, getContext()));
            titleSet = true;
        }

        updateHourlyList(response.getHourly().getData());
        timeZone = response.getTimezone();
        // A null daily list makes the adapter show hourly rows. The flags are read now, when the
        // adapter is built.
        weatherAdapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null, response.getTimezone(), timeOffset, WeatherConstants.tagHourFragment, isFahrenheit(), isTwelveHourFormat());
        if (dataDay != null) {
            weatherAdapter.setMoonPhase(dataDay.getMoonPhase());
        }
        listView.setAdapter(weatherAdapter);
        weatherAdapter.notifyDataSetChanged();

        // With no rows, updateBanner runs again. Because firstLoad is now false, it also fills the
        // empty-area banner.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            this.mainActivity.showHomeBackground(R.drawable.bg_search_location);
            updateBanner();
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String result, String currentTimeZone) {
        super.onSuccess(requestType, result, currentTimeZone);
        // The spinner is hidden and firstLoad cleared for every request type, not only the hourly
        // one.
        progressBar.setVisibility(View.GONE);
        firstLoad = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {

            // The fetcher's loading flag is reset only for hourly responses.
            weatherRequest.setLoading(false);
            WeatherEntity response = WeatherUtils.parseWeatherEntity(result);
            if (response != null) {
                try {
                    // A response with no current block is neither shown nor saved.
                    if (response.getCurrently() == null) return;

                    showWeather(response);
                    // This rebuilds the same key that loadWeatherData looked up, so the next visit
                    // to this day and place is served from the cache.
                    String address = latitude + "," + longitude;
                    if (useCurrentAddress) {
                        address = "CurrentAddress";
                    }
                    // The time zone passed in by the callback is what gets stored with the entry.
                    ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), currentTimeZone, address, response);

                } catch (Exception ex) {
                    // Any exception from showing or saving is only logged, so the list may be
                    // shown without the data being saved.
                    DebugLog.loge(ex);
                }
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String responseString) {
        super.onFailure(requestType, errorCode, responseString);
        // A failure only hides the spinner. firstLoad stays true, so the empty-area banner is not
        // shown.
        progressBar.setVisibility(View.GONE);
    }

}
