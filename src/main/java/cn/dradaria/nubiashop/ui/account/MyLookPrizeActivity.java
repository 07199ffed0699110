/*
 * Lists the prize records for the order id passed in the "order_id" intent extra. loadPrizeList
 * shows the loading view and asks DataSourceProxy for the data. Its callback stores the result in
 * prizeShareList, then sends message 1 on success or 2 on failure to a static Handler that holds
 * only a weak reference to the activity. The handler shows the list, a "no prize" message when the
 * result is missing, or a failed view whose refresh click reloads. PrizeAdapter reads rows
 * straight from prizeShareList.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.PrizeShareList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;

public class MyLookPrizeActivity extends BaseFragmentActivity {

    private ListView prizeList;
    private PrizeShareList prizeShareList;
    private LoadingView loadingView;
    private PrizeHandler handler;
    private PrizeAdapter prizeAdapter;
    /**
     * onCreate replaces this with the intent extra, which is null when the extra is absent.
     */
    private String orderId = "";

    private void initViews() {
        // Bound to the main looper, so handleMessage runs on the main thread whatever thread the
        // callback uses.
        handler = new PrizeHandler(getMainLooper(), this);
        prizeList = (ListView)findViewById(R.id.prize_list);
        prizeAdapter = new PrizeAdapter();
        prizeList.setAdapter(prizeAdapter);
        loadingView = (LoadingView)findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPrizeList();
            }
        });
        // Loading starts as soon as the views exist.
        loadPrizeList();
    }

    private void loadPrizeList() {
        loadingView.showLoading();

        DataSourceProxy.getInstance().getPrizeMessage(new ResponseCallback() {

            @Override
            public void onComplete(Object object, String tag) {
                // The result is stored before the message is sent, so the handler finds it there.
                // An object of another type would throw a ClassCastException here.
                prizeShareList = (PrizeShareList)object;
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException error, String tag) {
                Message msg = handler.obtainMessage(2);
                handler.sendMessage(msg);
            }
        }, orderId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.look_prize);
        setContentView(R.layout.activity_look_prize);
        orderId = getIntent().getStringExtra("order_id");
        initViews();
    }

    private class PrizeAdapter extends BaseAdapter {

        /**
         * Returns 0 until a list with a non-null result has arrived, so the ListView stays empty.
         */
        @Override
        public int getCount() {
            if (prizeShareList != null
                    && prizeShareList.getResult() != null) {
                return prizeShareList.getResult().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (prizeShareList != null
                    && prizeShareList.getResult() != null) {
                return prizeShareList.getResult().get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag and skip inflating and view
            // lookups.
            PrizeViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(MyLookPrizeActivity.this, R.layout.prize_record_adapter, null);
                holder = new PrizeViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.prize_name);
                holder.timeView = (TextView)convertView.findViewById(R.id.prize_time);
                convertView.setTag(holder);
            } else {
                holder = (PrizeViewHolder)convertView.getTag();
            }
            // Reads the list directly. This is only reached for positions below getCount, which is
            // non-zero only when the result exists.
            holder.nameView.setText(prizeShareList.getResult().get(position).getName());
            holder.timeView.setText(prizeShareList.getResult().get(position).getTime());
            return convertView;
        }

        private class PrizeViewHolder {
            private TextView nameView;
            private TextView timeView;
        }
    }

    /**
     * Static, with a weak reference, so a pending message does not keep a destroyed activity
     * alive. Messages for a collected or finishing activity are dropped.
     */
    private static class PrizeHandler extends Handler {

        WeakReference<MyLookPrizeActivity> activityRef;

        public PrizeHandler(Looper looper, MyLookPrizeActivity activity) {
            super(looper);
            activityRef = new WeakReference<MyLookPrizeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyLookPrizeActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case 1:
                        // A non-null but empty result takes the success branch and shows an empty
                        // list, not the "no prize" message.
                        if (activity.prizeShareList == null ||
                                activity.prizeShareList.getResult() == null) {
                            activity.loadingView.showFailedMessageRes(R.string.no_prize);
                        } else {
                            activity.loadingView.hide();
                            activity.prizeList.setVisibility(View.VISIBLE);
                            activity.prizeAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        activity.loadingView.showFailedView();
                        break;
                    default:

                        break;
                }
            }
        }
    }
}
