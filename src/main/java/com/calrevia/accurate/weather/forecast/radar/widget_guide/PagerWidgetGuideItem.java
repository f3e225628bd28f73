/*
 * Displays one guide step. The step travels in the fragment arguments as a Parcelable under the
 * key widgetGuide and is read back in onCreate. After the layout is bound, its text fills the
 * description and its image resource is loaded into the image view. Bound views are released in
 * onDestroyView.
 */
package com.calrevia.accurate.weather.forecast.radar.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.utility.DebugLog;

public class PagerWidgetGuideItem extends Fragment {

    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;

    private WidgetGuideStep step;

    Unbinder unbinder;

    public static PagerWidgetGuideItem newInstance(WidgetGuideStep step) {
        Bundle bundle = new Bundle();
        // Storing the step in the arguments lets it be restored when the system recreates this
        // fragment, which a constructor parameter would not allow.
        bundle.putParcelable("widgetGuide", step);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            step = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this,rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // step is set only from the arguments, so the fragment must be created through newInstance
        // or this line fails.
        tvStepDescription.setText(step.text);
        loadStepImage(getContext(), step.iconRes, ivStepOfGuide);
    }

    public void loadStepImage(Context context, int resourceId, ImageView imageView) {
        try {
            // The same resource is used as the placeholder, so the image shows at once while Glide
            // loads it, with no fade-in; any exception is logged instead of thrown.
            Glide.with(context).load(Integer.valueOf(resourceId)).dontAnimate().placeholder(resourceId).priority(Priority.IMMEDIATE).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
