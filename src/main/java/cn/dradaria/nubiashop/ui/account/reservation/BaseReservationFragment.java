/*
 * Base class for a paged, pull-to-refresh list of reservations. Subclasses supply the adapter and
 * start a request in requestData using pageSize and pageOffset. The reply comes back through
 * requestListener into onRequestResult, which is expected to call setData. The requesting flag
 * allows only one request at a time. A reload asked for mid-request is noted in refreshQueued and
 * started once setData or onError clears requesting. needRefresh holds a reload asked for while
 * the fragment is hidden until onResume.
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
import reservation.adapter.BaseReservationAdapter;

@SuppressLint("ValidFragment")
public abstract class BaseReservationFragment<T> extends Fragment {
    private static final String PREFIX = "BaseReservationFragment";
    protected Context context;
    /**
     * Items asked for per page, and the threshold in setData: a shorter page means there is no
     * more data.
     */
    protected int pageSize = 10;
    /**
     * Start index of the next page; 0 means a full reload, and setData moves it to items.size(),
     * e.g. 20 after two full pages.
     */
    protected int pageOffset = 0;
    private boolean needRefresh = false;
    /**
     * True from startRequest until setData or onError clears it; both pull handlers and refresh
     * check it to avoid overlapping requests.
     */
    private boolean requesting = false;
    /**
     * A full reload asked for while a request was running; it is started in place of applying the
     * pending result.
     */
    private boolean refreshQueued = false;
    /**
     * Changed in place by setData before the adapter is notified, so subclasses hand this same
     * list to their adapter.
     */
    protected List<T> items = new ArrayList<T>();
    private PullToRefreshListView listView;
    private LoadingView loadingView;
    BaseReservationAdapter<T> adapter;
    private TextView emptyView;

    /**
     * Subclasses pass this to their service call; a reply that onRequestResult does not turn into
     * setData leaves requesting true, so later pulls are ignored.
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
            // Stop the pull animation and hide the overlay so the list can be used again after a
            // failure.
            listView.onRefreshComplete();
            if (loadingView.isLoading()) {
                loadingView.hide();
            }
            // Cleared before replaying a queued reload, because refresh returns early while
            // requesting is true.
            requesting = false;
            if (refreshQueued) {
                refreshQueued = false;
                refresh();
            }
        }
    };

    private void initView(View parent) {
        listView = (PullToRefreshListView) parent.findViewById(R.id.reservation_list);
        // Both directions are enabled until setData sees a short page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        loadingView = (LoadingView) parent.findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // emptyView is built in onCreateView before initView runs, so it is set here.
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
                // A pull-down during a request is queued, not dropped; the spinner keeps running
                // until the queued reload's result arrives.
                if (requesting) {
                    refreshQueued = true;
                    return;
                }
                // Offset 0 makes setData replace the list instead of appending.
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
                // A pull-up during a request is simply cancelled; unlike pull-down it is not
                // queued.
                if (requesting) {
                    listView.onRefreshComplete();
                    return;
                }
                // pageOffset is left as setData set it, so the next page starts after the rows
                // already shown.
                startRequest();
            }
        });
    }

    protected void setData(List<T> list, int count) {
        LogUtils.infoWithTag(PREFIX, (list == null ? "list is null" : "list:" + list.size()) + "  count:" + count);
        requesting = false;
        // The result was requested for the old offset, so it is dropped and a reload from offset 0
        // starts instead.
        if (refreshQueued) {
            refreshQueued = false;
            refresh();
            return;
        }
        if (loadingView.isLoading()) {
            loadingView.hide();
        }
        listView.onRefreshComplete();
        // Reload replaces the old rows; any other offset appends the new page.
        if (pageOffset == 0) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        // For example, 10 rows plus a page of 4 gives offset 14 for the next pull-up.
        pageOffset = items.size();
        LogUtils.infoWithTag(PREFIX, " mPageOffset:" + pageOffset);
        // With a page of 4 and pageSize 10, only pull-down stays enabled; a full page of 10 keeps
        // pull-up even if nothing remains. count is only logged.
        listView.setMode((list == null || list.size() < pageSize) ?
                PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        adapter.notifyDataSetChanged();
    }

    protected abstract void onRequestResult(Object value, String request);

    protected abstract BaseReservationAdapter<T> createAdapter();

    /**
     * Must start an asynchronous request reporting to requestListener; called only from
     * startRequest, after requesting is set.
     */
    protected abstract void requestData();

    private void startRequest() {
        requesting = true;
        requestData();
    }

    /**
     * Public full reload that shows the overlay; while a request runs it only queues itself.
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

    /**
     * Reloads now if the fragment is on screen; otherwise onResume performs it later.
     */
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
        // Taken at attach, before onCreateView, so network checks and subclass adapters get a
        // non-null context.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUserVisibleHint(true);
        View root = inflater.inflate(R.layout.reservation_list_layout, container, false);
        // Inflated without a parent; only its TextView is kept and handed to the list as its empty
        // view.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.empty_listview_layout, null, false);
        emptyView = (TextView) layout.findViewById(R.id.empty_view);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ns_no_content, 0, 0);
        emptyView.setText(R.string.no_reservation_msg);
        initView(root);
        // The first page is fetched as soon as the views exist; initView has already shown the
        // overlay.
        startRequest();
        return root;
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
        // Runs a reload deferred by refreshOnVisible.
        if (needRefresh) {
            LogUtils.infoWithTag(PREFIX, "onResume mNeedRefresh:true  refreshing");
            refresh();
            needRefresh = false;
        } else {
            LogUtils.infoWithTag(PREFIX, "onResume mNeedRefresh:false  no refresh");
        }
    }
}
