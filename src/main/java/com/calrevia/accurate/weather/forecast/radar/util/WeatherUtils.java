package com.calrevia.accurate.weather.forecast.radar.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Precipitation;
import com.calrevia.accurate.weather.forecast.radar.models.Pressure;
import com.calrevia.accurate.weather.forecast.radar.models.WindSpeed;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.service.LockScreen;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens, widgets and services: the proxy's encoding, units and
 * conversions, and the names and icons of the weather.
 */
public class WeatherUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /** The proxy takes its parameters as URL-safe Base64 of their UTF-8 text. */
    public static String encodeParams(String params) {
        return Base64.encodeToString(params.getBytes(UTF8), BASE64_FLAGS);
    }

    /** The proxy answers in the same encoding as encodeParams. */
    public static String decodeResponse(String response) {
        return new String(Base64.decode(response, BASE64_FLAGS), UTF8);
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static WeatherEntity parseWeatherEntity(String json) {
        return JsonUtils.fromJson(json, WeatherEntity.class);
    }

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long timeMillis, String pattern) {
        return UtilsLib.getDateTime(timeMillis, pattern);
    }

    /** Lower case without accents or punctuation, so that stored names and typed searches meet. */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ").trim();
    }

    /** Sends APPWIDGET_UPDATE with its widget ids to every widget provider of the app. */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!info.provider.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            if (ids.length > 0) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setComponent(info.provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    public static String getUnitName(Context context, WindSpeed unit) {
        switch (unit) {
            case Mph:
                return context.getString(R.string.distance_mi);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                return context.getString(R.string.distance_km);
        }
    }

    public static String getUnitName(Context context, Pressure unit) {
        switch (unit) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String getUnitName(Context context, Precipitation unit) {
        return context.getString(unit == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }

    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double inchToMillimeter(double inch) {
        return inch * 25.4;
    }

    public static double mbarToMmHg(double mbar) {
        return mbar * 0.750062;
    }

    public static double mbarToInHg(double mbar) {
        return mbar * 0.0295300;
    }

    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double mphToMs(double mph) {
        return mph * 0.44704;
    }

    public static double mphToKnot(double mph) {
        return mph * 0.868976;
    }

    public static double mphToFts(double mph) {
        return mph * 1.466667;
    }

    /** The speed, given in mph, in the unit of the WIND_SPEED_UNIT setting, with the unit's name. */
    public static String formatWindSpeed(Context context, double mph) {
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        double speed;
        switch (unit) {
            case Mph:
                speed = mph;
                break;
            case Ms:
                speed = mphToMs(mph);
                break;
            case Knot:
                speed = mphToKnot(mph);
                break;
            case Fts:
                speed = mphToFts(mph);
                break;
            default:
                speed = mphToKmh(mph);
        }
        return Math.round(speed) + " " + getUnitName(context, unit);
    }

    /** The weather icon for a forecast icon name such as "partly-cloudy-day". */
    public static int getIconResource(String icon) {
        if (icon == null) {
            return R.drawable.ic_cloudy;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain;
            case "snow":
                return R.drawable.ic_snow;
            case "sleet":
                return R.drawable.ic_sleet;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            default:
                return R.drawable.ic_cloudy;
        }
    }

    /** The summary as the forecast gives it; an absent one reads as empty. */
    public static String getSummaryText(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    public static boolean isEmptyPrecipType(Context context, String precipType) {
        return precipType == null || precipType.trim().isEmpty();
    }

    public static String getPrecipTypeName(Context context, String precipType) {
        if (isEmptyPrecipType(context, precipType)) {
            return "";
        }
        switch (precipType) {
            case "snow":
                return context.getString(R.string.precip_snow);
            case "sleet":
                return context.getString(R.string.precip_sleet);
            default:
                return context.getString(R.string.precip_rain);
        }
    }

    public static String getUvIndexLabel(Context context, double uvIndex) {
        if (uvIndex < 3) {
            return context.getString(R.string.uv_low);
        } else if (uvIndex < 6) {
            return context.getString(R.string.uv_moderate);
        } else if (uvIndex < 8) {
            return context.getString(R.string.uv_high);
        } else if (uvIndex < 11) {
            return context.getString(R.string.uv_very_high);
        }
        return context.getString(R.string.uv_extreme);
    }

    /** The eighth of the lunation the phase (0 new moon, 0.5 full moon) falls in, 0 to 7. */
    private static int moonPhaseIndex(double phase) {
        return (int) Math.round(phase * 8) % 8;
    }

    public static String getMoonPhaseName(double phase, Context context) {
        return context.getResources().getStringArray(R.array.moon_phases)[moonPhaseIndex(phase)];
    }

    public static int getMoonPhaseIcon(double phase) {
        int[] icons = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent, R.drawable.ic_moon_first_quarter,
                R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full, R.drawable.ic_moon_waning_gibbous,
                R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};
        return icons[moonPhaseIndex(phase)];
    }

    /** The compass point, of sixteen, that the wind blows from. */
    public static String getWindDirection(double bearing, Context context) {
        String[] points = context.getResources().getStringArray(R.array.wind_directions);
        return points[(int) Math.round(((bearing % 360) + 360) % 360 / 22.5) % 16];
    }

    public static String readAssetFile(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The date of a time given in seconds, in the named time zone and the DATE_FORMAT setting. */
    public static String formatDate(long timeSeconds, String timeZoneId, Context context) {
        return DateUtils.formatWithTimeZoneId(context, timeSeconds * 1000L, timeZoneId);
    }

    /** The Joda pattern of an hour in the 12/24-hour setting. */
    public static String getTimePattern(Context context) {
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    /** The weather icon for the icon name; a summary that says "Humid" shows the humidity icon. */
    public static int getWeatherIcon(String summary, String icon) {
        return summary.contains("Humid") ? R.drawable.humidity : getIconResource(icon);
    }

    public static double toFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    /** The chance-of-precipitation icon: snow for snow, rain for anything else. */
    public static int getPrecipIcon(String precipType) {
        return "snow".equalsIgnoreCase(precipType) ? R.drawable.ic_snow_probability : R.drawable.ic_rain_probability;
    }

    /** Some widget of the app is placed on a home screen. */
    public static boolean shouldRefreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider.getPackageName().equals(context.getPackageName())
                    && manager.getAppWidgetIds(info.provider).length > 0) {
                return true;
            }
        }
        return false;
    }

    /** The hourly and daily lists of a widget load their rows again. */
    public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    /** The date pattern of the DATE_FORMAT setting, else the device's. */
    public static String getDatePattern(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            pattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            if (pattern == null || pattern.isEmpty()) {
                pattern = ((SimpleDateFormat) DateFormat.getMediumDateFormat(context)).toPattern();
            }
        }
        return pattern;
    }

    /** The time in the pattern, in the given time zone. */
    public static String formatDayLabel(long timeMillis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(timeMillis));
    }

    /** The city list of one country, from the asset "Cities_" + its code (see CountryLists). */
    public static String readCityData(Context context, String countryCode) {
        return readAssetFile(context, "Cities_" + countryCode.toUpperCase(Locale.US));
    }

    /** Whether a found place is named by its full address; the app has no setting for it, so places take the short form. */
    public static boolean isShowFullAddress(Context context) {
        return false;
    }

    /** Whether a service of this app with the given class is running. */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether a task of the given package is open (its screens are alive). */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** Takes the lock screen overlay away. */
    public static void cancelLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreen.class));
    }

    /** The full-screen background for a forecast icon name such as "partly-cloudy-day". */
    public static int getBackgroundForIcon(String icon) {
        if (icon == null) {
            return R.drawable.bg_cloudy;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
                return R.drawable.bg_clear_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "sleet":
                return R.drawable.bg_sleet;
            case "wind":
                return R.drawable.bg_wind;
            case "fog":
                return R.drawable.bg_fog;
            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;
            default:
                return R.drawable.bg_cloudy;
        }
    }

    private static ProgressDialog progressDialog;

    /** One progress dialog at a time, shared by the screens that load weather. */
    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /** Whether the last shown line of the text view is cut short with an ellipsis. */
    public static boolean isTextTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    /** Right-to-left layouts start the hourly strip at its end. */
    public static boolean shouldScrollToLastHour(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Shows the drawable as the image of the home background. */
    public static void loadBackground(Context context, int drawableRes, ImageView imageView) {
        imageView.setImageResource(drawableRes);
    }

    /** Whether the app may draw over other apps (always before Android 6). */
    public static boolean canDrawOverlays(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /** Opens the system screen that allows drawing over other apps; the answer comes back as request 1102. */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 1102);
        }
    }

    /** Shows or hides the soft keyboard of the screen. */
    public static void setKeyboardVisible(Activity activity, boolean visible) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        if (visible) {
            manager.showSoftInput(view, 0);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Whether GPS or the network location provider is on. */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** A spinning progress dialog, built but not shown. */
    public static MaterialDialog createDialog(Context context) {
        return new MaterialDialog.Builder(context).progress(true, 0).build();
    }
}
