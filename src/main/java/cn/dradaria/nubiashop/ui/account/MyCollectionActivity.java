/*
 * Shows the user's saved items in a list that pages on pull-up, and lets them delete several at
 * once. Requests go through DataSourceProxy, which reports back to onComplete or onError with a
 * tag: collect_list for a page, collect_cancel for a delete. A page result is passed to handler,
 * which appends it to collectItems and hands the whole list to CollectAdapter; a finished delete
 * empties the list and reloads from page 1. Edit mode shows the delete bar, and the select-all box
 * and the adapter's onChecked callback keep item checks and that box in step.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.CollectInfo;
import cn.dradaria.nubiashop.gson.CollectList;
import cn.dradaria.nubiashop.model.ISelectCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase.Mode;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import adapter.CollectAdapter;
import app.ui2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
* 我的收藏列表
*/
public class MyCollectionActivity extends BaseFragmentActivity implements
		OnRefreshListener2<ListView>, ResponseCallback, OnClickListener,
		ISelectCallback {
	private PullToRefreshListView pullToRefreshList;
	private ListView collectListView;
	private CollectAdapter collectAdapter;
	private LoadingView loadingView;
	/**
	 * Page number sent with each request, starting at 1; pull-up increments it, and onResume and a
	 * finished delete reset it to 1.
	 */
	private int page = 1;
	private int pageSize = 10;
	private String selectedIds;
	/**
	 * Refilled with the checked items each time a delete starts, alongside the comma-joined ids in
	 * selectedIds.
	 */
	private List<CollectInfo> selectedItems = new ArrayList<CollectInfo>();
	/**
	 * Every item loaded so far across pages; pages are appended, so the list is cleared wherever
	 * page goes back to 1 to avoid duplicates.
	 */
	private List<CollectInfo> collectItems = new ArrayList<CollectInfo>();
	private int editMode = MODE_READY_EDIT;
	private Button editButton;
	private LinearLayout deleteLayout;
	private CheckBox selectAllCheckBox;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 1 carries one page of items from onComplete; a null list adds nothing but still
			// refreshes the adapter and the empty check.
			if (msg.what == 1) {
				List<CollectInfo> collects = (List<CollectInfo>) msg.obj;
				if (collects != null) {
					collectItems.addAll(collects);
				}
				collectAdapter.setCollects(collectItems);
				if (collectItems.size() == 0) {
					showEmptyState();
				}

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mycollection);
		setContentView(R.layout.activity_mycollection);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes forward the list is emptied and page 1 fetched again, so
		// changes made elsewhere show up.
		if (collectItems != null && collectItems.size() >= 0) {
			collectItems.clear();
			page = 1;
		}
		loadCollects();
	}

	private void initViews() {
		editMode = MODE_READY_EDIT;
		editButton = (Button) findViewById(R.id.btn_edit);
		editButton.setOnClickListener(this);
		deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
		selectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
		selectAllCheckBox.setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.tv_collect).setOnClickListener(this);

		loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.setRefreshClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCollects();
			}
		});
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lv_mycollects);
		// Only pull-from-end is enabled: pulling up fetches the next page, and onPullDownToRefresh
		// does nothing.
		pullToRefreshList.setMode(Mode.PULL_FROM_END);
		pullToRefreshList.setOnRefreshListener(this);
		collectListView = pullToRefreshList.getRefreshableView();
		collectAdapter = new CollectAdapter(this, editMode, this);
		collectListView.setAdapter(collectAdapter);
		if (editMode == MODE_READY_EDIT) {
			deleteLayout.setVisibility(View.GONE);
		} else {
			deleteLayout.setVisibility(View.VISIBLE);
		}
		collectItems.clear();
	}

	private void showEmptyState() {
		loadingView.showFailedMessageRes(R.string.collection_empty);
		editButton.setVisibility(View.GONE);
	}

	private void loadCollects() {
		loadingView.showLoading();
		DataSourceProxy.getInstance().getFavorites(this, page, pageSize);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		loadCollects();
	}

	@Override
	public void onError(AppException error, String tag) {
		if (tag.equals("collect_list")) {
			loadingView.hide();
			// The failure view appears only when nothing has loaded yet, so earlier pages stay
			// visible when a later page fails.
			if (collectItems.size() == 0) {
				loadingView.showFailedView();
			}
			editButton.setVisibility(View.GONE);
			pullToRefreshList.onRefreshComplete();
		} else if (tag.equals("collect_cancel")) {
			loadingView.hide();
			ToastUtil.showXToast(R.string.get_collect_next, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onComplete(Object result, String tag) {
		if (tag.equals("collect_list")) {
			loadingView.hide();
			loadingView.setVisibility(View.GONE);
			pullToRefreshList.onRefreshComplete();
			editButton.setVisibility(View.VISIBLE);
			if (result != null) {
				CollectList collects = (CollectList) result;
				Message msg = Message.obtain();
				msg.obj = collects.getList();
				Mode mode = Mode.PULL_FROM_END;
				// A page shorter than pageSize is taken as the last, so paging is switched off;
				// e.g. 4 items with pageSize 10 gives DISABLED, while a full 10 keeps pull-up on.
				if (collects.getList().size() < pageSize) {
					mode = Mode.DISABLED;
				}
				pullToRefreshList.setMode(mode);
				msg.what = 1;
				handler.sendMessage(msg);
			}
		} else if (tag.equals("collect_cancel")) {
			// After a delete the list is rebuilt from page 1 instead of removing the items
			// locally.
			collectItems.clear();
			page = 1;
			loadCollects();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Dropping queued messages keeps handleMessage from touching views after the activity
			// is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		EventBusUtils.post(2, "");
	}

	private static final int MODE_READY_EDIT = 1;
	private static final int MODE_EDITING = 2;

	private void toggleEditMode() {
		int newMode;
		// Flips between the two modes; e.g. from MODE_READY_EDIT it goes to MODE_EDITING, which
		// sets the complete label, shows the delete bar and passes the mode to the adapter.
		newMode = editMode == MODE_EDITING ? MODE_READY_EDIT : MODE_EDITING;
		boolean editing = newMode == MODE_EDITING;
		editMode = newMode;
		editButton.setText(editing ? R.string.complete : R.string.edit);
		deleteLayout.setVisibility(editing ? View.VISIBLE : View.GONE);
		collectAdapter.setMode(editMode);
	}

	private void deleteSelected() {
		selectedIds = "";
		StringBuilder builder = new StringBuilder();
		int count = 0;
		selectedItems.clear();
		for (CollectInfo collect : collectItems) {
			if (collect.isCheck()) {
				// count only records whether an id has been written, so commas go between ids;
				// checked ids 7 and 12 give 7,12.
				if (count != 0) {
					builder.append(",");
				} else {
					count = 1;
				}
				builder.append(collect.getId());
				selectedItems.add(collect);
			}
		}
		selectedIds = builder.toString();
		// With nothing checked the string stays empty, so a toast is shown and no request is sent.
		if (TextUtils.isEmpty(selectedIds)) {
			ToastUtil.showXToast(R.string.select_none_cancel_collect, Toast.LENGTH_SHORT);
		} else {
			loadingView.showLoading();
			DataSourceProxy.getInstance().cancelFavorite(this, selectedIds);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			toggleEditMode();
			break;
		case R.id.btn_delete:
			deleteSelected();
			break;

		case R.id.tv_collect:
			finish();
			break;
		case R.id.cb_select_all:
			// Applies the box's new state to every loaded item, then redraws the list.
			boolean checked = selectAllCheckBox.isChecked();
			if (collectItems == null)
				break;
			for (CollectInfo collect : collectItems) {
				collect.setCheck(checked);
			}
			collectAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	@Override
	public void onChecked(boolean checked) {
		selectAllCheckBox.setChecked(checked);

	}
}
