/*
 * Shows a dialog where the user picks temperature scale, 12-hour time, date format and units for
 * wind speed, pressure and precipitation. loadPreferences reads stored values into plain fields
 * and fills the toggles and labels from them; toggles and the per-setting choice dialogs change
 * only those fields and labels. Nothing is written until Done, when savePreferences stores every
 * field, refreshes widgets and the shared helpers in WeatherConstants, and closes through the
 * activity's back handling. bindViews must run before loadPreferences, because loadPreferences
 * writes into the bound views.
 */
package com.calrevia.accurate.weather.forecast.radar.custom;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calrevia.accurate.weather.forecast.radar.FeatureFlags;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.util.AdHelper;
import com.calrevia.accurate.weather.forecast.radar.util.AlarmHelper;
import com.calrevia.accurate.weather.forecast.radar.util.ImperialCountries;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Precipitation;
import com.calrevia.accurate.weather.forecast.radar.models.Pressure;
import com.calrevia.accurate.weather.forecast.radar.models.WindSpeed;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles the four setting rows and the Done button, dispatching by view id.
 */
public class UnitSettingsDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Display labels for the unit choice dialogs, built on first open and then reused for the life
     * of the fragment instance.
     */
    private List<String> windSpeedUnits, pressureUnits, precipitationUnits;
    private View doneButton, windSpeedRow, pressureRow, precipitationRow, dateRow;
    private TextView dateFormatText, windSpeedFormatText, pressureFormatText, precipitationFormatText, precipitationText;
    private ToggleButton temperatureToggle, timeFormatToggle;
    private View rootView;
    /**
     * Host activity captured in onCreate; preference reads and string lookups go through it, so
     * they must not run before onCreate.
     */
    private Context context;

    /**
     * Pending selections that mirror the UI and are what savePreferences writes, so they can
     * differ from stored values until Done is pressed.
     */
    boolean fahrenheit = false, use12HourFormat = false;
    /**
     * Units hold enum constant names, e.g. "Kmh", because loadPreferences turns them back with
     * valueOf; dateFormat holds a pattern from ImperialCountries.dateFormats, the marker
     * "SYSTEM_DATE_FORMAT", or empty when never saved.
     */
    String dateFormat = "", windSpeedUnit = "", pressureUnit = "", precipitationUnit = "";

    public UnitSettingsDialog() {
    }

    /**
     * The arguments bundle is empty; the dialog takes all of its state from preferences.
     */
    public static UnitSettingsDialog newInstance() {
        Bundle args = new Bundle();
        UnitSettingsDialog fragment = new UnitSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity is attached by the time onCreate runs, so this gives the later view
        // and preference steps a non-null context.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the dialog hosts the returned view.
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        // Order matters: bindViews assigns the view fields that loadPreferences then fills.
        bindViews();
        loadPreferences();

        // Hides the default dialog title bar; the request is made before the view is returned and
        // set as the dialog content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    private void bindViews() {
        temperatureToggle = rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format);
        dateFormatText = rootView.findViewById(R.id.tv_date_format);
        pressureFormatText = rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatText = rootView.findViewById(R.id.tv_precipitation_format);
        precipitationText = rootView.findViewById(R.id.tv_precipitation);
        windSpeedFormatText = rootView.findViewById(R.id.tv_distance_format);
        windSpeedRow = rootView.findViewById(R.id.rl_distance_format);
        pressureRow = rootView.findViewById(R.id.rl_pressure_format);
        precipitationRow = rootView.findViewById(R.id.rl_precipitation_format);
        dateRow = rootView.findViewById(R.id.rl_date_format);
        doneButton = rootView.findViewById(R.id.btn_done);


        // All four rows and Done share this fragment as their listener and are told apart in
        // onClick by id.
        dateRow.setOnClickListener(this);
        windSpeedRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Toggles only update the pending fields; persistence happens in savePreferences.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> fahrenheit = isChecked);


        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> use12HourFormat = isChecked);


        // The label reuses the details string with every colon removed, so a value like
        // "Precipitation:" becomes "Precipitation".
        precipitationText.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));

        // The banner is shown only when ads are enabled and a shared banner view already exists in
        // WeatherConstants; otherwise the banner container stays as inflated.
        if (FeatureFlags.adsEnabled && WeatherConstants.bannerAdView != null) {
            AdHelper.showBanner((LinearLayout) rootView.findViewById(R.id.ll_banner_dialog), WeatherConstants.bannerAdView);
        }
    }

    private void loadPreferences() {

        // Booleans are stored as strings; Boolean.parseBoolean yields true only for "true" in any
        // letter case, so a missing or other value reads as false.
        use12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT" , "");
        // Defaults apply when nothing is stored: Kmh, mbar and mm, with an empty date format shown
        // as the system format.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT" , WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT" , Pressure.mbar.toString());



        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT" , Precipitation.mm.toString());

        timeFormatToggle.setChecked(use12HourFormat);
        temperatureToggle.setChecked(fahrenheit);


        // A stored pattern shows today's date in that pattern; an empty value or the
        // "SYSTEM_DATE_FORMAT" marker shows the system label instead.
        String dateText = !dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")
                ? UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat)
                : context.getString(R.string.lbl_system);

        dateFormatText.setText(dateText);
        // valueOf needs the exact constant name and throws IllegalArgumentException for any other
        // stored text, so values written under these keys must stay in that form.
        windSpeedFormatText.setText(WeatherUtils.getUnitName(context,WindSpeed.valueOf(windSpeedUnit)));
        pressureFormatText.setText(WeatherUtils.getUnitName(context,Pressure.valueOf(pressureUnit)));
        precipitationFormatText.setText(WeatherUtils.getUnitName(context,Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the current window attributes, then gives the dialog full screen width and
        // wrapped height, and centers it.
        LayoutParams params = new LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);

        // Runs on every resume, so the fields and labels are reset to stored values; a choice made
        // but not yet saved with Done is replaced when the dialog resumes.
        loadPreferences();

    }

    /**
     * Writes each pending value, and after each write calls a refresh on a widget or a
     * WeatherConstants helper. Widgets are refreshed twice, after the temperature write and after
     * the time format write.
     */
    private void savePreferences() {
        // Booleans are saved as "true" or "false" strings, matching how loadPreferences parses
        // them.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit), getActivity());
        WeatherUtils.refreshAllWidgets(getContext());
        WeatherConstants.hourListHelper.refresh();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(use12HourFormat), getActivity());
        WeatherUtils.refreshAllWidgets(getContext());
        WeatherConstants.dayListHelper.refreshTimeFormat();

        // Notifications are restarted only when KEY_NOTIFICATION_ONGOING is on.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity())) {
            AlarmHelper.startNotifications(getActivity());
        }

        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        WeatherConstants.dayListHelper.refresh();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        WeatherConstants.alertHelper.refresh();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        WeatherConstants.radarHelper.refresh();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        WeatherConstants.windHelper.refresh();

        // Closes through the host activity's back handling rather than a direct dismiss.
        getActivity().onBackPressed();

    }

    /**
     * Builds a preview of today's date in the device's date setting: the system DATE_FORMAT
     * pattern when one is set, otherwise the locale's medium date format.
     */
    private String getSystemDateFormat() {
        java.text.DateFormat mDateFormat;

        String dateFormat = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        mDateFormat = TextUtils.isEmpty(dateFormat) ? DateFormat.getMediumDateFormat(getContext().getApplicationContext()) : new SimpleDateFormat(dateFormat);
        return mDateFormat.format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        List<String> dateFormatStyle = new ArrayList<>();
        // Position 0 is the system entry, so list positions are one past the indexes in
        // ImperialCountries.dateFormats; e.g. a stored dateFormats[2] gives index 3, while
        // "SYSTEM_DATE_FORMAT" or empty matches nothing and keeps 0.
        int selectedItemIndex = 0;
        dateFormatStyle.add(getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")");
        // Each entry shows today's date in that pattern, followed by the pattern itself in
        // parentheses.
        for (int i = 0; i < ImperialCountries.dateFormats.length; i++) {
            dateFormatStyle.add(UtilsLib.getDateTime(System.currentTimeMillis(), ImperialCountries.dateFormats[i]) + " (" + ImperialCountries.dateFormats[i] + ")");
        }
        for (int i = 0; i < ImperialCountries.dateFormats.length; i++) {
            if (dateFormat.equals(ImperialCountries.dateFormats[i])) {
                selectedItemIndex = i + 1;
            }
        }
        new MaterialDialog.Builder(getActivity())

                .title(R.string.lbl_choose_date_format)
                .items(dateFormatStyle)
                .itemsCallbackSingleChoice(selectedItemIndex, (dialog, itemView, which, text) -> {

                    // Position 0 stores the marker rather than a pattern; other positions subtract
                    // one to index the pattern array. Returning true accepts the choice, and only
                    // the pending field and label change here.
                    if (which == 0) {
                        dateFormat = "SYSTEM_DATE_FORMAT";
                        dateFormatText.setText(getContext().getString(R.string.lbl_system));
                    } else {

                        dateFormat = ImperialCountries.dateFormats[which - 1];
                        dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
                    }

                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private void showWindSpeedDialog() {

        // Labels are fetched once per fragment instance and reused on later opens.
        if (windSpeedUnits == null) {
            windSpeedUnits = WindSpeed.getList(context);
        }
        int selectedItemIndex = 0;
        // Preselects by enum declaration order and falls back to 0 when no constant's name
        // matches.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                selectedItemIndex = i;
            }
        }
        new MaterialDialog.Builder(getActivity())

                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedUnits)
                .itemsCallbackSingleChoice(selectedItemIndex, (dialog, itemView, which, text) -> {

                    // Positions map to units in this fixed order: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4
                    // Fts; any other position leaves the unit unchanged.
                    if (which == 0) {
                        windSpeedUnit = WindSpeed.Mph.toString();
                        windSpeedFormatText.setText(WeatherUtils.getUnitName(context,WindSpeed.Mph));
                    } else if (which == 1) {
                        windSpeedUnit = WindSpeed.Kmh.toString();
                        windSpeedFormatText.setText(WeatherUtils.getUnitName(context,WindSpeed.Kmh));
                    } else if (which == 2) {
                        windSpeedUnit = WindSpeed.Ms.toString();
                        windSpeedFormatText.setText(WeatherUtils.getUnitName(context,WindSpeed.Ms));
                    } else if (which == 3) {
                        windSpeedUnit = WindSpeed.Knot.toString();
                        windSpeedFormatText.setText(WeatherUtils.getUnitName(context,WindSpeed.Knot));
                    } else if (which == 4) {
                        windSpeedUnit = WindSpeed.Fts.toString();
                        windSpeedFormatText.setText(WeatherUtils.getUnitName(context,WindSpeed.Fts));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private void showPressureDialog() {
        if (pressureUnits == null) {
            pressureUnits = Pressure.getList(context);
        }
        int selectedItemIndex = 0;
        // Same preselection by enum order, with position 0 when nothing matches.
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString())) {
                selectedItemIndex = i;
            }
        }
        new MaterialDialog.Builder(getActivity())

                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureUnits)
                .itemsCallbackSingleChoice(selectedItemIndex, (dialog, itemView, which, text) -> {

                    // Fixed mapping: 0 mmHg, 1 inHg, 2 hPa, 3 mbar; other positions change
                    // nothing.
                    if (which == 0) {
                        pressureUnit = Pressure.mmHg.toString();
                        pressureFormatText.setText(WeatherUtils.getUnitName(context,Pressure.mmHg));
                    } else if (which == 1) {
                        pressureUnit = Pressure.inHg.toString();
                        pressureFormatText.setText(WeatherUtils.getUnitName(context,Pressure.inHg));
                    } else if (which == 2) {
                        pressureUnit = Pressure.hPa.toString();

                        pressureFormatText.setText(WeatherUtils.getUnitName(context,Pressure.hPa));
                    } else if (which == 3) {
                        pressureUnit = Pressure.mbar.toString();
                        pressureFormatText.setText(WeatherUtils.getUnitName(context,Pressure.mbar));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private void showPrecipitationDialog() {
        if (precipitationUnits == null) {
            precipitationUnits = Precipitation.getList(context);
        }
        int selectedItemIndex = 0;
        // Preselects the stored unit by enum order, else position 0.
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString())) {
                selectedItemIndex = i;
            }
        }
        new MaterialDialog.Builder(getActivity())

                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationUnits)
                .itemsCallbackSingleChoice(selectedItemIndex, (dialog, itemView, which, text) -> {

                    // Only positions 0 (mm) and 1 (in) are mapped; any other position keeps the
                    // current unit.
                    if (which == 0) {
                        precipitationUnit = Precipitation.mm.toString();
                        precipitationFormatText.setText(WeatherUtils.getUnitName(context,Precipitation.mm));
                    } else if (which == 1) {
                        precipitationUnit = Precipitation.in.toString();
                        precipitationFormatText.setText(WeatherUtils.getUnitName(context,Precipitation.in));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four rows and Done fall through without action.
        switch (view.getId()) {
            case R.id.btn_done: {
                savePreferences();
                break;
            }
            case R.id.rl_distance_format: {
                showWindSpeedDialog();
                break;
            }
            case R.id.rl_pressure_format: {
                showPressureDialog();
                break;
            }
            case R.id.rl_precipitation_format: {
                showPrecipitationDialog();
                break;
            }
            case R.id.rl_date_format: {
                showDateFormatDialog();
                break;
            }
        }
    }
}
