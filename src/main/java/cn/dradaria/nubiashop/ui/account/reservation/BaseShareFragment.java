/*
 * Base class for a paged, pull-to-refresh list of share records, built on BaseShareAdapter.
 * Subclasses create the adapter and issue a request in requestData with pageSize and pageOffset.
 * The reply comes back through requestListener into onRequestResult, which is expected to end in
 * setData. Only one request may run at a time. A reload asked for during one is remembered in
 * refreshQueued and started when setData or onError clears requesting. When the view is destroyed
 * the adapter is released.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import app.ui2.ToastUtil;
import reservation.adapter.BaseShareAdapter;

@SuppressLint("ValidFragment")
public abstract class BaseShareFragment<T> extends Fragment {
    private static final String PREFIX = "BaseShareFragment";
    protected Context context;
    /**
     * Rows per request; also the limit below which setData treats a page as the last.
     */
    protected int pageSize = 10;
    /**
     * Index passed for the next page; zero means start over, otherwise it equals the number of
     * rows already loaded.
     */
    protected int pageOffset = 0;
    /**
     * Set by refreshOnVisible while hidden and consumed in onResume.
     */
    private boolean needRefresh = false;
    /**
     * Guards against overlapping requests from the two pull handlers and refresh.
     */
    private boolean requesting = false;
    /**
     * Records a reload that arrived during a request, replayed when that request finishes.
     */
    private boolean refreshQueued = false;
    /**
     * Edited in place by setData before notifyDataSetChanged, so an adapter built over this list
     * sees the change.
     */
    protected List<T> items = new ArrayList<T>();
    private PullToRefreshListView listView;
    private LoadingView loadingView;
    BaseShareAdapter<T> adapter;
    private TextView emptyView;

    /**
     * Subclasses pass this listener to their service; onRequestResult must reach setData or
     * requesting is never cleared.
     */
    protected final ResponseCallback requestListener = new ResponseCallback() {
        @Override
        public void onComplete(Object value, String request) {
            LogUtils.infoWithTag(PREFIX, "IRequestListener onComplete");
            onRequestResult(value, request);
        }

        @Override
        public void onError(AppException e, String request) {
            LogUtils.infoWithTag(PREFIX, "IRequestListener onError:" + e.getDescription());
            ToastUtil.showXToast(R.string.error_try_again, Toast.LENGTH_SHORT);
            // On failure, the pull animation and overlay are ended so the user can try again.
            listView.onRefreshComplete();
            if (loadingView.isLoading()) {
                loadingView.hide();
            }
            // Must be reset before refresh below, which does nothing but queue while requesting is
            // true.
            requesting = false;
            if (refreshQueued) {
                refreshQueued = false;
                refresh();
            }
        }
    };

    private void initView(View parent) {
        listView = (PullToRefreshListView) parent.findViewById(R.id.reservation_list);
        // Both pull directions start enabled; setData narrows this after a short page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        loadingView = (LoadingView) parent.findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // emptyView was created in onCreateView just before this method.
        listView.setEmptyView(emptyView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.infoWithTag(PREFIX, "onPullDownToRefresh to set pageset = 0");
                if (!CommonUtils.isNetworkConnected(context)) {
                    listView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    return;
                }
                // Mid-request pull-down becomes a queued reload rather than a second request.
                if (requesting) {
                    refreshQueued = true;
                    return;
                }
                // Zero offset tells setData to clear old rows.
                pageOffset = 0;
                startRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.infoWithTag(PREFIX, "onPullUpToRefresh pageSet=" + pageOffset);
                if (!CommonUtils.isNetworkConnected(context)) {
                    listView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                    return;
                }
                // Mid-request pull-up is cancelled and not queued.
                if (requesting) {
                    listView.onRefreshComplete();
                    return;
                }
                // Offset stays at items.size(), so this fetches the page after the loaded rows.
                startRequest();
            }
        });
    }

    protected void setData(List<T> list, int count) {
        LogUtils.infoWithTag(PREFIX, (list == null ? "list is null" : "list:" + list.size()) + "  count:" + count);
        // Cleared first so a queued refresh can start.
        requesting = false;
        // The pending result belongs to the old offset, so it is discarded for a fresh reload from
        // zero.
        if (refreshQueued) {
            refreshQueued = false;
            refresh();
            return;
        }
        if (loadingView.isLoading()) {
            loadingView.hide();
        }
        listView.onRefreshComplete();
        // At offset zero the list is rebuilt; otherwise the page is appended.
        if (pageOffset == 0) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        // E.g. 10 loaded rows plus 3 new gives offset 13.
        pageOffset = items.size();
        LogUtils.infoWithTag(PREFIX, " mPageOffset:" + pageOffset);
        // A null or short page, e.g. 3 of 10, leaves only pull-down enabled; count is only logged.
        listView.setMode((list == null || list.size() < pageSize) ?
        		PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        adapter.notifyDataSetChanged();
    }

    protected abstract void onRequestResult(Object value, String request);

    protected abstract BaseShareAdapter<T> createAdapter();

    /**
     * Starts an asynchronous request reporting to requestListener; reached only through
     * startRequest.
     */
    protected abstract void requestData();

    private void startRequest() {
        requesting = true;
        requestData();
    }

    /**
     * Full reload with the overlay, queued if a request is already running.
     */
    public void refresh() {
        LogUtils.infoWithTag(PREFIX, "onRefresh now");
        if (requesting) {
            refreshQueued = true;
            return;
        }
        pageOffset = 0;
        loadingView.showLoading();
        startRequest();
    }

    public void refreshOnVisible() {
        if (isVisible()) {
            LogUtils.infoWithTag(PREFIX, "refresh isVisble:true  refresh right now");
            needRefresh = false;
            refresh();
        } else {
            LogUtils.infoWithTag(PREFIX, "refresh isVisble:false  refresh waitting");
            needRefresh = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onCreateView, so adapter creation and network checks have a context.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUserVisibleHint(true);
        View root = inflater.inflate(R.layout.reservation_list_layout, container, false);
        // Parentless inflation; only the TextView is used, as the list's empty view.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.empty_listview_layout, null, false);
        emptyView = (TextView) layout.findViewById(R.id.empty_view);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ns_no_content, 0, 0);
        emptyView.setText(R.string.no_record_msg);
        initView(root);
        // Initial request, with the overlay already shown by initView.
        startRequest();
        return root;
    }

    @Override
    public void onDestroyView() {
        // The adapter is released together with the view that shows it.
        adapter.release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Performs a reload deferred while the fragment was hidden.
        if (needRefresh) {
            LogUtils.infoWithTag(PREFIX, "onResume mNeedRefresh:true  refreshing");
            refresh();
            needRefresh = false;
        } else {
            LogUtils.infoWithTag(PREFIX, "onResume mNeedRefresh:false  no refresh");
        }
    }
}
