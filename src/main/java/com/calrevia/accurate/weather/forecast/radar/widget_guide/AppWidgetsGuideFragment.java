/*
 * Shows a swipeable guide of widget setup steps: a pager with one page per step, a circle
 * indicator bound to that pager, and a next button whose label and icon change on the last page.
 * The step list is filled in onViewCreated and handed by reference to the pager adapter, so both
 * read the same four entries. Page selection changes drive updateNavigation. The next button
 * either advances one page or, on the last page, closes the screen through the activity's back
 * handling. View references are bound in onCreateView and released in onDestroyView.
 */
package com.calrevia.accurate.weather.forecast.radar.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {

    private GuidePagerAdapter adapter;
    /**
     * Shared with GuidePagerAdapter by reference, and it outlives the view, so it is refilled
     * rather than appended to each time the view is rebuilt.
     */
    private List<WidgetGuideStep> guideSteps = new ArrayList<>();
    private Context context;
    private Unbinder unbinder;
    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;

    public static AppWidgetsGuideFragment newInstance() {
        Bundle bundle = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        unbinder = ButterKnife.bind(this,rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);
        populateSteps();
        adapter = new GuidePagerAdapter(getChildFragmentManager(),guideSteps);
        pagerWidgetGuide.setAdapter(adapter);
        circlePager.setViewPager(pagerWidgetGuide);
        // The listener below fires only when the selection changes, so the first page's button
        // state is set here by hand.
        updateNavigation(0);
        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateNavigation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void populateSteps() {
        // Clearing first keeps the list at four steps when onViewCreated runs again after the
        // fragment's view is recreated.
        guideSteps.clear();
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    private void updateNavigation(int position) {
        // With four steps the last index is 3: positions 0 to 2 show the next label and arrow, and
        // position 3 shows the done label and check icon.
        if (position == guideSteps.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick({R.id.ll_next_page}) void onNextGuide() {
        // Reads the pager's current item rather than a stored index, so swipes and button presses
        // stay in step.
        if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1)
            getActivity().onBackPressed();
        else
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
    }

    @OnClick({R.id.rl_container}) void fakeClick() {
        // Intentionally empty: consumes clicks on the container
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; a binding can be cleared only once, so this pairs with the
        // bind in onCreateView.
        unbinder.unbind();
    }
}
