/*
 * Shows the saved addresses in a list and lets the user do four things: turn current-location use
 * on or off, add addresses through SearchLocationActivity, enter a selection mode to delete
 * addresses, or pick one address to return to the caller. The list is read from Preference at
 * start, after a search returns, and after the adapter reports a change in delete mode, and each
 * of these rebuilds or refreshes the LocationAdapter. addressListChanged records whether the
 * toggle, a search or a deletion changed anything. Such changes also refresh all widgets and
 * restart NotificationService when the ongoing notification is enabled.
 */
package com.calrevia.accurate.weather.forecast.radar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calrevia.accurate.weather.forecast.radar.FeatureFlags;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.adapter.LocationAdapter;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.service.NotificationService;
import com.calrevia.accurate.weather.forecast.radar.util.AdHelper;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.BackPressListener;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Allow user to see and manage their locations.
 */
public class MyLocationActivity extends BaseActivity
        implements LocationAdapter.OnDataChangedListener, BackPressListener {

    /**
     * Snapshot of the stored address list that backs the adapter; it is replaced by a fresh
     * Preference read, not edited in place, whenever stored addresses change.
     */
    private ArrayList<Address> addresses = new ArrayList<>();

    private ToggleButton currentLocationToggle;
    private ImageView editLocationIcon;
    private ImageView deleteLocationIcon;

    private LinearLayout addLocationLayout;
    private LinearLayout bannerLayout;

    private RecyclerView locationList;

    private LocationAdapter adapter;
    /**
     * True while the list is in selection mode for deleting; only enterDeleteMode turns it on, and
     * the delete icon turns it off when nothing is selected.
     */
    private boolean deleteMode = false;
    private boolean currentLocationEnabled = false;
    /**
     * Set by a toggle, a successful search or a data change and never cleared here; while true,
     * the result intent carries the KEY_ADDRESS_LIST_BE_CHANGED extra.
     */
    private boolean addressListChanged = false;

    /**
     * First stored address, or null when none is stored; assigned only in initViews.
     */
    private Address currentAddress;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because initViews looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume, so the banner is shown again after returning from the search
        // screen.
        refreshBanner();
    }

    private void refreshBanner() {
        if(FeatureFlags.adsEnabled) {
            AdHelper.showBanner(bannerLayout, WeatherConstants.bannerAdView);
        }
    }

    private void initViews() {
        // Null and empty are treated alike, so addresses is never null and size() and the adapter
        // are safe to use.
        if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            addresses = Preference.getAddressList(this);
        } else {
            addresses = new ArrayList<>();
        }

        if(addresses.size() > 0) {
            currentAddress = addresses.get(0);
        }

        toolbar = findViewById(R.id.toolbar_edit);
        bannerLayout = findViewById(R.id.ll_banner_edit);
        addLocationLayout = findViewById(R.id.ll_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editLocationIcon = findViewById(R.id.iv_edit_location);
        deleteLocationIcon = findViewById(R.id.iv_delete_location);
        locationList = findViewById(R.id.rv_my_location);

        // Built with deleteMode, which is false on the first build, so the list starts in normal
        // tap-to-pick mode.
        adapter = new LocationAdapter(this, addresses, deleteMode, this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        locationList.setLayoutManager(mLayoutManager);
        locationList.setItemAnimator(new DefaultItemAnimator());
        locationList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The delete icon starts hidden; enterDeleteMode shows it.
        deleteLocationIcon.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        // The stored value is restored before the listener is attached, so restoring it does not
        // count as a change and is not written back.
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        currentLocationToggle.setChecked(currentLocationEnabled);
        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Any flip, on or off, marks the list as changed, then saves the new value and
                // refreshes widgets and the notification.
                addressListChanged = true;
                if (isChecked == true) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                    currentLocationEnabled = true;
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getContext());
                    currentLocationEnabled = false;
                }
                WeatherUtils.refreshAllWidgets(getContext());
                refreshNotification();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        editLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDeleteMode();
            }
        });
        deleteLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the delete icon only leaves delete mode and swaps the
                // icons back; with a selection it opens the adapter's delete dialog.
                if (adapter != null) {
                    if (adapter.isSelectionEmpty()) {
                        deleteMode = false;
                        deleteLocationIcon.setVisibility(View.GONE);
                        editLocationIcon.setVisibility(View.VISIBLE);
                        adapter.setSelectMode(deleteMode);
                    } else {
                        adapter.showDeleteDialog(0);
                    }
                }
            }
        });
        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is matched in onActivityResult, which reloads the addresses
                // when the search screen returns.
                startActivityForResult(intent, 115);
            }
        });
        // The edit icon is hidden when no address is stored, since there is nothing to delete.
        if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
            editLocationIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public synchronized void handleBack() {
        // Back uses the same guarded exit as the toolbar arrow.
        finishWithResult();
    }

    /**
     * Closes only if an address is stored or current location is on. The condition groups as (list
     * non-empty) || enabled. Example: an empty list with the toggle off shows the toast and keeps
     * the screen open, so the caller always has at least one location source.
     */
    private void finishWithResult() {
        boolean isCurrentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        if ((Preference.getAddressList(getContext()) != null) && (Preference.getAddressList(getContext()).size() != 0) || isCurrentLocationEnabled) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            // The extra's value is its own key, and it is added only when something changed on
            // this screen.
            if (addressListChanged) {
                returnIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
        } else {
            Toast.makeText(getContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from request 115 reloads the list; a cancelled search leaves
        // everything as it was.
        if ((resultCode == RESULT_OK) && (requestCode == 115)) {
            addressListChanged = true;
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                addresses = Preference.getAddressList(this);
            } else {
                addresses = new ArrayList<>();
            }
            // The current selection is copied into the new adapter, so addresses picked for
            // deletion stay picked after one is added.
            List<String> addressesSelected = new ArrayList<>();
            if (adapter != null) {
                addressesSelected = adapter.getSelectedAddresses();
            }

            // A new adapter is needed because addresses now refers to a freshly read list object.
            adapter = new LocationAdapter(this, addresses, deleteMode, this, this);
            adapter.setSelectedAddresses(addressesSelected);
            locationList.setAdapter(adapter);
            //need call dataChanged event for itemCount and animation
            adapter.notifyDataSetChanged();
            // Both icons are hidden once no stored address is left; otherwise the current mode's
            // icon (edit, or delete in delete mode) shows.
            if ((Preference.getAddressList(this) == null) || (Preference.getAddressList(this).size() == 0)) {
                editLocationIcon.setVisibility(View.GONE);
                deleteLocationIcon.setVisibility(View.GONE);
            } else {
                (deleteMode ? deleteLocationIcon : editLocationIcon).setVisibility(View.VISIBLE);
            }
            WeatherUtils.refreshAllWidgets(getContext());
            refreshNotification();
        }
    }

    /**
     * Restarts NotificationService only when the KEY_NOTIFICATION_ONGOING preference is on;
     * otherwise does nothing.
     */
    private void refreshNotification() {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            startService(new Intent(this, NotificationService.class));
        }
    }

    private void enterDeleteMode() {
        // Guard makes repeated taps harmless. The icons are swapped, a hint toast is shown, and
        // the adapter switches to selection mode; an adapter is built first if none exists.
        if (!deleteMode) {
            deleteMode = true;
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.VISIBLE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            if (adapter == null) {
                adapter = new LocationAdapter(this, addresses, deleteMode, this, this);
                locationList.setAdapter(adapter);
            } else {
                adapter.setSelectMode(deleteMode);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean holderSelected) {
        // Only a tap on an ll_my_location row picks an address. It returns that row's formatted
        // address in KEY_FORMATTED_ADDRESS and closes without the empty-list check, since a row
        // exists.
        switch (view.getId()) {
            case R.id.ll_my_location: {
                Intent returnIntent = new Intent();
                if (addressListChanged) {
                    returnIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
                }
                returnIntent.putExtra("KEY_FORMATTED_ADDRESS", addresses.get(position).getFormatted_address());
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDataChanged() {
        // Only in delete mode are the list and adapter rebuilt from Preference; otherwise the
        // current snapshot and adapter are kept.
        if (deleteMode) {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                addresses = Preference.getAddressList(this);
            } else {
                addresses = new ArrayList<>();
            }
            adapter = new LocationAdapter(this, addresses, deleteMode, this, this);
            locationList.setAdapter(adapter);
        }
        addressListChanged = true;
        // This size check uses addresses, which is reloaded above only in delete mode.
        if (addresses.size() == 0) {
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.GONE);
        }
        WeatherUtils.refreshAllWidgets(getContext());
        refreshNotification();
    }
}
