/*
 * Shows a catalogue page with a banner carousel, a filterable and sortable product grid and a
 * recommended-products grid, all filled from one data request. loadEcology asks DataSourceProxy
 * for data with the current category id, sort flag and sort type, and its callback posts numbered
 * messages to ActivityHandler, which updates the views. Message 1 draws the whole page after a
 * full load, 2 shows an error, and 3 replaces only the product grid after a sort or category
 * change. The static fields typeId, selectedCateInfo and orientation carry state between onCreate,
 * the load callback and the handler. The sort tabs and the two popups change selectedCateId or
 * sortType and then start a new load.
 */
package cn.dradaria.nubiashop.ui.homepage;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import adapter.HomeAdapter;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.adapter.AggregateAdapter;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.main.CateSingleInfo;
import cn.dradaria.nubiashop.gson.main.ExhibitInfo;
import cn.dradaria.nubiashop.gson.main.IntelligentEcology;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.gson.main.PhonePage.Exhibit;
import cn.dradaria.nubiashop.gson.main.Product;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.NeoViewPager;
import cn.dradaria.nubiashop.view.RmLoopViewPager1Adapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntelligentEcologyActivity extends BaseFragmentActivity implements
		OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager pagerView;
	/**
	 * Carousel view, also stored in bannerHolder.viewPager, which the handler and the banner
	 * adapter use.
	 */
	public NeoViewPager bannerPager;
	/**
	 * Created in initViews before the first load, because every load callback posts to it.
	 */
	private ActivityHandler handler;
	private LoadingView loadingView;
	private RecyclerView phoneImageList;
	private AggregateAdapter phoneImageAdapter;

	private GridLayout productGrid;
	private GridLayout recommendGrid;
	private TextView typeText;
	private TextView recommendText;
	private TextView newProductText;
	private TextView priceText;
	private TextView noProductText;
	private TextView noRecommendText;
	private PopupWindow typePopup;
	private PopupWindow pricePopup;
	/**
	 * Each arrow flag picks the drawable on the next toggle and is flipped after every toggle, so
	 * the click and the popup dismissal each flip it once.
	 */
	private boolean typeArrowUp = false;
	private boolean priceArrowUp = false;
	private ScrollView contentScroll;

	/**
	 * Last full response. Sorted reloads copy new content into its content list instead of
	 * replacing the object.
	 */
	private IntelligentEcology ecology;
	/**
	 * Category id sent with each request. "0" is the default, and the handler shows the name of
	 * the category whose id is 0 unless a category was preselected.
	 */
	private String selectedCateId = "0";
	/**
	 * Sort code set by the tabs: "1" recommended, "2" new products, "3" price low to high, "4"
	 * price high to low.
	 */
	private String sortType = "1";
	/**
	 * Decides where a load result goes: false means a full page draw (message 1), true means a
	 * content-only refresh (message 3). Once set it stays true, so every later load, including a
	 * retry from the loading view, refreshes only the product grid.
	 */
	private boolean sortRequested = false;
	private FrameLayout loopLayout;
	private RmLoopViewPager1Adapter loopAdapter;
	/**
	 * Groups the carousel pager and its indicator so they can be handed to RmLoopViewPager1Adapter
	 * together.
	 */
	HomeAdapter.PagerViewHolder bannerHolder = null;
	/**
	 * Cleared only when the launch intent carried a category id, after the matching category has
	 * been looked for.
	 */
	public boolean firstLoad = true;

	/**
	 * Chooses the icon from the current flag before flipping it, so each call alternates between
	 * the two arrow drawables.
	 */
	private void togglePriceArrow() {
		int arrow = priceArrowUp ? R.drawable.ns_pull_arrow
				: R.drawable.ns_down_arrow;
		Drawable drawable = getDrawable(arrow);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon has zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		priceText.setCompoundDrawables(null, null, drawable, null);
		priceArrowUp = !priceArrowUp;
	}

	/**
	 * Same alternation as togglePriceArrow, applied to the category selector text.
	 */
	private void toggleTypeArrow() {
		int arrow = typeArrowUp ? R.drawable.ns_pull_arrow
				: R.drawable.ns_down_arrow;
		Drawable drawable = getDrawable(arrow);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		typeText.setCompoundDrawables(null, null, drawable, null);
		typeArrowUp = !typeArrowUp;
	}

	/**
	 * Holds the activity through a WeakReference, so a queued message cannot keep a finished
	 * activity alive. A message that arrives after the activity is collected is dropped.
	 */
	private static class ActivityHandler extends Handler {
		WeakReference<IntelligentEcologyActivity> activityRef;

		public ActivityHandler(Looper looper, IntelligentEcologyActivity activity) {
			activityRef = new WeakReference<IntelligentEcologyActivity>(
					activity);
		}

		/**
		 * Runs each message on the handler's thread and switches on msg.what: 1 is a full draw, 2
		 * is a failure, 3 is a sorted refresh.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final IntelligentEcologyActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			// Full draw. It sets the category label, builds and pads the banner list, fills both
			// grids or shows their empty texts, and finally hides the loading view.
			case 1:
				activity.contentScroll.setVisibility(View.VISIBLE);
				if (activity.ecology != null
						&& activity.ecology.getCateAcc() != null
						&& activity.ecology.getCateAcc().size() > 0) {
					// A preselected category from the launch intent wins once: its name is shown,
					// and selectedCateInfo and typeId are cleared so later passes fall back to the
					// category with id 0.
					for (int i = 0; i < activity.ecology.getCateAcc().size(); i++) {
						if (typeId > 0 && selectedCateInfo != null) {
							activity.typeText.setText(selectedCateInfo
									.getCateName());
							selectedCateInfo = null;
							typeId = 0;
						} else {
							if (activity.ecology.getCateAcc().get(i)
									.getCateId() == 0)
								activity.typeText.setText(activity.ecology
										.getCateAcc().get(i).getCateName());
						}
					}
				}

				// Rebuilds exhibits from the image list. convertExhibits returns an empty list for
				// null input, so the empty check hides the banner.
				activity.exhibits = convertExhibits(activity.ecology == null ? null
						: activity.ecology.getImageList());
				if (activity.exhibits == null
						|| activity.exhibits.size() == 0) {
					activity.loopLayout.setVisibility(View.GONE);
				} else {
					// Tablets show several banners per page, so the list is padded with copies
					// from the front until its size is a multiple of the page width.
					if (DisplayUtils.isTablet(AppContext.getContext())) {
						if (PORTRAIT.equals(orientation)) {
							activity.loopAdapter.setDisplayMode(2);
							if (activity.exhibits != null && activity.exhibits.size() > 0) {
								// Portrait tablets show 2 per page: 5 exhibits become 6 by
								// appending item 0.
								if (activity.exhibits.size() % 2 != 0) {
									activity.exhibits.add(activity.exhibits.get(0));
								}
							}
						} else {
							activity.loopAdapter.setDisplayMode(3);
							if (activity.exhibits != null && activity.exhibits.size() > 0) {
								// Landscape tablets show 3 per page. 7 items (mod 1) get items 0
								// and 1 appended to make 9, and 5 items (mod 2) get item 0 to make
								// 6. With fewer than 3 items, item 0 is reused: 1 item becomes 3
								// and 2 items become 3.
								int count = activity.exhibits.size();
								int mod = activity.exhibits.size() % 3;
								if (count >= 3) {
									if (mod == 1) {
										activity.exhibits.add(activity.exhibits.get(0));
										activity.exhibits.add(activity.exhibits.get(1));
									} else if (mod == 2) {
										activity.exhibits.add(activity.exhibits.get(0));
									}
								} else {
									if (mod == 1) {
										activity.exhibits.add(activity.exhibits.get(0));
										activity.exhibits.add(activity.exhibits.get(0));
									} else if (mod == 2) {
										activity.exhibits.add(activity.exhibits.get(0));
									}
								}
							}
						}
					} else {
						activity.loopAdapter.setDisplayMode(1);
					}
					activity.loopLayout.setVisibility(View.VISIBLE);
					activity.loopAdapter.setExhibits(activity.exhibits);
					// Called after setExhibits so the pager starts on page 1 of the new data.
					activity.bannerHolder.viewPager.setCurrentItem(1);
				}
				// Product content and recommendations are checked separately, so either grid can
				// be empty while the other shows items.
				if (activity.ecology != null
						&& activity.ecology.getContent() != null
						&& activity.ecology.getContent().size() > 0) {
					activity.noProductText.setVisibility(View.GONE);
					activity.productGrid.setVisibility(View.VISIBLE);
					activity.populateProductGrid(
							activity.ecology.getContent(), activity.productGrid,
							"position_intelligence_content");
				} else {
					activity.noProductText.setVisibility(View.VISIBLE);
					activity.productGrid.setVisibility(View.GONE);
				}
				if (activity.ecology != null
						&& activity.ecology.getRecommend() != null
						&& activity.ecology.getRecommend().size() > 0) {
					activity.noRecommendText.setVisibility(View.GONE);
					activity.recommendGrid.setVisibility(View.VISIBLE);
					activity.populateProductGrid(activity.ecology
							.getRecommend(), activity.recommendGrid,
							"position_intelligence_recommend");
				} else {
					activity.noRecommendText.setVisibility(View.VISIBLE);
					activity.recommendGrid.setVisibility(View.GONE);
				}

				activity.loadingView.hide();
				break;

			// Failure from loadEcology's onError, with the exception description in msg.obj.
			case 2:
				String error = null;
				// A msg.obj that is not a String makes the cast throw, and the fixed fallback text
				// is shown instead. A null obj passes the cast and is shown as null.
				try {
					error = (String) msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
					error = "网络异常，加载失败";
				}
				activity.loadingView.showFailedWithText(error);
				break;

			// Content-only refresh after sorting or filtering. The banner and recommendations stay
			// as the last full load left them.
			case 3:
				activity.loadingView.hide();
				IntelligentEcology ecology = (IntelligentEcology) msg.obj;
				if (ecology != null && ecology.getContent() != null
						&& ecology.getContent().size() > 0) {
					// Clears and refills the existing list rather than replacing it, so ecology
					// keeps its other parts from the full load.
					activity.ecology.getContent().clear();
					activity.ecology.getContent().addAll(ecology.getContent());
					activity.noProductText.setVisibility(View.GONE);
					activity.productGrid.setVisibility(View.VISIBLE);
					activity.populateProductGrid(activity.ecology.getContent(),
							activity.productGrid,
							"position_intelligence_content");
				} else {
					activity.noProductText.setVisibility(View.VISIBLE);
					activity.productGrid.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * Turns each non-null item into an Exhibit, so indices match the input minus null entries. An
	 * item with no image or no link still adds a blank Exhibit: [A with image and link, B without
	 * link] gives two exhibits, the second empty.
	 */
	public static ArrayList<Exhibit> convertExhibits(
			List<ExhibitInfo.ExhibitItem> exhibitItems) {
		ArrayList<Exhibit> exhibits = new ArrayList<>();
		if (exhibitItems == null || exhibitItems.size() == 0) {
			return exhibits;
		}
		for (ExhibitInfo.ExhibitItem item : exhibitItems) {
			if (item != null) {
				Exhibit exhibit = new Exhibit();
				// onBannerClick reads links by the same index, so blank entries keep later
				// positions aligned.
				if (TextUtils.isEmpty(item.getImage()) || TextUtils.isEmpty(item.getLink())) {
					exhibits.add(exhibit);
				} else {
					exhibit.setBigImage(item.getImage());
					exhibit.setLink(item.getLink());
					exhibits.add(exhibit);
				}
			}
		}
		return exhibits;
	}

	/**
	 * Clears the target grid and inflates one cate_product cell per product in list order. Each
	 * click opens the product link in WebActivity and logs an analytics event tagged with
	 * positionId.
	 */
	private void populateProductGrid(List<Product> products, GridLayout target, final String positionId) {
		if (target != null && target.getChildCount() > 0) {
			target.removeAllViews();
		}
		for (int i = 0; i < products.size(); i++) {
			final Product product = products.get(i);
			// Stores the index on the product so the click event reports it as attr_index.
			product.setPosition(i);
			View layout = LayoutInflater.from(this).inflate(
					R.layout.cate_product, null);
			RelativeLayout recommed = (RelativeLayout) layout
					.findViewById(R.id.recommend);
			ImageView hotPicture = (ImageView) layout
					.findViewById(R.id.hot_picture);
			TextView hotText = (TextView) layout.findViewById(R.id.hot_text);
			ImageView recommendPicture = (ImageView) layout
					.findViewById(R.id.recommend_picture);
			TextView recommendName = (TextView) layout
					.findViewById(R.id.recommend_name);
			TextView productPoint = (TextView) layout
					.findViewById(R.id.product_point);
			TextView recommendPrice = (TextView) layout
					.findViewById(R.id.recommend_price);
			TextView memberPrice = (TextView) layout
					.findViewById(R.id.member_price);
				TextView memberName = (TextView) layout
						.findViewById(R.id.member_name);

			// The sale tag shows only when both its text and its colour string are non-empty.
			// Color.parseColor throws IllegalArgumentException for a colour string it cannot
			// parse.
			if (TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getText())
					|| TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getColor())) {
				hotText.setVisibility(View.GONE);
			} else {
				hotText.setText(product.getSalePoint().getBlackImageIcon().getText());
				hotText.setBackgroundColor(Color.parseColor(product.getSalePoint().getBlackImageIcon().getColor()));
				hotText.setVisibility(View.VISIBLE);
			}
			ImageCacheManager.getInstance().displayImage(product.getImage(),
					recommendPicture, CommonUtils.getImageOptions(AppContext
							.getContext()), null);

			recommendName.setText(product.getProductName() + " "
					+ product.getColorName());

				productPoint.setVisibility(View.VISIBLE);
				productPoint.setText(product.getProductPoint());

			recommed.setBackgroundColor(getResources().getColor(R.color.white));
			recommendName.setTextColor(getResources().getColor(
					R.color.common_main_black));
			memberPrice.setTextColor(getResources().getColor(
					R.color.common_main_black));

			recommendPrice.setText("¥" + product.getPrice());

			// Member price and rank label are hidden together when there is no member price or its
			// status is 0.
			if (product.getMemberPrice() == null
					|| product.getMemberPrice().getStatus() == 0) {
					memberPrice.setVisibility(View.GONE);
					memberName.setVisibility(View.GONE);
			} else {
				memberPrice.setText("¥" + product.getMemberPrice().getPrice());
					memberName.setText(product.getMemberPrice().getRankname()+"价");
					memberName.setVisibility(View.VISIBLE);
				memberPrice.setVisibility(View.VISIBLE);
			}

			recommed.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IntelligentEcologyActivity.this,
							WebActivity.class);
					intent.putExtra("title", AppContext.getContext()
							.getString(R.string.product_detail));
					intent.putExtra("load_url", product.getLink());
					startActivity(intent);

					// Analytics payload: view "intelligence", the grid's position id and the
					// product's index.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("attr_view", "intelligence");
					map.put("attr_position_id", positionId);
					map.put("attr_index", "" + product.getPosition());
					AnalyticsHelper.trackEvent(getApplicationContext(),
							"evt_exhibit_click", map);
				}
			});
			// Row and column specs with weight 1f and UNDEFINED start let the grid place each cell
			// in turn and share the extra space equally.
			GridLayout.Spec rowSpec2 = GridLayout.spec(
					GridLayout.UNDEFINED, 1, 1f);
			GridLayout.Spec columnSpec2 = GridLayout
					.spec(GridLayout.UNDEFINED, 1, 1f);
			GridLayout.LayoutParams param =new GridLayout.LayoutParams(columnSpec2,rowSpec2);
			// Even indices get the wide 45 px margin on the left and odd indices on the right:
			// index 0 gets (45,6,6,6) and index 1 gets (6,6,45,6).
			if((i % 2) == 0){
				param.setMargins(45, 6, 6, 6);
			}else{
				param.setMargins(6, 6, 45, 6);
			}
			target.addView(layout, param);
		}
	}

	/**
	 * Shows the loading view and sends the current selectedCateId, sortRequested and sortType. The
	 * reply is routed through handler messages, whose type depends on sortRequested when the reply
	 * arrives.
	 */
	private void loadEcology() {
		loadingView.showLoading();
		DataSourceProxy.getInstance().loadEcology(
				new ResponseCallback() {
					@Override
					public void onError(AppException exception,
										String msgDescribe) {
						Message message = Message.obtain();
						message.what = 2;
						message.obj = exception.getDescription();
						handler.sendMessage(message);
					}

					@Override
					public void onComplete(Object object, String msgDescribe) {
						// After any sort or category change, only the raw result is forwarded and
						// ecology, the banner and the category list stay unchanged.
						if (sortRequested) {
							Message message = Message.obtain();
							message.what = 3;
							message.obj = object;
							handler.sendMessage(message);
							return;
						}
						ecology = (IntelligentEcology) object;
						// The image list is rebuilt only when exhibit info is present; otherwise
						// the list delivered in the response is used as it is.
						if(ecology!=null &&  ecology.getExhibitInfo() != null && ecology.getExhibitInfo().size()>0){
							// The image list is refilled with the items of every ExhibitInfo entry.
							ecology.getImageList().clear();
							for (int i = 0; i < ecology.getExhibitInfo().size(); i++) {
								ecology.getImageList().addAll(ecology.getExhibitInfo().get(i).getExhibitItems());
							}
						}

						// Queued before the preselection block below runs, so when the handler
						// draws the page it can already see any selectedCateInfo chosen there.
						Message message = Message.obtain();
						message.what = 1;
						handler.sendMessage(message);

						// On the first load with a category id from the intent, the matching
						// category is looked for, made current, and a second, content-only load is
						// started with it.
						if(firstLoad){
							if(typeId > 0){
								firstLoad = false;
								if(ecology == null){
									return;
								}
								List<CateSingleInfo> list = ecology.getCateAcc();
								if(list != null){
									for(int i = 0;i < list.size();i++){
										CateSingleInfo cate = list.get(i);
										if(cate!=null){
											LogUtils.verboseWithTag("IntelligentEcology","list.get(i) is:"+list.get(i).toString());
											LogUtils.verboseWithTag("IntelligentEcology","typeId is:"+typeId);
											// typeId holds the intent's TYPE_ID. A match switches
											// this activity into sorted mode and reloads
											// immediately.
											if(cate.getCateId() == typeId){
												LogUtils.verboseWithTag("IntelligentEcology","=====");
												typeText.setText(cate.getCateName());
												selectedCateId = "" + cate.getCateId();
												selectedCateInfo = cate;
												sortRequested = true;
												loadEcology();
											}
										}
									}
								}
							}
						}

					}
				}, selectedCateId, sortRequested, sortType);
	}

	/**
	 * On tablets switchLayoutForPad picks the layout and records the orientation; phones use a
	 * single layout. The layout must be set before initViews looks up views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DisplayUtils.isTablet(this)) {
			switchLayoutForPad();
		} else {
			setContentView(R.layout.activity_intelligent_ecology);
		}
		// Missing extra gives 0, which turns off the category preselection in loadEcology and the
		// handler.
		typeId = getIntent().getIntExtra("TYPE_ID",0);
		new StringBuilder().append("onCreate: typeId is:").append(typeId);
		initViews();
		loadEcology();
	}

	/**
	 * Wires the carousel pager, page indicator and RecyclerView into one RmLoopViewPager1Adapter,
	 * which also listens for page changes and reports banner clicks to onBannerClick.
	 */
	private void initBanner() {
		loopLayout = (FrameLayout) findViewById(R.id.loop_rl);
		bannerHolder = new HomeAdapter.PagerViewHolder();
		bannerPager = (NeoViewPager) findViewById(R.id.vp);
		bannerHolder.viewPager = bannerPager;
		bannerHolder.indicatorLayout = (LinearLayout) findViewById(R.id.page_indicator);
		loopAdapter = new RmLoopViewPager1Adapter((RecyclerView) findViewById(R.id.rv_circle), this, bannerHolder.viewPager, bannerHolder.indicatorLayout);
		loopAdapter.setUseImageLoader(false);
		bannerHolder.viewPager.setAdapter(loopAdapter);
		bannerHolder.viewPager.setOnPageChangeListener(loopAdapter);
		loopAdapter.setListener((position) -> onBannerClick(position));
	}

	/**
	 * Must run before loadEcology: it creates the handler and finds every view the load callback
	 * and the handler touch.
	 */
	private void initViews() {

		handler = new ActivityHandler(this.getMainLooper(), this);
		loadingView = (LoadingView) findViewById(R.id.loading);
		// The refresh action starts a new load with the current category and sort settings.
		loadingView.setRefreshClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadEcology();
			}
		});
		contentScroll = (ScrollView) findViewById(R.id.sv_content);

		initBanner();

		phoneImageList = (RecyclerView) findViewById(R.id.ecology_phone_image);
		LinearLayoutManager manager = new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false);
		phoneImageList.setVisibility(View.GONE);
		phoneImageList.setLayoutManager(manager);
		phoneImageAdapter = new AggregateAdapter(this, null, "position_intelligence_banner");
		phoneImageList.setAdapter(phoneImageAdapter);
		productGrid = (GridLayout) findViewById(R.id.ecology_product_item);

		noProductText = (TextView) findViewById(R.id.no_product);
		recommendGrid = (GridLayout) findViewById(R.id.recommend_product_item);
		noRecommendText = (TextView) findViewById(R.id.no_recommend_product);

		typeText = (TextView) findViewById(R.id.type);
		typeText.setOnClickListener(this);
		recommendText = (TextView) findViewById(R.id.tv_recommend);
		recommendText.setOnClickListener(this);
		newProductText = (TextView) findViewById(R.id.new_product);
		newProductText.setOnClickListener(this);
		priceText = (TextView) findViewById(R.id.tv_price);
		priceText.setOnClickListener(this);
		RmHeadView headView = (RmHeadView) findViewById(R.id.main_head);
	}

	/**
	 * Values stored in orientation. The handler reads it to choose display mode 2 (portrait) or 3
	 * (landscape) on tablets.
	 */
	public static final String PORTRAIT = "PORTRAIT";
	public static final String LANDSCAPE = "LANDSCAPE";
	public static String orientation = PORTRAIT;
	/**
	 * Static, so it is shared by all instances of this activity. It is set from the intent in
	 * onCreate and reset to 0 by the handler once used.
	 */
	public static int typeId = 0;
	/**
	 * Set by loadEcology when the intent's category is found, and read and cleared by the
	 * handler's full draw.
	 */
	public static CateSingleInfo selectedCateInfo = null;

	/**
	 * Opens the link of the exhibit at the clicked position and logs the click. Positions outside
	 * the current list are ignored.
	 */
	private void onBannerClick(int position) {
		if (exhibits != null) {
			if (exhibits.size() > 0 && exhibits.size() > position) {
				Intent intent = new Intent(IntelligentEcologyActivity.this, WebActivity.class);
				intent.putExtra("load_url", exhibits.get(position).getLink());
				startActivity(intent);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("attr_view", "intelligence");
				map.put("attr_position_id", "position_intelligence_banner");
				map.put("attr_index", "" + position);
				AnalyticsHelper.trackEvent(IntelligentEcologyActivity.this,
						"evt_exhibit_click", map);
			}
		}
	}

	/**
	 * The portrait flag is recorded with the layout choice, so the banner padding later matches
	 * the layout shown.
	 */
	public void switchLayoutForPad() {
		//如果是pad
		if (DisplayUtils.isTablet(this)) {
			//竖屏
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				orientation = PORTRAIT;
				setContentView(R.layout.activity_intelligent_ecology_pad_p);
			} else {
				//横屏
				orientation = LANDSCAPE;
				setContentView(R.layout.activity_intelligent_ecology_pad_h);
			}
		}
	}

	/**
	 * Banner entries, rebuilt by each full draw and read by onBannerClick by index.
	 */
	public ArrayList<Exhibit> exhibits = new ArrayList<PhonePage.Exhibit>();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		new StringBuilder().append("NubiaLoginActivity onConfigurationChanged: start.... newConfig.orientation is:").append(newConfig.orientation);
		DisplayUtils.isTablet(this);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The price tab only highlights itself and opens the price popup; the sort runs when a popup
	 * item is chosen. The recommended and new-product tabs reload at once.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_price:
			recommendText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
			newProductText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
			priceText.setBackground(getDrawable(R.drawable.rudius_434343_35));
			togglePriceArrow();
			showPriceSortPopup();
			break;
		// Items inside the price popup, which is given this activity as click listener. Each sets
		// the price sort code, reloads, and dismisses the popup.
		case R.id.low_to_high:
			sortType = "3";
			sortRequested = true;
			loadEcology();
			if (pricePopup != null) {
				pricePopup.dismiss();
			}
			break;
		case R.id.high_to_low:
			sortType = "4";
			sortRequested = true;
			loadEcology();
			if (pricePopup != null) {
				pricePopup.dismiss();
			}
			break;
		case R.id.type:
			toggleTypeArrow();
			showTypePopup();
			break;
		case R.id.tv_recommend:
			sortType = "1";
			sortRequested = true;
			loadEcology();
			recommendText.setBackground(getDrawable(R.drawable.rudius_434343_35));
			newProductText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
			priceText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
			break;
		case R.id.new_product:
			sortType = "2";
			sortRequested = true;
			loadEcology();
			recommendText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
			newProductText.setBackground(getDrawable(R.drawable.rudius_434343_35));
			priceText.setBackground(getDrawable(R.drawable.rudius_a9a9a9_35));
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new popup on every call, using this activity as click listener for its two items.
	 */
	public void showPriceSortPopup() {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.popwindow_price_sort, null, false);
		TextView lowToHigh = (TextView) layout.findViewById(R.id.low_to_high);
		TextView highToLow = (TextView) layout.findViewById(R.id.high_to_low);
		layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Focusable with a background drawable, so a touch outside dismisses it and triggers the
		// arrow toggle.
		pricePopup = new PopupWindow(layout, WRAP_CONTENT, WRAP_CONTENT, true);
		pricePopup.setTouchable(true);
		pricePopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				togglePriceArrow();
			}
		});
		lowToHigh.setOnClickListener(this);
		highToLow.setOnClickListener(this);

		Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
		pricePopup.setBackgroundDrawable(drawable);
		// Drops the popup below the price tab, shifted 36 dp left and 7 dp down.
		pricePopup.showAsDropDown(priceText,
				-CommonUtils.dpToPx(getApplicationContext(), 36),
				CommonUtils.dpToPx(getApplicationContext(), 7));
	}

	/**
	 * Lists every category from the last full load as a clickable row. It does nothing when no
	 * categories have been loaded.
	 */
	public void showTypePopup() {
		if (ecology == null || ecology.getCateAcc() == null
				|| ecology.getCateAcc().size() <= 0) {
			return;
		}
		View layout = LayoutInflater.from(this).inflate(
				R.layout.popwindow_type_sort, null, false);
		final LinearLayout typeSortLayout = (LinearLayout) layout
				.findViewById(R.id.type_sort);

		// Its dismiss listener flips the type arrow back, pairing with the toggle in onClick.
		typePopup = new PopupWindow(layout, WRAP_CONTENT, WRAP_CONTENT, true);
		typePopup.setTouchable(true);
		typePopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				toggleTypeArrow();
			}
		});

		// Rows are added in the same order as getCateAcc, so a row's child index equals its
		// category index.
		typeSortLayout.removeAllViews();
		for (int i = 0; i < ecology.getCateAcc().size(); i++) {
			String name = ecology.getCateAcc().get(i).getCateName();
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					WRAP_CONTENT, WRAP_CONTENT);
			params.setMargins(
					CommonUtils.dpToPx(getApplicationContext(), 10), 0, 0, 0);
			textView.setWidth(CommonUtils.dpToPx(getApplicationContext(), 100));
			textView.setHeight(CommonUtils.dpToPx(getApplicationContext(), 40));
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			textView.setText(name);
			textView.setTextColor(Color.BLACK);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the tapped row by identity among the children and uses its index to
					// pick the category, set its id and reload in sorted mode.
					for (int i = 0; i < typeSortLayout.getChildCount(); i++) {
						if (v == (TextView) typeSortLayout.getChildAt(i)) {
							typeText.setText(ecology.getCateAcc().get(i)
									.getCateName());
							selectedCateId = ""
									+ ecology.getCateAcc().get(i).getCateId();
							sortRequested = true;
							loadEcology();
						}
					}
					typePopup.dismiss();
				}
			});
			textView.setLayoutParams(params);
			typeSortLayout.addView(textView);
		}

		Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
		typePopup.setBackgroundDrawable(drawable);
		typePopup.showAsDropDown(typeText, 0,
				-CommonUtils.dpToPx(getApplicationContext(), 2));
	}

	/**
	 * Same value as the attr_view sent with the click analytics events.
	 */
	@Override
	public String getPageName() {
		return "intelligence";
	}

	/**
	 * Cleans up after super.onDestroy: removes queued handler messages so none run after
	 * destruction, and releases the carousel adapter.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (loopAdapter != null) {
			loopAdapter.release();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Redraws pagerView on each scroll step when one is set.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (pagerView != null) {
			pagerView.invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {

	}
}
