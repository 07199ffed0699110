/*
 * Implements a bottom-sheet dialog that walks the user through four address levels (province,
 * city, area, street) and returns the chosen address as JSON. Each selection posts a load request
 * (what 0 to 3) to RegionHandler on a private HandlerThread. RegionHandler passes the actual fetch
 * to SingleThreadRunner, and the result comes back to uiHandler (what 4 to 7), which sets
 * currentLevel and swaps the adapter's regions. Row clicks read currentLevel to decide which field
 * to fill and which level to request next. Confirming sends message 13 with the JSON to the
 * caller's handler, and release() stops the worker thread.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.Region;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressDialog extends Dialog implements View.OnClickListener {

    private TextView provinceView;
    private TextView cityView;
    private TextView areaView;
    private TextView streetView;
    private ImageView closeButton;
    private AddressAdapter addressAdapter;
    private ListView listView;
    /**
     * 0 means no list is active, so row clicks do nothing. 1 to 4 mean the adapter is showing
     * provinces, cities, areas or streets. Only uiHandler sets it to 1 to 4, when the matching
     * data arrives.
     */
    private int currentLevel = 0;
    private Context context;
    private List<Region> regions;
    private TextView completeButton;
    /**
     * Saved when a province row is picked so that tapping the city tab can reload that province's
     * cities.
     */
    private int provinceId = 0;
    private RegionHandler regionHandler;
    private HandlerThread handlerThread;
    private Handler callbackHandler;
    /**
     * Id of the deepest level picked so far, overwritten at each level. This is the region_id that
     * goes into the result JSON.
     */
    private int regionId;
    /**
     * Static, so the listener is shared by every instance. The three-argument constructor leaves
     * whatever an earlier instance set.
     */
    public static CloseListener closeListener;
    /**
     * Set only by the complete button. buildAddressJson returns an empty string until it is true.
     */
    private boolean confirmed;

    // 4~7: 省、市、区、街道数据加载完成
    private Handler uiHandler = new Handler() {

        // Messages other than 4 to 7 return before regions is touched. The adapter is refreshed
        // only after the new list and level are both in place.
        @Override
        public void handleMessage(Message msg) {
            StringBuilder builder = new StringBuilder();
            builder.append("handleMessage: mHandler msg.what").append(msg.what);
            switch (msg.what) {
                case 4:
                    currentLevel = 1;
                    break;
                case 5:
                    currentLevel = 2;
                    break;
                case 6:
                    currentLevel = 3;
                    break;
                case 7:
                    currentLevel = 4;
                    break;
                default:
                    return;
            }
            regions = (List<Region>) msg.obj;
            addressAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds the whole UI and starts the first province load, so the dialog is usable as soon as
     * it is shown.
     */
    public SelectAddressDialog(Context context, int themeResId, Handler handler,
                               CloseListener closeListener) {
        super(context, themeResId);
        this.context = context;
        this.callbackHandler = handler;
        SelectAddressDialog.closeListener = closeListener;
        initView(context);
    }

    public SelectAddressDialog(Context context, int themeResId, Handler handler) {
        super(context, themeResId);
        this.context = context;
        this.callbackHandler = handler;
        initView(context);
    }

    /**
     * Enables completion once the city field has any text, including the placeholder. The button
     * is only switched back off by the province and city tab clicks.
     */
    private void updateCompleteButton() {
        if (!TextUtils.isEmpty(cityView.getText())) {
            completeButton.setBackgroundColor(Color.parseColor("#ddff4d4d"));
            completeButton.setEnabled(true);
        }
    }

    /**
     * The order matters: the worker thread and regionHandler must exist before requestProvinces()
     * at the end posts to them.
     */
    private void initView(Context context) {
        confirmed = false;
        View view = View.inflate(context, R.layout.select_other_address, null);
        setContentView(view);
        final Window win = getWindow();

        // 窗口宽度充满屏幕，高度300dp，显示在底部
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Converts 300dp to pixels and rounds up. For example, density 2.75 gives 825 px.
        lp.height = (int) Math.ceil(context.getResources().getDisplayMetrics()
                .density * 300);
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);

        // Region requests are queued on this thread's looper so the UI thread only sends messages.
        // release() must quit it.
        handlerThread = new HandlerThread("EditAddress");
        handlerThread.start();
        regionHandler = new RegionHandler(handlerThread.getLooper());

        provinceView = (TextView) view.findViewById(R.id.province);
        provinceView.setOnClickListener(this);

        cityView = (TextView) view.findViewById(R.id.city);
        cityView.setOnClickListener(this);

        areaView = (TextView) view.findViewById(R.id.area);
        areaView.setOnClickListener(this);

        streetView = (TextView) view.findViewById(R.id.jiedao);
        streetView.setOnClickListener(this);

        closeButton = (ImageView) view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        completeButton = (TextView) view.findViewById(R.id.btn_complete);
        completeButton.setBackgroundColor(Color.parseColor("#42000000"));
        completeButton.setEnabled(false);
        completeButton.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.select_address);
        addressAdapter = new AddressAdapter();
        listView.setAdapter(addressAdapter);
        requestProvinces();
    }

    /**
     * Removing any pending area request (what 2) first keeps an older city selection's areas from
     * arriving after the new cities.
     */
    private void requestCities(final int provinceId) {
        cityView.setText("请选择");
        cityView.setTextColor(Color.RED);
        regionHandler.removeMessages(2);
        final Message msg = regionHandler.obtainMessage(1);
        msg.obj = provinceId;
        regionHandler.sendMessage(msg);
    }

    private void requestAreas(final int cityId) {
        areaView.setText("请选择");
        areaView.setTextColor(Color.RED);
        final Message msg = regionHandler.obtainMessage(2);
        msg.obj = cityId;
        regionHandler.sendMessage(msg);
    }

    private void requestStreets(final int areaId) {
        streetView.setText("请选择");
        streetView.setTextColor(Color.RED);
        final Message msg = regionHandler.obtainMessage(3);
        msg.obj = areaId;
        regionHandler.sendMessage(msg);
    }

    /**
     * Clears queued city and area requests so that only the fresh province list (what 0) fills the
     * adapter.
     */
    private void requestProvinces() {
        regionHandler.removeMessages(1);
        regionHandler.removeMessages(2);
        provinceView.setText("请选择");
        provinceView.setTextColor(Color.RED);
        regionHandler.sendEmptyMessage(0);
    }

    /**
     * Each tab click restarts selection from that level, sets currentLevel to 0 and disables
     * completion until new rows are picked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.province:
                requestProvinces();
                // These resets run after requestProvinces, so the lower fields end up blank.
                cityView.setText("");
                areaView.setText("");
                streetView.setText("");
                completeButton.setBackgroundColor(Color.parseColor("#42000000"));
                completeButton.setEnabled(false);
                currentLevel = 0;
                break;
            case R.id.city:
                requestCities(provinceId);
                // This runs after requestCities has set the placeholder, so the city field ends up
                // empty rather than showing "请选择".
                cityView.setText("");
                areaView.setText("");
                streetView.setText("");
                completeButton.setBackgroundColor(Color.parseColor("#42000000"));
                completeButton.setEnabled(false);
                currentLevel = 0;
                break;
            case R.id.btn_close:
                dismiss();
                if (closeListener != null) {
                    closeListener.close();
                }
                break;
            case R.id.btn_complete:
                confirmed = true;
                // The JSON is built after confirmed is set, because buildAddressJson returns ""
                // otherwise.
                Message message = callbackHandler.obtainMessage(13);
                message.obj = buildAddressJson();
                callbackHandler.sendMessage(message);
                dismiss();
            default:
                break;
        }
    }

    /**
     * Joins the four field texts with single spaces and wraps them as {"data":[{"address":...,
     * "region_id":regionId}]}. It returns "" when the dialog is not confirmed or the JSON cannot
     * be built.
     */
    public String buildAddressJson() {
        if (confirmed) {
            StringBuilder address = new StringBuilder();
            address.append(provinceView.getText()).append(" ");
            address.append(cityView.getText()).append(" ");
            address.append(areaView.getText()).append(" ");
            address.append(streetView.getText());

            JSONObject addressJson = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("address", address.toString());
                object.put("region_id", regionId);
                jsonArray.put(object);
                addressJson.put("data", jsonArray);
                return addressJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Drops queued messages on both handlers and stops the worker thread. After this call
     * regionHandler is null, so no request method may be used again.
     */
    public void release() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            regionHandler.removeCallbacksAndMessages(null);
            regionHandler = null;
            handlerThread.quit();
            handlerThread = null;
        }
    }

    // 0~3: 加载省、市、区、街道数据
    private class RegionHandler extends Handler {

        public RegionHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the HandlerThread. Each case posts the fetch to SingleThreadRunner, and results
         * reach uiHandler only when non-null, so a null result leaves the current list on screen.
         */
        @Override
        public void handleMessage(final Message msg) {
            uiHandler.obtainMessage();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("handleMessage: msg.what").append(msg.what);
            switch (msg.what) {
                case 0:
                    SingleThreadRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<Region> regions = RegionUtils.getLocalRegions();
                            if (regions != null) {
                                Message message = uiHandler.obtainMessage();
                                message.what = 4;
                                message.obj = regions;
                                uiHandler.sendMessage(message);
                            }
                        }
                    });
                    break;
                case 1:
                    // msg.obj carries the boxed parent id set by requestCities, requestAreas or
                    // requestStreets, and it is unboxed here.
                    final int provinceId = (int) msg.obj;
                    SingleThreadRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            new StringBuilder().append("run: provinceId is").append(provinceId);
                            // The same fetch-by-parent-id call serves cities, areas and streets.
                            // Only the reply code (5, 6 or 7) tells uiHandler which level arrived.
                            RegionUtils.fetchAllRegionsWithCallback(provinceId, new RegionUtils.RegionCallback() {
                                @Override
                                public void onRegionsLoaded(List<Region> regions) {
                                    if (regions != null) {
                                        Message message = uiHandler.obtainMessage();
                                        message.what = 5;
                                        message.obj = regions;
                                        uiHandler.sendMessage(message);
                                    }
                                }
                            });
                        }
                    });
                    break;
                case 2:
                    final int cityId = (int) msg.obj;
                    SingleThreadRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            RegionUtils.fetchAllRegionsWithCallback(cityId, new RegionUtils.RegionCallback() {
                                @Override
                                public void onRegionsLoaded(List<Region> regions) {
                                    if (regions != null) {
                                        Message message = uiHandler.obtainMessage();
                                        message.what = 6;
                                        message.obj = regions;
                                        uiHandler.sendMessage(message);
                                    }
                                }
                            });
                        }
                    });
                    break;
                case 3:
                    final int areaId = (int) msg.obj;
                    SingleThreadRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            RegionUtils.fetchAllRegionsWithCallback(areaId, new RegionUtils.RegionCallback() {
                                @Override
                                public void onRegionsLoaded(List<Region> regions) {
                                    if (regions != null) {
                                        Message message = uiHandler.obtainMessage();
                                        message.what = 7;
                                        message.obj = regions;
                                        uiHandler.sendMessage(message);
                                    }
                                }
                            });
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Notified after the dialog is dismissed by its close button.
     */
    public interface CloseListener {
        public void close();
    }

    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty or missing list also re-checks the complete button, so a level with no
            // children can still allow confirming.
            if (regions == null || regions.size() == 0) {
                updateCompleteButton();
                return 0;
            }
            return regions.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not a Region. Rows read regions directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder vh;
            // 判断是否已经有已经缓存好的view，有的话就不创建了
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.select_other_address_item,
                        null);
                vh = new ViewHolder();
                vh.label = (TextView) convertView.findViewById(R.id.detail_select_item);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.label.setText(regions.get(position).getRegionName());
            // A new listener is set on every bind. It reads currentLevel when clicked, so a stale
            // row does nothing while a reload has set the level to 0.
            vh.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("onClick: Identification is:").append(currentLevel);
                    // Picking a province fills its field, saves its id in provinceId and requests
                    // its cities. Each level below does the same for the next level down.
                    if (currentLevel == 1) {
                        provinceView.setText(regions.get(position).getRegionName());
                        provinceView.setTextColor(Color.BLACK);
                        requestCities(regions.get(position).getId());
                        regionId = regions.get(position).getId();
                        builder.append("onClick: Id is:").append(regionId);
                        provinceId = regions.get(position).getId();
                    }
                    if (currentLevel == 2) {
                        cityView.setText(regions.get(position).getRegionName());
                        cityView.setTextColor(Color.BLACK);
                        requestAreas(regions.get(position).getId());
                        regionId = regions.get(position).getId();
                        builder.append("onClick: Id is:").append(regionId);
                    }
                    if (currentLevel == 3) {
                        areaView.setText(regions.get(position).getRegionName());
                        areaView.setTextColor(Color.BLACK);
                        regionId = regions.get(position).getId();
                        requestStreets(regions.get(position).getId());
                        builder.append("onClick: Id is:").append(regionId);
                    }
                    // Street is the last level, so nothing more is requested and only the complete
                    // button is re-checked.
                    if (currentLevel == 4) {
                        streetView.setText(regions.get(position).getRegionName());
                        streetView.setTextColor(Color.BLACK);
                        regionId = regions.get(position).getId();
                        builder.append("onClick: Id is:").append(regionId);
                        updateCompleteButton();
                    }
                }
            });
                return convertView;
            }

            private class ViewHolder {
                private TextView label;
            }
        }
}
