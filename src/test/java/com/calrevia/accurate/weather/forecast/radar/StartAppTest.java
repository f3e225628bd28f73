package com.calrevia.accurate.weather.forecast.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its launcher icon does, against the stand-in server, and shows what its first screen
 * holds: the text (printed) and a picture (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    /** Launches the launcher's activity and lets start-up run: splash, current place, first weather. */
    public static MainActivity launch() throws Exception {
        return launch(new Intent());
    }

    /** The same with the extras of another way in, such as a widget's. */
    public static MainActivity launch(Intent extras) throws Exception {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtras(extras);
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The splash ends on its first tick, as no ad loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.await(() -> !text(currentPage(activity), R.id.tvTemperature).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    /** The view of the pager's current page. */
    public static View currentPage(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        if (pager.getAdapter() == null) {
            return null;
        }
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    public static String text(View root, int id) {
        TextView view = root == null ? null : (TextView) root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startShowsTheCurrentPlacesWeather() throws Exception {
        // A fresh install: the first run turns current location on, so start-up finds the place by IP.
        MainActivity activity = launch();

        View screen = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectText(screen, shown);
        System.out.println("The screen shows:\n" + shown);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());

        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
        String title = text(activity.findViewById(R.id.toolbar), R.id.tvTitle);
        assertTrue(title, title.startsWith("New York"));
        View page = currentPage(activity);
        assertFalse(text(page, R.id.tvSummary).isEmpty());
        assertTrue(shown.toString(), shown.toString().contains(text(page, R.id.tvTemperature)));
    }
}
