/*
 * Shows one server-side message list in a pull-to-refresh list, fetching pages of pageSize through
 * BrowseService with a single shared ResponseCallback. onAttach stores the context, onCreateView
 * builds the views, sets page 1 and starts the first request, and each reply lands in setData or
 * in the error branch. The page field decides whether a reply replaces the list or is appended to
 * it. Subclasses supply only the type number and the row adapter, and items is the one list that
 * setData fills and the adapter is built from. After onDestroyView clears listView, late replies
 * are ignored.
 */
package cn.dradaria.nubiashop.ui.account.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.MessageList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import app.message.adapter.BaseListAdapter;
import app.ui2.ToastUtil;

/**
 * One tab of the message centre: the messages of one type, loaded page by page into a
 * pull-to-refresh list. Pulling down reloads from the first page, pulling up appends the next one.
 * The subclass names the message type and the adapter that draws its rows.
 */
public abstract class BaseMessageFragment<T> extends Fragment {
    private static final String TAG = "BaseMessageFragment";
    protected Context context;
    /**
     * Rows per request; a reply with fewer rows than this turns pull-up paging off in setData.
     */
    protected int pageSize = 10;
    /**
     * The 1-based page the next request asks for. It is set before each requestData call and read
     * again in setData to choose between replacing and appending.
     */
    protected int page = 1;
    /**
     * Survives view recreation, because onDestroyView clears only listView; the adapter is created
     * over this same list.
     */
    protected List<T> items = new ArrayList<T>();
    private PullToRefreshListView listView;
    private LoadingView loadingView;
    private BaseListAdapter<T> adapter;

    /**
     * Every request of this fragment shares this callback, and replies are not matched to the page
     * they asked for, so setData reads whatever page holds when the reply arrives.
     */
    private final ResponseCallback requestListener = new ResponseCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onComplete(Object value, String request) {
            LogUtils.infoWithTag(TAG, "onComplete " + request);
            // listView is null once the view has been destroyed, so a reply arriving after that is
            // dropped instead of touching detached views.
            if (listView == null) {
                return;
            }
            // A null reply reaches setData as no rows: on page 1 it clears the list and shows the
            // no-record message.
            setData(value == null ? null : (List<T>) ((MessageList) value).getList());
        }

        @Override
        public void onError(AppException e, String request) {
            LogUtils.infoWithTag(TAG, "onError " + request);
            if (listView == null) {
                return;
            }
            listView.onRefreshComplete();
            // With nothing shown yet, the full failed view offers a retry; with rows already
            // shown, they stay and only a toast reports the failure.
            if (items.isEmpty()) {
                loadingView.showFailedView();
            } else {
                loadingView.hide();
                ToastUtil.showXToast(R.string.error_try_again, Toast.LENGTH_SHORT);
            }
        }
    };

    /** The message type the server lists for this tab. */
    protected abstract int getMessageType();

    protected abstract BaseListAdapter<T> createAdapter(Context context, List<T> items);

    private void setData(List<T> list) {
        // Both the loading view and the pull spinner are closed before the list changes, whichever
        // gesture started the request.
        loadingView.hide();
        listView.onRefreshComplete();
        // The first page replaces what is shown; later pages are appended.
        if (page == 1) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        // A short page means there is nothing more to pull up.
        listView.setMode((list == null || list.size() < pageSize) ?
                PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        adapter.notifyDataSetChanged();
        // Checked after merging, so an empty first page shows the no-record message while an empty
        // later page keeps the existing rows.
        if (items.isEmpty()) {
            loadingView.showFailedMessageRes(R.string.no_record_msg);
        }
    }

    /**
     * Sends the current page and pageSize, so every caller sets page first.
     */
    private void requestData() {
        BrowseService.INSTANCE.getMessage(requestListener, page, pageSize, getMessageType());
    }

    private void initView(View root) {
        loadingView = (LoadingView) root.findViewById(R.id.loading);
        // A retry from the failed or empty view always restarts at page 1.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                loadingView.showLoading();
                requestData();
            }
        });
        listView = (PullToRefreshListView) root.findViewById(R.id.message_list);
        // Starts with pull-down only; setData enables pull-up once a full page arrives.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = createAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network no request is made, but onRefreshComplete is still needed to end
                // the spinner that the gesture started.
                if (!CommonUtils.isNetworkConnected(context)) {
                    listView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    return;
                }
                page = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!CommonUtils.isNetworkConnected(context)) {
                    listView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    return;
                }
                // Pull-up is only on after full pages, so e.g. 20 rows in pages of 10 ask for
                // page 3; a failed request asks for the same page again.
                page = items.size() / pageSize + 1;
                requestData();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because initView uses it for the adapter and the network checks, and
        // onAttach runs before onCreateView.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.message_list_layout, container, false);
        initView(root);
        // Resetting page makes the first reply replace any items kept from an earlier view.
        page = 1;
        loadingView.showLoading();
        requestData();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only listView is cleared, and that null is what the callback checks to drop late
        // replies.
        listView = null;
    }
}
