/*
 * Runs the app's side navigation drawer. Its rows switch screens or open share, rate, email,
 * radar, widget-guide and unit-settings actions, and its toggles control units, time format,
 * notifications, lock screen, background image and weather news. initViews() loads stored
 * preferences into the toggles before attaching listeners, and those listeners write each change
 * back through PreferenceHelper and restart alarms, notifications, widgets or the lock-screen
 * service. The host must be a MainActivity that implements NavigationDrawerCallbacks, and setUp()
 * must run before menu items are handled because onOptionsItemSelected() uses the drawer toggle it
 * creates. The suppressListeners flag lets code set the lock-screen toggle without its listener
 * saving, prompting or starting the service, while a broadcast receiver and an EventBus
 * subscription refresh toggles from changes made elsewhere.
 */
package com.calrevia.accurate.weather.forecast.radar.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.calrevia.accurate.weather.forecast.radar.FeatureFlags;
import com.calrevia.accurate.weather.forecast.radar.MainActivity;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.custom.UnitSettingsDialog;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Event;
import com.calrevia.accurate.weather.forecast.radar.models.Settings;
import com.calrevia.accurate.weather.forecast.radar.news.NewsInitializer;
import com.calrevia.accurate.weather.forecast.radar.service.ServiceLockScreen;
import com.calrevia.accurate.weather.forecast.radar.util.AlarmHelper;
import com.calrevia.accurate.weather.forecast.radar.util.NotificationChecker;
import com.calrevia.accurate.weather.forecast.radar.util.PermissionHelper;
import com.calrevia.accurate.weather.forecast.radar.util.ShareHelper;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.calrevia.accurate.weather.forecast.radar.weather.listener.LockStateListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every drawer row wired in initViews(), and as a
 * LockStateListener through onLockStateChanged().
 */
public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockStateListener {
    /**
     * Holds the host activity from onAttach() and is nulled in onDetach(); selectItem() calls it
     * only while it is non-null.
     */
    private NavigationDrawerCallbacks callbacks;
    private ToggleButton alarmToggle, ongoingNotificationToggle, dailyWeatherNewsToggle, fahrenheitToggle, timeFormatToggle, hideBackgroundToggle;
    /**
     * Static, so every instance shares the layout passed to the latest setUp(); closeDrawer() and
     * selectItem() skip it while it is null.
     */
    public static DrawerLayout drawerLayout;
    /**
     * Static and created in setUp(); onOptionsItemSelected() dereferences it, so setUp() must have
     * run first.
     */
    private static ActionBarDrawerToggle drawerToggle;
    public static View drawerView;
    /**
     * Starts at 1, the position llHome passes to selectItem(); llLocation uses 0.
     * onSaveInstanceState() stores it and onCreate() restores it.
     */
    private int selectedPosition = 1;
    /**
     * Loaded from default shared preferences in onCreate() and set by the first drawer opening in
     * setUp()'s toggle.
     */
    private boolean drawerLearned;

    private View rootView;
    private MainActivity hostActivity;
    private ToggleButton lockScreenToggle;
    private View fullVersionView;
    /**
     * One-shot guard that only the lock-screen toggle's listener reads: while it is true, the next
     * change of that toggle returns at once and clears it.
     */
    private boolean suppressListeners = false;
    /**
     * Last source string passed to onLockStateChanged().
     */
    private String lockSource;
    /**
     * Receives lock-screen on/off changes from this fragment's toggle and off dialog. It is called
     * without a null check, so setLockListener() must run before the user flips the lock toggle.
     */
    private LockStateListener lockListener;

    /**
     * Created in onCreate(); its areNotificationsEnabled() gates the alarm and
     * ongoing-notification toggles.
     */
    private NotificationChecker notificationHelper;
    public void setLockListener(LockStateListener lockListener) {
        this.lockListener = lockListener;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only the lock-screen listener reads this flag. The alarm and ongoing listeners still
        // run, and save or schedule, when a stored value differs from the toggle's current state.
        suppressListeners = true;
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // Setting this toggle to the stored news state leaves its listener with nothing to do:
        // checked with news on, or unchecked with news off, both fall through without a change.
        dailyWeatherNewsToggle.setChecked(NewsInitializer.isNewsEnabled(getContext()));
        hideBackgroundToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getActivity()));
        // Cleared here as well, because when the lock toggle's state did not change its listener
        // never ran to consume the flag.
        suppressListeners = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here instead of in a field initializer because it needs a Context, which exists
        // only once the fragment is attached.
        notificationHelper = new NotificationChecker(getContext());
        // The same key is written by onDrawerOpened() in setUp().
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            // Same key as written in onSaveInstanceState. Without saved state the position stays 1.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // The cast throws unless the host is a MainActivity. The reference is kept so onDestroy()
        // unregisters through the same activity that registered.
        hostActivity = (MainActivity) getActivity();
        // Registered here and unregistered in onDestroy(). The receiver and the EventBus subscription must
        // each stay paired with their removal there.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.calrevia.accurate.weather.forecast.radar.unlock"));
        setHasOptionsMenu(true);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // Unregisters through the activity stored in onCreate(), matching the registerReceiver
        // call made there.
        hostActivity.unregisterReceiver(unlockReceiver);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  onMessageEvent(Event message) {
        // The toggle is assigned only in initViews(), so events that arrive before then are ignored.
        if (message == Event.WEATHER_NEWS_STATUS_CHANGED && dailyWeatherNewsToggle != null) {
            dailyWeatherNewsToggle.setChecked(NewsInitializer.isNewsEnabled(getContext()));
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate() reads it back under the same key when the fragment is recreated.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before initViews(), which finds every row and toggle inside this view.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initViews();

        // Hands this fragment, as a LockStateListener, to the activity.
        hostActivity.setLockListener(this);

        return rootView;
    }

    public void initViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        // If the package lookup fails, the exception is dropped and the version text stays as the
        // layout defines it.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception ignored) {
        }

        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llRate = rootView.findViewById(R.id.llRate);
        LinearLayout llFeedback = rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);



        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        // This outer container is what updateFullVersionVisibility() hides, while llFullVersion
        // inside it receives the click.
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);

        fahrenheitToggle = rootView.findViewById(R.id.tgTemperature);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyWeatherNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        hideBackgroundToggle = rootView.findViewById(R.id.tg_hide_bg);


        // Below KitKat the radar row is hidden; its click listener is still attached further down.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            llWeatherRadar.setVisibility(View.GONE);
        }


        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);

        // Load saved settings, or defaults if none are stored


        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getContext());

        if (settings == null) {

            settings = new Settings();
        }

        // Boolean.parseBoolean gives false for a missing value or anything other than "true". The
        // temperature and time listeners capture this local, so a later change to KEY_REMEMBER
        // reaches them only when the views are rebuilt.
        boolean rememberSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // Every setChecked from here to the listeners happens before any listener is attached, so
        // none of them saves or schedules. The ongoing state set here is overwritten by the branch
        // below in both cases; only the alarm toggle's clickability remains.
        if (notificationHelper.areNotificationsEnabled() == true) {
            alarmToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);

        } else {
            alarmToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);

        }

        // Example: with KEY_REMEMBER "true", all five toggles come from their own preference keys;
        // otherwise they come from the Settings object.
        if (rememberSettings == true) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            fahrenheitToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            fahrenheitToggle.setChecked(settings.isTemperatureF);
            alarmToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        //MARK: Toggle Temperature

        fahrenheitToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (rememberSettings == true) {
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                }
                if (ongoingNotificationToggle.isChecked() == true) {
                    AlarmHelper.startNotifications(getContext());
                }

                WeatherUtils.refreshAllWidgets(getContext());
                WeatherConstants.hourListHelper.refresh();
            }
        });

        // Mirrors the temperature listener, except that it refreshes the daily list's time format
        // and restarts the ongoing notification last.
        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (rememberSettings == true) {
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                }
                WeatherUtils.refreshAllWidgets(getContext());
                WeatherConstants.dayListHelper.refreshTimeFormat();
                if (ongoingNotificationToggle.isChecked() == true) {
                    AlarmHelper.startNotifications(getContext());
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A pending flag swallows exactly this one change, so programmatic updates neither
            // save nor open a dialog.
            if (suppressListeners) {
                suppressListeners = false;
                return;
            }
            // Unchecking saves nothing here; showLockScreenOffDialog() either turns the lock
            // screen off or puts the toggle back.
            if (!isChecked) {
                showLockScreenOffDialog();
            } else {
                // Turning on requires overlay permission. With it, the preference is saved, the
                // listener is told with source "LOCK_SETTINGS", and the service starts.
                if (WeatherUtils.canDrawOverlays(getActivity())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    lockListener.onLockStateChanged(true, "LOCK_SETTINGS");
                    startLockScreen();
                } else {
                    // Without permission nothing is saved. The flag makes the next change of this
                    // toggle return at once instead of opening the off dialog.
                    suppressListeners = true;
                    WeatherUtils.requestOverlayPermission(getActivity());
                }
            }
        });

        // MARK: Onclick Toggle Notification and Ongoing Notification

        alarmToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationHelper.areNotificationsEnabled() == true) {
                if (isChecked) {
                    AlarmHelper.scheduleDailyAlarms(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
                } else {
                    AlarmHelper.cancelDailyAlarms(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });


        // Starts or stops the ongoing notification and saves the boolean, again only while system
        // notifications are enabled.
        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationHelper.areNotificationsEnabled() == true) {
                if (isChecked) {
                    AlarmHelper.startNotifications(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    AlarmHelper.stopNotifications(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        // Saved as a boolean, and sunHelper is notified in both cases so the background redraws.
        hideBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", true, getActivity());
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", false, getActivity());
            }
            WeatherConstants.sunHelper.notifyBackgroundChanged();
        });

        // Acts only when the toggle and the stored news state disagree. Checking it while news is
        // off enables news and asks MainActivity for overlay permission. Unchecking it while news
        // is on either turns news off directly or asks first.
        dailyWeatherNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!NewsInitializer.isNewsEnabled(getContext())) {
                    NewsInitializer.setNewsEnabled(getContext(), true);
                    // turn on news
                    ((MainActivity) getContext()).showOverlayPermissionDialog(false);
                }
            } else if (NewsInitializer.isNewsEnabled(getContext())) {
                // When MainActivity's openAppSettings flag is set, news is turned off without a
                // dialog and the flag is cleared. The toggle is already unchecked, so
                // setChecked(false) changes nothing and the listener does not run again.
                if (((MainActivity) getContext()).openAppSettings) {
                    NewsInitializer.setNewsEnabled(getContext(), false);
                    dailyWeatherNewsToggle.setChecked(false);
                    ((MainActivity) getContext()).openAppSettings = false;
                } else {
                    // show dialog
                    showTurnOffNewsDialog();
                }

            }
        });

        updateFullVersionVisibility();
    }

    /**
     * Re-checks the toggle first so it stays on until the user chooses. That re-check runs the
     * listener with news still enabled, so it does nothing. "Turn off" disables news and unchecks
     * the toggle, which runs the listener once more with news now off, again doing nothing. "Keep"
     * leaves both on.
     */
    public void showTurnOffNewsDialog() {
        dailyWeatherNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    NewsInitializer.setNewsEnabled(getContext(), false);
                    dailyWeatherNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    /**
     * Only hides the container when the flag is true; nothing here makes it visible again.
     */
    public void updateFullVersionVisibility() {
        if (FeatureFlags.featureAlpha) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a toast, starts the lock-screen service, then requests phone-state permission if it is
     * not yet granted.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent lockScreenIntent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(lockScreenIntent);

        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * setCancelable(false) means the dialog closes only through one of its two buttons.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The toggle is already unchecked here, so stopping the service, saving false and
                // notifying the listener completes the switch-off.
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockListener.onLockStateChanged(false, "LOCK_SETTINGS");
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Setting the flag first makes the re-check return early in the listener, so the
                // preference is not rewritten and the service is not started again.
                suppressListeners = true;
                lockScreenToggle.setChecked(true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    private void showUnitSettingsDialog() {
        // The transaction removes any fragment already tagged "dialog" and is added to the back
        // stack, so back closes the new dialog.
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        // The transaction is only built here; show(transaction, "dialog") adds the dialog and
        // commits it together with the removal when the runnable fires 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitSettingsDialog dialogFragment = UnitSettingsDialog.newInstance();
                dialogFragment.show(transaction, "dialog");
            }
        }, 500); // Delay 500 milliseconds
    }

    /**
     * Does nothing until setUp() has stored the drawer layout.
     */
    private void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clicks on the drawer's container are consumed with no action.
            case R.id.llNavigation:
                break;
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed, so it cannot be swiped open, before switching to
                // position 0.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llHome:

                // selectItem(1, true) already closes the drawer, so the closeDrawer() that follows
                // repeats that step.
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                ShareHelper.shareApp(getActivity());
                break;

            case R.id.llfeedback:
                closeDrawer();
                // Subject is the localized feedback text, a space, the weather tag and the literal
                // "43".
                String feedbackSubject = getString(R.string.feedback_mail_sub_str)
                        + " " + WeatherConstants.tagWeather + "43";
                String feedbackContent = getString(R.string.feedback_hint_str);
                com.tohsoft.lib.EmailHelper.sendEmail(getContext(),
                        WeatherConstants.supportEmail, feedbackSubject, feedbackContent);
                break;

            case R.id.ll_report_problem:
                closeDrawer();
                // Built the same way as the feedback subject, but from the report-problem string.
                String reportSubject = getString(R.string.report_incorrect_st)
                        + " " + WeatherConstants.tagWeather + "43";
                String reportContent = getString(R.string.report_hint_str);
                com.tohsoft.lib.EmailHelper.sendEmail(getContext(),
                        WeatherConstants.supportEmail, reportSubject, reportContent);
                break;

            case R.id.llRate:
                closeDrawer();
                ShareHelper.rateApp(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                ShareHelper.openMoreApps(getContext());

                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                ShareHelper.openDeveloperPage(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                // The radar opens only when the context is a MainActivity; otherwise the drawer
                // just closes.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                Intent intent = new Intent(getContext(), com.calrevia.accurate.weather.forecast.radar.widget_guide.AppWidgetsGuideActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Must run before menu items are handled, with the id of this fragment's drawer view. It
     * stores the layout and view in static fields and builds the shared ActionBarDrawerToggle.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Both overrides do nothing further when isAdded() is false.
                if (!isAdded()) {
                    return;
                }

                // Rebuilds the activity's options menu for the closed state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The field is set before the write, so the preference is written at most once per
                // instance. onCreate reads the stored value on the next creation.
                if (!drawerLearned) {
                    drawerLearned = true;

                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putBoolean("navigation_drawer_learned", true)
                            .apply();
                }

                // Rebuilds the activity's options menu for the open state.
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Posted so it runs from the layout's message queue after the current pass. It hides the
        // toolbar's drawer indicator and syncs the toggle with the drawer's open state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
        // Without this registration the onDrawerOpened/onDrawerClosed overrides above would never
        // run.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Enforces the NavigationDrawerCallbacks contract at attach time, rethrowing with a
            // clearer message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, selectItem() still records the position but makes no callback.
        callbacks = null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item, and the superclass handles whatever
        // it declines.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }


    /**
     * Records the position for onSaveInstanceState(), optionally closes the drawer when setUp()
     * has run, then reports the position to the host when attached.
     */
    public void selectItem(int position, boolean shouldCloseDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && shouldCloseDrawer)
            drawerLayout.closeDrawer(drawerView);
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);

        }
    }

    @Override
    public void onLockStateChanged(boolean state, String lockSource) {
        // If the state already matches, the listener never runs, which is why the flag is cleared
        // again two lines down.
        suppressListeners = true;
        lockScreenToggle.setChecked(state);
        suppressListeners = false;
        this.lockSource = lockSource;
    }

    public void refreshLockState() {
        // Same guard as onLockStateChanged: the stored value is shown without saving or prompting.
        suppressListeners = true;
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        suppressListeners = false;
    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // If the stored value differs, this setChecked runs the listener set in initViews(). With
        // KEY_REMEMBER on, that listener writes the same value back and refreshes widgets.
        fahrenheitToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // If the stored value differs, the listener set in initViews() runs. With KEY_REMEMBER on, it
        // rewrites the value, refreshes widgets and restarts an active ongoing notification.
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }


    /**
     * The host activity must implement this; onAttach() checks it.
     */
    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position);
    }

    /**
     * A field initializer, so the receiver exists before onCreate() registers it for the unlock
     * action.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The lock-screen update goes through the guard. The alarm toggle's listener is not
            // gated and runs if its state changes.
            refreshLockState();
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        }
    };
}
