package cn.dradaria.nubiashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.dradaria.nubiashop.ui.service.AfterSaleOrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaySuccessActivityTest {

    private static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String ordersScreenAfterPaying(int orderType) {
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class);
        paid.putExtra("order_type", orderType);
        PaySuccessActivity activity = Robolectric.buildActivity(PaySuccessActivity.class, paid).setup().get();
        button(activity.getWindow().getDecorView(), "查看订单").performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void viewOrdersOpensTheListTheOrderWasPaidFrom() {
        assertEquals(OrderListActivity.class.getName(), ordersScreenAfterPaying(0));
        assertEquals(AfterSaleOrderListActivity.class.getName(), ordersScreenAfterPaying(3));
    }
}
