/*
 * Sets up the app-wide state at process start: it records the running Application as the
 * singleton, registers screen-state and clock receivers unless the process is being killed, and
 * hands out one lazily built Volley queue. Network calls go through addToRequestQueue, which tags
 * each request and adds it to the queue that getRequestQueue builds on first use. The static ready
 * flag is shared state that other code sets and reads through the three static methods, with no
 * locking.
 */
package com.calrevia.accurate.weather.forecast.radar;

import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.utility.DebugLog;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();
    private static BaseApplication instance;

    /**
     * Starts false and changes only through markReady and markNotReady.
     */
    private static boolean ready;
    public static boolean isReady() {
        return ready;
    }

    public static void markReady() {
        BaseApplication.ready = true;
    }

    public static void markNotReady() {
        BaseApplication.ready = false;
    }

    private RequestQueue requestQueue;

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built once on first call and reused. The rewriter runs for each request and replaces
        // only the scheme and host, so the path and query stay as they were.
        if (requestQueue == null) {
            // The "weather.server" setting (e.g. http://127.0.0.1:8080) sends every request to that host.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(url -> System.getProperty("weather.server") == null
                    ? url : url.replaceFirst("^https?://[^/]+", System.getProperty("weather.server"))));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so all such requests share one tag and can be
        // cancelled together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on getInstance returns this running instance.
        instance = this;

        // Receivers are set up only when the process is not being killed.
        if (!killIfReplacing()) {
            com.calrevia.accurate.weather.forecast.radar.news.NewsInitializer.unregisterScreenStateReceiver(this);
            com.calrevia.accurate.weather.forecast.radar.news.NewsInitializer.registerScreenStateReceiver(this);

            com.calrevia.accurate.weather.forecast.radar.widgets.WidgetHelper.unregisterClockReceiver(this);
            com.calrevia.accurate.weather.forecast.radar.widgets.WidgetHelper.registerClockReceiver(this);
        }
    }

    // Resources are missing while the app is being replaced; kill the process in that case.
    private boolean killIfReplacing() {
        boolean reload = false;
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            Process.killProcess(Process.myPid());
            // Returning true keeps onCreate from registering receivers if execution continues
            // after the kill call.
            reload = true;
        }
        return reload;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
