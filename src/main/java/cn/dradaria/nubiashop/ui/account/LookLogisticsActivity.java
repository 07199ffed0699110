/*
 * Shows the tracking for one order, identified by the order_sn intent extra. requestOrderLogistics
 * asks BrowseService for the data and turns the outcome into one message code. LogisticsHandler,
 * on the main looper, turns that code into views. Code 0 means tracking entries are present, code
 * 1 means a waybill number but no entries, code 2 means no data or no waybill number, and code 3
 * means the request failed. The response is kept in logisticsData, which showLogistics and
 * LogisticsAdapter both read, so the header and the list always show the latest response.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.LogisticsList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;

/**
 *查看物流详情
 */
public class LookLogisticsActivity extends BaseFragmentActivity {
    private static final String TAG = "LookLogisticsActivity";
    private LoadingView loadingView;
    private RelativeLayout shippedLayout;
    private LinearLayout contentLayout;
    private ImageView photoView;
    private TextView tipMessageView;
    private TextView countsView;
    private TextView companyView;
    private TextView numberView;
    private ListView logisticsListView;
    /**
     * Replaced by every response, including a null one. The header and the adapter read it only
     * after a message code says it has a waybill number.
     */
    private LogisticsList logisticsData;
    private LogisticsHandler handler;
    public LogisticsAdapter adapter;
    private String orderSn = "";

    /**
     * Holds the activity weakly and skips messages once it is finishing, so a late network reply
     * does not update a closing screen.
     */
    private static class LogisticsHandler extends Handler {
        WeakReference<LookLogisticsActivity> activityRef;

        public LogisticsHandler(Looper looper, LookLogisticsActivity activity) {
            super(looper);
            activityRef = new WeakReference<LookLogisticsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LookLogisticsActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                LogUtils.warnWithTag(TAG, "msg.what:" + msg.what);
                switch (msg.what) {
                    // Fills the header, then refreshes the list from the new logisticsData.
                    case 0:
                        activity.showLogistics();
                        activity.adapter.notifyDataSetChanged();
                        break;
                    // A waybill number exists but there are no entries. The list is hidden and the
                    // header is still filled, so the courier and number show above the tip.
                    case 1://物流信息没有更新
                        activity.loadingView.hide();
                        activity.logisticsListView.setVisibility(View.GONE);
                        activity.shippedLayout.setVisibility(View.VISIBLE);
                        activity.tipMessageView.setVisibility(View.VISIBLE);
                        activity.tipMessageView.setText(R.string.no_logistics);
                        activity.showLogistics();
                        break;
                    case 2://物流单号还没有更新
                        activity.loadingView.hide();
                        activity.shippedLayout.setVisibility(View.VISIBLE);
                        activity.tipMessageView.setVisibility(View.VISIBLE);
                        activity.tipMessageView.setText(R.string.will_goods);
                        break;
                    // The failed view's refresh click, set in initViews, is the only way to try
                    // again.
                    case 3:
                        activity.loadingView.showFailedView();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.look_logistics);
        setContentView(R.layout.activity_look_logistics);
        // If the extra is missing, orderSn becomes null and that null is what goes to the request.
        orderSn = getIntent().getStringExtra("order_sn");
        initViews();
        requestOrderLogistics();
    }

    /**
     * 请求订单物流
     */
    private void requestOrderLogistics() {
        ResponseCallback requestCallback = new ResponseCallback() {
            @Override
            public void onComplete(Object object, String connectId) {
                LogUtils.infoWithTag(TAG, "order tracking onComplete->");
                logisticsData = (LogisticsList) object;
                // No data or an empty waybill number is checked first and sends 2 alone. Otherwise
                // exactly one of 0 or 1 is sent, depending on whether getShippinginfo() is null.
                if (logisticsData == null || TextUtils.isEmpty(logisticsData.getInvoiceNumber())) {
                    // Code 2 leaves the loading view hidden and the header empty, because
                    // showLogistics is not called.
                    Message message = handler.obtainMessage(2);
                    handler.sendMessage(message);
                    return;
                }
                if (logisticsData != null && logisticsData.getShippinginfo() != null) {
                    LogUtils.infoWithTag(TAG, object.toString());
                    Message message = handler.obtainMessage(0);
                    handler.sendMessage(message);
                }
                if (logisticsData != null && logisticsData.getShippinginfo() == null) {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(AppException exception, String connectId) {
                LogUtils.infoWithTag(TAG, "order tracking onError->");
                Message message = handler.obtainMessage(3);
                handler.sendMessage(message);
            }
        };
        // Sending results through the handler moves every view update onto the main looper,
        // whichever thread the callback runs on.
        BrowseService.INSTANCE.getOrderLogisticsInfo(requestCallback, orderSn);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        handler = new LogisticsHandler(getMainLooper(), this);
        contentLayout = (LinearLayout) findViewById(R.id.ll_logistics);
        countsView = (TextView) findViewById(R.id.logistics_counts);
        companyView = (TextView) findViewById(R.id.logistics_company);
        numberView = (TextView) findViewById(R.id.logistics_number);
        tipMessageView = (TextView) findViewById(R.id.tip_message);
        logisticsListView = (ListView) findViewById(R.id.logistics_message);
        shippedLayout = (RelativeLayout) findViewById(R.id.ll_shipped);
        photoView = (ImageView) findViewById(R.id.logistics_photos);
        loadingView = (LoadingView) findViewById(R.id.loading);
        adapter = new LogisticsAdapter();
        logisticsListView.setAdapter(adapter);
        loadingView.showLoading();
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the network is connected; otherwise it shows a toast and the
                // failed view stays.
                if(!CommonUtils.isNetworkConnected(getApplicationContext())){
                    ToastUtil.showXToast(R.string.network_is_invalid,Toast.LENGTH_SHORT);
                    return;
                }
                loadingView.showLoading();
                requestOrderLogistics();
            }
        });

    }

    /**
     * Dereferences logisticsData without a null check. This holds because only codes 0 and 1 call
     * it, and those are sent only after a non-null response with a waybill number. The count line
     * is the number followed by the goods string, and the photo loads only for a non-empty image
     * URL.
     */
    public void showLogistics() {
        loadingView.hide();
        contentLayout.setVisibility(View.VISIBLE);
        companyView.setText(logisticsData.getExpressName());
        numberView.setText(getResources().getString(R.string.waybill_number) + logisticsData.getInvoiceNumber());
        countsView.setText(logisticsData.getNumber() + getResources().getString(R.string.goods));
        if (!TextUtils.isEmpty(logisticsData.getImage()))
            ImageCacheManager.getInstance().displayImage(logisticsData.getImage(),
                photoView, CommonUtils.getImageOptions(AppContext.getContext()));
    }

    private class LogisticsAdapter extends BaseAdapter {
        private class ViewHolder {
            private TextView addressView;
            private TextView timeView;
            private ImageView iconView;
            private ImageView locationIcon;
            private View topLine;
            private View bottomLine;
        }

        @Override
        public int getCount() {
            // Returns 0 before any response or when the response has no entries, so the list stays
            // empty.
            return (logisticsData == null || logisticsData.shippinginfo == null) ?
                    0 : logisticsData.shippinginfo.size();
        }

        @Override
        public Object getItem(int position) {
            return (logisticsData == null || logisticsData.shippinginfo == null) ?
                    null :logisticsData.shippinginfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. The ViewHolder only
            // groups lookups, and no styling carries over from an earlier row, so the else branch
            // does not need to reset the text colours.
            View view = View.inflate(LookLogisticsActivity.this, R.layout.adapter_logistics_message, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.addressView = (TextView) view.findViewById(R.id.logistics_address);
            viewHolder.timeView = (TextView) view.findViewById(R.id.logistics_time);
            viewHolder.topLine = view.findViewById(R.id.line_top);
            viewHolder.bottomLine = view.findViewById(R.id.line_bottom);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.logistics_icon);
            viewHolder.locationIcon = (ImageView) view.findViewById(R.id.logistics_location);

            viewHolder.addressView.setText(logisticsData.getShippinginfo().get(position).getInfo());
            viewHolder.timeView.setText(logisticsData.getShippinginfo().get(position).getTime());
            // The first row alone gets the red text, the red dot and the location icon, and no
            // line above it. Every other row gets the grey dot and a top line.
            if (position == 0){
                viewHolder.addressView.setTextColor(getResources().getColor(R.color.color_red_100));
                viewHolder.timeView.setTextColor(getResources().getColor(R.color.color_red_100));
                viewHolder.iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.logistics_red_dot));
                viewHolder.topLine.setVisibility(View.GONE);
                viewHolder.locationIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topLine.setVisibility(View.VISIBLE);
                viewHolder.locationIcon.setVisibility(View.GONE);
                viewHolder.iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.logistics_ash_dot));
            }
            // Only the last row drops its bottom line. With three entries, row 0 has just a bottom
            // line, row 1 has both lines and row 2 has just a top line. With one entry, row 0 is
            // both first and last, so it has neither line.
            if (position == logisticsData.getShippinginfo().size() -1) {
                viewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
