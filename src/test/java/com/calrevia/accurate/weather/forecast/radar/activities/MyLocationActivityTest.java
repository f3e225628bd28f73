/*
 * Drives the saved-places screen under Robolectric. Before each test, two places are written to
 * Preference, and only then is the activity built, so the list opens with Lyon then Hue. Each test
 * works the screen through clicks on its views. It then checks the adapter, Preference or the
 * result intent, so a change to how the list is stored or reported shows up here. Rows are reached
 * through row(), which lays the RecyclerView out first so its child views exist to click.
 */
package com.calrevia.accurate.weather.forecast.radar.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved places: adding through the search, deleting in edit mode, and picking one for the home pager. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    /**
     * The application context shared with Preference, so places saved here are the ones the
     * activity reads.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private MyLocationActivity activity;
    private RecyclerView list;

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    @Before
    public void setUp() {
        // Both saves run before the activity is built, so Lyon is row 0 and Hue is row 1; the
        // delete and tap tests depend on that order.
        Preference.saveAddress(context, place("Lyon, France", 45.764, 4.8357));
        Preference.saveAddress(context, place("Hue, Vietnam", 16.4637, 107.5909));
        activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_my_location);
    }

    /**
     * Measures and lays the list out at 480x800 before reading a child, since getChildAt only
     * finds views that have been laid out.
     */
    private View row(int index) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(index);
    }

    @Test
    public void placeAddedInTheSearchShowsAndIsReported() {
        activity.findViewById(R.id.ll_add_location).performClick();
        // The add button must start SearchLocationActivity for a result; the intent is kept so the
        // test can answer it.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchLocationActivity.class.getName(), search.getComponent().getClassName());

        // Saving Nice by hand before delivering RESULT_OK mirrors the search having saved it. The
        // reload then gives three rows, with Nice at index 2.
        Preference.saveAddress(context, place("Nice, France", 43.7102, 7.262));
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Nice, France", ((TextView) row(2).findViewById(R.id.tvInfoLocation)).getText().toString());

        // Leaving after a change must flag it in the result, so the caller knows the list changed.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void placesSelectedInEditModeAreDeleted() {
        View delete = activity.findViewById(R.id.iv_delete_location);
        assertEquals(View.GONE, delete.getVisibility());
        // Edit mode reveals the delete icon, which starts out hidden.
        activity.findViewById(R.id.iv_edit_location).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());

        // In edit mode a row click selects the row instead of returning it. Row 0 is Lyon, so
        // after the dialog is confirmed only Hue remains, both in storage and in the adapter.
        row(0).performClick();
        delete.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted main-looper work so the deletion has been applied before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Preference.getAddressList(context).size());
        assertEquals("Hue, Vietnam", Preference.getAddressList(context).get(0).getFormatted_address());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteWithNothingSelectedLeavesEditMode() {
        View edit = activity.findViewById(R.id.iv_edit_location);
        View delete = activity.findViewById(R.id.iv_delete_location);
        // Delete with no row selected ends edit mode: the delete icon hides and the edit icon
        // shows again.
        edit.performClick();
        delete.performClick();
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void tappedPlaceIsReturnedToTheHomePager() {
        // Outside edit mode a tap finishes the screen and returns the tapped place's formatted
        // address; row 1 is Hue.
        row(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Hue, Vietnam", shadowOf(activity).getResultIntent().getStringExtra("KEY_FORMATTED_ADDRESS"));
    }
}
