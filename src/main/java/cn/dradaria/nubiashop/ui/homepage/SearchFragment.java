/*
 * A search page that shows up to six recent search entries and a set of hot search buttons, both
 * first read from SearchHistoryStore in onCreate. When the view is first built, a task posted to
 * SingleThreadRunner asks BrowseService for current hot topics. A non-empty reply replaces
 * hotWordList and is saved back to the store, and message 1 to uiHandler then rebuilds the
 * buttons. Tapping a history row, or a hot word of action type 2, puts its text into the
 * SearchActivity query and runs the search. The clear button empties the history both in memory
 * and in storage.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.HotMerchandise;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.SingleThreadRunner;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.SearchHistoryStore;
import cn.dradaria.nubiashop.view.LinewrapLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页fragment
 */
public class SearchFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = SearchFragment.class.getSimpleName();

    private ListView historyListView;
    private LinearLayout historyView;
    private HistoryAdapter historyAdapter;

    private LinewrapLayout hotWordsWrapLayout;
    private LinearLayout hotWordsView;
    private View clearButton;
    private List<SearchResult> historyList;
    private List<HotMerchandise> hotWordList;
    private View rootView;

    private Activity activity;

    /**
     * Removes every child before inflating one button per entry, so calling this again after a
     * refresh replaces the buttons instead of appending duplicates.
     */
    private void renderHotWords() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        hotWordsWrapLayout.removeAllViews();
        int hspace = activity.getResources().getDimensionPixelSize(
                R.dimen.hot_search_item_horizontalmargin);
        hotWordsWrapLayout.setHorizontalMargin(hspace);
        for (final HotMerchandise merchandise : hotWordList) {
            View view = layoutInflater.inflate(R.layout.hot_search_item, null);
            Button button = (Button) view.findViewById(R.id.hot_search_key);
            button.setText(merchandise.getProductName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action type 1 opens the item's detail and type 2 runs a search for its name.
                    // Any other value makes the click do nothing.
                    if (merchandise.getActionType() == 1) {
                        merchandise.showDetail(activity);
                    } else if (merchandise.getActionType() == 2) {
                        // The host activity must be a SearchActivity, or this cast throws.
                        SearchActivity searchActivity = (SearchActivity) getActivity();
                        searchActivity.restoreQuery(merchandise
                                .getProductName());
                        searchActivity.searchFor(merchandise.getProductName());
                    }

                }

            });
            hotWordsWrapLayout.addView(view);
        }
    }

    /**
     * 获取热搜词列表
     */
    private void requestHotSearchTopics() {
        // The callback changes hotWordList directly but never touches views. The rebuild is sent
        // through uiHandler, so it runs on the handler's looper thread.
        BrowseService.INSTANCE
                .getHotSearchTopics(new ResponseCallback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(final Object response, String message) {
                        LogUtils.infoWithTag(TAG, "onComplete");
                        if (response != null) {
                            List<HotMerchandise> receiveHotList = (List<HotMerchandise>) response;
                            // A null or empty reply leaves the cached words and the current
                            // buttons unchanged.
                            if (receiveHotList.size() > 0) {
                                hotWordList.clear();
                                hotWordList.addAll(receiveHotList);
                                // Saving the list lets the next initData show these words before
                                // any network reply arrives.
                                SearchHistoryStore.saveHotWords(hotWordList);
                                uiHandler.sendEmptyMessage(1);
                            }
                        }
                    }

                    @Override
                    public void onError(AppException exception, String message) {
                        // Failures are only logged, so whatever hot words were cached stay on
                        // screen.
                        LogUtils.infoWithTag(TAG, "onError");
                    }
                });
    }

    /**
     * The store may return null, and each list is then replaced with an empty one, so later size()
     * calls and the adapter never see null. This runs from onCreate, before onCreateView, because
     * both refresh methods read these lists.
     */
    private void initData() {
        hotWordList = SearchHistoryStore.readHotWords();
        if (hotWordList == null) {
            hotWordList = new ArrayList<HotMerchandise>();
        }
        historyList = SearchHistoryStore.readSearchHistory();
        if (historyList == null) {
            historyList = new ArrayList<SearchResult>();
        }
    }

    private View createContentView(LayoutInflater inflater,
                                   ViewGroup container) {
        View rootView = inflater.inflate(R.layout.search_view, container,
                false);

        historyView = (LinearLayout) rootView.findViewById(R.id.history_view);
        historyListView = (ListView) rootView
                .findViewById(R.id.history_listview);
        // With 9 saved entries, getCount returns 6, so only the first six rows are shown.
        historyAdapter = new HistoryAdapter(6);// 搜索历史记录最多显示6条
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(this);
        // Must come after setAdapter, because refreshHistoryView notifies historyAdapter.
        refreshHistoryView();

        hotWordsView = (LinearLayout) rootView.findViewById(R.id.hot_words_view);
        hotWordsWrapLayout = (LinewrapLayout) rootView
                .findViewById(R.id.hotword_wrapview);
        refreshHotWordsView();

        clearButton = rootView.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(this);
        // The request is only posted when the view is first created. Later onCreateView calls
        // reuse rootView and do not reach this point.
        SingleThreadRunner.getInstance().post(new Runnable() {

            @Override
            public void run() {
                requestHotSearchTopics();
            }
        });
        return rootView;
    }

    private void refreshHistoryView() {
        // The whole history section, header included, is hidden while the list is empty.
        historyView
                .setVisibility(historyList.size() > 0 ? View.VISIBLE : View.GONE);
        historyAdapter.notifyDataSetChanged();
    }

    private void refreshHotWordsView() {
        if (hotWordList.size() > 0) {
            hotWordsView.setVisibility(View.VISIBLE);
            renderHotWords();
        } else {
            hotWordsView.setVisibility(View.GONE);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. Only
     * message 1 is handled.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refreshHotWordsView();
            }
        }
    };

    public static Fragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for inflating views and reading resources in renderHotWords and
        // HistoryAdapter.getView.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only clear_btn has this fragment registered as its click listener.
        if (v.getId() == R.id.clear_btn) {
            historyList.clear();
            SearchHistoryStore.clearSearchHistory();
            refreshHistoryView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view may still be attached to its previous container. It has to be removed
        // from that parent before it is returned, or adding it again fails with an
        // IllegalStateException.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(rootView);
                }
            }
        } else {
            rootView = createContentView(inflater, container);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh so views are not rebuilt after the fragment is destroyed.
        uiHandler.removeMessages(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position maps straight into historyList. The adapter shows the first maxCount
        // entries in list order, so the indices match.
        SearchResult item = historyList.get(position);
        item.reportSearch(getActivity(), item.getName());
        SearchActivity searchActivity = (SearchActivity) getActivity();
        searchActivity.restoreQuery(item.getName());
        searchActivity.searchFor(item.getName());
    }

    public class HistoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int maxCount;

        HistoryAdapter(int max) {
            this.maxCount = max;
        }

        @Override
        public int getCount() {
            // Returns the smaller of the list size and maxCount, or 0 if the list is null. For
            // example, with 3 entries and a cap of 6 it returns 3.
            return historyList == null ? 0
                    : (historyList.size() > maxCount ? maxCount : historyList
                    .size());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their HistoryHolder in the view tag, so findViewById only runs
            // when a new row is inflated.
            inflater = LayoutInflater.from(activity);
            HistoryHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_history_item, null);
                holder = new HistoryHolder();
                holder.keyView = (TextView) convertView
                        .findViewById(R.id.search_key);
                convertView.setTag(holder);
            } else {
                holder = (HistoryHolder) convertView.getTag();
            }
            // The row text is read from historyList at the same position, so it stays in step with
            // getCount's cap.
            holder.keyView.setText(historyList.get(position).getName());
            return convertView;
        }

    }

    class HistoryHolder {
        TextView keyView;
    }
}
