/*
 * Opens RadarActivity for a saved place under Robolectric, then checks the map page in its
 * WebView, the place and layer labels, and a layer switch through the drop-down grid. The first
 * page is read from the HTML handed to loadDataWithBaseURL, and the switch from the javascript:
 * URL loaded afterwards, so switching runs a script instead of reloading the page. The layer lives
 * in PreferenceHelper's radar type, which seeds the first page and is rewritten by the switch.
 */
package com.calrevia.accurate.weather.forecast.radar.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    /**
     * ButterKnife blocks every bound click until the main looper runs once after the last one; an
     * earlier test of this sandbox may have ended before that.
     */
    @Before
    public void enableClicks() throws Exception {
        // The field is static, so it is set with a null target; without this a click could be
        // swallowed by state left from an earlier test.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @Test
    public void opensMapForPlaceWithSavedLayerAndSwitchesLayer() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Current location is on but not yet resolved: its nameless entry comes first in the list.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, ctx);
        Address city = new Address("Hanoi, Vietnam", false);
        city.setGeometry(new Geometry(new Location(21.0285, 105.8542)));
        // ADDRESS_NAME below selects this saved place by its formatted name; its coordinates end
        // up in the page script.
        Preference.saveAddress(ctx, city);
        // The saved layer decides both the first page's overlay ('wind') and the label ("Wind").
        PreferenceHelper.setRadarType(ctx, "WIND");

        Intent intent = new Intent(ctx, RadarActivity.class).putExtra("ADDRESS_NAME", "Hanoi, Vietnam");
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        // Runs work the activity posted to the main looper during setup before the page is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.web_view_radar);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("lat: 21.0285, lon: 105.8542"));
        assertTrue(page, page.contains("W.setOverlay('wind');"));
        assertEquals("Hanoi, Vietnam", ((TextView) activity.findViewById(R.id.tv_address_radar)).getText().toString());
        assertEquals("Wind", ((TextView) activity.findViewById(R.id.tv_type_radar)).getText().toString());

        activity.findViewById(R.id.iv_drop_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.rv_drop_menu);
        // Only children RecyclerView has laid out are searched; the clickable view is the item's
        // view_type_radar_item, not its label.
        View pressure = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if ("Pressure".equals(((TextView) item.findViewById(R.id.tv_type_map_radar)).getText().toString())) {
                pressure = item.findViewById(R.id.view_type_radar_item);
            }
        }
        pressure.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Pressure", ((TextView) activity.findViewById(R.id.tv_type_radar)).getText().toString());
        // The same layer appears in three forms: label "Pressure", stored "PRESSURE", script
        // 'pressure'.
        assertEquals("PRESSURE", PreferenceHelper.getRadarType(ctx));
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("W.setOverlay('pressure');"));
        // Choosing a layer also closes the drop-down menu.
        assertEquals(View.GONE, activity.findViewById(R.id.fr_drop_menu_radar).getVisibility());
    }
}
