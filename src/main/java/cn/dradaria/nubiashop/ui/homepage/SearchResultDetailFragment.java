/*
 * Shows the search results for a keyword in a list that loads more pages when pulled from the end,
 * with a sort bar (default order, price ascending/descending, filter drawer) and a checkbox that
 * switches between one product per row and two per row. The query state (keyword, promotion,
 * stock, category, product id, spec value, sort type, page) comes in through the argument bundle
 * built by newInstance, and the sort bar changes it afterwards. Each change calls
 * loadSearchResults, which asks BrowseService for one page and passes the reply through a Handler
 * to handleSearchResults. That method replaces the shared results list, or appends to it during a
 * pull-up load, and then refreshes ResultAdapter, which binds rows from that list through
 * bindAverageItem and bindSaleTag. The host activity must be a SearchActivity, because the result
 * count and the filter drawer are reached by casting to it.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.MemberPrice;
import cn.dradaria.nubiashop.gson.SearchResultList;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.SearchHistoryStore;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import app.endpoint.ShopEndpoints;

import java.util.ArrayList;
import java.util.List;

import app.ui2.ToastUtil;

/**
 * 搜索详细页——搜索结果展示
 */

public class SearchResultDetailFragment extends Fragment implements OnClickListener{

	/**
	 * Set in onAttach before onCreate runs; used for the inflater, system services, network
	 * checks, opening product details and the SearchActivity casts.
	 */
	private Activity activity;
    private View rootView;
	/**
	 * Backing list for the adapter; it is replaced on a fresh load and extended during a pull-up
	 * load, so the adapter always reads this field rather than a captured copy.
	 */
	private List<SearchResult> results = new ArrayList<SearchResult>();
    private LoadingView loadingView;
    private String keyword;
    private TextView defaultSortText;
    private ImageView priceArrow;
    private TextView priceSortText;
    private ImageView filterIcon;
    private PullToRefreshListView listView;
    private TextView filterText;
    private CheckBox listModeToggle;
	private ResultAdapter adapter;
    private LayoutInflater inflater;

    /**
     * Only ever 1 or 2: 1 means the next price tap sorts ascending, 2 means it sorts descending.
     * showFilterPanel and resetAllFilters set it back to 1.
     */
    private int priceSortState = 1;

    private int promotion = 0;
	private int stock = 0;

	private int sortType = 0;//3价格升序 4价格降序

	private long productId = 0;
	private int cateId = 0; //分类ID
	private String specValue = "";

	/**
	 * One-based page sent with each request. A pull-up load raises it, a failed pull-up load
	 * lowers it again, and any sort or filter reset puts it back to 1.
	 */
	private int page = 1;
	/**
	 * Fixed number of items asked for per request.
	 */
	private int pageSize = 10;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Expects the bundle built by newInstance; the keys read here must match the ones written
		// there.
		keyword = bundle.getString("keyword");
		promotion = bundle.getInt("promotion");
		stock = bundle.getInt("stock");
		cateId = bundle.getInt("cate_id");
		productId = bundle.getLong("product_id");
		specValue = bundle.getString("spec_value");
		// Inflater from the attached activity, used by the adapter for single-mode rows.
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The root view is built once and kept when the view is recreated. A View can have only
	    // one parent, so it is detached from its old container before being returned again, and no
	    // new load starts in that case.
	    if (rootView != null ) {
		    if (rootView.getParent() != null) {
			    ((ViewGroup)rootView.getParent()).removeView(rootView);
		    }
	    } else {
		    rootView = createContentView(inflater, container);
	    }
        // Hides the soft keyboard left open by the search box. getCurrentFocus can return null,
        // and the resulting exception, like any other here, is only logged.
        try {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return rootView;
	}

    private View createContentView(LayoutInflater inflater, ViewGroup container) {
	    View root = inflater.inflate(R.layout.search_result_detail_layout, container,false);
	    View contentRoot = root.findViewById(R.id.content);

	    //列表展示
	    listModeToggle = (CheckBox) root.findViewById(R.id.search_result_item_change);
	    listModeToggle.setOnClickListener(SearchResultDetailFragment.this);

	    //默认排序
	    defaultSortText = (TextView) root.findViewById(R.id.search_result_default);
	    defaultSortText.setOnClickListener(SearchResultDetailFragment.this);

	    //价格排序箭头
	    priceArrow = (ImageView) root.findViewById(R.id.search_result_arrow);

	    //价格排序
	    priceSortText = (TextView) root.findViewById(R.id.search_result_price);
	    priceSortText.setOnClickListener(SearchResultDetailFragment.this);

	    //筛选图标
	    filterIcon = (ImageView) root.findViewById(R.id.search_result_filter_sign);

	    //筛选文字
	    filterText = (TextView) root.findViewById(R.id.search_result_filter);
	    filterText.setOnClickListener(SearchResultDetailFragment.this);

	    loadingView = (LoadingView) root.findViewById(R.id.loading);
	    // Retry from the failure view reloads the same page with the current sort and filter
	    // state.
	    loadingView.setRefreshClick(new OnClickListener() {
            @Override
            public void onClick(View v){
                loadingView.showLoading();
                loadSearchResults();
            }
        });

	    listView = (PullToRefreshListView) root.findViewById(R.id.search_result_detail);
	    // Only pulling from the end is enabled, so pulling only ever loads further pages; the
	    // pull-down callback is left empty.
	    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		    @Override
		    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		    }

		    @Override
		    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			    // Without a network the pull ends at once and page stays unchanged. Otherwise the
			    // next page is requested, and handleSearchResults appends it because the list is
			    // still in its refreshing state.
			    if(!CommonUtils.isNetworkConnected(activity)){
				    listView.onRefreshComplete();
				    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
			    }else{
				    page ++;
				    loadSearchResults();
			    }
		    }
	    });

	    TextView titleText = (TextView)root.findViewById(R.id.search_result_detail_title);
	    adapter = new ResultAdapter();
	    listView.setAdapter(adapter);
	    // Sets the initial highlight of the sort bar. With no category, promotion or stock filter
	    // passed in, the default-order label is red; if any of them is set, the filter label and
	    // icon are red instead.
	    if(cateId == 0 && promotion == 0 && stock ==0){
		    defaultSortText.setTextColor(Color.RED);
		    filterText.setTextColor(Color.BLACK);
		    filterIcon.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.filter_black));
	    }else {
		    defaultSortText.setTextColor(Color.BLACK);
		    filterText.setTextColor(Color.RED);
		    filterIcon.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.filter_red));
	    }
	    //数据加载
	    loadSearchResults();
	    return root;
    }

	/*** 获取搜索结果数据*/
	private void loadSearchResults() {
        // Each call shows the loading view and builds a new Handler and callback. The Handler is
        // bound to the looper of the calling thread, which is the UI thread for every caller here,
        // so results are applied on that thread whatever thread the callback runs on.
        loadingView.showLoading();

	    final Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
			    // what 1 carries the result list in obj; what 0 stands for an error or for a body
			    // without a list.
			    switch (msg.what) {
				    case 1:
					    handleSearchResults((ArrayList<SearchResult>)msg.obj);
					    break;
				    case 0:
					    loadingView.showFailedView();
					    // A failed pull-up load undoes its page increment, so the next pull asks
					    // for the same page again.
					    if(listView.isRefreshing()){
						    page --;
						    listView.onRefreshComplete();
					    }
					    break;
			    }
		    }
	    };

	    ResponseCallback callback = new ResponseCallback() {
		    @Override
		    public void onComplete(Object out, String tag) {
			    SearchResultList body = (SearchResultList)out;
			    // A null body, or a body with no list, is handled the same way as a network error.
			    if(body != null && body.getSearchList() != null){
				    Message msg = handler.obtainMessage(1);
				    msg.obj = body.getSearchList();
				    handler.sendMessage(msg);
			    } else {
				    handler.sendEmptyMessage(0);
			    }
		    }

		    @Override
		    public void onError(AppException ex, String tag) {
			    handler.sendEmptyMessage(0);
		    }
	    };

	    // With an empty or null keyword no request is sent, so the loading view stays as shown. It
	    // also means highlightKeyword only runs once a non-empty keyword has produced results.
	    if(!TextUtils.isEmpty(keyword)){
		    BrowseService.INSTANCE.searchDetialList(callback, keyword, promotion, stock, sortType, productId,cateId,specValue, page, pageSize);
	    }
    }

	/*** 调起筛选条件抽屉*/
	private void showFilterPanel() {
        // Resets the price toggle so the next price tap starts with ascending order again;
        // sortType itself keeps its current value.
        priceSortState = 1;
        defaultSortText.setTextColor(Color.BLACK);
		priceSortText.setTextColor(Color.BLACK);
		priceArrow.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.arrow_normal));
		filterText.setTextColor(Color.RED);
		filterIcon.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.filter_red));
		// The drawer belongs to the host activity, which is reached by casting getActivity() to
		// SearchActivity.
		if(results != null){
			((SearchActivity)getActivity()).openFilterDrawer();
		}
	}

	/*** 关键词高亮*/
	private void highlightKeyword(TextView textView) {
		// Matches without regard to case by lowercasing both strings, then colors only the first
		// match, using the keyword's own length for the span. Example: the name "Red Magic 5" with
		// the keyword "magic" gives start 4 and end 9, so "Magic" is colored. If there is no
		// match, the text is left as it was.
		String text = textView.getText().toString();
		SpannableString ss = new SpannableString(text);
		String lowerText = text.toLowerCase();
		String lowerKeyword = keyword.toLowerCase();
		if (lowerText.contains(lowerKeyword)) {
			int startKeyword = lowerText.indexOf(lowerKeyword);
			int keywordLength = keyword.length();
			int endKeyword = startKeyword + keywordLength;
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4d4d")), startKeyword, endKeyword, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(ss);
		}
	}

	/*** 切换价格排序*/
	private void togglePriceSort() {
		// Choosing a price sort drops every filter and returns to page 1, so the request covers
		// the whole keyword result, ordered by price.
		promotion = 0;
		stock = 0;
		productId = 0;
		cateId = 0;
		specValue = "";
		page = 1;
		defaultSortText.setTextColor(Color.BLACK);
		priceSortText.setTextColor(Color.RED);
		filterText.setTextColor(Color.BLACK);
		filterIcon.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.filter_black));
		// Alternates on each tap. State 1 sends sortType 3 with the up arrow and moves to state 2;
		// state 2 sends sortType 4 with the down arrow and moves back to 1.
		if (priceSortState == 1) {
			sortType = 3;
			priceArrow.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.arrow_up));
			priceSortState = 2;
		} else if (priceSortState == 2) {
			sortType = 4;
			priceArrow.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.arrow_down));
			priceSortState = 1;
		}
		loadSearchResults();
	}

    /**
     * Child views of a one-product row, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    private static class ProductItemHolder {
        RelativeLayout container;
        ImageView picture;
        TextView hotText;
        TextView name;
        TextView subtitle;
		TextView price;
		TextView originPrice;
		TextView memberName;
    }

	/**
	 * Child views of a two-product row; the left and right halves show the results at indexes
	 * 2*position and 2*position+1.
	 */
	private static class AverageItemHolder {
        LinearLayout leftContainer;
        TextView leftHotText;
        ImageView leftPicture;
        TextView leftName;
        TextView leftSubtitle;
		TextView leftPrice;
		TextView leftOriginPrice;
		TextView leftMoneySign;
		TextView leftMemberName;

        LinearLayout rightContainer;
        TextView rightHotText;
        ImageView rightPicture;
        TextView rightName;
        TextView rightSubtitle;
		TextView rightPrice;
		TextView rightOriginPrice;
		TextView rightMoneySign;
		TextView rightMemberName;
    }

    /**
     * Binds results one per row or two per row depending on listModeToggle. Tapping the toggle
     * calls notifyDataSetChanged, which makes the list read the count and view types again.
     */
    private class ResultAdapter extends BaseAdapter {
		@Override
		public int getViewTypeCount() {
			// Two view types keep separate recycling pools, so any convertView handed back has the
			// layout of the type requested.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// All rows share one type at a time: 0 (one product per row) when the box is checked,
			// 1 (pairs) when it is unchecked.
			if (listModeToggle.isChecked()) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public int getCount() {
			if (listModeToggle.isChecked()) {
				return results == null ? 0 : results.size();
			} else {
				// The number of pair rows rounds up so an odd last product gets its own row: 5
				// results give round(2.5) = 3 rows, and 4 results give 2.
				return results == null ? 0 : (int) Math.round(results.size() / 2.0);
			}
		}

		@Override
		public Object getItem(int position) {
			return results == null ? null : results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

            // The holder cast below relies on type matching the layout of convertView, which the
            // separate pools from getViewTypeCount ensure.
            final int type = getItemViewType(position);
            ProductItemHolder singleHolder = null;
            AverageItemHolder averageHolder = null;
            View view = null;
            if (convertView == null) {
                if (type == 0) {
                    singleHolder = new ProductItemHolder();
                    view = inflater.inflate(R.layout.search_result_detail_item, null);
                    singleHolder.container = (RelativeLayout)view.findViewById(R.id.search_item);
                    singleHolder.picture = (ImageView)view.findViewById(R.id.product_img);
                    singleHolder.hotText = (TextView)view.findViewById(R.id.hot_text);
                    singleHolder.name = (TextView)view.findViewById(R.id.product_name);
                    singleHolder.subtitle = (TextView)view.findViewById(R.id.subtitle_name);
					singleHolder.price = (TextView)view.findViewById(R.id.product_price);
					singleHolder.originPrice = (TextView)view.findViewById(R.id.origin_price);
					singleHolder.memberName = (TextView)view.findViewById(R.id.member_name);
                    view.setTag(singleHolder);
                } else if (type == 1) {
                    averageHolder = new AverageItemHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.search_result_average_item, null);

                    // left container
                    averageHolder.leftContainer = (LinearLayout)view.findViewById(R.id.ll_left_recommend);
                    ImageView iv_LeftHot = (ImageView)view.findViewById(R.id.left_hot_picture);
                    averageHolder.leftHotText = (TextView)view.findViewById(R.id.left_hot_text);
                    averageHolder.leftPicture = (ImageView)view.findViewById(R.id.left_recommend_picture);
                    averageHolder.leftName = (TextView)view.findViewById(R.id.left_recommend_name);
                    averageHolder.leftSubtitle = (TextView)view.findViewById(R.id.left_subtitle_name);
					averageHolder.leftPrice = (TextView)view.findViewById(R.id.left_recommend_price);
					averageHolder.leftOriginPrice = (TextView)view.findViewById(R.id.left_origin_price);
					averageHolder.leftMoneySign = (TextView)view.findViewById(R.id.left_money_sign);
					averageHolder.leftMemberName = (TextView)view.findViewById(R.id.left_member_name);
                    // right container
                    averageHolder.rightContainer = (LinearLayout)view.findViewById(R.id.ll_right_recommend);
					ImageView iv_RightHot = (ImageView) view.findViewById(R.id.right_hot_picture);
                    averageHolder.rightHotText = (TextView)view.findViewById(R.id.right_hot_text);
                    averageHolder.rightPicture = (ImageView)view.findViewById(R.id.right_recommend_picture);
                    averageHolder.rightName = (TextView)view.findViewById(R.id.right_recommend_name);
                    averageHolder.rightSubtitle = (TextView)view.findViewById(R.id.right_subtitle_name);
					averageHolder.rightPrice = (TextView)view.findViewById(R.id.right_recommend_price);
					averageHolder.rightOriginPrice = (TextView)view.findViewById(R.id.right_origin_price);
					averageHolder.rightMoneySign = (TextView)view.findViewById(R.id.right_money_sign);
					averageHolder.rightMemberName = (TextView)view.findViewById(R.id.right_member_name);

                    view.setTag(averageHolder);
                }

            } else {
				
                // Reuses the holder stored with setTag when the row was first inflated.
                if (type == 0) {
                    singleHolder = (ProductItemHolder)convertView.getTag();
                    view = convertView;
                } else if (type == 1) {
                    averageHolder = (AverageItemHolder)convertView.getTag();
                    view = convertView;
                }
            }

            switch (type) {
                case 0:

					// In single mode, position indexes results directly.
					final SearchResult result = results.get(position);
					singleHolder.container.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The product is looked up again from the current list when the
								// click happens; the click records it in the search history and
								// opens its detail page.
								SearchResult product = results.get(position);
								SearchHistoryStore.addSearchHistory(product);
								product.showDetail(activity);
							}
						});
                    bindSaleTag(singleHolder.hotText,result);
					singleHolder.name.setText(result.getName());
					singleHolder.subtitle.setText(result.getProductPoint());
					// When the member price has a non-zero status, the member price appears as the
					// second price with the rank name plus "价". Strike-through is cleared because
					// a recycled row may still carry it from a crossed-out original price.
					if(result.getMemberPrice() != null && result.getMemberPrice().getStatus() != 0){
						singleHolder.price.setText(result.getPrice() + "");
						singleHolder.originPrice.setText("¥" + result.getMemberPrice().getPrice());
						singleHolder.memberName.setText(result.getMemberPrice().getRankname() + "价");
						singleHolder.memberName.setVisibility(View.VISIBLE);
						singleHolder.originPrice.getPaint().setFlags(singleHolder.originPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					}else {
						singleHolder.price.setText(result.getPrice() + "");
						singleHolder.memberName.setVisibility(View.GONE);
						// Otherwise the original price is shown crossed out only when it is
						// non-zero and differs from the selling price; if not, the second price is
						// blanked.
						if(result.getPrice() != result.getOriginalPrice() && result.getOriginalPrice() != 0){
							singleHolder.originPrice.setText("¥" + result.getOriginalPrice());
							singleHolder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						} else {
							singleHolder.originPrice.setText("");
						}
					}
                    // Must run after the name is set, because it reads the view's current text to
                    // place the span.
                    highlightKeyword(singleHolder.name);
                    ImageCacheManager.getInstance().displayImage(
                            result.getPic(), singleHolder.picture,
                            CommonUtils.getImageOptions(activity), null);

                    break;
                case 1:
                    bindAverageItem(averageHolder, position);
                    break;
            }
            return view;
		}
	}

    /**
     * Fills one pair row: the left half from results[2*position], and the right half from
     * results[2*position+1] unless this is the last row of an odd count. Click listeners are set
     * on every bind because a row is recycled across positions.
     */
    private void bindAverageItem(AverageItemHolder holder, final int position) {

        holder.leftContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchResult product = results.get(position * 2);
					SearchHistoryStore.addSearchHistory(product);
					product.showDetail(activity);
				}
			});
        ImageCacheManager.getInstance().displayImage(results.get(position * 2).getPic(),
                holder.leftPicture, CommonUtils.getImageOptions(AppContext.getContext()));
        holder.leftName.setText(results.get(position * 2).getName());
        highlightKeyword(holder.leftName);
		holder.leftSubtitle.setText(results.get(position * 2).getProductPoint());
		holder.leftMoneySign.setVisibility(View.VISIBLE);

		bindSaleTag(holder.leftHotText, results.get(position * 2));
        //价格问题
		if(results.get(position * 2).getMemberPrice() != null && results.get(position * 2).getMemberPrice().getStatus() != 0){
			holder.leftPrice.setText(results.get(position * 2).getPrice() + "");
			holder.leftOriginPrice.setText("¥" + results.get(position * 2).getMemberPrice().getPrice());
			holder.leftMemberName.setText(results.get(position * 2).getMemberPrice().getRankname() + "价");
			holder.leftMemberName.setVisibility(View.VISIBLE);
			holder.leftOriginPrice.getPaint().setFlags(holder.leftOriginPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.leftPrice.setText(results.get(position * 2).getPrice() + "");
			holder.leftMemberName.setVisibility(View.GONE);
			if(results.get(position * 2).getPrice() != results.get(position * 2).getOriginalPrice() && results.get(position * 2).getOriginalPrice() != 0){
				holder.leftOriginPrice.setText("¥" + results.get(position * 2).getOriginalPrice());
				holder.leftOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.leftOriginPrice.setText("");
			}
		}

		// Tests for the last row of an odd count. With 5 results the rows are 0 to 2, so row 2
		// holds only index 4, and its right half is hidden and made unclickable.
		if (position == (int) Math.round(results.size() / 2.0) - 1 && results.size() % 2 == 1) {
			// 若是奇数个，最后一组的右边不展示
			holder.rightPicture.setVisibility(View.GONE);
			holder.rightName.setVisibility(View.GONE);
			holder.rightSubtitle.setVisibility(View.GONE);
			holder.rightMoneySign.setVisibility(View.GONE);
			holder.rightPrice.setVisibility(View.GONE);
			holder.rightMemberName.setVisibility(View.GONE);
			holder.rightOriginPrice.setVisibility(View.GONE);
			holder.rightHotText.setVisibility(View.GONE);
			holder.rightContainer.setOnClickListener(null);
		} else {

            // right container visible
            holder.rightPicture.setVisibility(View.VISIBLE);
            holder.rightName.setVisibility(View.VISIBLE);
			holder.rightSubtitle.setVisibility(View.VISIBLE);
			holder.rightMoneySign.setVisibility(View.VISIBLE);
			holder.rightPrice.setVisibility(View.VISIBLE);
			holder.rightOriginPrice.setVisibility(View.VISIBLE);

			holder.rightContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchResult product = results.get(position * 2 + 1);
						SearchHistoryStore.addSearchHistory(product);
						product.showDetail(activity);
					}
				});
			bindSaleTag(holder.rightHotText, results.get(position * 2 + 1));
            ImageCacheManager.getInstance().displayImage(results.get(position * 2 + 1).getPic(),
                    holder.rightPicture, CommonUtils.getImageOptions(AppContext.getContext()));
            holder.rightName.setText(results.get(position * 2 + 1).getName());
            highlightKeyword(holder.rightName);
			holder.rightSubtitle.setText(results.get(position * 2 + 1).getProductPoint());
			holder.rightMoneySign.setVisibility(View.VISIBLE);

			if(results.get(position * 2 + 1).getMemberPrice() != null && results.get(position * 2 + 1).getMemberPrice().getStatus() != 0){
				holder.rightPrice.setText(results.get(position * 2 + 1).getPrice() + "");
				holder.rightOriginPrice.setText("¥" + results.get(position * 2 + 1).getMemberPrice().getPrice());
				holder.rightMemberName.setText(results.get(position * 2 + 1).getMemberPrice().getRankname() + "价");
				holder.rightMemberName.setVisibility(View.VISIBLE);
				holder.rightOriginPrice.getPaint().setFlags(holder.rightOriginPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.rightPrice.setText(results.get(position * 2 + 1).getPrice() + "");
				holder.rightMemberName.setVisibility(View.GONE);
				if(results.get(position * 2 + 1).getPrice() != results.get(position * 2 + 1).getOriginalPrice() && results.get(position * 2 + 1).getOriginalPrice() != 0){
					holder.rightOriginPrice.setText("¥" + results.get(position * 2 + 1).getOriginalPrice());
					holder.rightOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					holder.rightOriginPrice.setText("");
				}
			}

		}
	}

	private void bindSaleTag(TextView hotTextView, SearchResult product) {
        // The tag is shown only when both its text and its color are non-empty, and getSalePoint
        // and getBlackImageIcon are used without null checks. Color.parseColor throws
        // IllegalArgumentException for a color string it cannot parse.
        boolean shouldHide = TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getText()) || TextUtils.isEmpty(product.getSalePoint().getBlackImageIcon().getColor());
        if (!shouldHide) {
            hotTextView.setText(product.getSalePoint().getBlackImageIcon().getText());
			hotTextView.setBackgroundColor(Color.parseColor(product.getSalePoint().getBlackImageIcon().getColor()));
		}
		// Visibility is set on every bind so a recycled view does not keep the previous product's
		// tag.
		hotTextView.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_result_default:
				resetAllFilters();
				break;
			case R.id.search_result_price:
				togglePriceSort();
				break;
			case R.id.search_result_filter:
				showFilterPanel();
				break;
			case R.id.search_result_item_change:
				// Switching the list mode needs no reload; only the adapter's count, view type and
				// row binding change.
				adapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Stores the query in the argument bundle so it survives fragment recreation; the keys must
	 * match the ones read in onCreate.
	 */
	public static SearchResultDetailFragment newInstance(String k, int p, int s, int ci, long pi, String spv) {
		SearchResultDetailFragment f = new SearchResultDetailFragment();
		Bundle args = new Bundle();
		args.putString("keyword", k);
		args.putInt("promotion", p);
		args.putInt("stock", s);
		args.putInt("cate_id", ci);
		args.putLong("product_id", pi);
		args.putString("spec_value", spv);
		f.setArguments(args);
		return f;
	}

	/**
	 * Returns to the default order: clears the sort, every filter and the price toggle, highlights
	 * the default label and loads page 1.
	 */
	protected void resetAllFilters() {
		defaultSortText.setTextColor(Color.RED);
		priceSortText.setTextColor(Color.BLACK);
		priceArrow.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.arrow_normal));
		filterText.setTextColor(Color.BLACK);
		filterIcon.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.filter_black));
		priceSortState = 1;

		promotion = 0;
		stock = 0;
		sortType = 0;
		productId = 0;
		cateId = 0; //分类ID
		specValue = "";
		page = 1;
		loadSearchResults();
	}

	private void handleSearchResults(ArrayList<SearchResult> arrayList) {
        // An empty page during a pull-up load ends the pull with a "no more data" toast and keeps
        // the rows already shown.
        if (listView.isRefreshing() && (arrayList == null || arrayList.size() < 1)) {
			loadingView.hide();
			ToastUtil.showXToast(R.string.no_more_data, Toast.LENGTH_SHORT);
			listView.onRefreshComplete();
			return;
		}
        if(arrayList != null && arrayList.size() > 0){
			// Prepares each item: its url becomes a product URL through ShopEndpoints, and its
			// member_price JSON is parsed into a MemberPrice. A failure on one item is logged and
			// the loop goes on, leaving that item only partly prepared.
			for (int i = 0; i < arrayList.size(); i++) {
				try {
					arrayList.get(i).setPic(arrayList.get(i).getPic());
					arrayList.get(i).setUrl(ShopEndpoints.getProductUrl(arrayList.get(i).getUrl()));
					arrayList.get(i).setMemberPrice(AppContext.getGson().fromJson(arrayList.get(i).getMember_price(), MemberPrice.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// During a pull-up load the page is appended; any other load replaces the list, which
			// is how sorting and filtering start over from page 1.
			if (listView.isRefreshing()) {
				results.addAll(arrayList);
			} else {
				results = arrayList; 
			}
		} else {
			// A first-page load with no items empties the list, so the empty-result message and a
			// count of 0 are shown.
			results = new ArrayList<SearchResult>();
		}
        // The count passed to SearchActivity is the number of items loaded so far.
        if (results != null && results.size() > 0) {
			loadingView.hide();
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
	        ((SearchActivity)activity).showTotalSearch(results.size());
        } else {
			loadingView.showFailedMessageRes(R.string.empty_search_result);
	        ((SearchActivity)activity).showTotalSearch(0);
		}
        // Runs last on every path past the early return, so the list redraws from the updated
        // results field.
        adapter.notifyDataSetChanged();
	}

}
