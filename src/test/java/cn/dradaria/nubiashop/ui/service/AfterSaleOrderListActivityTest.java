/*
 * Walks the after-sale insurance flow under Robolectric. The list screen opens the application
 * form, the form is filled field by field, and the list opened from the form's next intent must
 * show the new order first. Each test gets its own ShopStandIn and logs in beforehand. pick
 * answers whichever alert dialog is latest, and photo answers the gallery request with a content
 * URI backed by a cursor and a JPEG stream. The submitted values are read back from the server's
 * last submitAfterSaleOrder call.
 */
package cn.dradaria.nubiashop.ui.service;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import com.redmagic.shop.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ShopStandIn;
import standin.StandInServer;

/** After-sale insurance: the member applies for a phone's insurance from the list, and the list shows the order. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleOrderListActivityTest {

    private ShopStandIn shop;

    @Before
    public void signIn() throws Exception {
        // A new server for each test, so the list starts from what a fresh ShopStandIn holds.
        shop = new ShopStandIn(StandInServer.start(0));
        Screens.logIn();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /** Picks a row of the dialog shown last (an item list, or the form's option list). */
    private static void pick(int position) {
        View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The dialog's view is either the ListView itself or a layout holding shop_listview; both
        // cases end in the same item click.
        ListView list = view instanceof ListView ? (ListView) view : (ListView) view.findViewById(R.id.shop_listview);
        list.performItemClick(null, position, position);
    }

    /** Picks a photo for the field from the gallery. */
    private static void photo(Activity form, int field) throws Exception {
        form.findViewById(field).performClick();
        // Row 1 of the source dialog leads to the gallery, which the form starts for a result
        // answered below.
        pick(1);
        Uri picked = Uri.parse("content://gallery.test/images/7");
        // The URI gets a one-row cursor whose DATA column is a file path, and a stream holding a
        // real 8x8 JPEG, so the form can both resolve a path and decode an image.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][] {{"/sdcard/DCIM/phone.jpg"}});
        shadowOf(form.getContentResolver()).setCursor(picked, row);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpg.toByteArray()));
        // This must follow the click and the pick: getNextStartedActivityForResult takes the
        // gallery intent the form has just started.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
    }

    private static ListAdapter rows(AfterSaleOrderListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.sale_order_list)).getRefreshableView().getAdapter();
    }

    @Test
    public void applicationForAPhonesInsuranceShowsInTheList() throws Exception {
        AfterSaleOrderListActivity list = open(AfterSaleOrderListActivity.class, null);
        // Waits for the existing orders; with at least one already there, the later count above
        // one shows the new order was added.
        settle(() -> rows(list).getCount() > 0);
        list.findViewById(R.id.sale_order_btn).performClick();
        AddAfterSaleOrderActivity form = open(AddAfterSaleOrderActivity.class, shadowOf(list).getNextStartedActivity());
        settle(() -> form.findViewById(R.id.add_sale_order_item).getVisibility() == View.VISIBLE);

        ((EditText) form.findViewById(R.id.ev_user_name)).setText("张小红");
        ((EditText) form.findViewById(R.id.ev_phone_number)).setText("13800138000");
        EditText imei = form.findViewById(R.id.ev_phone_iemi);
        // Focus is taken and dropped around setText so the form reacts to the IMEI field losing
        // focus; the model field then fills with the phone's model.
        imei.requestFocus();
        imei.setText("861234567890123");
        imei.clearFocus();
        TextView model = form.findViewById(R.id.phone_model);
        settle(() -> model.getText().length() > 0);
        assertEquals("红魔 9 Pro", model.getText().toString());
        form.findViewById(R.id.order_time).performClick();
        // Row 0 of the purchase-time list, and below, row 0 of the channel list.
        pick(0);
        form.findViewById(R.id.buy_channel).performClick();
        pick(0);
        photo(form, R.id.upload_photos_1);
        photo(form, R.id.upload_bill);
        // the phone already holds the screen insurance (first row): only the extended warranty can be chosen
        form.findViewById(R.id.security_service).performClick();
        pick(0);
        // The second pick is the one expected to count, which gives insuranceSku YB1 below.
        pick(1);
        ((CheckBox) form.findViewById(R.id.authorize)).setChecked(true);
        form.findViewById(R.id.submit).performClick();
        // The form is expected to finish once the submit is accepted.
        settle(form::isFinishing);

        Map<String, String> sent = lastCall(shop, "submitAfterSaleOrder");
        assertEquals("张小红|13800138000|861234567890123|YB1", sent.get("userName") + "|" + sent.get("phone") + "|"
                + sent.get("imei") + "|" + sent.get("insuranceSku"));
        // The intent the form starts on leaving opens the list screen again, which must then hold
        // more than one row.
        Intent next = shadowOf(form).getNextStartedActivity();
        AfterSaleOrderListActivity after = open(AfterSaleOrderListActivity.class, next);
        settle(() -> rows(after).getCount() > 1);
        ListView view = ((PullToRefreshListView) after.findViewById(R.id.sale_order_list)).getRefreshableView();
        // The texts of row 0 are turned into one string so contains checks all of them at once.
        String row = texts(rows(after).getView(0, null, view)).toString();
        assertTrue(row, row.contains("延保一年") && row.contains("待审核"));
    }
}
