/*
 * Binds MainActivity's loading FrameLayout into its mProgressLoading field from the given root
 * view, and unbind clears that field and the stored target.
 */
package com.calrevia.accurate.weather.forecast.radar;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // ButterKnife throws here if the layout has no view with this id or the view is not a
        // FrameLayout.
        target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // The first unbind nulls the target, so a second call ends here.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressLoading = null;
    }
}
