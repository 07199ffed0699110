/*
 * Books, lists and cancels a repair appointment under Robolectric, with a new ShopStandIn and a
 * login for each test. choose answers the server-filled list dialogs of RepairAppointMentActivity,
 * and the date and time come from a DatePickerDialog and a WheelView. Each next screen
 * (RepairAppointSuccessActivity, the list again, RepairOrderDetailActivity) is opened from the
 * intent the previous one started. The sent addRepairAppointment values are checked. A cancel in
 * the detail screen must then show in the list and hide the cancel button.
 */
package cn.dradaria.nubiashop.ui.service;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import com.redmagic.shop.R;

import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * Repair appointments: the member books one at a service centre, sees it in the list and cancels
 * it; the cancelled one offers no cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairOrderListActivityTest {

    private ShopStandIn shop;

    @Before
    public void signIn() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
        Screens.logIn();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /** Taps a row of the form that opens a list from the server (no faster than the form allows) and picks a row. */
    private static void choose(View form, int row, int... positions) throws Exception {
        // Each position answers one dialog in turn: the first comes from tapping row, later ones
        // from the previous pick, so re_center with 0, 0 picks in two successive dialogs.
        for (int position : positions) {
            if (row != 0) {
                Thread.sleep(1000);
                form.findViewById(row).performClick();
            }
            // Remembers the shadow of the dialog already shown, so the wait below needs a newer
            // one and not a stale dialog.
            ShadowAlertDialog before = ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()) != before);
            ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.shop_listview))
                    .performItemClick(null, position, position);
            // Only the first position taps the row; later positions wait for the dialog the last
            // pick opens.
            row = 0;
        }
    }

    private static ListView rows(RepairOrderListActivity list) throws Exception {
        ListView rows = list.findViewById(R.id.repair_list);
        // Callers get the list only once its adapter is set.
        settle(() -> rows.getAdapter() != null);
        return rows;
    }

    @Test
    public void bookedAppointmentIsListedAndCanBeCancelled() throws Exception {
        RepairOrderListActivity list = open(RepairOrderListActivity.class, null);
        rows(list);
        list.findViewById(R.id.repair_btn).performClick();
        RepairAppointMentActivity form = open(RepairAppointMentActivity.class, shadowOf(list).getNextStartedActivity());
        View root = form.getWindow().getDecorView();
        choose(root, R.id.mobile_type, 0);
        choose(root, R.id.re_center, 0, 0);
        TextView region = form.findViewById(R.id.txt_center);
        // The centre picks fill txt_center, which must read 广东省深圳市.
        settle(() -> region.getText().length() > 0);
        assertEquals("广东省深圳市", region.getText().toString());
        choose(root, R.id.re_center_address, 0);
        ((EditText) form.findViewById(R.id.edt_name)).setText("张小红");
        ((EditText) form.findViewById(R.id.edt_num)).setText("13800138000");
        ((EditText) form.findViewById(R.id.edt_imei)).setText("861234567890123");
        ((EditText) form.findViewById(R.id.content_edit)).setText("屏幕偶发触控失灵");
        form.findViewById(R.id.rl_reservation_date).performClick();
        // Tomorrow from the device clock, so the chosen date is always a future day whenever the
        // test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date callback before the time row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.rl_reservation_time).performClick();
        ((WheelView) root.findViewById(R.id.server_end_select_time)).setCurrentItem(3);
        root.findViewById(R.id.footer_confirm_button).performClick();
        form.findViewById(R.id.next_step_btn).performClick();
        // peek leaves the intent in place for getNextStartedActivity below.
        settle(() -> shadowOf(form).peekNextStartedActivity() != null);

        RepairAppointSuccessActivity done = open(RepairAppointSuccessActivity.class, shadowOf(form).getNextStartedActivity());
        String number = ((TextView) done.findViewById(R.id.order_id)).getText().toString();
        assertTrue(number, number.startsWith("YY"));
        Map<String, String> sent = lastCall(shop, "addRepairAppointment");
        // Centre code, phone type id and the begin and end times are joined with | into one
        // comparison.
        assertEquals("SZ01|101|09:00|12:00", String.join("|", sent.get("centerCode"), sent.get("typeId"), sent.get("begin"), sent.get("end")));

        // A new list screen loads the orders again, with the new appointment in row 0.
        RepairOrderListActivity booked = open(RepairOrderListActivity.class, null);
        ListView rows = rows(booked);
        // The first two texts of the row are its state and its model.
        assertEquals("[待服务, 红魔 9 Pro]", texts(rows.getAdapter().getView(0, null, rows)).subList(0, 2).toString());
        rows.performItemClick(null, 0, 0);
        RepairOrderDetailActivity detail = open(RepairOrderDetailActivity.class, shadowOf(booked).getNextStartedActivity());
        detail.findViewById(R.id.cancel_btn).performClick();
        // The detail screen is expected to finish after the cancel; a new list screen then shows
        // row 0 as cancelled.
        settle(detail::isFinishing);
        RepairOrderListActivity after = open(RepairOrderListActivity.class, null);
        ListView left = rows(after);
        assertEquals("已取消", texts(left.getAdapter().getView(0, null, left)).get(0));
        left.performItemClick(null, 0, 0);
        RepairOrderDetailActivity cancelled = open(RepairOrderDetailActivity.class, shadowOf(after).getNextStartedActivity());
        // isShown is false when the button or any parent is not visible, so a hidden container
        // also counts.
        assertFalse(cancelled.findViewById(R.id.cancel_btn).isShown());
    }
}
