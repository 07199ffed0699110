/*
 * Lists the signed-in user's repair appointments and lets the user open one or start a new
 * appointment. loadOrders shows the loading view and asks DataSourceProxy for the orders by token.
 * Its callback posts 2 with the list, or 1 on error or a null result, to OrderListHandler. The
 * handler switches between the loading scroll area and the list. Tapping an item passes that order
 * to the detail screen under "repair_detail". Orders load in onCreate and again in each
 * onNewIntent.
 */
package cn.dradaria.nubiashop.ui.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.RepairNewOrder;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import java.io.Serializable;
import java.util.List;

public class RepairOrderListActivity extends BaseFragmentActivity implements
        OnClickListener {

    /** 预约列表 */
    private ListView repairListView;
    /** 预约列表适配器 */
    private RepairOrderAdapter adapter;
    /** 预约按钮 */
    private Button repairButton;
    /** 订单数据 */
    private List<RepairNewOrder> orders;
    /**
     * Must exist before loadOrders runs, because the response callback posts to it; onCreate
     * creates it just before the first load.
     */
    private Handler handler;
    private LoadingView loadingView;
    private ScrollView loadingScrollView;

    @SuppressLint("HandlerLeak")
    class OrderListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 1:
                loadingScrollView.setVisibility(View.VISIBLE);
                repairListView.setVisibility(View.GONE);
                loadingView.showFailedView();
                break;
            case 2:
                // Kept in a field because the item-click listener looks up the tapped order by
                // position in this list.
                orders = (List<RepairNewOrder>) (msg.obj);
                loadingView.hide();

                // A null or empty list shows the no-record message in the loading area instead of
                // an empty list.
                if (orders == null || orders.size() == 0) {
                    loadingScrollView.setVisibility(View.VISIBLE);
                    loadingView.showFailedMessageRes(R.string.no_record_msg);
                    repairListView.setVisibility(View.GONE);
                } else {
                    loadingScrollView.setVisibility(View.GONE);
                    repairListView.setVisibility(View.VISIBLE);
                    // Builds a new adapter on every successful load rather than updating the old
                    // one.
                    adapter = new RepairOrderAdapter(getApplicationContext(),
                            orders);
                    repairListView.setAdapter(adapter);
                }

                break;
            default:
                break;
            }
        }
    }

    private void loadOrders() {
        loadingView.showLoading();
        DataSourceProxy.getInstance().getUserRepairOrders(new ResponseCallback() {

            @Override
            public void onComplete(Object result, String message) {
                // A null result is reported the same way as an error, as code 1.
                if (result != null) {
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }

            }

            @Override
            public void onError(AppException error, String message) {
                handler.sendEmptyMessage(1);
            }
        }, Account.INSTANCE.getTokenId());
    }

    private void initViews() {
        repairListView = (ListView) this.findViewById(R.id.repair_list);
        repairListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(getApplicationContext(),
                        RepairOrderDetailActivity.class);
                // position indexes the list the handler last stored; the cast needs the order
                // object to be Serializable at runtime.
                intent.putExtra("repair_detail", (Serializable) orders.get(position));
                startActivity(intent);
            }
        });
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingScrollView = (ScrollView) findViewById(R.id.loadingscroll);
        repairButton = (Button) findViewById(R.id.repair_btn);
        repairButton.setOnClickListener(this);
        // Retry after a failure reloads the whole list.
        loadingView.setRefreshClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.repair_btn:
            Intent intent = new Intent(RepairOrderListActivity.this,
                    RepairAppointMentActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_orderlist);
        setTitle(R.string.pre_repair);
        initViews();
        // Created after initViews but before loadOrders, whose callback needs it.
        handler = new OrderListHandler();
        loadOrders();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Reloads whenever this instance receives a new intent, so a reused screen shows the
    	// current orders.
    	loadOrders();
    }
}
