/*
 * Checks the widgets guide activity under Robolectric. The first test walks the ViewPager through
 * all four steps, reading each page's text and the button label, and taps the next control until
 * the activity finishes. The second detaches and reattaches the guide fragment, then checks that
 * its pages are rebuilt inside the new pager. Before reading the pager, each test lets the main
 * looper run for half a second so that posted page changes have taken effect.
 */
package com.calrevia.accurate.weather.forecast.radar.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calrevia.accurate.weather.forecast.radar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The widgets guide: four steps paged with "Next", closed by "OK, got it". */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideTest {

    @Test
    public void pagesThroughTheFourStepsAndClosesOnTheLast() {
        // setup runs create, start, resume and the first layout, so the views below can be found.
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        int[] steps = {R.string.lbl_guide_app_widgets_step_0, R.string.lbl_guide_app_widgets_step_1,
                R.string.lbl_guide_app_widgets_step_2, R.string.lbl_guide_app_widgets_step_3};
        for (int step = 0; step < 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
            assertEquals(step, pager.getCurrentItem());
            // Asks the adapter for the fragment at this position so the step text in its view can
            // be read.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, step);
            assertEquals(activity.getString(steps[step]), ((TextView) page.getView().findViewById(R.id.tv_step_description)).getText().toString());
            // The button reads Next on steps 0 to 2 and OK, got it on step 3.
            assertEquals(activity.getString(step == 3 ? R.string.lbl_ok_got_it : R.string.lbl_next),
                    ((TextView) activity.findViewById(R.id.tv_next_guide)).getText().toString());
            assertFalse(activity.isFinishing());
            activity.findViewById(R.id.ll_next_page).performClick();
        }
        // The fourth click, made on the last step, closes the guide instead of paging.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rebuiltGuideShowsItsPagesInTheNewPager() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        // The guide fragment is the one placed in the activity's content container.
        Fragment guide = manager.findFragmentById(android.R.id.content);
        // A detach and then an attach, each committed synchronously with commitNow, destroy the
        // fragment's view and inflate a new one with a new ViewPager.
        manager.beginTransaction().detach(guide).commitNow();
        manager.beginTransaction().attach(guide).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        // The page's view must belong to the new pager, not to the one discarded by the detach.
        assertSame(pager, page.getView().getParent());
        assertEquals(activity.getString(R.string.lbl_guide_app_widgets_step_0), ((TextView) page.getView().findViewById(R.id.tv_step_description)).getText().toString());
    }
}
