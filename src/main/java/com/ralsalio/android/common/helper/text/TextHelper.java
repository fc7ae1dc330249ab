package com.ralsalio.android.common.helper.text;

/**
 * Small text helpers.
 */
public class TextHelper {

    /**
     * Keeps the digits only, e.g. "4242 4242-4242" becomes "424242424242". Unlike
     * {@link PhoneNumberHelper#stripNonDigits(CharSequence)} a '+' is dropped too.
     */
    public static String stripNonDigits(String text) {
        return text.replaceAll("\\D", "");
    }

    /**
     * The day of the month with its English ordinal suffix: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th,
     * 21st, 22nd, 23rd, 31st.
     */
    public static String formatDayOfMonth(int day) {
        String suffix;
        if (day % 100 >= 11 && day % 100 <= 13) {
            suffix = "th";
        } else {
            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }
        }
        return day + suffix;
    }
}
