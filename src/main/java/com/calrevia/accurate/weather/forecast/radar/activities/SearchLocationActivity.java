/*
 * Searches for a place while the user types, and stores the result the user picks. Typed text
 * passes through a 400 ms debounced PublishSubject to a local search via ApplicationModules. A
 * local miss, the keyboard's search key, or a tap on the recent-results label sends the trimmed
 * text to the geocoding server through HttpRequester. The reply arrives in onServerResponse, is
 * parsed with Gson and saved as a local search entry; the local search then runs again, so every
 * shown result comes from the local store. currentQuery, serverQuery and serverSearchPending,
 * shared by these callbacks, drop stale replies and stop repeat server calls, and a 10 second
 * timeout clears the pending state.
 */
package com.calrevia.accurate.weather.forecast.radar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calrevia.accurate.weather.forecast.radar.FeatureFlags;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.adapter.AddressSearchAdapter;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.ResultSearch;
import com.calrevia.accurate.weather.forecast.radar.models.search.SearchAddress;
import com.calrevia.accurate.weather.forecast.radar.models.search.SearchAddressEntity;
import com.calrevia.accurate.weather.forecast.radar.network.HttpRequester;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.UrlBuilder;
import com.calrevia.accurate.weather.forecast.radar.util.AdHelper;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.BackPressListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends BaseActivity implements
        BackPressListener {
    private ImageView closeIcon;

    private EditText searchInput;

    private TextView recentSearchedText;

    private ListView resultList;

    /**
     * Backing list for the result adapter; it is cleared and refilled in place, and showResults
     * then wraps it in a new adapter.
     */
    private ArrayList<Address> results = new ArrayList<>();
    private AddressSearchAdapter resultAdapter;
    /**
     * Raw input text, updated on every keystroke; callbacks compare its trimmed form with the text
     * they searched for and ignore replies to older input.
     */
    private String currentQuery = "";

    private View container;
    private View progressView;
    private LinearLayout bottomBanner;

    /**
     * Created lazily in startTimeout; it holds at most one pending timeout, because the old one is
     * removed before a new one is posted.
     */
    private Handler timeoutHandler;

    /**
     * Text of the server request in progress, or "" when none; searchLocally skips any query equal
     * to it.
     */
    private String serverQuery = "";
    /**
     * Set by the layout listener from the height gap between the root view and the container.
     */
    private boolean keyboardVisible = false;
    /**
     * True from sending a server request until the save callback uses the reply or the timeout
     * fires; whichever comes first clears it, and the other then does nothing.
     */
    private boolean serverSearchPending = false;

    private PublishSubject<String> searchSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);

        setupViews();
    }

    private void setupViews() {
        container = findViewById(R.id.container_search);
        progressView = findViewById(R.id.progressBar);
        closeIcon = findViewById(R.id.iv_close);
        recentSearchedText = findViewById(R.id.tv_recent_address_searched);
        searchInput = findViewById(R.id.et_search_location);
        resultList = findViewById(R.id.lv_search_location);
        bottomBanner = findViewById(R.id.ll_banner_bottom);

        // The recent-results label stays hidden until a local search finds matches.
        recentSearchedText.setVisibility(View.GONE);

        // Setup debounced search with RxJava
        setupDebouncedSearch();

        // Setup keyboard visibility listener
        setupKeyboardListener();

        // Button Click
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon has three roles. With text present, it clears the field, which
                // sends the watcher into its empty branch. With an empty field and the keyboard
                // open, it hides the keyboard. Otherwise it leaves the screen.
                if (searchInput.getText().toString().isEmpty()) {
                    if (keyboardVisible) {
                        UtilsLib.hideKeyboard(getContext(), searchInput);
                    } else {
                        onBackPressed();
                    }
                } else {
                    searchInput.setText("");
                }
            }
        });
        recentSearchedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the trimmed text to the server even though local matches exist, and hides
                // the label that offered this.
                recentSearchedText.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(getContext(), searchInput);
                searchOnServer(searchInput.getText().toString().trim());
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // currentQuery stays untrimmed. Server searches use the trimmed text, so the
                // result callbacks compare trimmed values.
                currentQuery = searchInput.getText().toString();
                // Clearing the field empties the results at once and skips the debounce. A
                // debounced query typed just before the clear still fires, but its callback is
                // dropped, because currentQuery is then empty.
                if (searchInput.getText().toString().isEmpty()) {
                    recentSearchedText.setVisibility(View.GONE);
                    results.clear();
                    showResults();
                } else {
                    // Use debounced search
                    searchSubject.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                // Only the keyboard's search action is consumed and returns true; other actions
                // fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentSearchedText.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(getContext(), searchInput);
                    searchOnServer(searchInput.getText().toString().trim());
                    result = true;
                }
                return result;
            }
        });

        showBannerAd();
    }

    public void showBannerAd() {
        if(FeatureFlags.adsEnabled) {
            DebugLog.loge("");
            AdHelper.showBanner(bottomBanner, WeatherConstants.bannerAdView);
        }
    }

    private void setupDebouncedSearch() {
        // Debounce passes a value on only after 400 ms with no newer one. Typing "par", "pari",
        // "paris" quickly therefore runs a single local search for "paris". The callback is
        // observed on the main thread because it updates views.
        searchSubject = PublishSubject.create();
        searchSubject
                .debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        if (query != null && !query.isEmpty()) {
                            searchLocally(query);
                        }
                    }

                });
    }

    private void setupKeyboardListener() {
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A gap of more than 200 pixels counts as an open keyboard. Example: root
                        // 1920, container 1100 gives a gap of 820, so the keyboard is treated as
                        // visible.
                        int heightDiff = container.getRootView().getHeight() - container.getHeight();
                        boolean isKeyboardVisible = heightDiff > 200;
                        if (isKeyboardVisible) {
                            keyboardVisible = true;
                            bottomBanner.setVisibility(View.GONE);
                        } else {
                            keyboardVisible = false;
                            // The banner hides at once when the keyboard opens, but shows again
                            // only 250 ms after it closes, and only if it is still closed then, so
                            // a quick close and reopen does not flash the banner.
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!keyboardVisible)
                                        bottomBanner.setVisibility(View.VISIBLE);
                                }
                            }, 250);
                        }
                    }
                });
    }

    public void showResults() {
        // Each call builds a new adapter over the shared results list instead of notifying the old
        // adapter.
        resultAdapter = new AddressSearchAdapter(this, results, this);
        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        resultList.setVisibility(View.VISIBLE);
    }

    private void searchLocally(String query) {
        // Text already at the server is skipped, so a local miss cannot send the same query twice.
        if (!serverQuery.equals(query)) {
            DebugLog.loge("searchLocal");
            ApplicationModules.getInstants().searchLocal(this, query, (searchText, searchList) -> {
                // Results are kept only if the reply's trimmed text still matches the trimmed
                // input; a reply to older text is ignored.
                boolean isCurrentQuery = currentQuery.trim().equals(searchText.trim());
                try {
                    //noinspection ConstantConditions
                    if (isCurrentQuery) {
                        results.clear();
                        // The list is capped at 50 matches. Example: 120 local matches show the
                        // first 50; 30 matches show all 30.
                        if(searchList.size() >= 50) {
                            results.addAll(new ArrayList<>(searchList.subList(0, 50)));
                        }else {
                            results.addAll(searchList);
                        }

                        showResults();
                        // A local miss falls through to the server; a hit shows the label that
                        // offers a server search anyway.
                        if (results.isEmpty()) {
                            recentSearchedText.setVisibility(View.GONE);
                            searchOnServer(query);
                        } else {
                            recentSearchedText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            });
        }
    }

    private void searchOnServer(String query) {
        // Without a network it only shows a toast and changes no state. Otherwise it records
        // serverQuery, shows progress, marks the search pending, sends the request tagged
        // "SEARCH_ADDRESS" with the query as the last argument, and restarts the timeout.
        if (WeatherUtils.isNetworkAvailable(this)) {
            serverQuery = query;
            progressView.setVisibility(View.VISIBLE);
            serverSearchPending = true;
            DebugLog.loge("searchOnServer");
            new HttpRequester().sendRequestWithTag(UrlBuilder.buildAddressGeocodeUrl(query), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, query);

            startTimeout();
        } else {
            Toast.makeText(getContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void startTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // Removing before posting means each new server search restarts the 10000 ms clock instead
        // of adding a second timeout.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, 10000);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The timeout acts only if the save callback has not already used the reply.
            if (serverSearchPending) {
                serverSearchPending = false;
                DebugLog.loge("Time out search address");
                progressView.setVisibility(View.GONE);
                // Fall back to local search. searchLocally skips the text just sent to the server
                // (its own miss would send it again), so only text changed since is searched.
                searchLocally(searchInput.getText().toString().trim());
                // serverQuery is cleared only after the fallback call above, which is what makes
                // that call skip the just-sent text; later input for it is no longer blocked.
                serverQuery = "";
            }
        }
    };


    private void saveSearchResults(final String query, final ResultSearch resultSearch) {
        // Returns early when the query is missing or empty, or the reply has no result list;
        // nothing is saved and the pending state is left to the timeout.
        if (query == null || query.isEmpty() || resultSearch == null || resultSearch.getResults() == null) {
            return;
        }

        // Convert to SearchAddress
        SearchAddress searchAddress = new SearchAddress();
        // The stored entry is keyed by the query after WeatherUtils.normalizeText.
        searchAddress.key = WeatherUtils.normalizeText(query);

        List<SearchAddressEntity> searchAddressEntityList = new ArrayList<>();
        // Each result becomes one entity with country_name set to "". A result whose geometry or
        // location is missing throws and is skipped, so the rest are still saved.
        for (int i = 0; i < resultSearch.getResults().size(); i++) {
            try {
                Address address = resultSearch.getResults().get(i);
                SearchAddressEntity searchAddressEntity = new SearchAddressEntity();
                searchAddressEntity.address_name = address.getFormatted_address();
                searchAddressEntity.country_name = "";
                searchAddressEntity.latitude = address.getGeometry().getLocation().getLat();
                searchAddressEntity.longitude = address.getGeometry().getLocation().getLng();
                searchAddressEntityList.add(searchAddressEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchAddress.results = searchAddressEntityList;

        // Save asynchronously using RxJava
        ApplicationModules.getInstants()
                .saveAddressSearched(this, searchAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Query again on search input after save done
                        if (query.trim().equals(currentQuery.trim()) && serverSearchPending) {
                            serverSearchPending = false;
                            ApplicationModules.getInstants().searchLocal(SearchLocationActivity.this, query,
                                    (searchText, matches) -> {
                                        // Progress and serverQuery are reset as soon as the fresh
                                        // local search answers, even if the input has changed
                                        // since. Results are replaced only if the input still
                                        // matches, and unlike in searchLocally they are not cut at
                                        // 50.
                                        progressView.setVisibility(View.GONE);
                                        recentSearchedText.setVisibility(View.GONE);
                                        serverQuery = "";
                                        if (searchInput.getText().toString().trim().equals(searchText.trim())) {
                                            try {
                                                results.clear();
                                                results.addAll(matches);
                                                showResults();
                                            } catch (Exception exception) {
                                                DebugLog.loge(exception);
                                            }
                                            if (results.isEmpty()) {
                                                UtilsLib.showToast(getContext(), getString(R.string.lbl_no_result_found));
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    public synchronized void handleBack() {
        closeScreen();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onServerResponse(RequestType requestType, String content, String searchText) {
        // Only LOCATION_REQUEST replies are handled. Content that cannot be parsed gives null and
        // is dropped, so serverSearchPending stays set until the timeout clears the progress view.
        super.onServerResponse(requestType, content, searchText);

        DebugLog.logd("searchText: " + searchText);
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch resultSearch = parseResultSearch(content);
            if (resultSearch != null) {
                saveSearchResults(searchText, resultSearch);
            }
        }
    }

    private ResultSearch parseResultSearch(final String json) {
        // Parses into a JsonObject first, then maps that tree to ResultSearch; any exception is
        // printed and null is returned.
        ResultSearch results = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
            Type collectionType = new TypeToken<ResultSearch>() {
            }.getType();
            results = gson.fromJson(jsonObject, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    public void onItemClick(View view, int position, boolean holderSelected) {
        switch (view.getId()) {
            // Compares the tapped result's formatted address, ignoring case, with each stored
            // address. Example: stored "Paris, France" and tapped "paris, france" count as a
            // match, so nothing is saved and no result is set, and MyLocationActivity does not
            // reload. A new address is saved and returned with RESULT_OK in
            // KEY_ADD_ADDRESS_SEARCH.
            case R.id.ll_item_search: {
                boolean alreadySaved = false;
                if (Preference.getAddressList(this) != null) {
                    for (int i = 0; i < Preference.getAddressList(this).size(); i++) {
                        Address address = Preference.getAddressList(this).get(i);
                        alreadySaved = (address.getFormatted_address() != null) & results.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address());
                        // The loop stops at the first match; otherwise alreadySaved keeps the
                        // value from the last comparison.
                        if (alreadySaved == true) {
                            break;
                        }
                    }
                }
                if (!alreadySaved) {
                    Preference.saveAddress(this, results.get(position));
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    intent.putExtra("KEY_ADD_ADDRESS_SEARCH", results.get(position));
                }

                finish();
            }
            break;
            default:
                break;
        }
    }
}
