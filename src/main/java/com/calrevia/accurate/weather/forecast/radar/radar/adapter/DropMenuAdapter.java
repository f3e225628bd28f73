/*
 * Shows a list of radar types as clickable tiles in a RecyclerView, one tile per entry, and
 * highlights the tile whose type matches the selected type string. Rows are created by
 * inflateViewHolder and filled by bindItem; the RecyclerView callbacks only hand off to these two.
 * Taps are passed to the RadarTypeListener with the tapped entry; the highlight moves only when
 * setSelectedType is called.
 */
package com.calrevia.accurate.weather.forecast.radar.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.models.radar.RadarType;
import com.calrevia.accurate.weather.forecast.radar.radar.view.RadarTypeListener;

import java.util.List;

public class DropMenuAdapter extends RecyclerView.Adapter {

    private Context context;
    private RadarTypeListener listener;
    private List<RadarType> radarTypes;
    /**
     * Type string of the highlighted entry. It is compared case-insensitively with each
     * RadarType.type during binding.
     */
    private String selectedType;


    public DropMenuAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String selectedType){
        this.selectedType = selectedType;
        // Every row is rebound because both the old and the new highlighted tiles change. Updating
        // only the field would leave the old colours on screen until rows are rebound.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates rows only through inflateViewHolder,
        // which always returns an ItemViewHolder.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
            return new ItemViewHolder(view);
    }

    public void bindItem(ItemViewHolder holder, int position) {
            RadarType radarType = radarTypes.get(position);
            holder.titleView.setText(radarType.title);
            // For example, an entry of type "Radar" matches a selected "radar" and gets the active
            // icon, background and black text. Every other row gets the plain icon, background and
            // white text, which also resets a recycled row that was active before.
            if (radarType.type.equalsIgnoreCase(selectedType)){
                holder.iconView.setImageResource(radarType.iconActive);
                holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
            }else {
                holder.iconView.setImageResource(radarType.icon);
                holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            }
            // A new listener is attached on each bind. A recycled view then reports the entry now
            // bound to it, not the one it first showed.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRadarTypeClicked(radarType);
                }
            });
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup container;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            container = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
