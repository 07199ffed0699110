/*
 * Shows a date-picking dialog whose wheels can switch between Gregorian values and lunar-calendar
 * labels, with the lunar switch shown only when the locale language ends in "zh". The constructor
 * inflates the layout, shows the initial date in solar form, then replays the saved switch state,
 * so turning the switch on converts the picked date through LunarCalendar and relabels the wheels.
 * Wheel moves go through DateChangeListener, which retitles the dialog. The positive button stores
 * the switch state, converts a lunar pick back to solar and calls DateSetListener with a
 * zero-based month. LunarCalendar.init runs in the constructor before the switch listener is
 * wired, so it comes before any conversion.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.dradaria.commonui.R;
import cn.dradaria.commonui.app.AlertDialog2;

import java.util.ArrayList;
import java.util.Locale;

public class LunarDatePickerDialog extends AlertDialog2 {

    /**
     * Static and public, so every dialog shares these bounds; setYearRange overwrites them, and
     * both the switch listener and updateWheels clamp years into MIN_YEAR to MAX_YEAR.
     */
    public static int MIN_YEAR = 1970;
    public static int MAX_YEAR = 2037;

    /**
     * Static as well, so all instances read the result of the most recent constructor's locale
     * check.
     */
    private static boolean isChinese;

    private final DatePickerView datePicker;
    private final DateSetListener listener;

    /**
     * Holds the result of the last LunarCalendar.solarToLunar call; showLunarTitle formats this
     * field rather than its own arguments, so it must be set before that method runs.
     */
    private String lunarDateString;
    private TextView lunarTextView;
    private View lunarLayout;
    private NubiaSwitch lunarSwitch;
    /**
     * Scratch copies of the picker's year, month and day; in lunar mode month and day hold
     * zero-based wheel indices, which is why callers add 1 before converting.
     */
    private int year;
    private int month;
    private int day;
    private boolean lunarChecked = false;
    /**
     * Set by parseLunarDate; a lunarMonth above 20 marks a leap month.
     */
    private int lunarYear;
    private int lunarMonth;
    private int lunarDay;
    /**
     * Set by parseSolarDate, with a one-based month.
     */
    private int solarYear;
    private int solarMonth;
    private int solarDay;
    /**
     * Initial date with a one-based month, because the constructor adds 1 to monthOfYear.
     */
    private int initYear;
    private int initMonth;
    private int initDay;
    private ButtonClickListener buttonListener;
    private DateChangeListener dateChangeListener;

    public interface DateSetListener {
        void onDateSet(DatePickerView view, int year, int monthOfYear, int dayOfMonth);
    }

    public LunarDatePickerDialog(Context context, DateSetListener callBack, int year,
            int monthOfYear, int dayOfMonth) {
        this(context, 0, callBack, year, monthOfYear, dayOfMonth);
    }

    public LunarDatePickerDialog(Context context, int theme, DateSetListener listener, int year,
            int monthOfYear, int dayOfMonth) {
        super(context, theme);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.listener = listener;
        final Context themeContext = getContext();
        // Must run before the visibility check below and the switch-state restore at the end, both
        // of which read isChinese.
        checkChineseLocale(context);

        LayoutInflater inflater = (LayoutInflater) themeContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.nubia_date_picker_dialog, null);
        setView(view);

        lunarLayout = view.findViewById(R.id.nubia_lunar_date_layout);
        datePicker = (DatePickerView) view.findViewById(R.id.nubia_date_picker_view);
        lunarTextView = (TextView) view.findViewById(R.id.nubia_lunar_textview);
        lunarTextView.setText(R.string.nubia_lunar);
        lunarTextView.setVisibility(View.VISIBLE);
        lunarSwitch = (NubiaSwitch) view.findViewById(R.id.nubia_switch_button);
        if (!isChinese) {
            setLunarVisible(false);
        }

        // A tap anywhere on the lunar row toggles the switch, which fires the checked-change
        // listener set up below.
        lunarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lunarSwitch.toggle();
            }
        });
        if (null == dateChangeListener) {
            dateChangeListener = new DateChangeListener();
        }

        // Initialises LunarCalendar before setupLunarSwitchListener can trigger any conversion.
        loadLunarData();
        setupLunarSwitchListener();
        // The stored month is one-based: a monthOfYear of 0 becomes initMonth 1, and
        // updateSolarTitle subtracts 1 again when it initialises the picker.
        initYear = year;
        initMonth = monthOfYear + 1;
        initDay = dayOfMonth;
        // lunarChecked still holds its initial false here, so this shows the solar title and fills
        // the picker with the initial date.
        updateSolarTitle();
        if (buttonListener == null) {
            buttonListener = new ButtonClickListener();
        }

        setButton(DialogInterface.BUTTON_POSITIVE, themeContext.getText(android.R.string.yes),
                buttonListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, themeContext.getText(android.R.string.cancel),
                buttonListener);

        // restore the last saved lunar switch state (Chinese locale only)
        if (isChinese) {
            // lunarChecked is set before the toggle; toggle() flips the switch, and its listener
            // converts the solar date already in the picker into lunar wheels.
            lunarChecked = readSwitchState();
            if (lunarChecked) {
                lunarSwitch.toggle();
            }
        }
    }

    /**
     * Compares the configuration locale's language code; endsWith("zh") matches the code "zh"
     * itself.
     */
    private void checkChineseLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String language = locale.getLanguage();
        isChinese = language.endsWith("zh");
    }

    /**
     * Initialises LunarCalendar with the dialog's context.
     */
    private void loadLunarData() {
        LunarCalendar.init(getContext());
        String zodiac = LunarCalendar.zodiac;
        String ganZhi = LunarCalendar.ganZhi;
        String festival = LunarCalendar.festival;
    }

    /**
     * Splits a date code into lunarYear, lunarMonth and lunarDay. An eight-character code is read
     * as yyyyMMdd; any other length is read as a four-digit year, a three-digit month and a
     * two-digit day. Short or non-numeric input throws, and both callers catch it.
     */
    private void parseLunarDate(String lunarDate) {
        if (8 == lunarDate.length()) {
            lunarYear = Integer.parseInt(lunarDate.substring(0, 4));
            lunarMonth = Integer.parseInt(lunarDate.substring(4, 6));
            lunarDay = Integer.parseInt(lunarDate.substring(6, 8));
        } else {
            // leap months are encoded as month + 20
            lunarYear = Integer.parseInt(lunarDate.substring(0, 4));
            // For example, the nine-character code 202300415 gives lunarYear 2023, lunarMonth 4 +
            // 20 = 24 and lunarDay 15.
            lunarMonth = Integer.parseInt(lunarDate.substring(4, 7)) + 20;
            lunarDay = Integer.parseInt(lunarDate.substring(7, 9));
        }
    }

    /**
     * Reads yyyyMMdd into solarYear, solarMonth (one-based) and solarDay. A string shorter than 8
     * characters throws; both callers swallow the exception, so the earlier values stay.
     */
    private void parseSolarDate(String solarDate) {
        solarYear = Integer.parseInt(solarDate.substring(0, 4));
        solarMonth = Integer.parseInt(solarDate.substring(4, 6));
        solarDay = Integer.parseInt(solarDate.substring(6, 8));
    }

    /**
     * Persists lunarChecked under the same file and key that readSwitchState uses, and only in
     * Chinese locales, matching the constructor, which restores it only there; apply() writes
     * asynchronously.
     */
    private void saveSwitchState() {
        if (!isChinese) {
            return;
        }
        SharedPreferences preferences =
                getContext().getSharedPreferences("datePickerSwitch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("switchState", lunarChecked);
        editor.apply();
    }

    /**
     * Builds the lunar title. The month name gets leapPrefix only when the year has a leap month,
     * month equals it and isLeapMonth is set, so a regular month sharing the leap month's number
     * is labelled plainly. The trailing date text comes from lunarDateString, not from the
     * arguments.
     */
    private void showLunarTitle(int year, int month, int day, boolean isLeapMonth) {
        String lunarMon = "";
        int leapMonth = LunarCalendar.leapMonthOf(year);
        if (leapMonth > 0) {
            boolean mHasLeap = true;
            if (mHasLeap && (month == leapMonth) && isLeapMonth) {
                lunarMon = LunarCalendar.leapPrefix + LunarCalendar.formatLunar(month, 1);
            } else {
                lunarMon = LunarCalendar.formatLunar(month, 1);
            }
        } else {
            lunarMon = LunarCalendar.formatLunar(month, 1);
        }

        String lundarDate = LunarCalendar.formatDate(lunarDateString);
        String day_of_lundar = LunarCalendar.formatLunar(day, 2);
        String title = getContext().getResources().getString(
                R.string.nubia_date_lunar_title,
                year,
                lunarMon,
                day_of_lundar,
                lundarDate);
        setTitle(title);
    }

    /**
     * Titles the dialog in lunar mode from one-based wheel positions. A leap month sits right
     * after its regular month, so later positions shift: with leapMonth 4, positions 1 to 4 name
     * months 1 to 4, position 5 names leap month 4, and position 6 names month 5.
     */
    private void showLunarDate(int solarYear, int solarMonth, int solarDay) {
        String lunarMon = "";
        int leapMonth = LunarCalendar.leapMonthOf(solarYear);
        if (leapMonth > 0) {
            if (solarMonth == (leapMonth + 1)) {
                lunarMon = LunarCalendar.leapPrefix + LunarCalendar.formatLunar(solarMonth - 1, 1);
            } else if (solarMonth > (leapMonth + 1)) {
                lunarMon = LunarCalendar.formatLunar(solarMonth - 1, 1);
            } else {
                lunarMon = LunarCalendar.formatLunar(solarMonth, 1);
            }
        } else {
            lunarMon = LunarCalendar.formatLunar(solarMonth, 1);
        }

        // Also refreshes lunarDateString, which later titles reuse.
        lunarDateString = LunarCalendar.solarToLunar(solarYear, solarMonth, solarDay);
        String lundarDate = LunarCalendar.formatDate(lunarDateString);
        // The day name comes from the one-based day position.
        String day_of_lundar = LunarCalendar.formatLunar(solarDay, 2);
        String title = getContext().getResources().getString(
                R.string.nubia_date_lunar_title,
                solarYear,
                lunarMon,
                day_of_lundar,
                lundarDate);
        setTitle(title);
    }

    /**
     * Titles the dialog in solar form. solarMonth must be one-based (1 to 12) because it indexes
     * solarMonthNames at solarMonth - 1, so a 0 would throw.
     */
    private void showSolarTitle(int solarYear, int solarMonth, int solarDay) {
        String lundarDate = LunarCalendar.solarToLunar(solarYear, solarMonth, solarDay);
        lundarDate = LunarCalendar.formatDate(lundarDate);
        String mon_of_solar = LunarCalendar.solarMonthNames[solarMonth - 1];
        String title = getContext().getResources().getString(
                R.string.nubia_date_solar_title,
                solarYear,
                mon_of_solar,
                solarDay,
                lundarDate);
        setTitle(title);
    }

    /**
     * The condition reduces to !lunarChecked || !isChinese; only the constructor calls this
     * method, before the saved switch state is read.
     */
    private void updateSolarTitle() {
        if ((isChinese && !lunarChecked) || !isChinese) {
            showSolarTitle(initYear, initMonth, initDay);

            // init takes a zero-based month, hence initMonth - 1.
            datePicker.init(initYear, initMonth - 1, initDay, dateChangeListener);
        }
    }

    /**
     * Returns early when the layout has no switch. Whenever the switch flips, the listener
     * converts the date on the wheels: switching on turns solar values into lunar codes and
     * labelled wheels, and switching off turns the lunar wheel position back into a solar date on
     * plain numeric wheels.
     */
    private void setupLunarSwitchListener() {
        if (null == lunarSwitch) {
            return;
        }

        lunarSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
                lunarChecked = isChecked;
                year = datePicker.getYear();
                month = datePicker.getMonth();
                day = datePicker.getDayOfMonth();
                boolean isLeapDisplayed = false;
                // Conversion failures are swallowed, so updateWheels then uses the last parsed
                // lunar fields, which are zero on first use; a zero lunarYear is raised to
                // MIN_YEAR there.
                if (true == lunarChecked) {
                    datePicker.lunarMode = true;
                    // convert solar to lunar
                    try {
                        lunarDateString = LunarCalendar.solarToLunar(year, month, day);
                        String solarDate = LunarCalendar.toLunarCode(lunarDateString);
                        parseLunarDate(solarDate);
                    } catch (Exception e) {
                    }

                    updateWheels();
                    datePicker.setDayLabelVisible(false);
                } else {
                    datePicker.lunarMode = false;
                    // convert lunar to solar
                    try {
                        int leapMonth = LunarCalendar.leapMonthOf(year);
                        boolean mHasLeap = false;
                        if (leapMonth != 0) {
                            mHasLeap = true;
                        }
                        String displayedMonth = "";
                        // In lunar mode month is the zero-based wheel index, so the label at that
                        // index tells whether the leap month is selected.
                        displayedMonth = datePicker.getMonthWheelView().getDisplayedValues()[month];
                        if (true == displayedMonth.startsWith(LunarCalendar.leapPrefix)) {
                            isLeapDisplayed = true;
                        }
                        // Maps the wheel index to a lunar month number. With leapMonth 4, indices
                        // 0 to 3 become 1 to 4, index 4 stays 4 (the leap month, flagged by
                        // isLeapDisplayed) and index 5 stays 5. Without a leap month, every index
                        // gains 1.
                        if (mHasLeap) {
                            if (month < leapMonth) {
                                month += 1;
                            }
                        } else {
                            month += 1;
                        }

                        // day is a zero-based wheel index too, hence day + 1; the resulting code
                        // and the leap flag go to toSolarCode.
                        lunarDateString = LunarCalendar.solarToLunar(year, month, day + 1);

                        String solarDate =
                                LunarCalendar.toSolarCode(lunarDateString, isLeapDisplayed);

                        parseSolarDate(solarDate);
                    } catch (Exception e) {
                    }

                    showSolarTitle(solarYear, solarMonth, solarDay);
                    // Clearing the labels returns the wheels to numeric display before init
                    // refills them with solar values.
                    datePicker.getYearWheelView().setDisplayedValues(null);
                    datePicker.getMonthWheelView().setDisplayedValues(null);
                    datePicker.getDayWheelView().setDisplayedValues(null);

                    // Only the year passed to the picker is clamped; the month and day are used as
                    // converted.
                    if (solarYear > MAX_YEAR) {
                        solarYear = MAX_YEAR;
                    } else if (solarYear < MIN_YEAR) {
                        solarYear = MIN_YEAR;
                    }
                    // solarMonth is one-based, but init expects a zero-based month.
                    datePicker.init(solarYear, solarMonth - 1, solarDay, dateChangeListener);
                    datePicker.setDayLabelVisible(true);
                }
                datePicker.getMonthWheelView().invalidate();
                datePicker.getDayWheelView().invalidate();
            }
        });
    }

    /**
     * Reports the chosen date to DateSetListener with a zero-based month, matching the monthOfYear
     * the constructor takes, and does nothing when there is no listener.
     */
    private void confirmSelection() {
        if (listener != null) {
            datePicker.clearFocus();
            DateSetListener dateSetListener;
            DatePickerView datePickerView;
            int year;
            int month;
            int day;
            // Lunar mode repeats the switch-off conversion on the current wheel indices, so the
            // listener gets a solar date. If the conversion throws, the previous solarYear,
            // solarMonth and solarDay are reported; these are all zero if nothing was parsed yet,
            // which gives month -1.
            if (lunarChecked) {
                this.year = datePicker.getYear();
                this.month = datePicker.getMonth();
                this.day = datePicker.getDayOfMonth();
                try {
                    int leapMonth = LunarCalendar.leapMonthOf(this.year);
                    boolean mHasLeap = false;
                    boolean isLeapDisplayed = false;
                    if (leapMonth != 0) {
                        mHasLeap = true;
                    }
                    String displayedMonth =
                            datePicker.getMonthWheelView().getDisplayedValues()[this.month];
                    if (true == displayedMonth.startsWith(LunarCalendar.leapPrefix)) {
                        isLeapDisplayed = true;
                    }
                    if (mHasLeap) {
                        if (this.month < leapMonth) {
                            this.month += 1;
                        }
                    } else
                        this.month += 1;

                    lunarDateString = LunarCalendar.solarToLunar(this.year, this.month,
                            this.day + 1);

                    String solarDate =
                            LunarCalendar.toSolarCode(lunarDateString, isLeapDisplayed);
                    parseSolarDate(solarDate);
                } catch (Exception exception) {
                }
                dateSetListener = listener;
                datePickerView = datePicker;
                year = solarYear;
                month = solarMonth - 1;
                day = solarDay;
            } else {
                dateSetListener = listener;
                datePickerView = datePicker;
                year = datePickerView.getYear();
                month = datePicker.getMonth() - 1;
                day = datePicker.getDayOfMonth();
            }
            dateSetListener.onDateSet(datePickerView, year, month, day);
        }
    }

    /**
     * Rebuilds the month and day wheels with lunar labels from lunarYear, lunarMonth and lunarDay.
     * The year is clamped to MIN_YEAR to MAX_YEAR: with the default bounds, lunarYear 1969 gives
     * 1970 and 2040 gives 2037.
     */
    private void updateWheels() {
        if (lunarYear >= MIN_YEAR) {
            if (lunarYear > MAX_YEAR) {
                year = MAX_YEAR;
            } else {
                year = lunarYear;
            }
        } else {
            year = MIN_YEAR;
        }
        month = lunarMonth;
        day = lunarDay;
        boolean isLeapMonth = false;
        // Values above 20 are leap months: 24 becomes month 4 with isLeapMonth set, so the day
        // names come from the leap month.
        if (month > 20) {
            month = lunarMonth - 20;
            isLeapMonth = true;
        }
        // Each wheel's labels are cleared before its range changes and set again afterwards; the
        // range 0 to length - 1 makes the label count equal the number of positions.
        datePicker.getYearWheelView().setDisplayedValues(null);
        String months[] = LunarCalendar.lunarMonthNames(year);
        datePicker.getMonthWheelView().setDisplayedValues(null);
        datePicker.getMonthWheelView().setMinValue(0);
        datePicker.getMonthWheelView().setMaxValue(months.length - 1);
        datePicker.getMonthWheelView().setDisplayedValues(months);

        String days[] = LunarCalendar.lunarDayNames(year, month, isLeapMonth);
        datePicker.getDayWheelView().setDisplayedValues(null);
        datePicker.getDayWheelView().setMinValue(0);
        datePicker.getDayWheelView().setMaxValue(days.length - 1);
        datePicker.getDayWheelView().setDisplayedValues(days);

        datePicker.init(year, lunarMonth, day, dateChangeListener);
        // The title is built from lunarYear and the leap-adjusted month.
        showLunarTitle(lunarYear, month, lunarDay, isLeapMonth);
    }

    /**
     * Positive saves the switch state before confirmSelection runs, negative dismisses the dialog
     * explicitly, and other button ids are ignored.
     */
    private class ButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    saveSwitchState();
                    confirmSelection();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Keeps the title in step with the wheels, reading the values back from datePicker. In lunar
     * mode the zero-based month and day indices are passed one-based to showLunarDate. In Chinese
     * solar mode the solar title is rebuilt and the day label shown. In other locales only the
     * title changes.
     */
    private class DateChangeListener implements DatePickerView.OnDateChangeListener {

        @Override
        public void onDateChanged(DatePickerView datePickerView, int year, int month, int day) {
            LunarDatePickerDialog dialog = LunarDatePickerDialog.this;
            dialog.year = datePicker.getYear();
            dialog.month = datePicker.getMonth();
            dialog.day = datePicker.getDayOfMonth();
            if (true == lunarChecked) {
                datePicker.lunarMode = true;
                showLunarDate(dialog.year, dialog.month + 1,
                        dialog.day + 1);
                datePicker.setDayLabelVisible(false);
            } else if (true == isChinese) {
                datePicker.lunarMode = false;
                showSolarTitle(dialog.year, dialog.month,
                        dialog.day);
                datePicker.setDayLabelVisible(true);
            } else {
                showSolarTitle(dialog.year, dialog.month,
                        dialog.day);
            }
        }
    }

    /**
     * Returns the stored switch state, or false if it was never saved. It reads regardless of
     * locale, but the constructor calls it only for Chinese locales.
     */
    public boolean readSwitchState() {
        SharedPreferences preferences =
                getContext().getSharedPreferences("datePickerSwitch", Context.MODE_PRIVATE);
        return preferences.getBoolean("switchState", false);
    }

    /**
     * GONE also removes the row from the layout, unlike INVISIBLE.
     */
    public void setLunarVisible(boolean visible) {
        if (visible) {
            lunarLayout.setVisibility(View.VISIBLE);
        } else {
            lunarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the year wheel to minYear through maxYear with one string label per year; for example,
     * 2000 and 2002 give "2000", "2001" and "2002". It also overwrites the static bounds here and
     * in DatePickerView, which affects every dialog and the clamping in the lunar conversions. If
     * minYear exceeds maxYear, the label array is empty.
     */
    public void setYearRange(int minYear, int maxYear) {
        String[] years;
        ArrayList<String> yearList = new ArrayList<String>();
        for (int i = minYear; i <= maxYear; i++) {
            yearList.add("" + i);
        }
        years = yearList.toArray(new String[0]);
        MIN_YEAR = minYear;
        MAX_YEAR = maxYear;
        DatePickerView.minYear = minYear;
        DatePickerView.maxYear = maxYear;
        datePicker.getYearWheelView().setDisplayedValues(null);
        datePicker.getYearWheelView().setMinValue(minYear);
        datePicker.getYearWheelView().setMaxValue(maxYear);
        datePicker.getYearWheelView().setDisplayedValues(years);
    }

    /**
     * Only sets the flag: the switch and the wheels stay as they are, but confirmSelection and
     * DateChangeListener then take the lunar path.
     */
    public void setLunarChecked(boolean checked) {
        lunarChecked = checked;
    }

    /**
     * Restores the picker state from the "PICKER" key that onSaveInstanceState writes.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        datePicker.onRestoreInstanceState(savedInstanceState.getParcelable("PICKER"));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putParcelable("PICKER", datePicker.onSaveInstanceState());
        return state;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
