/*
 * A compound view for picking a day and a time slot. It uses two horizontal Galleries and shows
 * the choice in a label. setDaysRange fills the day gallery with the next N days, starting today,
 * and setHourFraction fills the time gallery with every slot of a day, spaced by the given number
 * of minutes. Each gallery's listener copies the chosen Date into shared fields and refreshes the
 * label. setHourFraction reads daysRange and may move the day gallery to tomorrow, so the range is
 * set first, both at construction and on restore. getSelectedDate joins the day's date with the
 * slot's time of day.
 */
package com.ralsalio.android.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.helper.DateHelper;

import icepick.Icepick;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DivvyDateTimePicker extends FrameLayout {

    Gallery dayPicker;
    Gallery timePicker;
    TextView selectedDateTextView;

    /**
     * Number of entries in the day gallery, at least 1. setHourFraction reads it to decide whether
     * a default of tomorrow is possible.
     */
    int daysRange;
    /**
     * Minutes between time slots, always a divisor of 60, so 20 gives 3 slots an hour.
     */
    int hourFraction;

    /**
     * These three are written only by the gallery listeners and stay null until each gallery
     * reports its first selection.
     */
    Date selectedDay;
    String selectedDayLabel;
    Date selectedTime;

    public DivvyDateTimePicker(Context context) {
        super(context);
        initView(context, null);
    }

    public DivvyDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DivvyDateTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DivvyDateTimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    //region Saving State with Icepick
    @Override public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        // Both pickers are rebuilt from the restored range and step, so their selections go back
        // to the first time slot more than 20 minutes ahead, today where one is left.
        setDaysRange(daysRange);
        setHourFraction(hourFraction);
    }
    //endregion

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_date_time_picker, this);

        dayPicker = (Gallery) findViewById(R.id.gallery_dayOfMonth);
        timePicker = (Gallery) findViewById(R.id.gallery_timeOfDay);
        selectedDateTextView = (TextView) findViewById(R.id.textView_selectedDateTime);

        // The day list has to exist before setHourFraction runs, because that method reads
        // daysRange and may select index 1 of the day gallery.
        setDaysRange(30);
        setHourFraction(20);
    }

    public void setDaysRange(int days) {
        if (days < 1) {
            throw new IllegalArgumentException("Minimum days range is 1.");
        }
        this.daysRange = days;

        // Final so the listener below can index them. Each call builds new arrays and a new
        // listener, replacing the old ones.
        final Date[] dates = new Date[days];
        final String[] dayLabels = new String[days];

        Calendar c = Calendar.getInstance();
        for (int i = 0; i < days; i++) {
            // Each date is now plus i calendar days (a daylight-saving day of 23 or 25 hours still
            // counts as one) and keeps the current time of day. getSelectedDate overwrites the
            // time fields later.
            c.setTimeInMillis(System.currentTimeMillis());
            c.add(Calendar.DAY_OF_MONTH, i);
            dates[i] = c.getTime();

            if (i == 0) {
                dayLabels[i] = getResources().getString(R.string.today);
            } else if (i == 1) {
                dayLabels[i] = getResources().getString(R.string.tomorrow);
            } else {
                c.setTimeInMillis(dates[i].getTime());
                String dayName = getDayName(c);
                // Calendar.MONTH is zero-based, so March 7 gives MONTH 2 and a label ending in
                // 3/7.
                String month = String.valueOf(c.get(Calendar.MONTH) + 1);
                String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                dayLabels[i] = dayName + " " + month + "/" + day;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), R.layout.item_wrapped_text_view, dayLabels);
        dayPicker.setAdapter(adapter);
        // Selection callbacks fire while the gallery is still flinging, so the label follows the
        // scroll instead of waiting for it to stop.
        dayPicker.setCallbackDuringFling(true);
        dayPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDay = dates[position];
                selectedDayLabel = dayLabels[position];
                updateSelectedLabel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Every call resets the day to today. Calling setDaysRange alone later moves the day back
        // even if the time picker had chosen tomorrow, and the time selection stays as it was.
        dayPicker.setSelection(0);
    }

    @NonNull
    private String getDayName(Calendar c) {
        // The empty string is returned only if DAY_OF_WEEK matches none of the seven constants
        // below.
        String dayName = "";
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayName = getResources().getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                dayName = getResources().getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                dayName = getResources().getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayName = getResources().getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                dayName = getResources().getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                dayName = getResources().getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                dayName = getResources().getString(R.string.saturday);
                break;
        }
        return dayName;
    }

    public void setHourFraction(int fraction) {
        // A step that does not divide 60, such as 7, is rejected. Zero fails earlier, with
        // ArithmeticException from the modulus.
        if (60 % fraction != 0) {
            throw new IllegalArgumentException();
        }
        this.hourFraction = fraction;
        // One slot per step across 24 hours: 20 gives 3 * 24 = 72 slots, and 15 gives 96.
        int length = (60 / fraction) * 24;
        final String[] timeLabels = new String[length];
        final Date[] dates = new Date[length];

        int h = -1;
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < length; i++) {
            // The first slot of each hour gets an hour label and the rest get a separator. With
            // 20, index 3 reads 1am, index 36 is noon and index 39 reads 1pm (13 % 12).
            if (i % (60 / fraction) == 0) { // IF hour
                h++;
                if (h == 0) {
                    timeLabels[i] = getResources().getString(R.string.midnight);
                } else if (h < 12) { // AM
                    timeLabels[i] = String.valueOf(h) + "am";
                } else if (h == 12) {
                    timeLabels[i] = getResources().getString(R.string.noon);
                } else { // PM
                    timeLabels[i] = String.valueOf(h % 12) + "pm";
                }
            } else {
                timeLabels[i] = getResources().getString(R.string.dot_time_picker);
            }

            // Each slot is today's midnight plus i * fraction minutes, rebuilt from the current
            // clock on every pass. With 20, index 32 is 10:40.
            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.add(Calendar.MINUTE, i * fraction);
            dates[i] = c.getTime();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), R.layout.item_wrapped_text_view, timeLabels);
        timePicker.setAdapter(adapter);
        timePicker.setCallbackDuringFling(true);
        timePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTime = dates[position];
                updateSelectedLabel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The default is the first slot more than 20 minutes after now. That margin is fixed and
        // does not depend on the fraction. Late in the day no slot of today qualifies, so the
        // default is the first such slot of tomorrow.
        Date now = new Date();
        for (int i = 0; i < dates.length; i++) {
            // With a step of 20 and now at 10:05, the 10:20 slot is only 15 minutes away, so index
            // 32 (10:40) is chosen.
            if (dates[i].after(now) && dates[i].getTime() - now.getTime() > TimeUnit.MINUTES.toMillis(20)) {
                timePicker.setSelection(i);
                return;
            }
        }
        for (int i = 0; i < dates.length && daysRange > 1; i++) {
            // The slots hold today's date, so adding one day tests the same time tomorrow. At
            // 23:50, tomorrow's midnight is only 10 minutes ahead and fails, so index 1 (00:20
            // with a step of 20) is picked along with day index 1. This search is skipped when the
            // range holds only today.
            if (dates[i].getTime() + TimeUnit.DAYS.toMillis(1) - now.getTime() > TimeUnit.MINUTES.toMillis(20)) {
                dayPicker.setSelection(1);
                timePicker.setSelection(i);
                return;
            }
        }
    }

    public void setThemeColor(int themeColor) {
        ImageView downArrow = (ImageView) findViewById(R.id.imageView_dropDownIcon);
        Drawable downDrawable = downArrow.getDrawable();
        // mutate gives this view its own drawable state, so the color filter does not tint other
        // views that use the same drawable resource.
        downDrawable.mutate();
        downDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

        ImageView upArrow = (ImageView) findViewById(R.id.imageView_dropUpIcon);
        Drawable upDrawable = upArrow.getDrawable();
        upDrawable.mutate();
        upDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

        selectedDateTextView.setTextColor(themeColor);
    }

    //region Accessors
    public Date getSelectedDate() {
        // Takes the date fields from selectedDay and the hour, minute, second and millisecond from
        // selectedTime. For 7 March and the 10:40 slot, the result is 7 March 10:40:00.000 local
        // time. Both fields must already be set, since Calendar.setTime(null) throws.
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(selectedTime);

        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTime(selectedDay);
        dayCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        dayCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        dayCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
        dayCalendar.set(Calendar.MILLISECOND, timeCalendar.get(Calendar.MILLISECOND));

        return dayCalendar.getTime();
    }
    //endregion

    final void updateSelectedLabel() {
        // Nothing is shown until both galleries have reported a selection.
        if (selectedDayLabel != null && selectedTime != null) {
            selectedDateTextView.setText(selectedDayLabel + " @ " + DateHelper.formatTime(selectedTime));
        }
    }

}
