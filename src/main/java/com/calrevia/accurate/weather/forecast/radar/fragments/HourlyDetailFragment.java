/*
 * Shows hourly forecast rows taken only from the fragment arguments, together with the daily list
 * that the adapter also receives. The moon phase comes from the first day. initViews reads the
 * hourly list, copies it into the list the adapter shows, builds the adapter and applies the moon
 * phase. The three preference hooks (temperature unit, time format, date format) repeat that
 * adapter build, so every refresh reapplies the moon phase too.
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
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.util.AdHelper;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;

import java.util.ArrayList;

public class HourlyDetailFragment extends BaseWeatherFragment{

    /**
     * The list the adapter shows, filled from hourlyData by updateHourlyList.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    /**
     * Passed whole to the adapter. Its first element must be a DataDay, because each adapter build
     * casts dailyItems.get(0) to read the moon phase.
     */
    private ArrayList<Object> dailyItems = new ArrayList<>();
    /**
     * The raw list from KEY_HOURLY. It may be null if the key is absent.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private WeatherDetailsAdapter adapter;
    private Toolbar toolbar;
    private LinearLayout bannerBottom;
    private View rootView;
    private ListView listView;
    private TextView tvAddressName, tvHourlyTime;
    private int offset = 0;
    private String timeZone, addressName;

    public HourlyDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Bumps the same shared static tab counter as the daily screen, once per view creation.
        WeatherConstants.tabIndex++;
        initViews();
        return rootView;
    }

    private void updateHourlyList() {

        // A missing hourly list leaves hourlyItems as it was, empty on first creation, which leads
        // to the empty-state branch in initViews.
        if (hourlyData == null) return;
        hourlyItems.clear();
        hourlyItems.addAll(hourlyData);
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        tvAddressName = rootView.findViewById(R.id.tv_address_name);
        tvHourlyTime = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) this.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) this.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) this.getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        updateBanner();
        Bundle bundle = getArguments();

        // The hourly list is read and copied first. updateHourlyList needs only hourlyData, not
        // the time zone or offset read after it.
        hourlyData = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        dailyItems = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        updateHourlyList();
        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        tvAddressName.setText(addressName);
        // The title is the plain label with no date, unlike HourlyWeatherFragment, which appends
        // the formatted day.
        tvHourlyTime.setText(getContext().getString(R.string.title_hourly_weather));

        // Gets both lists. Unit and clock flags are read now and only passed to the constructor.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dailyItems, timeZone, offset, WeatherConstants.tagHourFragment, isFahrenheit(), isTwelveHourFormat());
        // KEY_DAY must hold a non-empty list: get(0) throws on an empty one, and the cast fails if
        // the first element is not a DataDay.
        adapter.setMoonPhase(((DataDay)dailyItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // If no hourly rows arrived, the list is hidden and MainActivity shows the search-location
        // background.
        if(hourlyItems.size() == 0){
            listView.setVisibility(View.GONE);
            this.mainActivity.showHomeBackground(R.drawable.bg_search_location);
        }else{
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void updateBanner() {
        // Places the single shared static banner view into this screen's bottom container.
        AdHelper.showBanner(bannerBottom, WeatherConstants.bannerAdView);
    }


    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // A new adapter is built because the Fahrenheit flag is only a constructor argument. The
        // moon phase has to be set again on the new instance.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dailyItems, timeZone, offset, WeatherConstants.tagHourFragment, isFahrenheit(), isTwelveHourFormat());
        adapter.setMoonPhase(((DataDay)dailyItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Same rebuild, so that the 12-hour setting is re-read.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dailyItems, timeZone, offset, WeatherConstants.tagHourFragment, isFahrenheit(), isTwelveHourFormat());
        adapter.setMoonPhase(((DataDay)dailyItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        // The date format is not passed to the adapter, so rebuilding here relies on the adapter
        // reading it during construction or rendering.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dailyItems, timeZone, offset, WeatherConstants.tagHourFragment, isFahrenheit(), isTwelveHourFormat());
        adapter.setMoonPhase(((DataDay)dailyItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
