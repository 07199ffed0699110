/*
 * Shows one repair appointment, passed in under the "repair_detail" extra, and lets the user
 * cancel it. onCreate reads the order and creates CancelHandler, then calls initViews, which fills
 * the text fields. initViews shows the cancel bar only when the order's cancel status is 0.
 * Pressing cancel disables the button and calls cancelOrder, whose network callback posts 2 on
 * success or 1 on failure. The handler then hides the loading view and re-enables the button, and
 * it either reports the failure or closes this screen and opens the order list. The loading view's
 * retry click sends the cancel request again.
 */
package cn.dradaria.nubiashop.ui.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.RepairNewOrder;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import app.ui2.ToastUtil;

public class RepairOrderDetailActivity extends BaseFragmentActivity implements
        OnClickListener {
    private TextView conditionText;
    private TextView typeText;
    private TextView imeiText;
    private TextView centerIdText;
    private TextView centerAddressText;
    private TextView mobileText;
    private TextView descriptionText;
    private TextView commitTimeText;
    private TextView outletsMessageText;
    private Button cancelButton;

    private LinearLayout bottomLayout;
    private RelativeLayout serverTipLayout;

    /**
     * Read from the intent in onCreate; every view field and the cancel request use it, so it must
     * be set before initViews runs.
     */
    private RepairNewOrder order;
    /**
     * Created in onCreate with no Looper argument, so it runs on the main thread, and it exists
     * before any cancel callback can post to it.
     */
    private Handler handler;
    private LoadingView loadingView;

    @SuppressLint("HandlerLeak")
    class CancelHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Code 1 means the cancel request failed and 2 means it succeeded; other codes do
            // nothing.
            switch (msg.what) {
            case 1:
                loadingView.hide();
                ToastUtil.showXToast("取消预约失败，请退出后再次尝试",Toast.LENGTH_SHORT);
                cancelButton.setEnabled(true);
                break;
            case 2:
                ToastUtil.showXToast(R.string.cancel_order_success,
                        Toast.LENGTH_SHORT);
                cancelButton.setEnabled(true);
                loadingView.hide();
                // Finishes before opening the list, so this detail screen is not left on the back
                // stack behind it.
                finish();
                Intent intent = new Intent(RepairOrderDetailActivity.this,
                        RepairOrderListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
            }
        }
    }

    private void cancelOrder() {
        // The callbacks only post message codes, so all view changes happen in handleMessage on
        // the main thread.
        loadingView.showLoading();
        DataSourceProxy.getInstance().cancelRepairOrder(new ResponseCallback() {
            @Override
            public void onComplete(Object result, String message) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onError(AppException error, String message) {
                handler.sendEmptyMessage(1);
            }
        }, order.getId(), Account.INSTANCE.getTokenId());
    }

    private void initViews() {
        conditionText = (TextView) findViewById(R.id.condition);
        typeText = (TextView) findViewById(R.id.type);
        imeiText = (TextView) findViewById(R.id.imei);
        centerIdText = (TextView) findViewById(R.id.centerid);
        centerAddressText = (TextView) findViewById(R.id.center_address);
        mobileText = (TextView) findViewById(R.id.mobile_num);
        descriptionText = (TextView) findViewById(R.id.description);
        commitTimeText = (TextView) findViewById(R.id.commit_time);
        outletsMessageText = (TextView) findViewById(R.id.outletsmessage);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        serverTipLayout = (RelativeLayout) findViewById(R.id.rl_server_tip);
        // The server-tip block keeps its layout visibility unless the outlets message is
        // non-empty; TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(order.getOutletsmessage())) {
            serverTipLayout.setVisibility(View.VISIBLE);
            outletsMessageText.setText(order.getOutletsmessage());
        }

        // A cancel status of 0 shows the bar holding the cancel button; any other value hides the
        // bar.
        if (order.getCancelStatus() == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        conditionText.setText(order.getAppointmentstatus());
        typeText.setText(order.getNcode());
        imeiText.setText(order.getImei());
        centerIdText.setText(order.getServiceCenterName());
        centerAddressText.setText(order.getDetailaddress());
        mobileText.setText(order.getClientphone());
        descriptionText.setText(order.getDescription());
        commitTimeText.setText(order.getAppointmentdatestr());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.cancel_btn:
            // Stays disabled until the handler answers, so repeated taps don't send duplicate
            // cancel requests.
            cancelButton.setEnabled(false);
            cancelOrder();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_orderdetail);
        setTitle(R.string.repair_detail);
        loadingView = (LoadingView) findViewById(R.id.loading);
        order = (RepairNewOrder) getIntent().getExtras().get("repair_detail");
        handler = new CancelHandler();
        initViews();
        // Retry from the loading view sends the cancel request again directly, without disabling
        // the button first.
        loadingView.setRefreshClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });

    }
}
