/*
 * Checks DateHelper's card-expiry rules and the text it produces for times, relative dates and
 * greetings. The expiry asserts are derived from the current clock so they hold on any day. The
 * formatting asserts use fixed 2016 dates, or choose their case from today's date, so the branch
 * taken is known in advance.
 */
package com.ralsalio.android.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    @Test
    public void expiryCountsTwoDigitYearsAndTheCurrentMonthAsValid() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;

        // Both four-digit and two-digit years are accepted. In 2025, for example, 2024 and 24 are
        // before the current year and 25 is not.
        assertTrue(DateHelper.isBeforeCurrentYear(year - 1));
        assertTrue(DateHelper.isBeforeCurrentYear(year % 100 - 1));
        assertFalse(DateHelper.isBeforeCurrentYear(year % 100));

        assertFalse(DateHelper.isExpired(year, month));
        // The current month is not expired, whether the year is written with two or four digits.
        assertFalse(DateHelper.isExpired(year % 100, month));
        assertFalse(DateHelper.isExpired(year + 1, 1));
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Calendar.add carries the change into the year. In January 2025, for example, this checks
        // year 24 and month 12.
        assertTrue(DateHelper.isExpired(lastMonth.get(Calendar.YEAR) % 100, lastMonth.get(Calendar.MONTH) + 1));
    }

    @Test
    public void timesDatesAndGreetingsReadAsTheScreensShowThem() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 16);
        today.set(Calendar.MINUTE, 5);
        // This is a 12-hour clock with a leading zero and a lowercase suffix, and the time is bold
        // above the day.
        assertEquals("<b>04:05pm</b><br>Today", DateHelper.formatDateTimeHtml(context, today.getTime()));
        // Hour 0 is shown as 12am.
        assertEquals("12:30am", DateHelper.formatTime(at(0, 30)));

        // A day far from today's day of the year: weekday, ordinal day, month.
        boolean spring = today.get(Calendar.DAY_OF_YEAR) > 180;
        // 2 March 2016 was a Wednesday and 22 November 2016 a Tuesday, so the expected texts are
        // fixed.
        Date far = new GregorianCalendar(2016, spring ? Calendar.MARCH : Calendar.NOVEMBER, spring ? 2 : 22).getTime();
        assertEquals(spring ? "Wed 2nd Mar" : "Tue 22nd Nov", DateHelper.formatRelativeDate(context, far));

        // Neighbouring days within this year (the code compares the day of the year and the year).
        Calendar day = Calendar.getInstance();
        // On 1 January, stepping back would leave the current year, so the test steps forward to
        // Tomorrow instead.
        int step = today.get(Calendar.DAY_OF_YEAR) == 1 ? 1 : -1;
        day.add(Calendar.DAY_OF_YEAR, step);
        assertEquals(step == 1 ? "Tomorrow" : "Yesterday", DateHelper.formatRelativeDate(context, day.getTime()));

        // Inclusive ranges: evening to 03:29, morning to 11:59, afternoon to 17:30, then evening.
        int[] minutes = {0, 209, 210, 719, 720, 1050, 1051};
        String[] greetings = {"evening", "evening", "morning", "morning", "afternoon", "afternoon", "evening"};
        for (int i = 0; i < minutes.length; i++) {
            assertEquals("Good " + greetings[i], DateHelper.getGreetingAt(context, at(minutes[i] / 60, minutes[i] % 60)));
        }
    }

    private static Date at(int hour, int minute) {
        // The date is local time on a fixed day; callers vary only the hour and the minute.
        return new GregorianCalendar(2016, Calendar.MAY, 1, hour, minute).getTime();
    }
}
