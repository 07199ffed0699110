/*
 * Builds a dark-themed product page from a page request and lets the user filter accessory
 * products by category tabs. onCreate reads the "cate_id" extra, finds the views and calls
 * loadPage. The DataSourceProxy callbacks never touch views themselves; they post Messages to
 * ResultHandler, which applies them. Message 1 fills the two banner lists, the category tabs and
 * the product grid, message 2 redraws only the grid after a tab tap, and message 3 shows error
 * text in the loading view. The tab views, the highlighted tab and the tab-to-id map are shared
 * between bindCateTabs and selectCateView.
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

public class AggregateRedMagicActivity extends BaseFragmentActivity {

  @Override
  public String getPageName() {
    return "phone_red";
  }

  /**
   * Last page delivered by message 1; bindCateTabs reads its accessory categories, so it must be
   * assigned before that call.
   */
  private AggregatePage page;
  private ResultHandler handler;
  private RelativeLayout backgroundLayout;
  /**
   * Tab currently highlighted. selectCateView restyles it when another tab is tapped, so it must
   * already be set; bindCateTabs sets it to the first category tab.
   */
  private TextView selectedCateView;
  private RecyclerView phoneImageList;
  private RecyclerView accessoriesImageList;
  private ImageView ivLogo;
  private ImageView ivMenu;
  private ImageView ivCart;
  private GridLayout productGrid;
  private AggregateAdapter phoneAdapter;
  private AggregateAdapter accessoriesAdapter;
  private LoadingView loadingView;
  private FlexboxLayout flexboxLayout;
  /**
   * Maps each category tab TextView to its category's product id, which selectCateView passes to
   * loadCateProducts; it is cleared and refilled on every bindCateTabs.
   */
  private HashMap<TextView, String> cateViewIds = new HashMap<>();
  private HeadView headView;
  private ScrollView contentScroll;
  private FootView footView;
  /**
   * Taken from the "cate_id" extra (null if absent) and sent unchanged with the page request.
   */
  private String cateId;
  private TextView noProductView;

  /**
   * Holds the activity through a WeakReference so a queued message doesn't keep a closed activity
   * alive; a message arriving after the activity is collected is dropped.
   */
  private static class ResultHandler extends Handler {

    WeakReference<AggregateRedMagicActivity> activityRef;

    public ResultHandler(Looper looper, AggregateRedMagicActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      List<Product> products;
      AggregateRedMagicActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }
      // Codes come from this file's callbacks: 1 carries an AggregatePage, 2 a SearchAcc from a
      // tab tap, and 3 an error description.
      switch (msg.what) {
        case 1:
          activity.loadingView.hide();
          activity.contentScroll.setVisibility(View.VISIBLE);
          // Stored before bindCateTabs runs, because that method reads the page field.
          activity.page = (AggregatePage) msg.obj;
          activity.phoneAdapter.updateItems(activity.page.getImageList());
          activity.accessoriesAdapter.updateItems(activity.page.getCateList());
          activity.bindCateTabs();
          products = activity.page.getAccessories().getProducts();
          activity.showProducts(products);
          break;
        case 3:
          String error = "网络异常，加载失败";
          // msg.obj is cast to String; if that cast throws, the default error text is kept.
          try {
            error = (String) msg.obj;
          } catch (Exception e) {
            e.printStackTrace();
          }
          // The content is made visible on failure too, with the failure text shown in the loading
          // view.
          activity.contentScroll.setVisibility(View.VISIBLE);
          activity.loadingView.showFailedWithText(error);
          break;
        case 2:
          // A tab result replaces only the grid; banners and tabs keep what message 1 set.
          SearchAcc acc = (SearchAcc) msg.obj;
          products = acc.getResult();
          activity.showProducts(products);
          break;
      }
    }
  }

  /**
   * Tapping the highlighted tab returns early, so it sends no repeat request. Otherwise the tapped
   * tab gets the highlight style, the previous one gets the normal style, and the products for the
   * tapped tab's mapped id are requested.
   */
  private void selectCateView(TextView textView) {
    if (textView == selectedCateView) {
      return;
    }
    textView.setTextColor(getResources().getColor(R.color.red_de634f));
    textView.setBackground(
        AppContext.getAppResources().getDrawable(R.drawable.rudius_1f1f1f_35));
    selectedCateView.setTextColor(Color.WHITE);
    selectedCateView.setBackground(
        AppContext.getAppResources().getDrawable(R.drawable.rudius_0d0d0d_35));
    selectedCateView = textView;
    String id = cateViewIds.get(textView);
    loadCateProducts(id);
  }

  /**
   * A null or empty list shows the "no product" text and hides the grid. Otherwise the grid is
   * cleared and one inflated card per product is added in list order.
   */
  private void showProducts(List<Product> products) {
    if (products == null || products.size() <= 0) {
      noProductView.setVisibility(View.VISIBLE);
      productGrid.setVisibility(View.GONE);
      return;
    }

    noProductView.setVisibility(View.GONE);
    productGrid.setVisibility(View.VISIBLE);

    if (productGrid != null && productGrid.getChildCount() > 0) {
      productGrid.removeAllViews();
    }

    for (int i = 0; i < products.size(); i++) {
      Product product = products.get(i);
      // Stored so the click handler can report the card's index i as attr_index.
      product.setPosition(i);
      View cateView = LayoutInflater.from(this).inflate(R.layout.cate_product, null, false);
      RelativeLayout productLayout = cateView.findViewById(R.id.recommend);
      ImageView hotImg = cateView.findViewById(R.id.hot_picture);
      TextView hotText = cateView.findViewById(R.id.hot_text);
      ImageView itemImg = cateView.findViewById(R.id.recommend_picture);
      TextView itemName = cateView.findViewById(R.id.recommend_name);
      TextView itemPrice = cateView.findViewById(R.id.recommend_price);
      TextView memberPrice = cateView.findViewById(R.id.member_price);
      TextView memberName = cateView.findViewById(R.id.member_name);

      // The badge is shown only when both its text and its color string are non-empty; the color
      // string goes through Color.parseColor.
      if (!TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getText())
          && !TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getColor())) {
        hotText.setText(product.getSalePoint().getBlackImageIcon().getText());
        hotText.setBackgroundColor(Color.parseColor(product.getSalePoint().getBlackImageIcon().getColor()));
        hotText.setVisibility(View.VISIBLE);
      } else {
        hotText.setVisibility(View.GONE);
      }
      ImageCacheManager.getInstance()
          .displayImage(product.getImage(), itemImg,
              CommonUtils.getImageOptions(AppContext.getContext()), null);
      itemName.setText(product.getProductName() + " " + product.getColorName());
      productLayout.setBackgroundColor(getResources().getColor(
          R.color.black_1f1f1f));
      itemName.setTextColor(getResources().getColor(R.color.white));
      itemPrice.setText("¥" + product.getPrice());
      memberPrice.setTextColor(getResources().getColor(R.color.color_black_66));

      // The member price row is hidden when there is no member price or its status is 0. Otherwise
      // it shows the price and the rank name with a suffix.
      if (product.getMemberPrice() == null || product.getMemberPrice().getStatus() == 0) {
        memberName.setVisibility(View.GONE);
        memberPrice.setVisibility(View.GONE);
      } else {
        memberPrice.setText("¥" + product.getMemberPrice().getPrice());
        memberPrice.setVisibility(View.VISIBLE);
        memberName.setText(product.getMemberPrice().getRankname() + "价");
        memberName.setVisibility(View.VISIBLE);
      }

      // A tap opens WebActivity on the product link, then logs evt_exhibit_click with the page
      // name, the position id and the card's stored index.
      productLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(AggregateRedMagicActivity.this, WebActivity.class);
          intent.putExtra("title", (AppContext.getContext()
              .getString(R.string.product_detail)));
          intent.putExtra("load_url", product.getLink());
          startActivity(intent);
          java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
          params.put("attr_view", "phone_red");
          params.put("attr_position_id", "position_red_accessories");
          params.put("attr_index", product.getPosition() + "");
          AnalyticsHelper
              .trackEvent(getApplicationContext(), "evt_exhibit_click", params);
        }
      });

      // Both specs carry weight 1, so the cells share the available space equally.
      GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
      GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

      GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(columnSpec, rowSpec);
      // Margins alternate by index. Even i gets a 45 px left margin and odd i a 45 px right
      // margin: i=0 gets (45,6,6,6) and i=3 gets (6,6,45,6).
      if (i % 2 == 0) {
        layoutParams.setMargins(45, 6, 6, 6);
      } else {
        layoutParams.setMargins(6, 6, 45, 6);
      }
      productGrid.addView(cateView, layoutParams);
    }
  }

  /**
   * Shows the loading state and requests the page for cateId. On success the exhibit items are
   * merged into the page's image and category lists before message 1 is posted, so the adapters
   * receive the merged lists. On failure message 3 is posted with the exception's description.
   */
  private void loadPage() {
    loadingView.showLoading();
    DataSourceProxy.getInstance().getPagePhone(new ResponseCallback() {
      @Override
      public void onComplete(Object response, String msg) {
        AggregatePage page = (AggregatePage) response;

        // Exhibit positions 1220/1320 feed the image list, 1221/1321 the category list
        if (page.getExhibitInfo().size() > 0) {
          for (int i = 0; i < page.getExhibitInfo().size(); i++) {
            if (page.getExhibitInfo().get(i).getPosition() == 1220
                || page.getExhibitInfo().get(i).getPosition() == 1320) {
              page.getImageList().addAll(page.getExhibitInfo().get(i).getExhibitItems());
            }
            if (page.getExhibitInfo().get(i).getPosition() == 1221
                || page.getExhibitInfo().get(i).getPosition() == 1321) {
              page.getCateList().addAll(page.getExhibitInfo().get(i).getExhibitItems());
            }
          }
        }

        // View updates wait for ResultHandler; this callback only hands over the prepared page.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = page;
        handler.sendMessage(message);
      }

      @Override
      public void onError(AppException e, String msg) {
        Message message = Message.obtain();
        message.what = 3;
        message.obj = e.getDescription();
        handler.sendMessage(message);
      }
    }, cateId);
  }

  /**
   * Requests products for one category without showing the loading view. Success posts message 2
   * with the raw response; failure posts message 3, which puts the error into the loading view.
   */
  private void loadCateProducts(String cateId) {
    DataSourceProxy.getInstance().getSearchAcc(new ResponseCallback() {
      @Override
      public void onComplete(Object response, String msg) {
        Message message = Message.obtain();
        message.what = 2;
        message.obj = response;
        handler.sendMessage(message);
      }

      @Override
      public void onError(AppException e, String msg) {
        Message message = Message.obtain();
        message.what = 3;
        message.obj = e.getDescription();
        handler.sendMessage(message);
      }
    }, cateId);
  }

  /**
   * Must run after setContentView. The handler is created first, so loadPage's callbacks have a
   * target, and applyRedMagicTheme runs last because it uses views found here.
   */
  private void initViews() {
    handler = new ResultHandler(getMainLooper(), this);
    backgroundLayout = findViewById(R.id.activity_bg);

    contentScroll = findViewById(R.id.sv_content);
    productGrid = findViewById(R.id.cate_product_item);
    phoneImageList = findViewById(R.id.phone_image);
    accessoriesImageList = findViewById(R.id.cate_image);
    noProductView = findViewById(R.id.no_product);

    phoneImageList.setLayoutManager(new LinearLayoutManager(this));
    accessoriesImageList.setLayoutManager(new LinearLayoutManager(this));
    // Both adapters start with no items and a position tag string; message 1 fills them through
    // updateItems.
    phoneAdapter = new AggregateAdapter(this, null, "position_red_phone_banner");
    accessoriesAdapter = new AggregateAdapter(this, null, "position_red_accessories_banner");
    phoneImageList.setAdapter(phoneAdapter);
    accessoriesImageList.setAdapter(accessoriesAdapter);

    flexboxLayout = findViewById(R.id.flexbox_layout);

    loadingView = findViewById(R.id.loading);

    ivLogo = (ImageView) findViewById(R.id.head_logo);
    ivMenu = (ImageView) findViewById(R.id.head_menu);
    ivCart = (ImageView) findViewById(R.id.head_cart);

    headView = (HeadView) findViewById(R.id.main_head);
    footView = (FootView) findViewById(R.id.foot_view);

    applyRedMagicTheme();
  }

  /**
   * Does nothing while the activity is finishing. On a rebind it resets the old tabs and removes
   * the inflated ones. It then fills the title and the tabs from the page's accessory categories.
   */
  private void bindCateTabs() {
    if (isFinishing()) {
      return;
    }

    // Reset tabs left over from a previous bind
    if (selectedCateView != null && cateViewIds != null && flexboxLayout != null) {
      selectedCateView.setTextColor(Color.BLACK);
      selectedCateView.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_f0f0f0_35));
      selectedCateView = null;
      cateViewIds.clear();
      final TextView textView2 = (TextView) flexboxLayout.getChildAt(1);
      textView2.setVisibility(View.GONE);
      final TextView textView3 = (TextView) flexboxLayout.getChildAt(2);
      textView3.setVisibility(View.GONE);

      final TextView textView4 = (TextView) flexboxLayout.getChildAt(3);
      textView4.setVisibility(View.GONE);

      // Drops every inflated tab and keeps the title and the three fixed tabs (children 0 to 3).
      flexboxLayout.removeViews(4, flexboxLayout.getChildCount() - 4);
    }

    // With no categories the tabs stay hidden as reset above, and no tab is selected.
    if (page.getAccessories().getCate().size() <= 0) {
      return;
    }

    // Child 0 is the title; children 1..3 are fixed tabs, further tabs are inflated
    for (int i = 0; i <= page.getAccessories().getCate().size(); i++) {
      if (i == 0) {
        TextView textView = (TextView) flexboxLayout.getChildAt(0);
        textView.setText("配件");
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackground(
            AppContext.getAppResources().getDrawable(R.drawable.rudius_0d0d0d_35));
      } else if (i < 4) {
        final TextView textView = (TextView) flexboxLayout.getChildAt(i);
        textView.setText(page.getAccessories().getCate().get(i - 1).getProductName());
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectCateView(textView);
          }
        });
        // The first category starts highlighted, which matches the grid drawn from the page's
        // accessory products right after this call.
        if (i == 1) {
          textView.setTextColor(Color.RED);
          textView.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_1f1f1f_35));
          selectedCateView = textView;
        } else {
          textView.setTextColor(getResources().getColor(R.color.white));
          textView.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_0d0d0d_35));
        }
        cateViewIds.put(textView, page.getAccessories().getCate().get(i - 1).getProductId());
      } else {
        // Each extra tab is inflated inside a FrameLayout, and that frame is what gets added to
        // the flexbox. The map key is the inner TextView, the view that receives the click.
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.flex_box_layout, null);
        final TextView textView = (TextView) frameLayout.findViewById(R.id.textview);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackground(
            AppContext.getAppResources().getDrawable(R.drawable.rudius_0d0d0d_35));
        textView.setText(page.getAccessories().getCate().get(i - 1).getProductName());
        textView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectCateView(textView);
          }
        });
        cateViewIds.put(textView, page.getAccessories().getCate().get(i - 1).getProductId());
        flexboxLayout.addView(frameLayout);
      }
    }
  }

  /**
   * Uses the head, foot, background and no-product views, so it can only run after initViews has
   * found them.
   */
  public void applyRedMagicTheme() {
    footView.setParam(ShopSettings.cachedFooterMenu, R.color.white, R.color.black_1f1f1f);
    footView.setRedMagic();
    backgroundLayout.setBackgroundColor(getResources().getColor(R.color.black_theme));
    headView.setBackground(getResources().getColor(R.color.black_1f1f1f));
    ivMenu.setImageDrawable(getResources().getDrawable(R.drawable.menu_white));
    ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.red_magic_logo));
    ivCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_white));
    noProductView.setTextColor(getResources().getColor(R.color.white));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.aggregate_layout);
    Intent intent = getIntent();
    cateId = intent.getStringExtra("cate_id");
    initViews();
    loadPage();
  }

  /**
   * Pending messages are removed so ResultHandler does not update views after destruction; the tab
   * map and the flexbox children are then cleared.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    cateViewIds.clear();
    cateViewIds = null;
    flexboxLayout.removeAllViews();
  }
}
