/*
 * Formats epoch milliseconds as date strings using Joda-Time patterns and styles. The zone comes
 * from a fixed offset in milliseconds, a time zone id, or the device default. Several methods
 * choose between a user pattern stored under the DATE_FORMAT preference and the system date
 * setting. Locale-aware variants read the first configured locale. Each method that formats
 * directly catches any exception, logs it through DebugLog and returns "", so callers get an empty
 * string instead of an exception.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {

    /**
     * offset is in milliseconds east of UTC. For example, ms 0 with offset 3600000 and pattern
     * "HH:mm" gives "01:00". Joda rejects offsets of a full day or more and malformed patterns,
     * and both cases end in "".
     */
    public static String formatWithOffset(long ms, int offset, String dateFormat) {
        String dateString = "";
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat);
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dateTime = new DateTime(ms, dateTimeZone);
            dateString = formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * The zone is the fixed offset. An empty preference, or "SYSTEM_DATE_FORMAT" in any case,
     * defers to the system date setting. If that setting is empty too, the locale's medium date
     * format is used. Any other preference value is taken as a Joda pattern.
     */
    public static String formatWithOffsetAndPreference(Context context, long ms, int offset) {
        String dateString = "";
        try {
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dateTime = new DateTime(ms, dateTimeZone);

            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String strDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat mediumDateFormat;
                if (TextUtils.isEmpty(strDateFormat)) {
                    mediumDateFormat = DateFormat.getMediumDateFormat(context.getApplicationContext());
                } else {
                    mediumDateFormat = new SimpleDateFormat(strDateFormat);
                }
                dateString = mediumDateFormat.format(dateTime.getMillis()).trim();
            } else {
                DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat);
                dateString = formatter.print(dateTime);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Same preference and system fallback chain as formatWithOffsetAndPreference, but in the
     * device's default zone.
     */
    public static String formatWithDefaultZone(Context context, long ms) {
        String dateString = "";
        try {

            DateTimeZone dateTimeZone = DateTimeZone.getDefault();
            DateTime dateTime = new DateTime(ms, dateTimeZone);

            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String strDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat mediumDateFormat;
                if (TextUtils.isEmpty(strDateFormat)) {
                    mediumDateFormat = DateFormat.getMediumDateFormat(context.getApplicationContext());
                } else {
                    mediumDateFormat = new SimpleDateFormat(strDateFormat);
                }
                dateString = mediumDateFormat.format(dateTime.getMillis()).trim();
            } else {
                DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat);
                dateString = formatter.print(dateTime);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Current instant in the fixed offset zone; equivalent to calling formatWithOffset with
     * System.currentTimeMillis().
     */
    public static String formatCurrentTime(int offset, String dateFormat) {
        String dateString = "";
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat);
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dateTime = new DateTime(System.currentTimeMillis(), dateTimeZone);
            dateString = formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Same fallback chain again, in the zone named by timeZoneId. TimeZone.getTimeZone falls back
     * to GMT for an unknown id, so a bad id shifts the output rather than failing.
     */
    public static String formatWithTimeZoneId(Context context, long ms, String timeZoneId) {
        String dateString = "";
        try {
            DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneId));
            DateTime dateTime = new DateTime(ms, dateTimeZone);

            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String strDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat mediumDateFormat;
                if (TextUtils.isEmpty(strDateFormat)) {
                    mediumDateFormat = DateFormat.getMediumDateFormat(context.getApplicationContext());
                } else {
                    mediumDateFormat = new SimpleDateFormat(strDateFormat);
                }
                dateString = mediumDateFormat.format(dateTime.getMillis()).trim();
            } else {
                DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat);
                dateString = formatter.print(dateTime);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Prefixes the short weekday unless the preferred date already begins with it. For example,
     * "Mon" with date "12/03" gives "Mon, 12/03", while "Mon, Jan 5" stays as it is. If the
     * weekday call fails and returns "", every string starts with it, so no prefix is added.
     */
    public static String formatDayAndDate(Context context, int offset) {
        StringBuilder dataBuilder = new StringBuilder();
        String week = formatWithOffset(System.currentTimeMillis(), offset, "EEE");
        String date = formatWithOffsetAndPreference(context, System.currentTimeMillis(), offset);
        if (!date.startsWith(week)) {
            dataBuilder.append(week).append(", ");
        }
        dataBuilder.append(date).append("");
        return dataBuilder.toString().trim();
    }

    /**
     * Like formatWithOffset, but month and day names follow the first configuration locale. The
     * older locale field is used on devices below Android N.
     */
    public static String formatLocalized(long ms, int offset, String dateFormat, Context context) {
        String dateString = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat).withLocale(locale);
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dateTime = new DateTime(ms, dateTimeZone);
            dateString = formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Current date in Joda's medium date style, where "M-" means a medium date with no time part.
     * It uses the configuration locale and the default zone, since print(long) uses the default
     * zone.
     */
    public static String formatMediumDate(Context context) {
        String date = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            Date currentDate = Calendar.getInstance().getTime();
            long ms = currentDate.getTime();
            DateTimeFormatter formatter = DateTimeFormat.forStyle("M-").withLocale(locale);
            date = formatter.print(ms);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return date;
    }

    /**
     * Current instant formatted with any pattern, in the configuration locale and the default
     * zone.
     */
    public static String formatCurrentTimeWithPattern(Context context, String pattern) {
        String dateString = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            Date currentDate = Calendar.getInstance().getTime();
            long ms = currentDate.getTime();
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern).withLocale(locale);
            dateString = formatter.print(ms);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

    /**
     * Medium date style for ms in the fixed offset zone and configuration locale. Unlike
     * formatWithOffsetAndPreference, it ignores the DATE_FORMAT preference.
     */
    public static String formatStyledDate(long ms, int offset, Context context) {
        String dateString = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dateTime = new DateTime(ms, dateTimeZone);
            DateTimeFormatter formatter = DateTimeFormat.forStyle("M-").withLocale(locale);
            dateString = formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateString;
    }

}
