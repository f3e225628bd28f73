/*
 * Exercises the place search screen along two paths. Typing filters the local and famous city
 * lists held by ApplicationModules, while the IME search action asks the server that TestServer
 * sets up. City lists are loaded through CityRepository. The tests poll with TestServer.await
 * until the lists are non-empty, rather than reading them right after the insert. Results are read
 * from the ListView's adapter with row(), and a tap on a result saves it through Preference and
 * sets RESULT_OK.
 */
package com.calrevia.accurate.weather.forecast.radar.activities;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.TestServer;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.util.CityRepository;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a place, in the city lists as it is typed or on the server by the search key, and adding it. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    /**
     * The application context shared with the city lists, Preference and the activity.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Builds the row view straight from the adapter with a null convertView, so no layout pass is
     * needed, and returns the text of the row's place label.
     */
    private static String row(ListView list, int index) {
        return ((TextView) list.getAdapter().getView(index, null, list).findViewById(R.id.tv_info_location_search)).getText().toString();
    }

    @Test
    public void placeOfTheCityListsIsFoundAsTypedAndAddedOnTap() throws Exception {
        // Both lists are filled first: the famous cities from the asset file and the local ones
        // for the "us" argument. The activity is built only after both report entries, since the
        // typed search reads from them.
        CityRepository.insertFamousCities(context, WeatherUtils.readAssetFile(context, "Famous_Cities"));
        CityRepository.loadCitiesIfEmpty(context, "us");
        TestServer.await(() -> !ApplicationModules.getInstants().getLocalCities(context).isEmpty()
                && !ApplicationModules.getInstants().getFamousCities(context).isEmpty());

        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_location)).setText("san fr");
        ListView list = activity.findViewById(R.id.lv_search_location);
        // Waits for exactly one row, because the adapter may be set or refilled only after the
        // text change.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("San Francisco, United States", row(list, 0));

        // The click goes to ll_item_search inside the row. It stores the place as the first saved
        // address and sets RESULT_OK.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_item_search).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("San Francisco, United States", Preference.getAddressList(context).get(0).getFormatted_address());
        // The latitude 37.7749 must survive the trip into storage, checked to within 1e-6.
        assertEquals(37.7749, Preference.getAddressList(context).get(0).getGeometry().getLocation().getLat(), 1e-6);
    }

    /** A short row, such as a line break after the last separator, is skipped and the other rows load. */
    @Test
    public void cityListsEndingInALineBreakStillLoad() throws Exception {
        // One full row followed by a line break. The expected name "Lyon, France" joins the city
        // field then the country field.
        String rows = "FR;\"France\";\"Lyon\";45.764;4.8357[dev]\n";
        // The same text feeds both lists, so the loading of each one is checked on it.
        CityRepository.insertFamousCities(context, rows);
        CityRepository.insertLocalCities(context, rows);
        TestServer.await(() -> !ApplicationModules.getInstants().getLocalCities(context).isEmpty()
                && !ApplicationModules.getInstants().getFamousCities(context).isEmpty());
        assertEquals("Lyon, France", ApplicationModules.getInstants().getFamousCities(context).get(0).address_name);
        assertEquals("Lyon, France", ApplicationModules.getInstants().getLocalCities(context).get(0).address_name);
    }

    @Test
    public void placeOnlyTheServerKnowsIsFoundByTheSearchKey() throws Exception {
        // Starts the server and points the weather.server property at its port. This test loads no
        // city list, so Reykjavik can only come from the server.
        TestServer.start();
        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_search_location);
        input.setText("Reykjavik");
        // The IME search action sends the typed text to the server.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = activity.findViewById(R.id.lv_search_location);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The server's name carries the region as well, giving three parts, unlike the two-part
        // names in the city lists.
        assertEquals("Reykjavik, Capital Region, Iceland", row(list, 0));
    }

    /**
     * True if any current row's label equals place. A null adapter counts as no rows, so this can
     * be polled before any result is set.
     */
    private static boolean shows(ListView list, String place) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (row(list, i).equals(place)) return true;
        }
        return false;
    }

    @Test
    public void searchKeyAddsTheServersPlacesForTextEndingInASpace() throws Exception {
        CityRepository.insertFamousCities(context, WeatherUtils.readAssetFile(context, "Famous_Cities"));
        TestServer.await(() -> !ApplicationModules.getInstants().getFamousCities(context).isEmpty());
        TestServer.start();
        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_search_location);
        ListView list = activity.findViewById(R.id.lv_search_location);
        // The trailing space is the case under test; typing still has to show the famous-list
        // match "Paris, France".
        input.setText("Paris ");
        TestServer.await(() -> shows(list, "Paris, France"));
        // The search key must then bring in the server's place, with its region in the name.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.await(() -> shows(list, "Paris, Ile-de-France, France"));
        assertTrue(shows(list, "Paris, Ile-de-France, France"));
        // The progress bar must be hidden once the server's answer is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
