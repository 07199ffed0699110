/*
 * Shows the category tab: a search bar whose hint comes from the first stored hot word, an
 * unread-message badge, a message icon, and an embedded DiscoverFragment pointed at the category
 * URL. The root view is built once in createContentView and reused across onCreateView calls. A
 * second path renders category lists: data posted to ClassificationHandler on the main looper
 * reaches onCategoriesLoaded, which feeds ClassificationAdapter, and each row calls fillCategory
 * to build a grid of product tiles. The badge starts from a static unread count and is then
 * updated by event-bus events received between onCreate and onDetach.
 */
package cn.dradaria.nubiashop.ui.classify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.endpoint.ShopEndpoints;
import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseMainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Classification;
import cn.dradaria.nubiashop.model.ICategoryCallback;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.ui.service.DiscoverFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.SearchHistoryStore;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ClassificationFragment extends Fragment {

    private View mRootView;
    private ClassificationHandler mHandler;
    /**
     * Null until a successful load; the adapter and fillCategory treat null as no rows.
     */
    private ArrayList<Classification> mCategories;
    private LoadingView mLoadingView;
    private ClassificationAdapter mAdapter;
    private LayoutInflater mInflater;
    private ListView mListView;
    /**
     * Badge view, null until the content view is built, which onEventMainThread checks.
     */
    private TextView mMessageSymbol;

    /**
     * Fills one list row for the category at cateIndex; a null list or an out-of-range index
     * leaves the row untouched. The grid is cleared first because rows are recycled and would
     * otherwise keep the tiles of the previous category.
     */
    private void fillCategory(TextView textView, GridLayout gridLayout, int cateIndex) {
        if (mCategories == null) {
            return;
        }
        if (cateIndex < 0 || cateIndex >= mCategories.size()) {
            return;
        }
        gridLayout.removeAllViews();

        String cateId = mCategories.get(cateIndex).getTitle();

        // Only three title keys map to labels; an empty title clears the text, while any other
        // title leaves whatever text the recycled row already showed.
        if (TextUtils.isEmpty(cateId)) {
            textView.setText("");
        } else if ("phone".equals(cateId)) {
            textView.setText(AppContext.getAppResources().getString(R.string.phone));
        } else if ("access".equals(cateId)) {
            textView.setText(AppContext.getAppResources().getString(R.string.access));
        } else if ("arround".equals(cateId)) {
            textView.setText(AppContext.getAppResources().getString(R.string.arround));
        }

        for (int i = 0; i < mCategories.get(cateIndex).getList()
                .size(); i++) {
            View productView = mInflater.inflate(
                    R.layout.classification_product, null);
            ImageView childImg = (ImageView) productView
                    .findViewById(R.id.product_img);
            // Copied into finals on each pass so every tile's click handler keeps its own link and
            // name.
            final String link = mCategories.get(cateIndex).getList().get(i)
                    .getLink();
            final String name = mCategories.get(cateIndex).getList().get(i)
                    .getName();
            ImageCacheManager.getInstance().displayImage(
                    mCategories.get(cateIndex).getList().get(i)
                            .getPic(), childImg, CommonUtils.getImageOptions(AppContext.getContext()));
            TextView textId = (TextView) productView
                    .findViewById(R.id.product_text);
            textId.setText(mCategories.get(cateIndex).getList().get(i)
                    .getName());
            productView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Offline, a tap only shows a toast: no page opens and no event is tracked.
                    if (!CommonUtils.isNetworkConnected(AppContext.getContext())) {
                        ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                        return;
                    }
                    Intent intent = new Intent(getActivity(),
                            WebActivity.class);
                    intent.putExtra("load_url", link);
                    startActivity(intent);

                    // The tracking event is sent after the page is started and carries the product
                    // name.
                    HashMap<String, String> eventParam = new HashMap<String, String>();
                    eventParam.put("key_classification_name", name);
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "classification_name",
                            eventParam);
                }
            });
            gridLayout.addView(productView);
        }
    }

    /**
     * Null means failure and shows the loading view's failure text while keeping any earlier
     * categories. On success the adapter is created and attached only on the first load; later
     * loads just refresh it.
     */
    private void onCategoriesLoaded(ArrayList<Classification> categories) {
        if (categories == null) {
            mLoadingView.showFailedWithText(AppContext.getContext().getResources()
                    .getString(R.string.load_fail));
            return;
        }

        mCategories = categories;
        mLoadingView.hide();
        if (mAdapter == null) {
            mAdapter = new ClassificationAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        };
    };

    private View createContentView(LayoutInflater inflater, ViewGroup container){
        View rootLayout = inflater.inflate(R.layout.classification, container, false);
        TextView searchView = (TextView) rootLayout.findViewById(R.id.search);
        mMessageSymbol = (TextView) rootLayout.findViewById(R.id.message_symbol);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                ClassificationFragment.this.startActivity(intent);
            }
        });

        // Default hint, replaced by the first hot word's product name; any exception while
        // reading, such as an empty or missing list, keeps the default.
        String value = "搜索商品";
        try {
            value = SearchHistoryStore.readHotWords().get(0).getProductName();
        } catch (Exception e) {}

        if (!TextUtils.isEmpty(value)) {
            searchView.setHint("  " + value);
        }

        // The badge reflects the static count at build time and is refreshed afterwards only by
        // onEventMainThread.
        if (BaseMainActivity.unreadNumber == 0) {
            mMessageSymbol.setVisibility(View.GONE);
        } else {
            mMessageSymbol.setVisibility(View.VISIBLE);
            mMessageSymbol.setText(BaseMainActivity.unreadNumber + "");
        }
        rootLayout.findViewById(R.id.iv_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Logged-out users are sent to InitActivity to sign in instead of to the message
                // list.
                if (Account.INSTANCE.getLoginStatus()) {
                    intent.setClass(getActivity(), MessageActivity.class);
                } else {
                    intent.setClass(getActivity(), InitActivity.class);
                }
                ClassificationFragment.this.startActivity(intent);
            }
        });


        // The category page is a DiscoverFragment loading the category URL, placed into
        // category_layout through the hosting activity's fragment manager.
        DiscoverFragment discoverFragment = new DiscoverFragment();
        discoverFragment.setUrl(ShopEndpoints.getCateUrl());
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.category_layout, discoverFragment)
                .commit();

        return rootLayout;
    }

    public static Fragment newInstance() {
        return new ClassificationFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        // Bound to the main looper so category results can touch views; the event registration
        // here is paired with unregistration in onDetach.
        mHandler = new ClassificationHandler(getActivity().getMainLooper(), this);

        EventBusUtils.register(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached root view may still be attached to the previous container; it is detached
        // first, because a view that has a parent cannot be added to another one.
        if (mRootView != null) {
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        } else {
            mRootView = createContentView(inflater, container);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Hides the loading view, when one exists, before the fragment is torn down.
        if (mLoadingView != null) {
            mLoadingView.hide();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending load messages are dropped so none reach the fragment after it is detached.
        mHandler.removeCallbacksAndMessages(null);
        EventBusUtils.unregister(this);
    }

    /**
     * Receives events from the bus registered in onCreate. The event object must be an Integer or
     * the cast throws; zero hides the badge and any other value is shown as its text.
     */
    public void onEventMainThread(EventInfo eventInfo) {
        // type 3 carries the unread message count
        if (eventInfo.getType() == 3 && mMessageSymbol != null) {
            int msgNumber = (Integer)eventInfo.getObject();
            if (msgNumber == 0) {
                mMessageSymbol.setVisibility(View.GONE);
            } else {
                mMessageSymbol.setText(msgNumber + "");
                mMessageSymbol.setVisibility(View.VISIBLE);
            }
        }
    }

    public ClassificationFragment() {
        new ICategoryCallback() {

            @Override
            public void onComplete(Object data, String requestCode) {
                Message msg = mHandler.obtainMessage(ClassificationHandler.LOAD_DONE);
                msg.obj = data;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(AppException ce, String requestCode) {
                Message msg = mHandler.obtainMessage(ClassificationHandler.LOAD_ERROR);
                msg.obj = ce;
                mHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Moves load results onto the main looper and holds the fragment weakly, so a message arriving
     * after the fragment is collected is ignored.
     */
    private static class ClassificationHandler extends Handler {

        public static final int LOAD_DONE = 0;
        public static final int LOAD_ERROR = 1;

        WeakReference<ClassificationFragment> mFragment;

        public ClassificationHandler(Looper looper, ClassificationFragment fragment) {
            super(looper);
            mFragment = new WeakReference<ClassificationFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ClassificationFragment fragment = mFragment.get();

            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case LOAD_ERROR:
                    fragment.onCategoriesLoaded(null);
                    break;
                case LOAD_DONE:
                    // A done message with null data takes the same failure path as an error.
                    ArrayList<Classification> list = null;
                    if (msg.obj != null) {
                        list = (ArrayList<Classification>) msg.obj;
                    }
                    fragment.onCategoriesLoaded(list);
                default:
            }
        }
    }

    /**
     * One row per category, zero rows while nothing is loaded; item ids are simply positions.
     */
    private class ClassificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mCategories != null) {
                return mCategories.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mCategories != null) {
                return mCategories.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New rows inflate the layout and cache their two views in the tag; recycled rows
            // reuse that holder, and fillCategory then rebuilds the contents for the new position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.classification_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mCateName = (TextView) convertView.findViewById(R.id.cate_name);
                viewHolder.mProductGrid = (GridLayout) convertView.findViewById(R.id.cate_product);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            fillCategory(viewHolder.mCateName, viewHolder.mProductGrid, position);

            return convertView;
        }

        private class ViewHolder {
            TextView mCateName;
            GridLayout mProductGrid;
        }
    }
}
