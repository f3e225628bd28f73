/*
 * Builds a drop-down panel that lists the provider's radar types in a two-column grid and tracks
 * which one is selected. On construction it loads the types and the saved selection, saving the
 * first type when nothing is stored, and then creates the adapter from that state. Taps come back
 * through the view-package RadarTypeListener it implements. An accepted tap updates the field, the
 * stored preference and the adapter, then forwards the choice to the radar-package listener passed
 * into the constructor.
 */
package com.calrevia.accurate.weather.forecast.radar.radar.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.base.BaseLayout;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.radar.RadarType;
import com.calrevia.accurate.weather.forecast.radar.radar.RadarPresenter;
import com.calrevia.accurate.weather.forecast.radar.radar.adapter.DropMenuAdapter;
import com.calrevia.accurate.weather.forecast.radar.radarlayers.RadarProvider;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeView extends BaseLayout implements RadarTypeListener{
    private Context context;
    /**
     * This listener type is a different interface from the RadarTypeListener this class
     * implements. It receives onRadarTypeSelected only after a tap passes the network check.
     */
    private com.calrevia.accurate.weather.forecast.radar.radar.RadarTypeListener listener;
    private View rootView;
    private RecyclerView recyclerView;
    private DropMenuAdapter adapter;
    private List<RadarType> radarTypes = new ArrayList<>();
    /**
     * The empty value is replaced in loadRadarTypes before the adapter is built.
     */
    private String selectedType = "";

    public RadarTypeView(Context context, com.calrevia.accurate.weather.forecast.radar.radar.RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        // init runs last because it needs context, and the click path needs listener.
        init();
    }

    public void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        // The types and the selection must be loaded first, because initView passes both to the
        // adapter's constructor.
        loadRadarTypes();
        initView();
    }

    private void loadRadarTypes(){
        radarTypes.clear();

        radarTypes.addAll(RadarProvider.getProviderRadarTypes(context));

        selectedType = PreferenceHelper.getRadarType(context);
        // With no stored type, the first provider type becomes the selection and is saved at once,
        // so later loads find it. This step needs the provider list to be non-empty.
        if (selectedType.isEmpty()){
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void initView() {
        adapter = new DropMenuAdapter(context, radarTypes, this, selectedType);
        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        // Two columns, so the tiles are laid out in pairs per row.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeClicked(RadarType type) {
        // Without a network connection the click only shows a toast. The selection, the stored
        // preference and the listener are left unchanged.
        if (!UtilsLib.isNetworkConnect(context)){
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        }
        else {
            // The field, the preference and the adapter highlight are all updated before the
            // listener is told, so they agree when it reacts.
            selectedType = type.type;
            PreferenceHelper.setRadarType(context, selectedType);
            adapter.setSelectedType(selectedType);
            listener.onRadarTypeSelected(type);
        }
    }
}
