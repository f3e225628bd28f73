/*
 * Shows a list of daily forecasts that arrive entirely through the fragment arguments; nothing is
 * fetched here. onCreateView inflates the layout, bumps the shared tab counter, then initViews
 * sets up the toolbar and banner, reads the arguments, copies the days into the adapter's list and
 * builds the adapter. Temperature-unit and time-format changes build a new adapter over the same
 * list with freshly read preferences, because the adapter takes those flags only through its
 * constructor.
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

import com.calrevia.accurate.weather.forecast.radar.FeatureFlags;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.adapter.WeatherDetailsAdapter;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.util.AdHelper;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;

import java.util.ArrayList;

public class DailyWeatherFragment extends BaseWeatherFragment{

    /**
     * The list handed to the adapter. dailyItems is only the source that updateDayList copies into
     * it.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<DataDay> dailyItems = new ArrayList<>();
    private WeatherDetailsAdapter adapter;
    private Toolbar toolbar;
    private LinearLayout bannerBottom;
    private View rootView;
    private ListView listView;
    private TextView tvAddressName;
    /**
     * Passed unchanged to the adapter. It defaults to 0 when KEY_OFFSET is absent, because
     * Bundle.getInt returns 0 for a missing key.
     */
    private int offset = 0;
    private String timeZone, addressName;

    public DailyWeatherFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // A shared static counter that grows on every view creation, including a re-creation when
        // the user navigates back to this screen.
        WeatherConstants.tabIndex++;
        initViews();

        return rootView;
    }

    private void updateDayList() {
        // items is cleared and refilled, never replaced, so it stays the same list object the
        // adapter holds. KEY_DAY must be present, since ArrayList.addAll(null) throws.
        items.clear();
        items.addAll(dailyItems);
        if (FeatureFlags.adsEnabled) {
        }
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_daily);
        tvAddressName = rootView.findViewById(R.id.tv_address_name);
        listView = rootView.findViewById(R.id.lvDay);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) this.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) this.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) this.getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Shows the banner before the arguments are read, so it appears even if reading them later
        // fails.
        updateBanner();
        // getArguments() must not be null here. The caller has to supply KEY_DAY, KEY_OFFSET,
        // KEY_TIMEZONE and KEY_ADDRESS_NAME.
        Bundle bundle = getArguments();
        dailyItems = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        tvAddressName.setText(addressName);
        updateDayList();

        // A null hourly list plus the day list makes the adapter show days. The unit and time
        // flags are fixed at this point.
        adapter = new WeatherDetailsAdapter(getActivity(), null, items, timeZone, offset, WeatherConstants.tagDayFragment, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);

        // With no days, the list is hidden and MainActivity shows the search-location background
        // in its place.
        if(items.size() == 0){
            listView.setVisibility(View.GONE);
            this.mainActivity.showHomeBackground(R.drawable.bg_search_location);
        }else{
            listView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

    }

    public void updateBanner() {
        // Moves the single shared static banner view into this screen's bottom container.
        AdHelper.showBanner(bannerBottom, WeatherConstants.bannerAdView);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // A new adapter is built because isFahrenheit() is only read by the constructor. Resetting
        // it on the ListView makes the rows redraw with the new unit.
        adapter = new WeatherDetailsAdapter(getActivity(), null, items, timeZone, offset, WeatherConstants.tagDayFragment, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Rebuilt for the same reason, so that isTwelveHourFormat() is re-read.
        adapter = new WeatherDetailsAdapter(getActivity(), null, items, timeZone, offset, WeatherConstants.tagDayFragment, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
