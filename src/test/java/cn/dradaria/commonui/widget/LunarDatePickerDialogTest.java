/*
 * Robolectric tests of LunarDatePickerDialog under a Chinese locale. Each test opens the dialog on
 * a bare activity with a solar date and may tap the lunar switch. It then reads the wheels' labels
 * and the title and presses the positive button. The listener writes into the shared picked array,
 * so the assertions after confirm hold only once the main looper has been idled.
 */
package cn.dradaria.commonui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import cn.dradaria.commonui.R;
import cn.dradaria.nubiashop.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The birthday picker (as AccountUserCenterActivity opens it): switched to the lunar calendar
 * the wheels show the lunar date, and confirming gives back the solar date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LunarDatePickerDialogTest {

    /**
     * Year, month and day from the last onDateSet call, in that order; JUnit builds a new test
     * instance for each test, so no values carry over.
     */
    private final int[] picked = new int[3];

    @After
    public void closeScreens() {
        // Closes every activity Screens opened, so no test starts with an earlier dialog still
        // attached.
        Screens.closeAll();
    }

    private LunarDatePickerDialog open(int year, int month, int day) {
        Activity activity = Screens.open(Activity.class, null);
        LunarDatePickerDialog dialog = new LunarDatePickerDialog(activity,
                new LunarDatePickerDialog.DateSetListener() {
                    @Override
                    public void onDateSet(DatePickerView view, int y, int m, int d) {
                        picked[0] = y;
                        picked[1] = m;
                        picked[2] = d;
                    }
                }, year, month, day);
        dialog.show();
        // Runs the work that show() posted to the main looper before the test reads the dialog's
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private String monthShown(LunarDatePickerDialog dialog) {
        DatePickerView picker = dialog.findViewById(R.id.nubia_date_picker_view);
        // In lunar mode the month wheel can hold a leap month next to the regular ones, so the
        // label at the wheel's index shows which month is picked and the raw index does not.
        return picker.getMonthWheelView().getDisplayedValues()[picker.getMonth()];
    }

    private String titleOf(LunarDatePickerDialog dialog) {
        return String.valueOf(((ShadowDialog) Shadow.extract(dialog)).getTitle());
    }

    private void confirm(LunarDatePickerDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void solarDateComesBackAsPicked() {
        LunarDatePickerDialog dialog = open(1990, 2, 15);
        confirm(dialog);
        assertEquals(1990, picked[0]);
        // Months are counted from 0, as the date comments in the other tests show (month 5 is
        // June), so 2 here is March, and it comes back as 2.
        assertEquals(2, picked[1]);
        assertEquals(15, picked[2]);
    }

    @Test
    public void lunarViewShowsTheLunarDateAndConfirmsTheSolarOne() {
        // 1 June 2024 is the 25th day of the fourth lunar month.
        LunarDatePickerDialog dialog = open(2024, 5, 1);
        dialog.findViewById(R.id.nubia_lunar_date_layout).performClick();
        DatePickerView picker = dialog.findViewById(R.id.nubia_date_picker_view);
        assertEquals("四月", monthShown(dialog));
        assertEquals("廿五", picker.getDayWheelView().getDisplayedValues()[picker.getDayOfMonth()]);
        // The title carries the lunar year, month and day, followed by the name of the lunar year.
        assertEquals("2024年四月廿五 甲辰龙年", titleOf(dialog));
        confirm(dialog);
        assertEquals(2024, picked[0]);
        assertEquals(5, picked[1]);
        assertEquals(1, picked[2]);
    }

    @Test
    public void leapMonthKeepsItsOwnPlace() {
        // 10 April 2023 is the 20th day of the leap second lunar month.
        LunarDatePickerDialog dialog = open(2023, 3, 10);
        dialog.findViewById(R.id.nubia_lunar_date_layout).performClick();
        assertEquals("闰二月", monthShown(dialog));
        assertEquals("2023年闰二月二十 癸卯兔年", titleOf(dialog));
        confirm(dialog);
        assertEquals(2023, picked[0]);
        // 10 April still comes back as month 3: choosing the leap month in lunar view does not
        // shift the solar month that is returned.
        assertEquals(3, picked[1]);
        assertEquals(10, picked[2]);
    }
}
