/*
 * Lists saved addresses in a RecyclerView that has two modes. In normal mode, each row shows a
 * delete icon that asks for confirmation and removes that one address, and tapping a row reports
 * its position to the BackPressListener. In select mode, the delete icons are hidden and tapping a
 * row toggles its formatted address in a selection list and highlights it. A confirmed delete in
 * select mode removes every selected address from stored preferences. After any delete,
 * OnDataChangedListener.onDataChanged tells the owner that the stored data changed.
 */
package com.calrevia.accurate.weather.forecast.radar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.BackPressListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private Context context;
    private boolean selectMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    private BackPressListener listener;
    /**
     * Holds formatted address strings, not positions, so two addresses with the same text are
     * selected and deselected together.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private OnDataChangedListener changeListener;

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean selectMode, BackPressListener listener, OnDataChangedListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectMode = selectMode;
        this.listener = listener;
        this.changeListener = changeListener;
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the list by reference, so later toggles also change the caller's list.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching mode in either direction drops the current selection and rebinds every row so the
     * icons and highlights match the new mode.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        LocationViewHolder vh = new LocationViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        // The background is reset first because rows are recycled; without this, a highlighted row
        // could carry its colour to an unselected position.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (selectMode) {
            holder.deleteIcon.setVisibility(View.GONE);
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());
        // The listener is set in both modes, though the icon is visible only outside select mode.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    LocationAdapter.this.toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    listener.onItemClick(v, position, false);
                }
            }
        });
    }

    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        // Rebinds all rows so the toggled row's highlight updates.
        this.notifyDataSetChanged();
    }

    public void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mode is read when the button is pressed, not when the dialog opened. In
                // select mode, the whole selection is deleted instead of the row at position.
                if (selectMode) {
                    deleteSelectedAddresses();
                } else {
                    deleteAddress(position);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void deleteSelectedAddresses() {
        // Deletes by formatted address in stored data only. This adapter's own list is not changed
        // here, so the rows update only if the owner reloads after onDataChanged.
        for (int i=0; i<selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        changeListener.onDataChanged();
    }

    private void deleteAddress(int position) {
        try {
            // The same index is used for the in-memory list and for the stored addresses, so both
            // are expected to keep the same order.
            addresses.remove(position);
            Preference.removeAddressAt(context, position);
            //remove data from adapter
            notifyItemRemoved(position);
            // Rebinds the rows after the removed one so their click listeners capture their new,
            // lower positions.
            notifyItemRangeChanged(position, addresses.size());
            changeListener.onDataChanged();
        } catch (Exception e) {
            // A stale position, such as one already removed, throws an exception that is only
            // logged here, and changeListener is then not called.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        private TextView addressText;
        private ImageView deleteIcon;
        private LinearLayout container;

        public LocationViewHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.tvInfoLocation);
            deleteIcon = itemView.findViewById(R.id.ivDelete);
            container = itemView.findViewById(R.id.ll_my_location);
        }
    }

    /**
     * Called back on the owner after every delete in this adapter.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
