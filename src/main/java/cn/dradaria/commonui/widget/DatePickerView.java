/*
 * Three equally weighted NumberPickers side by side, followed by a "日" label. One listener on all
 * three wheels rebuilds the ranges that depend on the wheel that moved before it reports the date,
 * and init and restore set the wheels in the order year, month, day for the same reason. The
 * getters return raw wheel values: in solar mode a month of 1-12, one more than init takes, and in
 * lunar mode indexes from 0 for both month and day.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Year, month and day wheels.
 *
 * In solar mode the month wheel holds 1-12 and the day wheel the day of the month. In lunar mode
 * (lunarMode) the month wheel holds the index into the lunar year's month names (a leap month
 * has its own entry after its namesake) and the day wheel the index into the month's day names;
 * the names follow the year and month shown. init takes a month from 0 in solar mode, and in
 * lunar mode a lunar month from 1, or month + 20 for a leap month, with a day from 1.
 */
public class DatePickerView extends LinearLayout {

    /**
     * Static, so a change affects every instance, and it takes effect at each later construction
     * or init.
     */
    public static int minYear = 1970;
    public static int maxYear = 2037;

    /**
     * The constructor runs init in solar mode, so after turning this on, init has to be called
     * again to load the lunar names.
     */
    public boolean lunarMode = false;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final TextView dayLabel;
    private OnDateChangeListener listener;

    public interface OnDateChangeListener {
        void onDateChanged(DatePickerView view, int year, int month, int day);
    }

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        dayLabel = new TextView(context);
        dayLabel.setText("日");
        // The label is shown only when the locale's language code ends in "zh".
        boolean chinese = getResources().getConfiguration().locale.getLanguage().endsWith("zh");
        dayLabel.setVisibility(chinese ? VISIBLE : GONE);
        addView(dayLabel);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Moving the day wheel changes no range, so only the year and month wheels trigger
                // a refresh; month names are rebuilt only when the year wheel moved.
                if (picker != dayPicker) {
                    if (lunarMode) {
                        refreshLunarNames(picker == yearPicker);
                    } else {
                        refreshSolarDays();
                    }
                }
                notifyDateChanged();
            }
        };
        yearPicker.setOnValueChangedListener(change);
        monthPicker.setOnValueChangedListener(change);
        dayPicker.setOnValueChangedListener(change);
        Calendar today = Calendar.getInstance();
        init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), null);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void init(int year, int month, int day, OnDateChangeListener listener) {
        this.listener = listener;
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(year);
        if (lunarMode) {
            // Example for a year whose leap month is 4: month 3 gives index 2, month 5 gives index
            // 5 (after the leap entry), and month 24 gives index 4, the leap fourth month.
            int leap = LunarCalendar.leapMonthOf(getYear());
            int index;
            if (month > 20) {
                index = month - 20;
            } else if (leap > 0 && month > leap) {
                index = month;
            } else {
                index = month - 1;
            }
            // The names, and so the range, for the year are loaded first so that the index fits;
            // the day names for the chosen month are loaded only after it is set.
            refreshLunarNames(true);
            monthPicker.setValue(index);
            refreshLunarNames(false);
            // The day wheel holds an index, so day 1 is index 0.
            dayPicker.setValue(day - 1);
        } else {
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            // Converts Calendar's month from 0 to the wheel's 1-12. The day range is rebuilt for
            // that month before the day is set.
            monthPicker.setValue(month + 1);
            refreshSolarDays();
            dayPicker.setValue(day);
        }
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }

    public NumberPicker getYearWheelView() {
        return yearPicker;
    }

    public NumberPicker getMonthWheelView() {
        return monthPicker;
    }

    public NumberPicker getDayWheelView() {
        return dayPicker;
    }

    public void setDayLabelVisible(boolean visible) {
        dayLabel.setVisibility(visible ? VISIBLE : GONE);
    }

    private void refreshSolarDays() {
        Calendar cal = Calendar.getInstance();
        // clear() makes the calendar depend only on the fields set next; the wheel's month goes
        // back to Calendar's 0-based form. Example: 2024 with wheel month 2 gives February and 29
        // days.
        cal.clear();
        cal.set(getYear(), getMonth() - 1, 1);
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Displayed names are cleared before the range changes, so names from lunar mode never
        // have to match the new range.
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(days);
    }

    /** Names for the lunar year shown; the month names change only with the year. */
    private void refreshLunarNames(boolean yearChanged) {
        int year = getYear();
        if (yearChanged) {
            String[] months = LunarCalendar.lunarMonthNames(year);
            // Keeps the month index across years, clamped to the last entry. For example, index 12
            // in a year with only 12 names becomes 11.
            int index = Math.min(monthPicker.getValue(), months.length - 1);
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(months.length - 1);
            monthPicker.setDisplayedValues(months);
            monthPicker.setValue(index);
        }
        int leap = LunarCalendar.leapMonthOf(year);
        int index = getMonth();
        boolean isLeap = leap > 0 && index == leap;
        // Turns the wheel index into a lunar month number. With leap month 4, index 4 is the leap
        // fourth month, index 5 is month 5 and index 2 is month 3.
        int month = (leap > 0 && index >= leap) ? index : index + 1;
        String[] days = LunarCalendar.lunarDayNames(year, month, isLeap);
        // Keeps the day index and clamps it to the new month's length; index 29 in a month with 29
        // names becomes 28.
        int day = Math.min(dayPicker.getValue(), days.length - 1);
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(days.length - 1);
        dayPicker.setDisplayedValues(days);
        dayPicker.setValue(day);
    }

    private void notifyDateChanged() {
        if (listener != null) {
            // Passes the raw wheel values on, so a listener in lunar mode receives indexes, not
            // month and day numbers.
            listener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // Only the three wheel values are saved; lunarMode and the name lists are rebuilt from the
        // current instance.
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("year", getYear());
        state.putInt("month", getMonth());
        state.putInt("day", getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        // Restores in the same dependent order as init, rebuilding the month and day ranges before
        // each value that depends on them is set.
        yearPicker.setValue(bundle.getInt("year"));
        if (lunarMode) {
            refreshLunarNames(true);
        }
        monthPicker.setValue(bundle.getInt("month"));
        if (lunarMode) {
            refreshLunarNames(false);
        } else {
            refreshSolarDays();
        }
        dayPicker.setValue(bundle.getInt("day"));
    }
}
