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
 * Drawer menu that mirrors stored preferences into toggles and applies toggle changes to
 * preferences, alarms, services and widgets. The drawer layout, view and toggle are static, so the
 * latest setUp call applies to every instance.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockStateListener {
    private NavigationDrawerCallbacks callbacks;
    private ToggleButton alarmToggle, ongoingNotificationToggle, dailyWeatherNewsToggle, fahrenheitToggle, timeFormatToggle, hideBackgroundToggle;
    public static DrawerLayout drawerLayout;
    private static ActionBarDrawerToggle drawerToggle;
    public static View drawerView;
    /**
     * Position 1 is what the home row selects and position 0 the location row. It is kept across
     * recreation through the saved-state key.
     */
    private int selectedPosition = 1;
    private boolean drawerLearned;

    private View rootView;
    private MainActivity mainActivity2;
    private ToggleButton lockScreenToggle;
    private View fullVersionView;
    /**
     * One-shot guard read only by the lock-screen listener. When it is set, that listener clears
     * it and ignores the change, so a programmatic setChecked does not save, prompt or start the
     * service.
     */
    private boolean suppressListeners = false;
    private String lockSource;
    private LockStateListener lockListener;

    private NotificationChecker notificationHelper;
    public void setLockListener(LockStateListener lockListener) {
        this.lockListener = lockListener;
    }
    @Override
    public void v() {
        super.v();
        // The guard swallows only the lock-screen change made below. The other toggles' listeners
        // are not gated by it.
        suppressListeners = true;
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", m())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", m()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", m()));
        dailyWeatherNewsToggle.setChecked(NewsInitializer.isNewsEnabled(k()));
        hideBackgroundToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", m()));
        suppressListeners = false;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        notificationHelper = new NotificationChecker(k());
        // Defaults to false, so the first opening of the drawer writes this flag.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(m()).getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            // Same key as written in e(Bundle). Without saved state the position stays 1.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        mainActivity2 = (MainActivity) m();
        // Registered here and unregistered in x(). The receiver and the EventBus subscription must
        // each stay paired with their removal there.
        mainActivity2.registerReceiver(unlockReceiver, new IntentFilter("com.calrevia.accurate.weather.forecast.radar.unlock"));
        d(true);
        org.greenrobot.eventbus.EventBus.a().a(this);

    }

    @Override
    public void x() {
        mainActivity2.unregisterReceiver(unlockReceiver);
        org.greenrobot.eventbus.EventBus.a().b(this);
        super.x();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  onMessageEvent(Event message) {
        // The toggle is assigned only in ai(), so events that arrive before then are ignored.
        if (message == Event.WEATHER_NEWS_STATUS_CHANGED && dailyWeatherNewsToggle != null) {
            dailyWeatherNewsToggle.setChecked(NewsInitializer.isNewsEnabled(k()));
        }
    }


    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        d(true);
        ai();

        // Lets the activity push lock-state changes back into this toggle through
        // onLockStateChanged.
        mainActivity2.setLockListener(this);

        return rootView;
    }

    public void ai() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        try {
            // The version label is best effort. Any lookup failure leaves the text as laid out.
            PackageInfo packageInfo = k().getPackageManager().getPackageInfo(k().getPackageName(), 0);
            tvVersion.setText(n().getString(R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception ignored) {
        }

        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout)  rootView.findViewById(R.id.llRate);
        LinearLayout llFeedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);



        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llFullVersion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);

        fahrenheitToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyWeatherNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        hideBackgroundToggle = (ToggleButton) rootView.findViewById(R.id.tg_hide_bg);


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
        }.getType(), k());

        // Falls back to a new Settings when nothing is stored under KEY_SETTINGS.
        if (settings == null) {

            settings = new Settings();
        }

        // Read once here. With KEY_REMEMBER true, toggles come from the individual keys and the
        // temperature and time-format listeners save changes. Otherwise they come from Settings
        // and those two listeners do nothing. The value is a string, so only "true" in any case,
        // such as "TRUE", counts as true.
        boolean saverememberSetting = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", m()));
        // This runs before any listener is attached below, so these initial setChecked calls save
        // nothing and start nothing. With system notifications off, the alarm toggle cannot be
        // clicked.
        if (notificationHelper.areNotificationsEnabled() == true) {
            alarmToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);

        } else {
            alarmToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);

        }

        if (saverememberSetting == true) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", m())));
            fahrenheitToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", m())));
            alarmToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION", m()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", m())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", m()));

        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            fahrenheitToggle.setChecked(settings.isTemperatureF);
            alarmToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        //MARK: Toggle Temperature

        fahrenheitToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Stored as the strings "true" and "false" to match the parseBoolean reads elsewhere.
            if (saverememberSetting == true) {
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", m());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", m());
                }
                // The ongoing notification is restarted only if it is on.
                if (ongoingNotificationToggle.isChecked() == true) {
                    AlarmHelper.startNotifications(k());
                }

                WeatherUtils.updateWidgets(k());
                WeatherConstants.hourListHelper.notifyTemperatureUnitChanged();
            }
        });

        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (saverememberSetting == true) {
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", m());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", m());
                }
                WeatherUtils.updateWidgets(k());
                WeatherConstants.dayListHelper.notifyTimeFormatChanged();
                if (ongoingNotificationToggle.isChecked() == true) {
                    AlarmHelper.startNotifications(k());
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Consumes the guard: the first change after it is set is ignored and the flag is
            // cleared.
            if (suppressListeners) {
                suppressListeners = false;
                return;
            }
            if (!isChecked) {
                showLockScreenOffDialog();
            } else {
                // Without the lock-screen permission nothing is saved, and the flag is set so the
                // next change of this toggle is ignored.
                if (WeatherUtils.canShowLockScreen(m())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, m());
                    // lockListener is called without a null check, so setLockListener must run
                    // before the user can toggle.
                    lockListener.onLockStateChanged(true, "LOCK_SETTINGS");
                    startLockScreen();
                } else {
                    suppressListeners = true;
                    WeatherUtils.requestLockScreenPermission(m());
                }
            }
        });

        // MARK: Onclick Toggle Notification and Ongoing Notification

        alarmToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // With system notifications off, only a toast is shown. No alarm is scheduled or
            // cancelled and no preference is written.
            if (notificationHelper.areNotificationsEnabled() == true) {
                if (isChecked) {
                    AlarmHelper.scheduleDailyAlarms(k());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", m());
                } else {
                    AlarmHelper.cancelDailyAlarms(k());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", m());
                }
            } else {
                Toast.makeText(m(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });


        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationHelper.areNotificationsEnabled() == true) {
                if (isChecked) {
                    AlarmHelper.startNotifications(k());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, m());
                } else {
                    AlarmHelper.stopNotifications(k());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, m());
                }
            } else {
                Toast.makeText(m(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        hideBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", true, m());
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", false, m());
            }
            WeatherConstants.sunHelper.notifyBackgroundChanged();
        });

        dailyWeatherNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // This only acts on a real state change. setChecked calls that match the stored
                // state, from onMessageEvent or the dialog, do nothing here.
                if (!NewsInitializer.isNewsEnabled(k())) {
                    NewsInitializer.setNewsEnabled(k(), true);
                    // turn on news
                    ((MainActivity) k()).showOverlayPermissionDialog(false);
                }
            } else if (NewsInitializer.isNewsEnabled(k())) {
                // When the activity's openAppSettings flag is set, news is turned off without
                // asking and the flag is cleared.
                if (((MainActivity) k()).openAppSettings) {
                    NewsInitializer.setNewsEnabled(k(), false);
                    dailyWeatherNewsToggle.setChecked(false);
                    ((MainActivity) k()).openAppSettings = false;
                } else {
                    // show dialog
                    showTurnOffNewsDialog();
                }

            }
        });

        updateFullVersionVisibility();
    }

    public void showTurnOffNewsDialog() {
        // Re-checks the toggle while the user decides. News is still enabled, so the listener
        // ignores this, and Keep needs no further action.
        dailyWeatherNewsToggle.setChecked(true);
        new MaterialDialog.Builder(k())
                .a(R.string.lbl_daily_weather_news)
                .b(R.string.lbl_confirm_turn_off_weather_news)
                .d(R.string.txt_turn_off)
                .b((dialog, which) -> {
                    // News is disabled before unchecking, so the listener sees it already off and
                    // does not open this dialog again.
                    NewsInitializer.setNewsEnabled(k(), false);
                    dailyWeatherNewsToggle.setChecked(false);
                })
                .c(R.string.txt_keep)
                .b()
                .show();
    }

    public void updateFullVersionVisibility() {
        // This only ever hides the row. Nothing here makes it visible again.
        if (FeatureFlags.featureAlpha) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    private void startLockScreen() {
        Toast.makeText(k(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent lockScreenIntent = new Intent(m(), ServiceLockScreen.class);
        m().startService(lockScreenIntent);

        // Phone-state permission is requested after the service starts, and only when not yet
        // granted.
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(k())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(k());
        }
    }

    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(k());

        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(k().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only Turn off stops the service and writes false. Until then the stored value
                // stays true.
                m().stopService(new Intent(m(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, m());
                lockListener.onLockStateChanged(false, "LOCK_SETTINGS");
            }
        });
        builder.setNegativeButton(k().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This undoes the user's uncheck. The flag makes the listener ignore the re-check,
                // so the service is not started again and nothing is saved.
                suppressListeners = true;
                lockScreenToggle.setChecked(true);
            }
        });
        // Not cancelable, because a dismiss without a button would leave the toggle off while the
        // stored value still says on.
        builder.setCancelable(false);
        builder.show();
    }


    private void showUnitSettingsDialog() {
        final FragmentTransaction transaction = o().a();
        // Any fragment already tagged "dialog" is passed into the same transaction before the new
        // dialog takes that tag.
        Fragment prev = o().a("dialog");
        if (prev != null) {
            transaction.a(prev);
        }
        transaction.a((String) null);

        // The Handler uses the calling thread's looper. The dialog appears 500 ms after the drawer
        // close call in onClick.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitSettingsDialog dialogFragment = UnitSettingsDialog.newInstance();
                dialogFragment.a(transaction, "dialog");
            }
        }, 500); // Delay 500 milliseconds
    }

    private void closeDrawer() {
        // drawerLayout is null until setUp has run.
        if (drawerLayout != null)
            drawerLayout.i(drawerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llNavigation:
                break;
            case R.id.llLocation:
                closeDrawer();
                // Keeps the drawer locked closed while the location screen is selected.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llHome:

                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                ShareHelper.shareApp(m());
                break;

            case R.id.llfeedback:
                closeDrawer();
                // Feedback and problem reports share the subject suffix: tagWeather followed by
                // the literal "43".
                String feedbackSubject = a(R.string.feedback_mail_sub_str)
                        + " " + WeatherConstants.tagWeather + "43";
                String feedbackContent = a(R.string.feedback_hint_str);
                com.tohsoft.lib.EmailHelper.sendEmail(k(),
                        WeatherConstants.supportEmail, feedbackSubject, feedbackContent);
                break;

            case R.id.ll_report_problem:
                closeDrawer();
                String reportSubject = a(R.string.report_incorrect_st)
                        + " " + WeatherConstants.tagWeather + "43";
                String reportContent = a(R.string.report_hint_str);
                com.tohsoft.lib.EmailHelper.sendEmail(k(),
                        WeatherConstants.supportEmail, reportSubject, reportContent);
                break;

            case R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(k());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                ShareHelper.openMoreApps(k());

                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                ShareHelper.openDeveloperPage(k());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (k() instanceof MainActivity) {
                    ((MainActivity) k()).openRadar();
                }
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                Intent intent = new Intent(k(), com.calrevia.accurate.weather.forecast.radar.widget_guide.AppWidgetsGuideActivity.class);
                a(intent);
                break;
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Overwrites the static drawer fields for every instance.
        drawerView = m().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(m(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                // Both overrides do nothing further when r() is false.
                if (!r()) {
                    return;
                }

                m().d();
            }

            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                if (!r()) {
                    return;
                }

                // The field is set before the write, so the preference is written at most once per
                // instance. a(Bundle) reads the stored value on the next creation.
                if (!drawerLearned) {
                    drawerLearned = true;

                    PreferenceManager.getDefaultSharedPreferences(m())
                            .edit()
                            .putBoolean("navigation_drawer_learned", true)
                            .apply();
                }

                m().d();
            }
        };

        // Posted so that this toggle setup runs after setUp returns, from the drawer's message
        // queue.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a(false);
                drawerToggle.a();
            }
        });
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            // The host must implement NavigationDrawerCallbacks. The rethrown exception only adds
            // that message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void d() {
        super.d();
        // After this, selectItem still records the position but notifies no one.
        callbacks = null;
    }


    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {
        // drawerToggle is static and set only in setUp, so setUp must have run before menu items
        // reach here.
        return drawerToggle.a(item) || super.a(item);
    }


    public void selectItem(int position, boolean shouldCloseDrawer) {
        selectedPosition = position;
        // Callbacks are notified even when the drawer stays open or setUp has not run.
        if (drawerLayout != null && shouldCloseDrawer)
            drawerLayout.i(drawerView);
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);

        }
    }

    @Override
    public void onLockStateChanged(boolean state, String lockSource) {
        // The guard keeps the listener from saving, prompting or restarting the service.
        // setChecked with an unchanged state fires no change event, which is why the flag is also
        // cleared here.
        suppressListeners = true;
        lockScreenToggle.setChecked(state);
        suppressListeners = false;
        this.lockSource = lockSource;
    }

    @Override
    public void u_() {
        super.u_();
    }

    @Override
    public void v_() {
        super.v_();
        // If the stored value differs, this setChecked runs the listener set in ai(). With
        // KEY_REMEMBER on, that listener writes the same value back and refreshes widgets.
        fahrenheitToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", m())));
    }

    @Override
    public void y_() {
        super.y_();
        // If the stored value differs, the listener set in ai() runs. With KEY_REMEMBER on, it
        // rewrites the value, refreshes widgets and restarts an active ongoing notification.
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", m())));
    }


    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position);
    }

    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets the guard so the lock-screen listener ignores this update. The alarm toggle's
            // listener is not gated and runs if its state changes.
            suppressListeners = true;
            lockScreenToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", m())));
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", m())));
        }
    };
}
