/*
 * Shows an aggregate page for the category id passed in the launching intent: two banner lists, a
 * row of accessory category tabs and a grid of product cards. Network callbacks never touch views;
 * they post Messages to ActivityHandler: what 1 for the loaded page, 2 for one category's
 * products, 3 for an error. Because the handler is created in onCreate, it applies these on the
 * main thread. Tapping a tab goes through selectTab and loadCateProducts, which tag each request
 * with a rising cateRequestSeq, so only the newest category reply is drawn. tabProductIds links
 * each tab view to the product id it requests.
 */
package cn.dradaria.nubiashop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradaria.nubiashop.adapter.AggregateAdapter;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.main.AggregatePage;
import cn.dradaria.nubiashop.gson.main.Product;
import cn.dradaria.nubiashop.gson.main.SearchAcc;
import cn.dradaria.nubiashop.ui.homepage.FootView;
import cn.dradaria.nubiashop.ui.homepage.HeadView;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.ShopSettings;
import cn.dradaria.nubiashop.view.LoadingView;

import com.google.android.flexbox.FlexboxLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 聚合页
 */
public class AggregateNormalActivity extends BaseFragmentActivity {
    private RecyclerView phoneImageList;
    private RecyclerView cateImageList;
    private GridLayout cateProductGrid;
    private TextView noProductView;
    private AggregateAdapter phoneAdapter;
    private AggregateAdapter cateAdapter;
    private ScrollView contentScrollView;
    private String cateId;
    private AggregatePage aggregatePage;
    private ActivityHandler handler;
    /**
     * Starts at 0 and is raised before each category request, so category messages carry 1, 2, …,
     * while page-load errors carry 0.
     */
    private int cateRequestSeq;
    /**
     * Key is the tab TextView, value the product id sent by loadCateProducts; it is cleared and
     * refilled by buildTabs.
     */
    private HashMap<TextView, String> tabProductIds = new HashMap<>();
    private FlexboxLayout flexboxLayout;
    private LoadingView loadingView;
    /**
     * Currently highlighted tab; it stays null until buildTabs handles at least one category.
     */
    private TextView selectedTab;
    private RelativeLayout backgroundLayout;
    private HeadView mainHead;
    private ImageView headLogo;
    private ImageView headMenu;
    private ImageView headCart;
    private FootView footView;

    @Override
    public String getPageName() {
        return "phone_z";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aggregate_layout);
        // Null if the extra is absent; it is passed unchanged to getPagePhone.
        cateId = getIntent().getStringExtra("cate_id");
        initViews();
        loadAggregatePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            // Drops queued results so no late message runs against the destroyed views.
            handler.removeCallbacksAndMessages(null);
        }
        tabProductIds.clear();
        tabProductIds = null;
        flexboxLayout.removeAllViews();
    }

    private void initViews() {
        // Created before anything that can post to it.
        handler = new ActivityHandler(getMainLooper(), this);
        backgroundLayout = findViewById(R.id.activity_bg);
        contentScrollView = findViewById(R.id.sv_content);
        cateProductGrid = findViewById(R.id.cate_product_item);
        phoneImageList = findViewById(R.id.phone_image);
        cateImageList = findViewById(R.id.cate_image);
        noProductView = findViewById(R.id.no_product);
        phoneImageList.setLayoutManager(new LinearLayoutManager(this));
        cateImageList.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters start without items; updateItems fills them when the page arrives. The
        // last argument is the position id each adapter is given.
        phoneAdapter = new AggregateAdapter(this, null, "position_z_phone_banner");
        cateAdapter = new AggregateAdapter(this, null, "position_z_accessories_banner");
        phoneImageList.setAdapter(phoneAdapter);
        cateImageList.setAdapter(cateAdapter);
        flexboxLayout = findViewById(R.id.flexbox_layout);
        loadingView = findViewById(R.id.loading);
        headLogo = findViewById(R.id.head_logo);
        headMenu = findViewById(R.id.head_menu);
        headCart = findViewById(R.id.head_cart);
        mainHead = findViewById(R.id.main_head);
        footView = findViewById(R.id.foot_view);
        // Must run after all the findViewById calls above, since it styles those views.
        applyTheme();
    }

    public void applyTheme() {
        footView.setParam(ShopSettings.cachedFooterMenu, R.color.common_main_black, R.color.ark_color_gray_light);
        footView.setNormal();
        backgroundLayout.setBackgroundColor(getResources().getColor(R.color.f0f0f0));
        mainHead.setBackground(getResources().getColor(R.color.white));
        headMenu.setImageDrawable(getResources().getDrawable(R.drawable.menu_black));
        headLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        headCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_black));
        noProductView.setTextColor(getResources().getColor(R.color.common_main_black));
    }

    private void loadAggregatePage() {
        // Stays visible until the handler's case 1 hides it or case 3 replaces it with an error.
        loadingView.showLoading();
        DataSourceProxy.getInstance().getPagePhone(new ResponseCallback() {
            @Override
            public void onComplete(Object result, String requestAction) {
                AggregatePage aggregatePage = (AggregatePage) result;
                // Runs on the callback before posting, so the handler receives a page that is
                // already merged. Exhibit blocks at positions 1220 or 1320 are appended to the
                // image list (phone banner), and those at 1221 or 1321 to the cate list (accessory
                // banner).
                if (aggregatePage.getExhibitInfo().size() > 0) {
                    for (int i = 0; i < aggregatePage.getExhibitInfo().size(); i++) {
                        if (aggregatePage.getExhibitInfo().get(i).getPosition() == 1220
                                || aggregatePage.getExhibitInfo().get(i).getPosition() == 1320) {
                            aggregatePage.getImageList().addAll(aggregatePage.getExhibitInfo().get(i).getExhibitItems());
                        }
                        if (aggregatePage.getExhibitInfo().get(i).getPosition() == 1221
                                || aggregatePage.getExhibitInfo().get(i).getPosition() == 1321) {
                            aggregatePage.getCateList().addAll(aggregatePage.getExhibitInfo().get(i).getExhibitItems());
                        }
                    }
                }
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = aggregatePage;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException exception, String requestAction) {
                Message msg = Message.obtain();
                // arg1 is left at 0 by Message.obtain(), which marks this as a page-level error
                // that case 3 always shows.
                msg.what = 3;
                msg.obj = exception.getDescription();
                handler.sendMessage(msg);
            }
        }, cateId);
    }


    /**
     * Static, holding the activity only through a WeakReference, so pending messages don't keep a
     * finished activity in memory.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<AggregateNormalActivity> activityRef;

        public ActivityHandler(Looper looper, AggregateNormalActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AggregateNormalActivity activity = activityRef.get();
            // The activity has been collected, so the result has nowhere to go.
            if (null == activity) {
                return;
            }
            List<Product> products;
            switch (msg.what) {
                case 1:
                    activity.loadingView.hide();
                    activity.contentScrollView.setVisibility(View.VISIBLE);
                    activity.aggregatePage = (AggregatePage) msg.obj;
                    activity.phoneAdapter.updateItems(activity.aggregatePage.getImageList());
                    activity.cateAdapter.updateItems(activity.aggregatePage.getCateList());
                    activity.buildTabs();
                    // The first view shows the page's own accessory product list; no category
                    // request is made for the default tab.
                    products = activity.aggregatePage.getAccessories().getProducts();
                    activity.showProducts(products);
                    break;
                case 2:
                    // Drops stale replies: if tab A is sent with seq 1 and tab B with seq 2, A's
                    // late reply has arg1 1 ≠ 2 and is ignored.
                    if (msg.arg1 != activity.cateRequestSeq) {
                        break;
                    }
                    activity.loadingView.hide();
                    products = ((SearchAcc) msg.obj).getResult();
                    activity.showProducts(products);
                    break;
                case 3:
                    // arg1 0 (page load) is always shown; category errors are shown only for the
                    // newest request.
                    if (msg.arg1 != 0 && msg.arg1 != activity.cateRequestSeq) {
                        break;
                    }
                    String error = null;
                    // A non-String obj makes the cast throw, which falls back to a fixed error
                    // text; a null obj casts to null.
                    try {
                        error = (String) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = "网络异常，加载失败";
                    }
                    // The content is made visible even on failure, so what was already drawn stays
                    // on screen next to the error.
                    activity.contentScrollView.setVisibility(View.VISIBLE);
                    activity.loadingView.showFailedWithText(error);
                    break;
            }
        }
    }

    private void showProducts(final List<Product> products) {

        // A null or empty list shows the no-product text instead of the grid.
        if (null != products && products.size() > 0) {
            noProductView.setVisibility(View.GONE);
            cateProductGrid.setVisibility(View.VISIBLE);

            // Old cards are removed so a tab switch replaces the grid instead of appending to it.
            if (null != cateProductGrid && cateProductGrid.getChildCount() > 0) {
                cateProductGrid.removeAllViews();
            }

            for (int i = 0; i < products.size(); i++) {
                final Product product = products.get(i);
                // Index within this list, later sent as attr_index in the click event.
                product.setPosition(i);
                View convertView = LayoutInflater.from(this).inflate(R.layout.cate_product, null);
                RelativeLayout rl = convertView.findViewById(R.id.recommend);
                ImageView hotImage = convertView.findViewById(R.id.hot_picture);
                TextView hotText = convertView.findViewById(R.id.hot_text);
                ImageView recommendImage = convertView.findViewById(R.id.recommend_picture);
                TextView recommendName = convertView.findViewById(R.id.recommend_name);
                TextView recommendPrice = convertView.findViewById(R.id.recommend_price);
                TextView memberPrice = convertView.findViewById(R.id.member_price);
                TextView memberName = convertView.findViewById(R.id.member_name);
                // The hot label appears only when both its text and color are non-empty;
                // Color.parseColor throws IllegalArgumentException for a color string it can't
                // parse.
                if (!TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getText())
                        && !TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getColor())) {
                    hotText.setText(product.getSalePoint().getBlackImageIcon().getText());
                    hotText.setBackgroundColor(Color.parseColor(product.getSalePoint().getBlackImageIcon().getColor()));
                    hotText.setVisibility(View.VISIBLE);
                } else {
                    hotText.setVisibility(View.GONE);
                }
                ImageCacheManager.getInstance().displayImage(product.getImage(), recommendImage,
                        CommonUtils.getImageOptions(AppContext.getContext()), null);
                recommendName.setText(product.getProductName() + " " + product.getColorName());
                rl.setBackgroundColor(getResources().getColor(R.color.white));
                recommendName.setTextColor(getResources().getColor(R.color.common_main_black));
                memberPrice.setTextColor(getResources().getColor(R.color.common_main_black));
                recommendPrice.setText("¥" + product.getPrice());
                // The member price is shown only when present and its status is non-zero.
                if (product.getMemberPrice() != null && product.getMemberPrice().getStatus() != 0) {
                    memberPrice.setText("¥" + product.getMemberPrice().getPrice());
                    memberName.setText(product.getMemberPrice().getRankname() + "价");
                    memberName.setVisibility(View.VISIBLE);
                    memberPrice.setVisibility(View.VISIBLE);
                } else {
                    memberPrice.setVisibility(View.GONE);
                    memberName.setVisibility(View.GONE);
                }
                // Opens the product link in WebActivity, then records the click with this page
                // name, position id and card index.
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AggregateNormalActivity.this, WebActivity.class);
                        intent.putExtra("title", AppContext.getContext().getString(R.string.product_detail));
                        intent.putExtra("load_url", product.getLink());
                        startActivity(intent);
                        HashMap<String, String> data = new HashMap<>();
                        data.put("attr_view", "phone_z");
                        data.put("attr_position_id", "position_z_accessories");
                        data.put("attr_index", "" + product.getPosition());
                        AnalyticsHelper.trackEvent(getApplicationContext(), "evt_exhibit_click", data);
                    }
                });
                // Weight 1 on both specs lets the cells share the free space equally.
                GridLayout.Spec rowSpec1 = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
                GridLayout.Spec columnSpec1 = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(columnSpec1, rowSpec1);
                // Alternating margins widen the outer edges: index 0 gets (45,6,6,6) and index 1
                // gets (6,6,45,6), in pixels.
                if (i % 2 == 0) {
                    layoutParams.setMargins(45, 6, 6, 6);
                } else {
                    layoutParams.setMargins(6, 6, 45, 6);
                }
                cateProductGrid.addView(convertView, layoutParams);
            }
        } else {
            noProductView.setVisibility(View.VISIBLE);
            cateProductGrid.setVisibility(View.GONE);
        }
    }

    private void loadCateProducts(String cateProductId) {
        // Pre-increment makes the first request 1, so no category reply shares the 0 used by
        // page-load errors.
        final int requestSeq = ++cateRequestSeq;
        DataSourceProxy.getInstance().getSearchAcc(new ResponseCallback() {
            @Override
            public void onComplete(Object result, String requestAction) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.arg1 = requestSeq;
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException exception, String requestAction) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.arg1 = requestSeq;
                msg.obj = exception.getDescription();
                handler.sendMessage(msg);
            }
        }, cateProductId);
    }

    /**
     * Child 0 of flexboxLayout is the header label, children 1–3 are fixed tabs from the layout,
     * and any later children are inflated here. On a rebuild, the previous state is undone before
     * the new tabs are filled in.
     */
    private void buildTabs() {
        if (isFinishing()) {
            return;
        }
        // A non-null selectedTab means an earlier build created tabs, so those are reset to their
        // starting state.
        if (null != selectedTab && null != tabProductIds && null != flexboxLayout) {
            selectedTab.setTextColor(Color.BLACK);
            selectedTab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
            selectedTab = null;
            tabProductIds.clear();
            ((TextView)flexboxLayout.getChildAt(1)).setVisibility(View.GONE);
            ((TextView)flexboxLayout.getChildAt(2)).setVisibility(View.GONE);
            ((TextView)flexboxLayout.getChildAt(3)).setVisibility(View.GONE);
            // Keeps the first four layout children and removes only the inflated extras.
            flexboxLayout.removeViews(4, flexboxLayout.getChildCount() - 4);
        }
        // With no categories, the fixed tabs stay hidden and no tab gets a listener.
        if (aggregatePage.getAccessories().getCate().size() <= 0) {
            return;
        }
        // Runs to size inclusive because i = 0 is the header and category i-1 goes to slot i. For
        // 5 categories, i = 1..3 fill children 1–3, and i = 4 and 5 inflate new tabs for
        // categories 3 and 4.
        for (int i = 0; i <= aggregatePage.getAccessories().getCate().size(); i++) {
            if (i == 0) {
                TextView accessoryText = (TextView) flexboxLayout.getChildAt(0);
                accessoryText.setText("配件");
                styleUnselectedTab(accessoryText);
            } else if (i < 4) {
                final TextView accessoryText = (TextView) flexboxLayout.getChildAt(i);
                accessoryText.setText(aggregatePage.getAccessories().getCate().get(i - 1).getProductName());
                accessoryText.setVisibility(View.VISIBLE);
                accessoryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(accessoryText);
                    }
                });
                // The first category starts highlighted without a request. This also sets
                // selectedTab before any click listener can fire, which selectTab relies on.
                if (i == 1) {
                    accessoryText.setTextColor(Color.WHITE);
                    accessoryText.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_gray_35));
                    selectedTab = accessoryText;
                } else {
                    styleUnselectedTab(accessoryText);
                }
                tabProductIds.put(accessoryText, aggregatePage.getAccessories().getCate().get(i - 1).getProductId());
            } else {
                // Extra tabs are wrapped in a FrameLayout; the inner TextView is the map key and
                // the click target.
                final FrameLayout bottomLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.flex_box_layout, null);
                final TextView textView = (TextView) bottomLayout.findViewById(R.id.textview);
                styleUnselectedTab(textView);
                textView.setText(aggregatePage.getAccessories().getCate().get(i - 1).getProductName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(textView);
                    }
                });
                tabProductIds.put(textView, aggregatePage.getAccessories().getCate().get(i - 1).getProductId());
                flexboxLayout.addView(bottomLayout);
            }
        }
    }

    private void styleUnselectedTab(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.common_main_black));
        textView.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
    }

    private void selectTab(TextView tabView) {
        // Tapping the current tab does nothing and sends no request.
        if (tabView == selectedTab) {
            return;
        }
        tabView.setTextColor(Color.WHITE);
        tabView.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_gray_35));
        selectedTab.setTextColor(Color.BLACK);
        selectedTab.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
        selectedTab = tabView;
        // The new tab's product id drives a fresh sequenced request, so an older reply still in
        // flight is ignored.
        loadCateProducts(tabProductIds.get(selectedTab));
    }
}
