/*
 * Shows the weather page for one place, or an ad page when the place is flagged as an ad slot.
 * onCreateView inflates and wires the views and creates a WeatherFetcher that reports back to this
 * fragment, so it has to run before setAddressAndLoad, which touches those views.
 * setAddressAndLoad binds stored weather when there is some and fetches when none is stored or it
 * is stale. A successful fetch lands in onSuccess, which parses the response, stamps it with the
 * place name and time, binds it and stores it. bindWeatherData fills the text views and rebuilds
 * the hourly list and line chart and the daily list and range bars. It keeps weatherEntity,
 * currently, today, timeOffset and timeZoneId, which the refresh callbacks read to redraw parts of
 * the page after a unit or time-format setting changes.
 */
package com.calrevia.accurate.weather.forecast.radar.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.adapter.DailyChartAdapter;
import com.calrevia.accurate.weather.forecast.radar.adapter.DailyListAdapter;
import com.calrevia.accurate.weather.forecast.radar.adapter.HourlyAdapter;
import com.calrevia.accurate.weather.forecast.radar.custom.SuperscriptDegreeFormatter;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.BarChartItem;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Precipitation;
import com.calrevia.accurate.weather.forecast.radar.models.Pressure;
import com.calrevia.accurate.weather.forecast.radar.models.WindSpeed;
import com.calrevia.accurate.weather.forecast.radar.models.weather.Currently;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataDay;
import com.calrevia.accurate.weather.forecast.radar.models.weather.DataHour;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherFetcher;
import com.calrevia.accurate.weather.forecast.radar.util.AdHelper;
import com.calrevia.accurate.weather.forecast.radar.util.DateUtils;
import com.calrevia.accurate.weather.forecast.radar.util.ShareHelper;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.BackPressListener;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.ItemClickCallback;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.ItemTouchCallback;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handles pull-to-refresh, clicks on its own links and buttons, and item clicks from the hourly
 * and daily adapters, which are given this fragment as their callbacks when setupHourlyList and
 * setupDailyList build them.
 */
public class WeatherHomeFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BackPressListener, ItemClickCallback, ItemTouchCallback {
    /**
     * Hours shown in the hourly list. bindWeatherData replaces it with at most the first 24
     * entries of the response, and onClick hands it to the hourly detail page; while it is empty
     * both "more" links do nothing.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    /**
     * Days of the last bound response. bindWeatherData treats index 0 as today, so a bound
     * response needs at least one day.
     */
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private TextView dateText;
    private TextView hourText;
    private TextView hourTypeText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView minTempText;
    private TextView maxTempText;
    private TextView windText;
    private TextView rainProbabilityText;
    private TextView summaryText;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView feelsLikeText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView moonPhaseText;
    private TextView chanceOfRainText;
    private TextView currentlyDetailButton;
    private TextView weatherDetailButton;
    private ImageView weatherIcon;
    private ImageView moonPhaseIcon;
    private ImageView precipTypeIcon;
    private ImageView shareButton;
    /**
     * Shift in milliseconds used whenever a time is formatted: the response's offset in hours
     * times 3,600,000 (an offset of "-7" gives -25,200,000), or the device zone's current offset
     * when shouldSave is set. It stays 0 until data is bound.
     */
    private int timeOffset = 0;
    private ImageView rateButton;
    private RecyclerView hourlyRecycler;
    private RecyclerView dailyRecycler;
    private RecyclerView dailyChartRecycler;
    private HourlyAdapter hourlyAdapter;
    private DailyListAdapter dailyAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private Address address = new Address();
    /**
     * Starts as an empty object and is replaced by the first day on each bind, so
     * refreshTemperatureUnits and the detail dialog never get a null reference before data
     * arrives.
     */
    private DataDay today = new DataDay();
    /**
     * Starts as an empty object and is replaced on each bind. refreshBackground tests it for null,
     * and with this starting value that test is false from the start.
     */
    private Currently currently = new Currently();
    private View rootView;
    private WeatherFetcher weatherFetcher;
    /**
     * Last response passed to bindWeatherData, and null until then. fetchWeather uses the null to
     * bind stored data only once, and the chart and bar builders use it to skip drawing.
     */
    private WeatherEntity weatherEntity;
    private LineChart hourlyChart;
    private LinearLayout homeWeatherLayout;
    private RelativeLayout adsLayout;
    private LinearLayout secondAdLayout;
    private LinearLayout bottomAdLayout;
    private LinearLayout locationLayout;
    private LinearLayout nativeAdLayout;
    private LinearLayout nativeBottomAdLayout;
    private LinearLayout currentlyDetailLayout;
    private LinearLayout weatherDetailLayout;
    private ScrollView weatherScroll;
    private ScrollView adsScroll;
    /**
     * Time zone id of the bound response, set only in bindWeatherData; refreshSunTimes treats null
     * as "nothing bound yet" and does nothing.
     */
    private String timeZoneId;
    private WeatherDetailDialog detailDialog;
    /**
     * Set only by setAddressAndLoad. When true, each bind also writes the response to preferences
     * and replaces timeOffset with the device zone's offset.
     */
    private boolean shouldSave;

    /**
     * Packs the place and the flag into the argument bundle. onCreateView reads the place back
     * under "Address"; the shouldSave field itself is set through setAddressAndLoad.
     */
    public static WeatherHomeFragment newInstance(Address input, boolean shouldSave) {
        WeatherHomeFragment f = new WeatherHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", shouldSave);
        args.putSerializable("Address", input);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();
        // The add button is hidden once four or more places are stored and shown otherwise,
        // including when no list is stored at all. setAddressAndLoad repeats the same check each
        // time a page is loaded.
        if (!(Preference.getAddressList(getContext()) == null) && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAddButton().setVisibility(View.GONE);
        } else {
            mainActivity.getAddButton().setVisibility(View.VISIBLE);
        }

        // Only the place is restored here; loading waits for setAddressAndLoad, so a freshly
        // created page shows no weather until that is called.
        address = (Address) getArguments().getSerializable("Address");
        // The fetcher reports to this fragment, so its results land in onSuccess, onFailure and
        // onErrorResponse below.
        weatherFetcher = new WeatherFetcher(this);
        return rootView;
    }

    /**
     * Entry point for showing a place; a null address is ignored. An ad page shows its two
     * banners. A weather page shows the weather layout and, when the place has geometry, binds
     * stored weather, fetching when none is stored or it is over 30 minutes old. A place without
     * geometry shows the layout with no data and starts no fetch.
     */
    public void setAddressAndLoad(Address address, boolean shouldSave) {
        if (address != null) {
            this.address = address;
            this.shouldSave = shouldSave;
            boolean isAdView = this.address.isAdView();
            assert mainActivity != null;
            if (!(Preference.getAddressList(getContext()) == null) && Preference.getAddressList(getContext()).size() > 3) {
                mainActivity.getAddButton().setVisibility(View.GONE);
            } else {
                mainActivity.getAddButton().setVisibility(View.VISIBLE);
            }
            // A current-location place with no name is titled with the generic current-location
            // text. That name is also what onSuccess stamps on the fetched weather and what
            // getSavedWeather compares against later.
            if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) && this.address.isCurrentAddress) {
                this.address.setFormatted_address(getString(R.string.txt_current_location));
            }
            mainActivity.showTitle(this.address.getFormatted_address());
            // Ad pages never bind or fetch weather; the two layouts are swapped by visibility
            // only.
            if (isAdView) {
                //Hide 24hours view if is adview
                homeWeatherLayout.setVisibility(View.GONE);
                adsLayout.setVisibility(View.VISIBLE);
                AdHelper.showBanner(secondAdLayout, WeatherConstants.bannerAdView);
                AdHelper.showBanner(nativeAdLayout, WeatherConstants.pageAdView);
                adsScroll.fullScroll(ScrollView.FOCUS_UP);
            } else {
                homeWeatherLayout.setVisibility(View.VISIBLE);
                adsLayout.setVisibility(View.GONE);
                // Scroll back to the top so a page that is loaded again opens at its start rather
                // than where it was left.
                weatherScroll.fullScroll(ScrollView.FOCUS_UP);
                if (this.address != null && this.address.getGeometry() != null) {
                    WeatherEntity weatherEntity = getSavedWeather();
                    if (weatherEntity != null) {
                        mainActivity.setHomeImage(WeatherUtils.getBackgroundForIcon(weatherEntity.getCurrently().getIcon()), isBackgroundImageHidden());
                        // 30 * 60 * 1000 is 1,800,000 ms. Stored data 40 minutes old starts a
                        // fetch but is still bound just below, so the page shows it while the
                        // request runs. Data 20 minutes old is bound with no fetch.
                        if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() > 30 * 60 * 1000) {
                            fetchWeather();
                        }
                        bindWeatherData(weatherEntity);
                    } else {
                        fetchWeather();
                    }
                }
            }
        }
    }

    /**
     * Shows banners for the current place. An ad page gets both page banners and scrolls to its
     * top; a weather page only gets the bottom banner, which initViews hid at first.
     */
    public void updateAdLayout() {
        if (address.isAdView()) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdHelper.showBanner(nativeAdLayout, WeatherConstants.pageAdView);
            AdHelper.showBanner(secondAdLayout, WeatherConstants.bannerAdView);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdHelper.showBanner(bottomAdLayout, WeatherConstants.bannerAdView);
        }
    }

    /**
     * The stored weather of this page's place. All current places share one id, so weather stored for
     * an earlier current place counts as none.
     */
    private WeatherEntity getSavedWeather() {
        WeatherEntity saved = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
        if (saved != null && address.isCurrentAddress && !address.getFormatted_address().equals(saved.getAddressFormatted())) {
            return null;
        }
        return saved;
    }

    /**
     * Uses stored weather younger than 15 minutes instead of the network. Otherwise it requests
     * fresh data behind a loading dialog or, with no network, shows the default background and a
     * toast. Returns quietly when the fragment has no context or the place has no coordinates.
     */
    private void fetchWeather() {
        if (getContext() == null) return;
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null)
            return;
        double longitude = address.getGeometry().getLocation().getLng();
        double latitude = address.getGeometry().getLocation().getLat();
        DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
        try {
            WeatherEntity weatherEntity = getSavedWeather();
            // 15 * 60 * 1000 is 900,000 ms. When called from setAddressAndLoad the stored copy is
            // either missing or over 30 minutes old, so this branch mostly serves pull-to-refresh
            // shortly after the last fetch.
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {//15 minutes
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // Bind only when the page is still empty, so a refresh inside the window leaves
                // the data already shown as it is.
                if (this.weatherEntity == null) {
                    bindWeatherData(weatherEntity);
                }
                // No network callback follows in this branch, so the spinner has to be stopped
                // here or it would keep spinning.
                swipeRefresh.setRefreshing(false);
                mainActivity.setLoaded(true);
            } else {
                if (WeatherUtils.isNetworkAvailable(getContext())) {
                    WeatherUtils.showProgressDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                    // The result arrives in onSuccess or onFailure, and both dismiss the dialog
                    // and stop the spinner.
                    weatherFetcher.fetchWeather(latitude, longitude, 0L);
                } else {
                    mainActivity.setHomeImage(R.drawable.bg1, isBackgroundImageHidden());
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRefresh() {
        // The spinner is set on before fetching. Either fetchWeather turns it off at once (fresh
        // stored data or no network) or a fetch callback does.
        swipeRefresh.setRefreshing(true);
        fetchWeather();
        mainActivity.setLoaded(true);
    }

    /**
     * Initialize views from layout
     */
    public void initViews() {
        // Must run after rootView is inflated; onCreateView calls it right after inflation and
        // before any data is bound.
        locationLayout = rootView.findViewById(R.id.ll_click_location);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openMyLocation();
            }
        });
        nativeAdLayout = rootView.findViewById(R.id.ll_native_home_page);
        secondAdLayout = rootView.findViewById(R.id.ll_ads_two);
        bottomAdLayout = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeBottomAdLayout = rootView.findViewById(R.id.ll_native_adview_bottom);
        homeWeatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);

        currentlyDetailLayout = rootView.findViewById(R.id.ll_detail_currently);
        weatherDetailLayout = rootView.findViewById(R.id.ll_detail_weather_detail);

        // Starting state: weather layout shown, and the summary's detail link hidden until
        // bindWeatherData finds the summary cut off.
        homeWeatherLayout.setVisibility(View.VISIBLE);
        currentlyDetailLayout.setVisibility(View.GONE);
        weatherDetailLayout.setVisibility(View.VISIBLE);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);
        currentlyDetailButton = rootView.findViewById(R.id.tv_detail_currently);
        weatherDetailButton = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);
        // mainActivity is not used in this method itself; it is used by the click listener above
        // when a click arrives.
        assert mainActivity != null;

        // Textview
        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        windText = rootView.findViewById(R.id.tvWind);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        feelsLikeText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);

        // ImageView
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);

        // Moon phase
        moonPhaseText = rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = rootView.findViewById(R.id.iv_moon_phases);

        // Layout
        dailyRecycler = rootView.findViewById(R.id.rvDay);
        hourlyRecycler = rootView.findViewById(R.id.rvHour);
        TextView moreHour = rootView.findViewById(R.id.llMoreHour);
        TextView moreDay = rootView.findViewById(R.id.llMoreDay);
        // Both bottom ad containers start hidden. updateAdLayout later places a banner in the
        // bottom one for weather pages.
        nativeBottomAdLayout.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);
        moreHour.setOnClickListener(this);
        moreDay.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        currentlyDetailButton.setOnClickListener(this);
        weatherDetailButton.setOnClickListener(this);
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        // Pull-to-refresh is enabled only while the weather scroll sits at its very top, so a
        // downward drag inside a scrolled page scrolls the page instead of starting a refresh.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (weatherScroll.getScrollY() == 0)
                swipeRefresh.setEnabled(true);
            else
                swipeRefresh.setEnabled(false);
        });
        shareButton.setOnClickListener(v -> ShareHelper.shareApp(getActivity()));
        rateButton.setOnClickListener(v -> ShareHelper.rateApp(getContext()));
    }

    @Override
    public void onSuccess(RequestType type, String response, String cityId) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherFetcher.setLoading(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                weatherEntity.setAddressFormatted(this.address.getFormatted_address());
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                bindWeatherData(weatherEntity);
                if (address != null) {
                    // Stored under the place's id, the same key getSavedWeather reads; widgets are
                    // refreshed after the save.
                    ApplicationModules.getInstants().saveWeatherData(getContext(), ApplicationModules.getAddressId(address), weatherEntity);
                }
                WeatherUtils.refreshAllWidgets(getContext());
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setLoaded(true);
        }
        super.onSuccess(type, response, cityId);
    }

    /**
     * Receives hourly temperatures on the main thread and draws at most the first 24 into the
     * chart. Errors reach onError, which does nothing, so the chart keeps whatever it showed
     * before.
     */
    public Observer<ArrayList<Integer>> hourlyTempObserver() {
        return new Observer<ArrayList<Integer>>() {
            @Override
            public void onNext(ArrayList<Integer> response) {
                applyTemps(response);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            // Stops at index 24, so a list of 48 values plots indices 0 to 23, the same span of
            // hours the hourly list shows after bindWeatherData trims it.
            public void applyTemps(ArrayList<Integer> temperatures) {
                ArrayList<Integer> hours = new ArrayList<Integer>();
                for (int i = 0; i < temperatures.size(); i++) {
                    if (i == 24) break;
                    hours.add(temperatures.get(i));
                }
                drawHourlyChart(hours);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Turns each hour of the bound response into a rounded whole-degree value in the chosen unit,
     * treating stored temperatures as Fahrenheit; 71.6 in Fahrenheit mode becomes 72. It reads the
     * full untrimmed hourly list, which is why the observer cuts it to 24. With nothing bound it
     * emits an empty list, and drawHourlyChart ignores that.
     */
    public Observable<ArrayList<Integer>> hourlyTempObservable() {
        return Observable.create(new ObservableOnSubscribe<ArrayList<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Integer>> subscriber) {
                ArrayList<Integer> temperatures = new ArrayList<Integer>();
                if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
                    for (DataHour h : weatherEntity.getHourly().getData()) {
                        int temperatureF = (int) Math.round(h.getTemperature());
                        int shownTemperature = !isFahrenheit() ? (int) Math.round(WeatherUtils.fahrenheitToCelsius(h.getTemperature())) : temperatureF;
                        temperatures.add(shownTemperature);
                    }
                }
                // Emits only while the subscriber is still attached, then completes the stream.
                if (!subscriber.isDisposed()) {
                    subscriber.onNext(temperatures);
                    subscriber.onComplete();
                }
            }
        });
    }

    /**
     * The conversion runs on the io scheduler and the drawing on the main thread, where the chart
     * view has to be touched.
     */
    public void loadHourlyTemps() {
        hourlyTempObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(hourlyTempObserver());
    }

    /**
     * Builds one range bar per day of the bound response. In Celsius mode each temperature is
     * truncated to whole degrees before the range is taken; in Fahrenheit mode the range is taken
     * from the raw values and truncated afterwards, so 75.8 and 60.1 give 15.
     */
    public void loadDailyBars() {
        if (weatherEntity != null && weatherEntity.getDaily() != null && !weatherEntity.getDaily().getData().isEmpty()) {
            ArrayList<BarChartItem> tempRange = new ArrayList<>();
            double maxRange = 0;
            for (DataDay d : weatherEntity.getDaily().getData()) {
                double maxTemp = d.getTemperatureMax(), minTemp = d.getTemperatureMin();
                if (!isFahrenheit()) {
                    maxTemp = (int) WeatherUtils.fahrenheitToCelsius(d.getTemperatureMax());
                    minTemp = (int) WeatherUtils.fahrenheitToCelsius(d.getTemperatureMin());
                }
                double range = Math.abs(maxTemp - minTemp);
                // Keeps the widest range seen so far; it is known only once the loop ends.
                maxRange = maxRange < range ? range : maxRange;
                tempRange.add(new BarChartItem((int) range, (int) minTemp, (int) maxTemp));
            }
            // Second pass: every bar gets the widest range as its maximum, so all bars share one
            // scale. Ranges 10, 14 and 7 all get 14.
            for (int i = 0; i < tempRange.size(); i++) {
                tempRange.get(i).progressMax = (int) maxRange;
            }
            showDailyBars(tempRange);
        }
    }

    /**
     * Replaces the daily chart adapter each time, so the bars always match the last bound response
     * and the current unit.
     */
    public void showDailyBars(ArrayList<BarChartItem> items) {
        DailyChartAdapter adapter = new DailyChartAdapter(getContext(), items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(linearLayoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(adapter);
        // The minimum width is set only from API 24 on: 56 dp per day, so 8 days need 448 dp. It
        // is sized from dailyData, which bindWeatherData takes from the same response the bars
        // come from.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }


    /**
     * Rebuilds the daily list from dailyData with the response's time zone, then the range bars.
     * Failures are only logged, so the right-to-left scroll below and the rest of the bind still
     * run.
     */
    public void setupDailyList() {
        // Populate daily list
        try {

            dailyAdapter = new DailyListAdapter(getContext(), dailyData, timeZoneId, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(linearLayoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);

            loadDailyBars();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }

        } catch (Exception ignored) {
            DebugLog.loge(ignored);
        }

        try {
            final HorizontalScrollView scrollView7Day = rootView.findViewById(R.id.scroll_view7_day);
            // In right-to-left layouts the strip is scrolled to its right end 100 ms later, once
            // it has been laid out, so the list opens at its first day on that side.
            if (isRtlLayout()) {
                scrollView7Day.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView7Day.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the hourly list and then the chart. The adapter is built fresh each time, so it
     * gets the unit and clock format in force at that moment.
     */
    public void setupHourlyList() {
        // Populate hourly list
        try {
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, timeOffset, isFahrenheit(), isTwelveHourFormat(), this, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(linearLayoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);

            // The chart is filled after the adapter is set, from the bound response rather than
            // from hourlyData.
            loadHourlyTemps();

            // The minimum width is set only from API 24 on. 12-hour labels need wider items: 70 dp
            // per hour against 50, so 24 hours take 1680 or 1200 dp; updateChartMargins picks its
            // margins from the same setting.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isTwelveHourFormat()) {
                    hourlyRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 70));
                } else {
                    hourlyRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception ignored) {
            DebugLog.loge(ignored);
        }

        // swipe right to left if Rtl layout
        try {
            // Same delayed scroll as for the daily strip, so the first hour shows in right-to-left
            // layouts.
            final HorizontalScrollView scrollView24Hour = rootView.findViewById(R.id.scroll_view24_hour);
            if (isRtlLayout()) {
                scrollView24Hour.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView24Hour.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Below API 17 the configuration has no layout direction, so the default locale decides.
     */
    public boolean isRtlLayout() {
        Configuration config = getContext().getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT < 17) {
            return android.support.v4.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        } else {
            return (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Pads the left axis two degrees above the warmest hour and five below the coldest; hours
     * ranging from 12 to 20 give an axis from 7 to 22. Sorting a copy keeps the caller's list in
     * hour order. An empty list leaves the axis as it was.
     */
    private void applyAxisRange(ArrayList<Integer> temperatures, com.github.mikephil.charting.components.YAxis axis) {
        int topRange = 2;
        ArrayList<Integer> copyList = new ArrayList<Integer>();
        copyList.addAll(temperatures);
        Collections.sort(copyList);
        if (!copyList.isEmpty()) {
            int bottomRange = 5;
            axis.setAxisMaximum((float) (copyList.get(copyList.size() - 1) + topRange));
            axis.setAxisMinimum((float) (copyList.get(0) - bottomRange));
        }
    }

    /**
     * Does nothing without a chart or with an empty list. Otherwise it turns off every gesture and
     * decoration, so the chart acts only as a picture lined up under the hourly list.
     */
    public void drawHourlyChart(ArrayList<Integer> temperatures) {
        if (hourlyChart != null && !temperatures.isEmpty()) {
            updateChartMargins();// set margins
            hourlyChart.getDescription().setEnabled(false);  //disable description
            hourlyChart.setDragEnabled(false);
            hourlyChart.setScaleEnabled(false);
            hourlyChart.setPinchZoom(false);
            hourlyChart.setTouchEnabled(false);                                      // dont allow touch gestures
            hourlyChart.setDrawGridBackground(false);
            hourlyChart.setDragDecelerationEnabled(false);

            // Entries are always laid out from x = 0 at the left, so in right-to-left layouts the
            // list is reversed to keep each value under its hour in the mirrored list.
            if (isRtlLayout()) {
                //chart draw from left to right even with chat axis layout rtl
                //so must to reverse items in list
                ArrayList<Integer> listItemReverse = new ArrayList<Integer>();
                for (int i = temperatures.size() - 1; i >= 0; i--) {
                    listItemReverse.add(temperatures.get(i));
                }
                plotTemperatures(listItemReverse);
            } else {
                plotTemperatures(temperatures);
            }

            hourlyChart.getLegend().setEnabled(false); //disable legend
            com.github.mikephil.charting.components.XAxis xAxis = hourlyChart.getXAxis();
            xAxis.setDrawAxisLine(false);// disable axis
            xAxis.setDrawGridLines(false);// disable grid
            // Color 0 is fully transparent, so x-axis labels would not show even if the axis were
            // drawn.
            xAxis.setTextColor(0);
            hourlyChart.getXAxis().setEnabled(false);
        }
    }

    /**
     * Setup and add data to the chart
     *
     * @param temperatures
     */
    public void plotTemperatures(ArrayList<Integer> temperatures) {
        // The left axis only gives the value range; it is hidden, and the right axis is turned
        // off.
        com.github.mikephil.charting.components.YAxis leftAxis = hourlyChart.getAxisLeft();
        applyAxisRange(temperatures, leftAxis);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);
        // Each hour becomes an entry whose x is its position, so 24 hours give x from 0 to 23.
        ArrayList<com.github.mikephil.charting.data.Entry> entries = new ArrayList<>();
        for (int i = 0; i < temperatures.size(); i++) {
            entries.add(new com.github.mikephil.charting.data.Entry(i, temperatures.get(i), null));
        }
        // When the chart already holds a data set, only its values are swapped and both data and
        // chart are told, so the styling set on first creation stays. Otherwise a styled set is
        // created below.
        if (hourlyChart.getData() != null && ((LineData) hourlyChart.getData()).getDataSetCount() > 0) {
            ((com.github.mikephil.charting.data.LineDataSet) ((LineData) hourlyChart.getData()).getDataSetByIndex(0)).setValues(entries);
            ((LineData) hourlyChart.getData()).notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            com.github.mikephil.charting.data.LineDataSet dataSet = new com.github.mikephil.charting.data.LineDataSet(entries, "");
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(true);// draw value
            dataSet.setColor(Color.parseColor("#ead709"));// line color
            dataSet.setLineWidth(2.0F);// line width
            dataSet.setValueTextSize(14.0F);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new SuperscriptDegreeFormatter(getContext()));
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.fade_white);
                dataSet.setFillDrawable(drawable);
            } else {
                dataSet.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(dataSet); // add the datasets
            /**
             * Create for line chart
            */
            LineData lineData = new LineData(dataSets);
            lineData.setHighlightEnabled(false);
            // The new data has highlighting off, which together with the disabled touch keeps the
            // chart non-interactive.
            hourlyChart.setData(lineData);

        }
        // Redraws with the new values in both the update and the create branch.
        hourlyChart.invalidate(); // refresh
    }

    /**
     * Update LineChart margins: left, right
     */
    public void updateChartMargins() {
        // Margins follow the item widths chosen in setupHourlyList: 16 dp each side with 12-hour
        // items, 7 dp otherwise, so the points line up with the wider or narrower items. The cast
        // needs the chart's layout params to be LinearLayout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTwelveHourFormat()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(params);
    }

    /**
     * Fills the whole page from one response and keeps it as the page's state. Returns at once
     * without a context. With shouldSave on, the entity is written to preferences before the null
     * check that guards the rest.
     */
    private void bindWeatherData(WeatherEntity weatherEntity) {
        if (getContext() == null) return;
        // Written under a fixed key, so each bind with shouldSave on replaces the previous copy.
        if (shouldSave)
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());

        if (weatherEntity != null) {
            DebugLog.loge("updateUI");
            this.weatherEntity = weatherEntity;
            try {
                // The offset comes as a string of hours: "5.5" gives 5.5 × 3,600,000 = 19,800,000
                // ms. A string that does not parse leaves the previous timeOffset in place.
                this.timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException x) {
            }
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);

            currently = weatherEntity.getCurrently();
            if (shouldSave) {
                // With shouldSave on, the response's offset is replaced by the device default
                // zone's raw offset plus its daylight saving amount while that is in force. A zone
                // one hour ahead, in summer with one hour of savings, gives 7,200,000 ms.
                int timeOffsetTimeZone = (TimeZone.getDefault().getRawOffset());
                boolean isInDaylightTime = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
                if (isInDaylightTime) {
                    timeOffsetTimeZone += TimeZone.getDefault().getDSTSavings(); //add if is daylight saving time
                }

                if (timeOffset != timeOffsetTimeZone)
                    timeOffset = timeOffsetTimeZone;

                PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeOffset, getContext());
            }

            int currentWeatherDrawable = WeatherUtils.getIconResource(currently.getIcon());
            // A summary containing "Humid" swaps in the humidity icon; the same drawable is later
            // set on precipTypeIcon too.
            if (currently.getSummary().contains("Humid")) {
                currentWeatherDrawable = R.drawable.humidity;
            }
            timeZoneId = weatherEntity.getTimezone();
            // Response times are in seconds, so each is multiplied by 1000 before formatting.
            dateText.setText(DateUtils.formatLocalized(currently.getTime() * 1000L, timeOffset, "EEE", getContext()) +
                    " " + DateUtils.formatStyledDate(currently.getTime() * 1000L, timeOffset, getContext()));
            hourText.setText(DateUtils.formatWithOffset(currently.getTime() * 1000L, timeOffset, "HH:mm"));
            summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), getContext()));

            // hourly data
            hourlyData = weatherEntity.getHourly().getData();
            // Lists longer than 24 hours are cut to indices 0 to 23; shorter lists are kept whole.
            if (hourlyData != null && hourlyData.size() > 24) {
                ArrayList<DataHour> hours = new ArrayList<DataHour>();
                for (int i = 0; i <= 23; i++) {
                    hours.add(hourlyData.get(i));
                }
                hourlyData = hours;
            }
            //Daily data
            dailyData = weatherEntity.getDaily().getData();
            // Index 0 is today; an empty daily list throws here, outside any catch.
            today = dailyData.get(0);
            if (!isTwelveHourFormat()) {
                sunriseText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                sunsetText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                sunsetText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }
            // Rewrites the hour text set above from the current clock shifted by timeOffset, in
            // the chosen format.
            updateHourDisplay();
            // Stored temperatures are Fahrenheit; Celsius mode converts each value and rounds it
            // to a whole degree.
            if (isFahrenheit()) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTempText.setText(Math.round(today.getTemperatureMin()) + "");
                maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
                temperatureUnitText.setText("F");
            } else {
                boolean isSingleDigitPositive = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0;
                if (isSingleDigitPositive) {
                    temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                } else {
                    temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                }
                minTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
                maxTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
                temperatureUnitText.setText("C");
            }
            weatherIcon.setImageResource(currentWeatherDrawable);
            // Cloud cover and humidity are fractions; 0.37 is shown as 37%.
            cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + "%");
            humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");
            // The moon phase is a numeric string; a value that does not parse throws here, outside
            // any catch.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), getContext()));

            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Whole UV index followed by its label in brackets, e.g. "6 (label)".
            StringBuilder uv = new StringBuilder();
            uv.append((int) currently.getUvIndex()).append(" ");
            uv.append("(").append(WeatherUtils.getUvIndexLabel(getContext(), currently.getUvIndex())).append(")");
            uvIndexText.setText(uv.toString());
            // Builds "(type) 50%" when a precipitation type is given, or "50%" once the leading
            // space is trimmed. A probability of "0.5" gives 50, a null probability counts as 0,
            // and a string that does not parse gives 0 as well.
            StringBuilder builderPrecipText = new StringBuilder();
            if (!WeatherUtils.isEmptyPrecipType(getContext(), currently.getPrecipType())) {
                builderPrecipText.append("(").append(WeatherUtils.getPrecipTypeName(getContext(), currently.getPrecipType())).append(")");
            }
            try {
                builderPrecipText.append(" ").append((int) (Float.parseFloat((currently.getPrecipProbability() == null) ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException r) {
                builderPrecipText.append(" 0");
            }
            builderPrecipText.append("%");
            chanceOfRainText.setText(builderPrecipText.toString().trim());
            rainProbabilityText.setText(builderPrecipText.toString().trim());
            // Up to six decimals with no trailing zeros: 0.25 shows as "0.25" and 2.0 as "2".
            DecimalFormat df = new DecimalFormat("#0.######");
            if (isFahrenheit()) {
                dewPointText.setText(Math.round(currently.getDewPoint()) + "");
                feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
            } else {
                dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) + "");
                feelsLikeText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
            }
            updateWindText();
            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
            // Intensity is stored in inches. Millimetres are the default when no unit is saved;
            // any other saved value shows inches.
            if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(df.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(df.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
            }

            // Pressure is stored in mbar. mmHg, inHg and hPa are matched in turn; any other value,
            // including the default, shows mbar. hPa shows the same number as mbar with a
            // different label.
            if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf((Math.round(WeatherUtils.mbarToMmHg(currently.getPressure())) + " " + getContext().getString(R.string.unit_mmHg))));
            } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf((Math.round(WeatherUtils.mbarToInHg(currently.getPressure())) + " " + getContext().getString(R.string.unit_inHg))));
            } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf((Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_hPa))));
            } else {
                pressureText.setText(String.valueOf((Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_mbar)));
            }
            // The lists are rebuilt only after hourlyData, dailyData, timeOffset and timeZoneId
            // hold the new response, since the adapters read them.
            setupHourlyList();
            setupDailyList();
            precipTypeIcon.setImageResource(currentWeatherDrawable);
            mainActivity.setHomeImage(WeatherUtils.getBackgroundForIcon(currently.getIcon()), isBackgroundImageHidden());
            weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            });
            // Posted so the check runs after the new summary has been laid out; the detail link
            // appears only when the text is cut off.
            summaryText.post(() -> {
                if (WeatherUtils.isTextTruncated(summaryText)) {
                    currentlyDetailLayout.setVisibility(View.VISIBLE);
                } else {
                    currentlyDetailLayout.setVisibility(View.GONE);
                }
            });
            // scroll the hourly list to its last item when needed
            scrollHourlyToEnd();
        }
    }

    /**
     * Posts the scroll so it runs after the work in progress, once the new hourly adapter is
     * attached; it scrolls to the last hour only when WeatherUtils says so, and a failure is just
     * logged.
     */
    private void scrollHourlyToEnd() {
        new Handler().post(() -> {
            if (WeatherUtils.shouldScrollToLastHour(getContext())) {
                try {
                    hourlyRecycler.scrollToPosition(hourlyRecycler.getAdapter().getItemCount() - 1);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        });
    }

    /**
     * Update wind display
     */
    private void updateWindText() {
        if (currently != null) {
            StringBuilder builderWind = new StringBuilder();
            // Speed is stored in mph and rounded after conversion. km/h is the default when no
            // unit is saved; a saved value matching none of the four listed units shows the raw
            // mph value.
            if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                builderWind.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
                builderWind.append(" ").append(getContext().getString(R.string.distance_km));
            } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                builderWind.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))));
                builderWind.append(" ").append(getContext().getString(R.string.distance_ms));
            } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                builderWind.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(currently.getWindSpeed()))));
                builderWind.append(" ").append(getContext().getString(R.string.distance_knot));
            } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                builderWind.append(String.valueOf(Math.round(WeatherUtils.mphToFts(currently.getWindSpeed()))));
                builderWind.append(" ").append(getContext().getString(R.string.distance_fts));
            } else {
                builderWind.append(String.valueOf(Math.round(currently.getWindSpeed())));
                builderWind.append(" ").append(getContext().getString(R.string.distance_mi));
            }
            rainProbabilityText.setText(builderWind.toString());
        }
    }

    @Override
    public void refreshTemperatureUnits() {
        super.refreshTemperatureUnits();
        if (isFahrenheit()) {//Fahrenheit
            feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else { // Celcius
            dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) + "");
            feelsLikeText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
            minTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");
            boolean isSingleDigitPositive = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0;
            if (isSingleDigitPositive) {
                temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            } else {
                temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            }
        }
        setupHourlyList();
        setupDailyList();
    }

    @Override
    public void refreshPrecipUnits() {
        super.refreshPrecipUnits();
        // Same unit choice and format as in bindWeatherData, applied to the current intensity
        // alone.
        DecimalFormat df = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(df.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(df.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
        }
    }

    @Override
    public void refreshPressureUnits() {
        super.refreshPressureUnits();
        // Same unit order as in bindWeatherData: mmHg, inHg, hPa, then mbar for anything else.
        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
            pressureText.setText(String.valueOf((Math.round(WeatherUtils.mbarToMmHg(currently.getPressure())) + " " + getContext().getString(R.string.unit_mmHg))));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
            pressureText.setText(String.valueOf((Math.round(WeatherUtils.mbarToInHg(currently.getPressure())) + " " + getContext().getString(R.string.unit_inHg))));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
            pressureText.setText(String.valueOf((Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_hPa))));
        } else {
            pressureText.setText(String.valueOf((Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_mbar)));
        }
    }

    @Override
    public void refreshBackground() {
        super.refreshBackground();
        // Every page is told; only the one the pager shows sets the background.
        if (!getUserVisibleHint()) {
            return;
        }
        if (currently != null) {
            mainActivity.setHomeImage(WeatherUtils.getBackgroundForIcon(currently.getIcon()), isBackgroundImageHidden());
        } else {
            mainActivity.setHomeImage(R.drawable.bg1, isBackgroundImageHidden());
        }
    }

    @Override
    public void refreshWindUnits() {
        super.refreshWindUnits();
        updateWindText();
    }

    @Override
    public void refreshSunTimes() {
        super.refreshSunTimes();
        if (timeZoneId != null) {
            if (!isTwelveHourFormat()) {
                sunriseText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                sunsetText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                sunsetText.setText(DateUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }
            updateHourDisplay();
            setupHourlyList();
        }
    }


    @Override
    public void refreshDateText() {
        super.refreshDateText();
        // Rebuilds the date text from the current clock shifted by timeOffset, unlike
        // bindWeatherData, which formats the response's own time.
        dateText.setText(DateUtils.formatDayAndDate(getContext(), timeOffset));
    }

    @Override
    public void onFailure(RequestType type, int errorCode, String error) {
        WeatherUtils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherFetcher.setLoading(false);
            mainActivity.setLoaded(true);
            if (errorCode != -101) {
                mainActivity.setHomeImage(R.drawable.bg1, isBackgroundImageHidden());
            }
            swipeRefresh.setRefreshing(false);
            if (!error.isEmpty())
                showToast(error);
        }
        super.onFailure(type, errorCode, error);
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // Any Volley error resets the background to the default and stops the spinner, after the
        // base class has handled it.
        super.onErrorResponse(error);
        mainActivity.setHomeImage(R.drawable.bg1, isBackgroundImageHidden());
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.llMoreDay:
                // Both "more" links stop here while hourlyData is empty, which is the case before
                // the first bind.
                if (hourlyData.size() == 0) return;
                mainActivity.dailyWeatherFragment = new DailyWeatherFragment();
                bundle = new Bundle();
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timeZoneId);
                bundle.putInt("KEY_OFFSET", timeOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyWeatherFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyWeatherFragment, true);
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() == 0) return;
                mainActivity.hourlyDetailFragment = new HourlyDetailFragment();
                bundle = new Bundle();
                bundle.putSerializable("KEY_HOURLY", hourlyData);
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timeZoneId);
                bundle.putInt("KEY_OFFSET", timeOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyDetailFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyDetailFragment, true);
                break;
            case R.id.tv_detail_currently:
                // One dialog object is created on first use and reused for both kinds of detail.
                if (detailDialog == null)
                    detailDialog = new WeatherDetailDialog();
                detailDialog.showCurrentlyDialog(getContext(), currently, timeOffset, today);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailDialog == null)
                    detailDialog = new WeatherDetailDialog();
                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, timeOffset);
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onItemClick(View v, boolean hasFocus) {

    }

    @Override
    public void onItemClick(View v, int position, boolean longpress) {
        switch (v.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String locationName = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        long time = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.hourlyWeatherFragment = HourlyWeatherFragment.newInstance(
                                locationName,
                                timeZoneId,
                                latitude,
                                longitude,
                                time);
                        // Current-location places pass the flag on so the hourly page knows the
                        // place is the device location.
                        if (address.isCurrentAddress) {
                            mainActivity.hourlyWeatherFragment.setUseCurrentAddress(true);
                        }
                        mainActivity.hourlyWeatherFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyWeatherFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }

    @Override
    public void onItemTouch(View v, int position) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void updateHourDisplay() {
        try {
            if (!isTwelveHourFormat()) {
                hourText.setText(DateUtils.formatCurrentTime(timeOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateUtils.formatCurrentTime(timeOffset, "hh:mm"));
                hourTypeText.setText(DateUtils.formatCurrentTime(timeOffset, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
