/*
 * Lists provinces fetched through DataSourceProxy.getProvinces, sorted by pinyin, with a letter
 * strip beside the list for jumping to a section; tapping a province opens CompanyListActivity
 * with its id and name. Loading shows a spinner, copies the result into regions, sorts it on
 * SingleThreadRunner, then sends message 1 to the handler, which builds the adapter on the main
 * thread. Any failure sends message 2 and shows a failed view whose refresh click loads again. The
 * regions list is shared by the callback, the background sort, the adapter and the click listener.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.ui2.RegionIndexer;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.SingleThreadRunner;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.NubiaCharacterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceCenterRegionActivity extends BaseFragmentActivity implements NubiaCharacterListView.OnTouchingLetterChangedListener {
    private RegionAdapter adapter;

    private NubiaCharacterListView characterList;
    private ListView listView;
    /**
     * One list instance, cleared and refilled on each successful load; the adapter and the item
     * click read it by position.
     */
    private List<Region> regions = new ArrayList<Region>();
    private LayoutInflater inflater;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the
     * main thread; message 1 means regions are loaded and sorted, message 2 means the load failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    loading.hide();
                    // A new adapter is made per successful load, so its indexer is built over the
                    // freshly sorted list; the list's header count is handed on to RegionIndexer.
                    adapter = new RegionAdapter(listView.getHeaderViewsCount());
                    listView.setAdapter(adapter);
                    LogUtils.infoWithTag("xyz", "region mAdapter->" + adapter.getCount());
                    break;
                }
                case 2: {
                    loading.showFailedView();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void loadRegions() {
        loading.showLoading();

        final ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onComplete(Object result, String content) {
                // A null result is handled as a failure, the same as onError.
                if (result != null) {
                    regions.clear();
                    // Unchecked cast: the result from getProvinces is taken to be a List of
                    // Region.
                    List<Region> regionList = (List<Region>) result;
                    regions.addAll(regionList);

                    // Sorting runs on SingleThreadRunner, and message 1 is sent only after it
                    // finishes, so the adapter is never built over an unsorted list.
                    SingleThreadRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Collections.sort(regions, new Comparator<Region>() {
                                @Override
                                public int compare(Region r1, Region r2) {
                                    // Plain String.compareTo on the pinyin: case-sensitive and
                                    // character by character, so "guangdong" sorts before "hebei"
                                    // and any uppercase initial before every lowercase one.
                                    return r1.getPingYin().compareTo(r2.getPingYin());
                                }
                            });
                            handler.sendEmptyMessage(1);
                        }
                    });
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(AppException exception, String message) {
                handler.sendEmptyMessage(2);
            }
        };

        DataSourceProxy.getInstance().getProvinces(callback);
    }

    /**
     * Maps a touched letter to a list position: it takes the first section that s ends with, asks
     * the adapter for that section's position and jumps there, returning true. It returns false
     * when s is null, the adapter is not built yet, or no section matches.
     */
    @Override
    public boolean onTouchingLetterChanged(String s) {
        LogUtils.infoWithTag("xyz", "onTouchingLetterChanged->" + s);
        if (null != s && adapter != null) {
            Object[] sections = adapter.getSections();
            if (sections != null) {
                LogUtils.infoWithTag("xyz", "onTouchingLetterChanged section");
                for (int i = 0, length = sections.length; i < length; i++) {
                    LogUtils.infoWithTag("xyz", "onTouchingLetterChanged section");
                    if (s.endsWith((String) sections[i])) {
                        int selection = adapter.getPositionForSection(i);
                        // smoothScrollToPosition starts an animated scroll, and setSelection then
                        // puts the row in place at once.
                        listView.smoothScrollToPosition(selection);
                        listView.setSelection(selection);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private LoadingView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.service_region_list);
        setTitle(R.string.service_center_list);

        inflater = LayoutInflater.from(this);

        characterList = (NubiaCharacterListView) findViewById(R.id.character_list);
        loading = (LoadingView) findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.listView);

        characterList.setOnTouchingLetterChangedListener(this);

        // The click position indexes regions directly; the province id goes as a String extra
        // "provinceId" and its name as "province".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ServiceCenterRegionActivity.this, CompanyListActivity.class);
                intent.putExtra("provinceId", "" + regions.get(position).getId());
                intent.putExtra("province", regions.get(position).getRegionName());
                startActivity(intent);
            }
        });

        // Retry after a failure runs the whole load again, which clears and refills regions on
        // success.
        loading.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRegions();
            }
        });

        loadRegions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued handler messages so no adapter or loading-view update runs after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Rows come straight from regions; section lookups go to a RegionIndexer built over regions
     * with the A to Z alphabet and the header count. The fallbacks (position 0, section -1, a
     * single blank section) apply only while indexer is null.
     */
    private class RegionAdapter extends BaseAdapter implements SectionIndexer {
        private RegionIndexer indexer;
        /**
         * Holds the header count passed to the constructor, not the number of rows; getCount uses
         * regions.size().
         */
        private int count;

        class ViewHolder {
            TextView regionName;
        }

        public RegionAdapter(int count) {
            this.count = count;
            indexer = new RegionIndexer(regions, "ABCDEFGHIJKLMNOPQRSTUVWXYZ", count);
        }

        @Override
        public int getCount() {
            return regions == null ? 0 : regions.size();
        }

        @Override
        public Object getItem(int position) {
            return regions == null ? null : regions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPositionForSection(int section) {
            if (indexer != null) {
                return indexer.getPositionForSection(section);
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (indexer != null) {
                return indexer.getSectionForPosition(position);
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            if (indexer != null) {
                return indexer.getSections();
            }
            return new String[]{" "};
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows are inflated and given a holder; the holder is then read back from the
            // tag for every row, new or recycled.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.region_list_item, null);
                holder = new ViewHolder();
                holder.regionName = (TextView) convertView
                        .findViewById(R.id.region_name);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            Region region = regions.get(position);
            holder.regionName.setText(region.getRegionName());

            return convertView;
        }
    }
}
