/*
 * Loads the carrier route for an order and draws it as a timeline of route steps. onCreate reads
 * the order id, builds the views, then calls requestTrackingInfo. That method's callback stores
 * the result in trackingInfo and posts to a handler made on the calling thread, and the handler
 * refreshes the header and adapter or shows a failure. RouteAdapter reads trackingInfo directly,
 * so every list update depends on that field being set before notifyDataSetChanged.
 */
package cn.dradaria.nubiashop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.OrderTrackingInfo;
import cn.dradaria.nubiashop.model.RouteInfo;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;

import java.util.List;

public class OrderTrackingActivity extends BaseFragmentActivity {

    private View             contentView;
    private LoadingView      loadingView;

    /**
     * Written by the tracking callback and read by updateViews and RouteAdapter. It is null until
     * the first successful response.
     */
    private OrderTrackingInfo trackingInfo;

    /**
     * Read from the "order_id" extra before the first request, and sent with the account token.
     */
    private String orderId;

    private TextView tvPayment = null;
    private TextView tvOrderSn = null;
    private TextView tvCarrier = null;
    private ListView lvRouteList = null;

    private RouteAdapter                 routeAdapter;

    private void requestTrackingInfo() {

        loadingView.showLoading();

        // Bound to the looper of the thread that calls requestTrackingInfo. Here that is the UI
        // thread, from onCreate or the retry click.
        final Handler trackingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        updateViews();
                        break;
                    case 2:
                        loadingView.showFailedMessageRes(R.string.no_tracking_info);
                        break;
                }
            }
        };

        ResponseCallback trackingCallback = new ResponseCallback() {
            @Override
            public void onComplete(Object object, String operation) {
                LogUtils.infoWithTag("dev", "order tracking onComplete->");
                if (object != null) {
                    // The field is assigned before message 1 is posted, so updateViews reads the
                    // new data.
                    trackingInfo = (OrderTrackingInfo) object;
                    trackingHandler.sendEmptyMessage(1);
                } else {
                    trackingHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(AppException e, String operation) {
                LogUtils.infoWithTag("dev", "order tracking onError->");
                // Errors and null results share message 2, which shows the no-tracking-info text.
                trackingHandler.sendEmptyMessage(2);
            }
        };

        BrowseService browseService = BrowseService.INSTANCE;
        browseService.getOrderTrackingInfo(trackingCallback, orderId, Account.INSTANCE.getTokenId());
    }

    private void initViews() {
        setTitle(R.string.tracking_order);
        contentView = findViewById(R.id.content_view);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestTrackingInfo();
            }
        });

        tvPayment = (TextView) findViewById(R.id.payment);
        tvOrderSn = (TextView) findViewById(R.id.order_sn);
        tvCarrier = (TextView) findViewById(R.id.carrier);


        View header = LayoutInflater.from(this)
                                    .inflate(R.layout.tracking_order_header, null);

        lvRouteList = (ListView) findViewById(R.id.lv_route_list);
        lvRouteList.addHeaderView(header);
        lvRouteList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        routeAdapter = new RouteAdapter();
        lvRouteList.setAdapter(routeAdapter);
    }

    /**
     * A null result shows the generic failed view, and an empty route list shows no-tracking-info.
     * In both cases the content stays hidden.
     */
    private void updateViews() {
        if (trackingInfo == null) {
            // show error message
            loadingView.showFailedView();
            return;
        }

        List<RouteInfo> routeList = trackingInfo.mRouterList;
        if (routeList == null || routeList.size() <= 0) {
            // show error message
            loadingView.showFailedMessageRes(R.string.no_tracking_info);
            return;
        }

        contentView.setVisibility(View.VISIBLE);

        tvPayment.setText(trackingInfo.mPayment);
        // The carrier name is indented with four leading spaces.
        tvCarrier.setText("    " + trackingInfo.mCarrier);
        tvOrderSn.setText(trackingInfo.mOrderSn);

        // The adapter has no copy of the data. Its count and rows come from trackingInfo, so this
        // refresh is what shows the new route.
        routeAdapter.notifyDataSetChanged();
        loadingView.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        orderId = getIntent().getStringExtra("order_id");
        initViews();
        requestTrackingInfo();
    }

    /**
     * Rows map one to one onto mRouterList. With no data, the count is 0 and getItem returns null.
     */
    private class RouteAdapter extends BaseAdapter {
        private class RouteViewHolder {
            private ImageView icon;
            private TextView  leftAddress;
            private TextView  rightAddress;
            private TextView  leftTime;
            private TextView  rightTime;
            private View      leftInfo;
            private View      rightInfo;

            private View      line;
        }

        @Override
        public int getCount() {
            return (trackingInfo != null && trackingInfo.mRouterList != null)
                    ? trackingInfo.mRouterList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (trackingInfo != null && trackingInfo.mRouterList != null) ? trackingInfo.mRouterList.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            RouteViewHolder viewHolder = null;
            // Row views are reused through a view holder kept in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(OrderTrackingActivity.this, R.layout.view_route_item, null);

                viewHolder = new RouteViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.leftAddress = (TextView) convertView.findViewById(R.id.left_address);
                viewHolder.rightAddress = (TextView) convertView.findViewById(R.id.right_address);
                viewHolder.leftTime = (TextView) convertView.findViewById(R.id.left_time);
                viewHolder.rightTime = (TextView) convertView.findViewById(R.id.right_time);
                viewHolder.leftInfo = convertView.findViewById(R.id.left_info);
                viewHolder.rightInfo = convertView.findViewById(R.id.right_info);
                viewHolder.line = convertView.findViewById(R.id.line);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RouteViewHolder) convertView.getTag();
            }

            // Both left and right panels and the line get their visibility set on every path, so a
            // reused row never keeps another row's state.
            if (trackingInfo!=null && trackingInfo.mRouterList!=null && position<trackingInfo.mRouterList.size()) {
                RouteInfo info = trackingInfo.mRouterList.get(position);
                // Rows alternate sides. Position 0 fills the right panel, position 1 the left and
                // position 2 the right again.
                if (position % 2 == 0) {
                    viewHolder.leftInfo.setVisibility(View.INVISIBLE);
                    viewHolder.rightInfo.setVisibility(View.VISIBLE);
                    viewHolder.rightAddress.setText(info.getRemark());
                    viewHolder.rightTime.setText(info.getAcceptTime());
                } else {
                    viewHolder.leftInfo.setVisibility(View.VISIBLE);
                    viewHolder.rightInfo.setVisibility(View.INVISIBLE);
                    viewHolder.leftAddress.setText(info.getRemark());
                    viewHolder.leftTime.setText(info.getAcceptTime());
                }

                // The connecting line is hidden only on the last entry. With three entries,
                // position 2 has no line.
                if (position == trackingInfo.mRouterList.size()-1) {
                    viewHolder.line.setVisibility(View.INVISIBLE);
                }else{
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
            }

            // The first entry gets the highlight icon and color on both panels, and all others get
            // the gray dot and neutral colors. Both branches set every color, so reused rows are
            // reset.
            if (position == 0) {
                viewHolder.icon.setImageResource(R.drawable.ns_message_notice);
                viewHolder.leftAddress.setTextColor(ResourceUtil.getColor(OrderTrackingActivity.this, R.color.ff4d4d));
                viewHolder.leftTime.setTextColor(ResourceUtil.getColor(OrderTrackingActivity.this, R.color.ff4d4d));
                viewHolder.rightAddress.setTextColor(ResourceUtil.getColor(OrderTrackingActivity.this, R.color.ff4d4d));
                viewHolder.rightTime.setTextColor(ResourceUtil.getColor(OrderTrackingActivity.this, R.color.ff4d4d));
            } else {
                viewHolder.icon.setImageResource(R.drawable.ns_dot_gray);
                viewHolder.leftAddress.setTextColor(ResourceUtil.getColor(OrderTrackingActivity.this, R.color.color_black_transparent_87));
                viewHolder.leftTime.setTextColor(ResourceUtil.getColor(OrderTrackingActivity.this, R.color.color_black_transparent_54));
                viewHolder.rightAddress.setTextColor(ResourceUtil.getColor(OrderTrackingActivity.this, R.color.color_black_transparent_87));
                viewHolder.rightTime.setTextColor(ResourceUtil.getColor(OrderTrackingActivity.this, R.color.color_black_transparent_54));
            }
            return convertView;
        }
    }
}
