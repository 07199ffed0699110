package cn.dradaria.nubiashop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dradaria.nubiashop.ui.service.AfterSaleOrderListActivity;

/**
 * Shown once an order is paid. "View orders" opens the order list (after-sale orders for
 * order_type 3, the type the after-sale list pays with); "Home" returns to the main screen.
 */
public class PaySuccessActivity extends BaseFragmentActivity implements View.OnClickListener {

    private int orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderType = getIntent().getIntExtra("order_type", 0);
        setTitle(R.string.pay_success);
        setContentView(R.layout.activity_pay_success);
        findViewById(R.id.pay_success_orders).setOnClickListener(this);
        findViewById(R.id.pay_success_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.pay_success_orders) {
            intent = new Intent(this, orderType == 3 ? AfterSaleOrderListActivity.class
                    : OrderListActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
