/*
 * Runs the product search screen: a search box on top, a content area whose fragment is swapped as
 * the user types or submits, and a filter drawer. onCreate builds the views and shows the initial
 * fragment. Each text change updates pendingKeyword and either resets the content or starts a
 * real-time search whose reply is shown only if it still matches the typed text. Submitting stores
 * the keyword and opens a detail result page. Picking a category opens the drawer, loading the
 * filter spec on first use. Commit then reopens the detail page with the chosen filters, partly
 * taken from values the grid adapter writes while drawing.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.controler.VolleyApi;
import cn.dradaria.nubiashop.gson.SearchResultInfo;
import cn.dradaria.nubiashop.gson.SearchSpec;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.CustomSearchView;

import java.util.ArrayList;

/**
 * 搜索fragment显示
 *
 */
public class SearchActivity extends BaseFragmentActivity
        implements View.OnClickListener, CustomSearchView.SearchTextListener, CustomSearchView.SearchSubmitListener {
    private CustomSearchView searchView;
    private View backButton;
    private DrawerLayout drawer;
    private RelativeLayout filterContent;
    private RadioGroup cateRadioGroup;
    private GridView phoneGrid;
    private CheckBox promoteSalesBox;
    private CheckBox availableBox;
    private TextView resetButton;
    private TextView commitButton;
    /**
     * Checked before each real-time search and set back to true at the end of every text change.
     */
    private boolean searchEnabled = true;
    private String pendingKeyword = ""; // 实时搜索“请求发送”与“接收”过程中，判断键入文本是否相同的中间量
    private String keyword = ""; // 提交搜索时的关键字
    private Fragment fragment;
    /**
     * Each becomes 1 or 0 from its checkbox only when Commit is pressed, and goes back to 0 on
     * Reset.
     */
    private int promoteSalesFlag = 0;
    private int availableFlag = 0;
    /**
     * 0 means no category. The phone radio button sets 17 and the parts button sets 18. The grid
     * adapter reads it to decide whether a selection fills phoneModel or productId.
     */
    private int filterType = 0;
    private long productId = 0;
    private String phoneModel = "";
    /**
     * Both name arrays stay null until the search spec has been fetched. openFilterDrawer uses
     * that null check to decide whether to fetch it.
     */
    private String[] phoneTypeNames;
    private String[] cateNames;
    private GridAdapter gridAdapter;
    /**
     * Kept so the adapter can turn a selected position back into a product id.
     */
    private SearchSpec searchSpec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initViews();
        showSearchFragment();
    }

    /**
     * This first fragment is not put on the back stack. commitAllowingStateLoss lets the commit
     * run even after the activity state has been saved.
     */
    private void showSearchFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment tFragment = SearchFragment.newInstance();
        transaction.replace(R.id.content_view, tFragment);
        transaction.commitAllowingStateLoss();
    }

    private void initViews() {
        searchView = (CustomSearchView) findViewById(R.id.search_all);
        searchView.setOnSearchListener(this);
        searchView.setOnSubmitListener(this);
        backButton = findViewById(R.id.search_back);
        backButton.setOnClickListener(this);
        phoneGrid = (GridView) findViewById(R.id.phone_model);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While locked closed, the drawer cannot be swiped open. It opens only through the
        // openDrawer calls made after a category is picked.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // cateNames is still null here, so the grid has zero cells until the spec arrives.
        gridAdapter = new GridAdapter(SearchActivity.this, cateNames);
        gridAdapter.setItems(cateNames);
        phoneGrid.setAdapter(gridAdapter);
        phoneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is recorded here. The chosen value reaches the activity fields
                // when getView redraws that cell.
                gridAdapter.setSelectedIndex(position);
            }
        });
        filterContent = (RelativeLayout) findViewById(R.id.filter_content);
        cateRadioGroup = (RadioGroup) findViewById(R.id.search_cate);
        cateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                openFilterDrawer();
                phoneGrid.setVisibility(View.VISIBLE);
                // Switching category clears the other category's value, so only one of phoneModel
                // and productId is set. Any other id, such as -1 from clearCheck, leaves
                // filterType and the items unchanged.
                switch (checkedId) {
                    case R.id.phone:
                        filterType = 17;
                        productId = 0;
                        gridAdapter.setItems(cateNames);
                        break;
                    case R.id.parts:
                        filterType = 18;
                        phoneModel = "";
                        gridAdapter.setItems(phoneTypeNames);
                        break;
                }
            }
        });
        promoteSalesBox = (CheckBox) findViewById(R.id.promote_sales);
        availableBox = (CheckBox) findViewById(R.id.available);
        resetButton = (TextView) findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        commitButton = (TextView) findViewById(R.id.commit);
        commitButton.setOnClickListener(this);
    }

    /**
     * Returns early once the activity is finishing. Otherwise it pushes a detail page on the back
     * stack and hides the total count in the search box.
     */
    private void jumpToResultDetailFragment(String keyword, int promoteType, int isNeed, int filterType, long productId,
            String phoneModel) {
        LogUtils.infoWithTag("zpy", "jumpToResultDetailFragment");
        if (isFinishing()) {
            return;
        }
        fragment = SearchResultDetailFragment.newInstance(keyword, promoteType, isNeed, filterType, productId,
                phoneModel);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_view, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        searchView.hideTotalSearch();
    }

    private void jumpToResultFragment(ArrayList<SearchResult> list) {
        LogUtils.infoWithTag("zpy", "jumpToResultFragment");
        if (isFinishing()) {
            return;
        }
        Fragment tFragment = SearchResultFragment.newInstance(list);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_view, tFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        // The count shown is the size of the list passed in, 0 for an empty result.
        searchView.setTotalSearch(list.size());

    }

    /**
     * Errors are ignored, so a failed query leaves the current fragment on screen.
     */
    private void performRealTimeSearch(String keyword) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onComplete(Object data, String msg) {
                ArrayList<SearchResult> tmpList;
                // A null result still replaces the content with an empty list, so results for
                // earlier text are not left showing.
                if (data == null) {
                    tmpList = new ArrayList<>();
                    jumpToResultFragment(tmpList);
                } else {
                    SearchResultInfo info = (SearchResultInfo) data;
                    ArrayList<SearchResult> list = info.getmList();
                    String key = info.getKey();
                    LogUtils.infoWithTag("ccttss", "search:" + pendingKeyword + " key:" + info.getKey());
                    // Only the reply whose key matches the latest typed text is shown. For
                    // example, after typing "ab" then "abc", a late reply with key "ab" is dropped
                    // while pendingKeyword is "abc".
                    if (pendingKeyword.equals(key)) {
                        jumpToResultFragment(list);
                    }
                }
            }

            @Override
            public void onError(AppException result, String msg) {

            }
        };
        BrowseService.INSTANCE.realTimeSearch(callback, keyword);

    }

    private void resetToInitFragment() {
        LogUtils.infoWithTag("zpy", "resetToInitFragment");
        if (isFinishing()) {
            return;
        }
        Fragment tFragment = SearchFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_view, tFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The keyword is stored even when empty, and a later filter commit reuses whatever was stored
     * last.
     */
    protected void searchFor(String src) {
        String result = src;
        keyword = src;
        if (!TextUtils.isEmpty(result)) {
            // Pending requests tagged "search_product" are cancelled before the detail page opens
            // with every filter at 0 and an empty model.
            VolleyApi.getInstance().getRequestQueue().cancelAll("search_product");
            jumpToResultDetailFragment(result, 0, 0, 0, 0, "");
        }
    }

    protected void openFilterDrawer() {
        // The fetch is skipped only when both arrays are present. Otherwise the drawer opens only
        // after the spec callback succeeds. On error it stays shut, and the next category tap
        // fetches again.
        if (phoneTypeNames != null && cateNames != null) {
            drawer.openDrawer(filterContent);
        } else {
            DataSourceProxy.getInstance().getSearchSpec(new ResponseCallback() {
                @Override
                public void onComplete(Object data, String msg) {
                    searchSpec = (SearchSpec) data;
                    if (searchSpec != null && searchSpec.getPhoneType().size() >= 0
                            && searchSpec.getCateSpec().size() >= 0) {
                        // Each array is sized from its spec list and filled index by index, so
                        // grid position i matches entry i of that list.
                        phoneTypeNames = new String[searchSpec.getPhoneType().size()];
                        cateNames = new String[searchSpec.getCateSpec().size()];
                        for (int i = 0; i < searchSpec.getPhoneType().size(); i++) {
                            phoneTypeNames[i] = searchSpec.getPhoneType().get(i).getName();
                        }
                        for (int i = 0; i < searchSpec.getCateSpec().size(); i++) {
                            cateNames[i] = searchSpec.getCateSpec().get(i).getName();
                        }
                        // Views may only be touched on the UI thread, so the grid refresh and the
                        // drawer opening are posted there.
                        SearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The grid is refilled for the category already chosen. With
                                // filterType 0 it keeps its earlier items.
                                if (filterType == 17) {
                                    gridAdapter.setItems(cateNames);
                                } else if (filterType == 18) {
                                    gridAdapter.setItems(phoneTypeNames);
                                }
                                drawer.openDrawer(filterContent);
                            }
                        });
                    }

                }

                @Override
                public void onError(AppException result, String msg) {

                }
            }, 5);
        }
    }

    /**
     * A null or empty query leaves the box as it is.
     */
    protected void restoreQuery(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchView.setEditText(query);
        }
    }

    public void showTotalSearch(int count) {
        searchView.setTotalSearch(count);
    }

    @Override
    public void onSubmit(String query) {
        searchFor(query);
        LogUtils.infoWithTag("zpy", "EnterSearch");
    }

    @Override
    public void onSearchTextChanged(String query) {
        // Stored before any check, so a reply for older text is seen as stale even when this
        // change starts no search.
        pendingKeyword = query;
        if (searchEnabled) {
            LogUtils.infoWithTag("zpy", "doSearch");
            // Emptying the box returns to the initial fragment. Text made only of spaces, such as
            // "  ", neither resets nor searches.
            if (TextUtils.isEmpty(query)) {
                resetToInitFragment();
            } else if (!TextUtils.isEmpty(query.trim())) {
                VolleyApi.getInstance().getRequestQueue().cancelAll("search_product");
                performRealTimeSearch(query);
            }
        }
        searchEnabled = true;
    }

    @Override
    public void onBackPressed() {
        // Closes the activity at once instead of popping the fragments pushed on the back stack.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.reset:
                promoteSalesBox.setChecked(false);
                availableBox.setChecked(false);
                // clearCheck calls the radio listener with -1, which opens the drawer and shows
                // the grid, so the grid can only be hidden after this line.
                cateRadioGroup.clearCheck();
                phoneGrid.setVisibility(View.GONE);
                promoteSalesFlag = 0;
                availableFlag = 0;
                filterType = 0;
                productId = 0;
                phoneModel = "";
                break;
            case R.id.commit:
                // The checkboxes are read only here, so ticking them has no effect until Commit.
                // The detail page then gets the stored keyword with the current filters, and the
                // drawer closes.
                if (promoteSalesBox.isChecked()) {
                    promoteSalesFlag = 1;
                } else {
                    promoteSalesFlag = 0;
                }
                if (availableBox.isChecked()) {
                    availableFlag = 1;
                } else {
                    availableFlag = 0;
                }
                jumpToResultDetailFragment(keyword, promoteSalesFlag, availableFlag, filterType, productId, phoneModel);
                drawer.closeDrawer(filterContent);
                break;
            default:
                break;
        }
    }

    /**
     * An inner class, so getView can write the selected value into the activity's phoneModel and
     * productId.
     */
    class GridAdapter extends BaseAdapter {
        private Context context;
        private String[] items;
        /**
         * setItems puts this starting value back on every reload, so a new list shows no
         * highlighted cell unless it has more than 1000 entries.
         */
        private int selectedIndex = 1000;

        public GridAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        /**
         * notifyDataSetChanged makes the grid redraw, and that redraw is how the new selection
         * reaches getView and the activity fields.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        /**
         * Replacing the list drops the selection, but values written by an earlier selection stay
         * in the activity fields.
         */
        public void setItems(String[] tItems) {
            this.items = tItems;
            selectedIndex = 1000;
            notifyDataSetChanged();
        }

        public int getCount() {
            // A null list, as before the spec loads, gives an empty grid.
            return items == null ? 0 : items.length;
        }

        public Object getItem(int position) {
            return items == null ? null : items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View layout = View.inflate(context, R.layout.check_box_item, null);
            TextView holder = (TextView) layout.findViewById(R.id.gridview_item);
            holder.setText(items[position]);
            // Drawing the selected cell is also what records it. With filterType 17 its label
            // becomes phoneModel. With 18, the product id at that position in the spec's
            // phone-type list becomes productId.
            if (selectedIndex == position) {
                holder.setBackgroundResource(R.drawable.checkbox_red_bg);
                if (filterType == 17) {
                    phoneModel = holder.getText().toString();
                } else if (filterType == 18) {
                    productId = searchSpec.getPhoneType().get(position).getProduct_id();
                }
            } else {
                holder.setBackgroundResource(R.drawable.checkbox_gray_bg);
            }
            return layout;
        }
    }
}
