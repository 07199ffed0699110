/*
 * Shows a two-pane category browser: a left list of top-level categories and a right list of their
 * content, both bound to the list of categories fetched through DataSourceProxy. Tapping a left
 * entry, or an EventBus event of type 7, scrolls the right list to the same index. When the right
 * list comes to rest, its first visible item becomes the selected left entry. The isClicking flag
 * links the two directions: it is set before a programmatic scroll so the idle listener skips the
 * reselection that scroll would otherwise cause. The idle listener then clears the flag. An error
 * layout with two retry views re-runs the category load.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.adapter.CateLeftAdapter;
import cn.dradaria.nubiashop.adapter.CateRightAdapter;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.gson.main.PhoneCate;
import cn.dradaria.nubiashop.gson.main.PhonePage.Exhibit;
import cn.dradaria.nubiashop.ui.BaseFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.LogUtils;

import net.NetUtils;

import app.ui2.OnItemClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类首页：左侧为一级分类列表，右侧为对应的内容列表
 */
public class CateHomeFragment extends BaseFragment {
	private static final String TAG = "CateHomeFragment";
    RecyclerView leftRecyclerView;
    RecyclerView rightRecyclerView;

    CateLeftAdapter leftAdapter;
    CateRightAdapter rightAdapter;

    /**
     * Written by the right list's idle listener and by scrollToItem's off-screen branch.
     */
    int selectedPosition = 0;// 选中的位置

    /**
     * Set by a tap or goToTab and cleared on the next idle scroll state, or directly when no
     * scroll is needed.
     */
    boolean isClicking = false;
    /**
     * True when the first visible right item's top sits below the list's top edge after scrolling
     * stops.
     */
    boolean isListScrolled;

    /** The idle listener attached to the right list, kept so a rebind replaces it. */
    private RecyclerView.OnScrollListener rightScrollListener;
    
    /** 页面加载错误提示 */
	RelativeLayout emptyLayout;
	TextView emptyView;
	TextView refreshView;

	public String orientation = "PORTRAIT";

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBusUtils.register(this);
        }
        // Because && short-circuits, orientation is refreshed from MainActivity.SCREEN_ORIENTATION
        // only on tablets. The pad layout is used only when that value is "LANDSCAPE".
        if(DisplayUtils.isTablet(getContext()) && !"PORTRAIT".equals(orientation = MainActivity.SCREEN_ORIENTATION) && "LANDSCAPE".equals(orientation)){// 平板端横屏页面样式不同
        	rootView = inflater.inflate(R.layout.home_cate_pad_n, container,
        			false);
		}else{ 
			rootView = inflater.inflate(R.layout.home_cate, container,
	                false);
		}
		// 错误提示
		emptyLayout = (RelativeLayout) findView(R.id.rl_main);
		emptyView = (TextView) findView(R.id.empty_view);
		refreshView = (TextView) findView(R.id.tv_refsh);
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCategories();
			}
		});

		refreshView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCategories();
			}
		});
		// Sets only the initial state. loadCategories' callbacks later show or hide the same
		// layout from the actual response.
		if(NetUtils.isNetworkAvailable(getActivity())){
			emptyLayout.setVisibility(View.GONE);
		}else{
			emptyLayout.setVisibility(View.VISIBLE);
		}
        leftRecyclerView = (RecyclerView) findView(R.id.rv_left);
        rightRecyclerView = (RecyclerView) findView(R.id.rv_right);
        leftAdapter = new CateLeftAdapter(getActivity());
        leftAdapter.setListener(new OnItemClickListener(){

			@Override
			public void onItemClick(int pos) {
                // Must be set before scrolling, so that the idle state at the end of the scroll
                // does not reselect a left item from the right list's top.
                isClicking = true;
                scrollToItem(rightRecyclerView, pos);// 跳转到对应的位置
			}
        	
        });

        rightAdapter = new CateRightAdapter(getActivity());

        //默认选中第0个
        loadCategories();

        return rootView;
    }


    /**
     * Picks a scroll method from where pos lies relative to the visible children. With items 3 to
     * 8 visible: pos 1 uses smoothScrollToPosition; pos 5 scrolls by the top offset of child 2 (5
     * minus 3), bringing it to the top; pos 12 uses TopSmoothScroller so item 12 ends aligned to
     * the top.
     */
    private void scrollToItem(RecyclerView rv, int pos) {

        // 获取第一个可见view的位置
		int firstItemPosition = rv.getChildLayoutPosition(rv.getChildAt(0));
		// 获取最后一个可见view的位置
		int lastItemPosition = rv.getChildLayoutPosition(rv.getChildAt(rv
				.getChildCount() - 1));
		if (pos < firstItemPosition) {
			// 如果跳转位置firstItem 之前(滑出屏幕的情况)，就smoothScrollToPosition可以直接跳转
			rv.smoothScrollToPosition(pos);
		} else if (pos <= lastItemPosition) {
			// 跳转位置在firstItem 之后，lastItem 之间（显示在当前屏幕），smoothScrollBy来滚动到指定位置
			int movePosition = pos - firstItemPosition;
			// Guards getChildAt, which indexes visible children rather than adapter positions.
			if (movePosition >= 0 && movePosition < rv.getChildCount()) {
				int move = rv.getChildAt(movePosition).getTop();
				// A zero top means the item is already at the top edge.
				if (move != 0) {
					rv.smoothScrollBy(0, move);
				} else {
					// No scroll happens, so no idle state will clear the flag.
					isClicking = false;
				}
			}
		} else {
			// 如果要跳转的位置在lastItem 之后，则用TopSmoothScroller滚动，使其显示在顶部
			selectedPosition = pos;
			RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(
                    this, requireContext());
            smoothScroller.setTargetPosition(pos);
            rv.getLayoutManager().startSmoothScroll(smoothScroller);
		}
    }

    /**
     *
     * @Description: 一級列表選中態
     * @param: @param which 选中的位置
     * @param: @param exhibits 一级列表
     * @return: ArrayList<Exhibit>
     */
    public ArrayList<Exhibit> selectExhibit(int which,
			ArrayList<Exhibit> exhibits) {
    	// Updates the selected flags of the passed items in place and returns a new list holding
    	// the same items. Given which 2 over four items, only the third is selected. Null, empty
    	// or out-of-range input (which >= size) returns the input unchanged. A negative which
    	// deselects every item. goToTab and the idle listener ignore the return value and rely on
    	// the in-place change.
    	ArrayList<Exhibit> mExhibits = new ArrayList<Exhibit>();
        if (exhibits == null || exhibits.size() <= 0) {
            return exhibits;
        } else if (which >= exhibits.size()) {
            return exhibits;
        }

        for(int i=0;i<exhibits.size();i++){
            Exhibit exhibit = exhibits.get(i);
			if(i == which){
                exhibit.setSelected(true);
            }else{
                exhibit.setSelected(false);
            }
			mExhibits.add(exhibit);
		}
        return mExhibits;
    }

    /**
     * @Description: 获取分类
     */
    public void loadCategories() {
        // A null response shows the error layout. An empty category list only logs and leaves both
        // lists as they were. Otherwise the first category is selected and both lists are bound.
        DataSourceProxy proxy = DataSourceProxy.getInstance();
        proxy.getPhoneCate(new ResponseCallback() {

            @Override
            public void onComplete(Object responseObject, String msg) {
                PhoneCate phoneCate = (PhoneCate) responseObject;
                if (phoneCate != null) {
                	emptyLayout.setVisibility(View.GONE);
                    LogUtils.verboseWithTag(TAG, "cate != null");
                    ArrayList<Exhibit> exhibits = (ArrayList<Exhibit>) phoneCate
                            .getExhibits();
                    if (exhibits == null || exhibits.size() <= 0) {
                        LogUtils.verboseWithTag(TAG, "exhibits == null");
                    } else {
                        // 默认选中第0个
                        ArrayList<Exhibit> ex = selectExhibit(0, exhibits);
                        bindLeftList(ex,
                                leftRecyclerView);
                        bindRightList(ex, rightRecyclerView);
                        LogUtils.verboseWithTag(TAG, "exhibits != null");
                        for (Exhibit exhibit : ex) {
                            if (exhibit != null) {
                                LogUtils.verboseWithTag(TAG, "exhibit is:" + exhibit.toString());
                            }
                        }
                    }
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    LogUtils.verboseWithTag(TAG, "cate == null");
                }
            }

            @Override
            public void onError(AppException e, String msg) {
                // Any failure shows the error layout, whose views retry this load.
                emptyLayout.setVisibility(View.VISIBLE);

            }
        });

    }

	/**
	 * Matches title against each category id as text, so id 15 matches "15". With no match, index
	 * stays 0 and the first category is chosen. The left selection is updated at once, rather than
	 * waiting for the right list's idle state.
	 */
	public void goToTab(String title) {
		if (leftAdapter == null || leftAdapter.getExhibits() == null
				|| leftAdapter.getExhibits().size() <= 0) {
			return;
		}
		ArrayList<Exhibit> exhibits = leftAdapter.getExhibits();
		int index = 0;
		for (int i = 0; i < exhibits.size(); i++) {
			Exhibit exhibit = exhibits.get(i);
			if (exhibit != null
					&& ("" + exhibit.id).equals(title)) {
				index = i;
				break;
			}
		}
		// Keeps the idle listener from overriding the index just chosen.
		isClicking = true;
		selectExhibit(index , exhibits);
		leftAdapter.notifyDataSetChanged();

		if (rightRecyclerView != null) {
			scrollToItem(rightRecyclerView, index);
		}
	}

    /**
     * @param exhibits 一级菜单的内容集合
     * @param leftRv   处理一级菜单
     * @Description: 一级菜单为一个recyclerview，绑定本地的recyclerview
     */
    public void bindLeftList(final ArrayList<Exhibit> exhibits,
                             RecyclerView leftRv) {

        // Each bind installs a fresh LinearLayoutManager, so a reload resets the layout state.
        leftAdapter.setExhibits(exhibits);
        leftRv.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        leftRv.setAdapter(leftAdapter);

        leftAdapter.notifyDataSetChanged();
    }

    /**
     * @param exhibits 二级菜单的内容集合
     * @param rightRv  处理二级菜单
     * @Description: 二级菜单为一个recyclerview，绑定一个本地的recyclerview
     */
    public void bindRightList(final List<Exhibit> exhibits,
                              RecyclerView rightRv) {

        rightAdapter.setExhibits(exhibits);
        rightRv.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        rightRv.setAdapter(rightAdapter);
        rightAdapter.notifyDataSetChanged();

        // loadCategories can run again from the retry views. Removing the previous listener keeps
        // listeners from piling up on the same list.
        if (rightScrollListener != null) {
            rightRv.removeOnScrollListener(rightScrollListener);
        }
        rightScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当RecyclerView滑动状态改变时
                // 这个地方需要判断已不已点击，如果点击了，就不运行
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 停止
                    selectedPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                    // Only the left-selection sync below depends on this check. The earlier
                    // getChildAt(0) call runs without it.
                    if (recyclerView.getChildCount() > 0) {
                        int movePosition = recyclerView.getChildAt(0).getTop();
                        if (movePosition > 0) {
                            isListScrolled = true;
                        } else {
                            isListScrolled = false;
                        }
                    }
                    // After a user scroll, the top right item's index selects the same index on
                    // the left. For example, resting on item 4 selects left entry 4. After a
                    // click, this is skipped because the left side is already set.
                    if(!isClicking) {
                        ArrayList<Exhibit> exhibits = leftAdapter.getExhibits();
                        if (exhibits == null || exhibits.size() <= 0) {
                        } else {
                            if (selectedPosition < 0 || selectedPosition >= exhibits.size()) {
                            } else {
                                selectExhibit(selectedPosition, exhibits);
                                leftAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Cleared on every idle state, so only the one scroll that follows a click is
                    // excluded.
                    isClicking = false;
                }
            }
        };
        rightRv.addOnScrollListener(rightScrollListener);
    }

    /**
     * 自定义滚动器，重写吸附偏好，使跳转的位置显示在顶部
     */
    private class TopSmoothScroller extends LinearSmoothScroller {

        /**
         * SNAP_TO_START aligns the target item's start edge with the list's start, in both axes.
         */
        public TopSmoothScroller(CateHomeFragment fragment, Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the guarded registration in onCreateView.
		EventBusUtils.unregister(this);
	}
    
    /**
	 * 跳转到某一分类标签
	 * 
	 * @param eventInfo
	 */
	public void onEventMainThread(EventInfo eventInfo) {
		// greenrobot EventBus delivers this on the main thread. Type 7 carries a category id as a
		// String, which is passed to goToTab.
		if (eventInfo.getType() == 7) {
			String title = (String) eventInfo.getObject();
			goToTab(title);
		}
	}
}
