/*
 * Reports soft-keyboard visibility by watching global layouts of an activity's first content
 * child. On each pass it compares the root view height with the visible window frame. Callers use
 * only the static register and unregister methods. A static map keyed by callback holds one
 * listener per callback, and each entry, with its view reference, stays until unregister is
 * called. The callback runs on every layout pass, not only when the state changes.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

/**
 * Automatically detect soft-keyboard visibility
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View contentView;
    /**
     * Pixels per dp, read in the constructor and used to turn the pixel gap into dp.
     */
    private float density = 1;
    private KeyboardStateCallback callback;
    private static HashMap<KeyboardStateCallback, KeyboardVisibilityListener> listeners = new HashMap<KeyboardStateCallback, KeyboardVisibilityListener>();

    /**
     * KeyboardState callback for view
     */
    public interface KeyboardStateCallback {
        void onVisibilityChanged(boolean visible);
    }

    private KeyboardVisibilityListener(Activity activity, KeyboardStateCallback callback) {
        this.callback = callback;
        View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        this.contentView = contentView;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        this.contentView.getWindowVisibleDisplayFrame(r);

        int screenHeight = this.contentView.getRootView().getHeight();
        // Pixels not covered by the visible frame: root height minus visible frame height.
        int heightDiff = screenHeight - (r.bottom - r.top);

        // For example, a root of 1920 px, a visible frame of 1100 px and density 3.0 give a diff
        // of 820 px, about 273 dp, which is above 50, so the keyboard counts as visible. A 60 px
        // gap gives 20 dp, so it counts as hidden.
        float dp = heightDiff / this.density;
        if (callback != null) {
            callback.onVisibilityChanged(dp > 50);
        }
    }

    public static void register(Activity activity, KeyboardStateCallback callback) {
        // Dropping any earlier listener for this callback first keeps two observers from reporting
        // to it.
        unregister(callback);
        KeyboardVisibilityListener listener = new KeyboardVisibilityListener(activity, callback);
        listeners.put(callback, listener);
    }

    public static void unregister(KeyboardStateCallback callback) {
        if (listeners.containsKey(callback)) {
            KeyboardVisibilityListener listener = listeners.get(callback);
            listener.detach();
            listeners.remove(callback);
        }
    }

    private void detach() {
        // Nulled so that any later layout pass reports nothing.
        this.callback = null;
        this.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
