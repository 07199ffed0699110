/*
 * Offers two fixed ways to reach customer service, online service and phone, as list rows; each
 * channel's drawable id serves as its identity for click dispatch and as its row id. The phone row
 * opens the dialer with a fixed number and logs an analytics event. The online row, at most once
 * per second, asks DataSourceProxy for an OnlineService and, on the UI thread, opens WebActivity
 * with its URL and logs another event; a request error shows a toast.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.OnlineService;
import cn.dradaria.nubiashop.model.ServiceChannel;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceChannelActivity extends BaseFragmentActivity {
    private ListView listView;
    private LayoutInflater inflater;
    private List<ServiceChannel> channels;

    /**
     * Set from the callback result and read inside the runOnUiThread task that follows it.
     */
    private OnlineService onlineService;
    
    /**
     * Time of the last online-service request in milliseconds; the start value 0 lets the first
     * tap through.
     */
    private long lastClickTime = 0;
    
    private void requestOnlineService() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onComplete(Object result, String content) {
                // A null result or an empty URL leads to nothing: no page opens and no message is
                // shown.
                onlineService = (OnlineService) result;
                // The checks, startActivity and event tracking run on the UI thread whatever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (onlineService != null && !TextUtils.isEmpty(onlineService.getUrl())) {
                            Intent intent = new Intent(ServiceChannelActivity.this, WebActivity.class);
                            intent.putExtra("load_url", onlineService.getUrl());
                            startActivity(intent);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("online_service", "online_service");
                            AnalyticsHelper.trackEvent(AppContext.getContext(), "online_service", map);
                        }
                    }

                });
            }

            @Override
            public void onError(AppException exception, String content) {
                // Shows a long toast telling the user a network or server error occurred and to
                // retry later.
                ToastUtil.showXToast("网络异常或服务器异常，请稍后重试！", Toast.LENGTH_LONG);
            }
        };

        DataSourceProxy.getInstance().getOnlineService(callback);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.service_channel);
        setTitle(R.string.contact_customer_title);

        listView = (ListView) findViewById(R.id.service_channel_list);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // List order sets row order, and the click listener uses the row position to index this
        // list.
        channels = new ArrayList<ServiceChannel>();
        channels.add(new ServiceChannel(R.drawable.ns_onlince_service, R.string.online_service_title,
                R.string.online_service_detail));
        channels.add(new ServiceChannel(R.drawable.ns_call_service, R.string.call_service_title,
                R.string.call_service_detail));

        listView.setAdapter(new ChannelAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServiceChannel channel = channels.get(position);
                // Dispatch is by drawable id, so a channel with any other icon does nothing when
                // clicked.
                switch (channel.getIcon()) {
                    case R.drawable.ns_call_service:
                        try {
                            // ACTION_DIAL only fills in the dialer, so no call permission is asked
                            // for; the event is logged before startActivity, and a failure there
                            // is printed and ignored.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000123456"));
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("key_customer_service", "access_telephone_customer");
                            AnalyticsHelper.trackEvent(AppContext.getContext(), "customer_service", map);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.drawable.ns_onlince_service:
                        long now = System.currentTimeMillis();
                        // With lastClickTime 4500, a tap at 5000 (500 ms later) is ignored while
                        // one at 5600 (1100 ms later) sends a request; lastClickTime moves only
                        // when a request is sent.
                        if(now - lastClickTime > 1000) {
                            requestOnlineService();
                            lastClickTime = now;
                        }
                        
                        break;
                }
            }
        });
    }

    private class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row id is the channel's drawable id, not its position.
            return channels.get(position).getIcon();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Without a holder, the three child views are looked up on every call, recycled row or
            // not.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.service_channel_item, null);
            }

            View channelIcon = convertView.findViewById(R.id.channel_icon);
            TextView channelTitle = (TextView) convertView.findViewById(R.id.channel_title);
            TextView channelDetail = (TextView) convertView.findViewById(R.id.channel_detail);

            ServiceChannel channel = channels.get(position);
            channelIcon.setBackground(convertView.getContext().getResources().getDrawable(channel.getIcon()));
            channelIcon.setBackground(ResourceUtil.getDrawable(convertView.getContext(), channel.getIcon()));
            // Title and detail are kept as string resource ids and resolved here for each row.
            channelTitle.setText(convertView.getContext().getResources().getString(channel.getTitle()));
            channelDetail.setText(convertView.getContext().getResources().getString(channel.getDetail()));

            return convertView;
        }

    }
}
