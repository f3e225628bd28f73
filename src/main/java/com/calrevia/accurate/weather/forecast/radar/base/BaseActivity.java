/*
 * Base activity for the app's screens, which registers itself with the shared hourListHelper and
 * alertHelper in WeatherConstants in onCreate and removes itself in onDestroy, so each listener
 * registration lasts exactly one activity lifetime. It creates its dialog once through
 * WeatherUtils at creation and dismisses it on destroy. It also forwards activity results to its
 * child fragments and hides the soft keyboard when a touch ends outside the focused text field.
 * The loading and ready hooks are empty defaults for subclasses to override.
 */
package com.calrevia.accurate.weather.forecast.radar.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.calrevia.accurate.weather.forecast.radar.weather.observer.daily.DailyWeatherObserver;
import com.calrevia.accurate.weather.forecast.radar.weather.observer.location.LocationObserver;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements
        ActivityView,
        DailyWeatherObserver,
        LocationObserver {

    /**
     * Built in onCreate by initDialog and set to null in onDestroy, so it is only valid between
     * those two calls.
     */
    private MaterialDialog dialog;
    private ProgressDialog progressDialog;

    // Hides the soft keyboard when a touch ends outside the focused EditText.
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // Focus is read before the event is dispatched, so the keyboard check only runs when an
        // EditText already had focus before this touch was handled.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into the coordinate space of the view's parent so
            // they can be compared with getLeft and getRight; for example, a view drawn at screen
            // x 100 with left 20, touched at raw x 150, gives x = 150 + 20 - 100 = 70.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only the finger-up action counts, so a drag that starts outside but ends inside the
            // field keeps the keyboard open.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                // Any exception, such as the window having no current focus, is swallowed so the
                // touch result below is still returned.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }

            }
        }
        // Returns the normal dispatch result, so hiding the keyboard never consumes or alters the
        // event.
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        // Every registration here must be matched by the removeListener calls in onDestroy, or the
        // helpers keep a reference to a destroyed activity.
        WeatherConstants.hourListHelper.addListener(this);
        WeatherConstants.alertHelper.addListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> list = manager.getFragments();
        // Null entries in the fragment list are skipped; each remaining fragment gets the result
        // before the activity's own handling.
        for (Fragment fragment : list) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDialog() {
        dialog = WeatherUtils.createDialog(BaseActivity.this);
    }

    /**
     * Called by BaseLayout when a layout is created with this activity as its context; it does
     * nothing by default.
     */
    public void onActivityReady() {

    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A failing dismiss, for example when the window is already gone, is swallowed so that
     * onDestroy can continue.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    public Context getContext() {
        return BaseActivity.this;
    }

    /**
     * Empty by default; subclasses override these to show or hide their own progress UI.
     */
    @Override
    public void onStartLoading() {

    }

    @Override
    public void onStopLoading() {

    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the references are cleared, and the listeners are removed
        // before super.onDestroy.
        dismissProgressDialog();
        dismissDialog();
        dialog = null;
        progressDialog = null;

        WeatherConstants.hourListHelper.removeListener(this);
        WeatherConstants.alertHelper.removeListener(this);
        super.onDestroy();
    }
}
