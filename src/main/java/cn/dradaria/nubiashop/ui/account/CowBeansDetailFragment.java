/*
 * Shows one direction of a paged bean ledger in a pull-to-refresh list. onCreateView reads the
 * direction flag, resets page and items, and starts the first load. BrowseService reports to
 * beansCallback, which forwards each outcome to handler as a message; handler appends rows,
 * updates the loading view and turns pull-up paging off after a short page. Pulling up computes
 * the next page from the rows already held. onDestroyView drops pending messages and nulls
 * listView, which handler checks before touching any view.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.BeanCount;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.CowBeanItem;
import cn.dradaria.nubiashop.model.CowBeans;
import cn.dradaria.nubiashop.model.ICowBeansCallback;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of MyCowBeansActivity's pager: the bean income records (argument "isIncome" true) or
 * the expense records, loaded page by page; pulling up loads the next page.
 */
public class CowBeansDetailFragment extends Fragment {
    private PullToRefreshListView listView;
    private LoadingView loadingView;
    private BeansAdapter adapter;
    /**
     * Shared by handler and BeansAdapter. It only grows by appends and is cleared when the view is
     * built again, so its size counts the rows of every page loaded since then.
     */
    private List<CowBeanItem> items = new ArrayList<CowBeanItem>();
    private boolean isIncome;
    /**
     * 1-based page number sent to the server; it is recomputed before each pull-up load.
     */
    private int page = 1;
    /**
     * Rows requested per call, and also the short-page threshold; the pull-up page formula relies
     * on every earlier page holding exactly this many rows.
     */
    private int pageSize = 10;

    /**
     * Codes: 0 carries a CowBeans page (or null) in obj, 1 carries an error text. Results only
     * reach the views through this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroyView sets listView to null, so a message delivered after the view is gone
            // is dropped instead of touching released views.
            if (listView == null) {
                return;
            }
            // Any outcome ends both the first-load spinner and a pull-up in progress.
            loadingView.hide();
            listView.onRefreshComplete();
            switch (msg.what) {
                case 0:
                    CowBeans beans = (CowBeans) msg.obj;
                    // A null page and a page without a list are treated alike.
                    List<CowBeanItem> list = beans == null ? null : beans.getCowBeanItemList();
                    if (list != null) {
                        items.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // A short page ends paging.
                    if (list == null || list.size() < pageSize) {
                        // With pageSize 10, a reply of 7 rows or of none disables pull-up for
                        // good; a reply of exactly 10 keeps it on, so a final empty request is
                        // what ends paging then.
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    // The no-record message appears only when nothing at all is held; an empty
                    // later page leaves the rows already shown.
                    if (items.isEmpty()) {
                        loadingView.showFailedMessageRes(R.string.no_record_msg);
                    }
                    break;
                case 1:
                    // With no rows held, the list is replaced by the retry view; with rows shown,
                    // the error is only toasted, so the loaded rows stay visible.
                    if (items.isEmpty()) {
                        loadingView.showFailedView();
                    } else {
                        ToastUtil.showXToast((String) msg.obj, Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only list results and errors are used; the count and instructions callbacks stay empty.
     * Posting to handler runs the view work on the thread that created the fragment, whatever
     * thread BrowseService calls back on.
     */
    private final ICowBeansCallback beansCallback = new ICowBeansCallback() {
        @Override
        public void onBeansCount(BeanCount beansCount) {
        }

        @Override
        public void onBeansList(CowBeans beans) {
            handler.obtainMessage(0, beans).sendToTarget();
        }

        @Override
        public void onBeansInstructions(String text) {
        }

        @Override
        public void onGetError(CowBeansOperationType type, String msg) {
            // The operation type is ignored; every failure becomes code 1.
            handler.obtainMessage(1, msg).sendToTarget();
        }
    };

    private void loadBeans() {
        // The direction is sent as the string "income" or "expense", together with the current
        // account token.
        BrowseService.INSTANCE.getCowBeansList(beansCallback, page, pageSize,
                isIncome ? "income" : "expense", Account.INSTANCE.getTokenId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, or without the flag, the expense ledger is shown.
        isIncome = getArguments() != null && getArguments().getBoolean("isIncome");
        View root = inflater.inflate(R.layout.cow_beans_detail_layout, container, false);
        loadingView = (LoadingView) root.findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry view only appears while no rows are held, and page is then 1, so retry
                // reloads the first page.
                loadingView.showLoading();
                loadBeans();
            }
        });
        listView = (PullToRefreshListView) root.findViewById(R.id.beans_list);
        // Only pull-from-end is enabled, so pulling down never triggers and onPullDownToRefresh
        // can stay empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new BeansAdapter(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging is only on after full pages, so the next page follows the rows shown.
                page = items.size() / pageSize + 1;
                // For example, 20 held rows give 20 / 10 + 1 = 3.
                loadBeans();
            }
        });
        // The fragment instance can outlive its view, so resetting here makes a rebuilt view start
        // again from page 1 instead of appending to rows kept from before.
        items.clear();
        page = 1;
        loadingView.showLoading();
        loadBeans();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops results already queued; the null listView then makes handler ignore any that
        // arrive later.
        handler.removeCallbacksAndMessages(null);
        listView = null;
    }

    private class BeansAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        BeansAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled: a reused convertView has all three texts overwritten below,
                // so no stale value remains.
                convertView = inflater.inflate(R.layout.cow_beans_item, parent, false);
            }
            CowBeanItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.cow_bean_note)).setText(item.getNote());
            ((TextView) convertView.findViewById(R.id.cow_bean_time)).setText(item.getIncomeTime());
            ((TextView) convertView.findViewById(R.id.cow_bean_value)).setText(String.valueOf(item.getIncome()));
            return convertView;
        }
    }
}
