package cn.dradaria.nubiashop;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.ui.service.AfterSaleOrderListActivity;

/**
 * Shown once an order is paid. "View orders" opens the order list (after-sale orders for
 * order_type 3, the type the after-sale list pays with); "Home" returns to the main screen.
 */
public class PaySuccessActivity extends BaseFragmentActivity implements View.OnClickListener {

    private int orderType;
    private Button ordersButton;
    private Button homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderType = getIntent().getIntExtra("order_type", 0);
        setTitle("支付成功");

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setText("支付成功");
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 0, 0, padding);
        root.addView(message);

        ordersButton = new Button(this);
        ordersButton.setText("查看订单");
        ordersButton.setOnClickListener(this);
        root.addView(ordersButton);

        homeButton = new Button(this);
        homeButton.setText("返回首页");
        homeButton.setOnClickListener(this);
        root.addView(homeButton);

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v == ordersButton) {
            intent = new Intent(this, orderType == 3 ? AfterSaleOrderListActivity.class
                    : OrderListActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
