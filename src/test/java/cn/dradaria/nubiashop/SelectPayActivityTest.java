package cn.dradaria.nubiashop;

import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.PaymentItem;

import com.alipay.sdk.app.PayTask;
import com.redmagic.shop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * Payment: the pay choice lists the shop's payment methods; paying with Alipay goes through the
 * Alipay stand-in, which answers unpaid unless the test itself sets the payment paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPayActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new ShopStandIn(StandInServer.start(0));
    }

    @Before
    public void loggedIn() throws Exception {
        Screens.logIn();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /** Whether the activity has started a screen of this class (the started screens are used up). */
    private static boolean opened(Activity activity, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The pay choice for the seed's unpaid order, as the order screen opens it. */
    private static SelectPayActivity openPayChoice() throws Exception {
        Intent toPay = new Intent(RuntimeEnvironment.getApplication(), SelectPayActivity.class);
        toPay.putExtra("order_type", 0);
        toPay.putExtra("order_sn", "RM202406010001");
        toPay.putExtra("order_id", "5001");
        toPay.putExtra("price", 3999f);
        SelectPayActivity select = open(SelectPayActivity.class, toPay);
        ListView methods = select.findViewById(R.id.select_pay_list);
        settle(() -> methods.getAdapter().getCount() > 0);
        return select;
    }

    /** Taps the Alipay row and starts the pay screen it opens. */
    private static PayActivity payWithAlipay(SelectPayActivity select) {
        ListView methods = select.findViewById(R.id.select_pay_list);
        ListAdapter rows = methods.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if ("alipay".equals(((PaymentItem) rows.getItem(i)).getPaymentCode())) {
                methods.performItemClick(rows.getView(i, null, methods), i, i);
            }
        }
        ShadowActivity.IntentForResult toPay = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), toPay.intent.getComponent().getClassName());
        assertEquals("alipay", toPay.intent.getStringExtra("PayType"));
        return Robolectric.buildActivity(PayActivity.class, toPay.intent).setup().get();
    }

    @Test
    public void paidAlipayPaymentOpensPaySuccess() throws Exception {
        SelectPayActivity select = openPayChoice();
        ListView methods = select.findViewById(R.id.select_pay_list);
        assertEquals(3, methods.getAdapter().getCount());
        TextView first = methods.getAdapter().getView(0, null, methods).findViewById(R.id.pay_name);
        assertEquals("支付宝", first.getText().toString());
        assertEquals("¥3999.00", ((TextView) select.findViewById(R.id.pay_money)).getText().toString());

        PayTask.setNextResultStatus("9000");
        PayActivity pay = payWithAlipay(select);
        settle(pay::isFinishing);
        assertTrue(opened(pay, PaySuccessActivity.class));
        assertTrue(pay.isFinishing());
        assertEquals(1, shadowOf(pay).getResultCode());
    }

    @Test
    public void unpaidAlipayAnswerShowsThePayFailure() throws Exception {
        SelectPayActivity select = openPayChoice();
        PayActivity pay = payWithAlipay(select);
        settle(pay::isFinishing);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(pay.getString(R.string.pay_fail), toast.getText().toString());
        assertFalse(opened(pay, PaySuccessActivity.class));
    }
}
