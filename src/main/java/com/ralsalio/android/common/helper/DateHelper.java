package com.ralsalio.android.common.helper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.helper.text.TextHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    /**
     * These shared SimpleDateFormat instances are not thread-safe, so calls must not overlap
     * across threads. Their locale is fixed when the class loads.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma",
                                                                            Locale.getDefault());

    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE",
                                                                           Locale.getDefault());

    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM",
                                                                             Locale.getDefault());

    /**
     * Returns true if a given year is older than the current calendar year.
     *
     * @param year the year to be checked
     */
    public static boolean isBeforeCurrentYear(int year) {
        final Calendar now = Calendar.getInstance();
        final int normalizedYear = normalizeYear(year);

        return normalizedYear < now.get(Calendar.YEAR);
    }

    /**
     * Returns true if the given year and month combination is older than the current calendar year
     * and month.
     *
     * @param year  the year of the combination to be checked
     * @param month the month during which the given artifact is supposed to expire
     */
    public static boolean isExpired(int year, int month) {
        // month is 1-based, while Calendar.MONTH is 0-based, hence the +1. A value of the current
        // year and month is not expired; it expires only once the month has passed.
        final Calendar now = Calendar.getInstance();

        return (isBeforeCurrentYear(year) ||
                normalizeYear(year) == now.get(Calendar.YEAR) &&
                month < (now.get(Calendar.MONTH) + 1));
    }

    /**
     * Recalculates short years (Two digits, e.g. 16) to four digits (e.g. 2016).
     *
     * @param year the year to be normalized
     */
    private static int normalizeYear(int year) {
        // Only values 0..99 are shifted. For example, 5 becomes 2005 and 16 becomes 2016, while
        // 1999, 100 and negative years pass through unchanged.
        if (year < 100 && year >= 0) {
            return year + 2000;
        }

        return year;
    }

    /**
     * Formats a given {@link Date} object's date to a "relative" format, e.g.
     * "today" or the weekday, day of month and month.
     */
    @NonNull
    public static String formatRelativeDate(Context context, Date date) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int referenceDay = calendar.get(Calendar.DAY_OF_YEAR);
        int currentDay = now.get(Calendar.DAY_OF_YEAR);
        boolean sameYear = calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR);
        String dateString;
        if (sameYear && referenceDay == currentDay) {
            dateString = context.getString(R.string.today);
        }
        // Across a year change a neighbouring day shows its date instead
        else if (sameYear && referenceDay == currentDay - 1) {
            dateString = context.getString(R.string.yesterday);
        }
        else if (sameYear && referenceDay == currentDay + 1) {
            dateString = context.getString(R.string.tomorrow);
        }
        else {
            // Fallback text is weekday, formatted day of month, and month, each separated by a
            // single space.
            dateString = dayFormat.format(date) + " " +
                         TextHelper.formatDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH)) +
                         " " + monthFormat.format(date);
        }

        return dateString;
    }

    /**
     * Presents a given {@link Date} in a 12-hour clock time format, e.g. "04:00pm".
     */
    @NonNull
    public static String formatTime(Date date) {
        // "hh" is a zero-padded 12-hour hour. Lowercasing turns the AM/PM marker into "am"/"pm",
        // so 16:00 gives "04:00pm".
        return timeFormat.format(date).toLowerCase();
    }

    /**
     * Determines a greeting based on the current time.
     */
    @NonNull
    public static String getGreeting(Context context) {
        return getGreetingAt(context, new Date());
    }

    /**
     * Determines a greeting based on the given time.
     */
    @NonNull
    static String getGreetingAt(Context context, Date referenceTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(referenceTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // Minutes since midnight. For example, 03:30 gives 210, 12:00 gives 720 and 17:30 gives
        // 1050.
        int time = hour * 60 + minutes;

        // Ranges are inclusive. 00:00–03:29 gives evening, 03:30–11:59 morning, 12:00–17:30
        // afternoon, and from 17:31 evening again.
        if (time >= 0 && time <= 209) {
            return context.getString(R.string.good_evening);
        }
        if (time >= 210 && time <= 719) {
            return context.getString(R.string.good_morning);
        }
        if (time >= 720 && time <= 1050) {
            return context.getString(R.string.good_afternoon);
        }

        return context.getString(R.string.good_evening);
    }

    /**
     * Formats a given {@link Date} object's date and time to a "relative" HTML format, e.g.
     * "<b>11:00am</b><br>Today"
     */
    @NonNull
    public static String formatDateTimeHtml(Context context, @NonNull Date date) {
        StringBuilder stringBuilder = new StringBuilder();
        // Bold time, a line break, then the relative date text.
        stringBuilder.append("<b>")
                     .append(formatTime(date))
                     .append("</b>")
                     .append("<br>")
                     .append(formatRelativeDate(context, date));
        return stringBuilder.toString();

    }
}
