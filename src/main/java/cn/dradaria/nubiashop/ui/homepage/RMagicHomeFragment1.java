/*
 * Shows a home page built from server page data, and reloads it on first display, on
 * pull-to-refresh and on retry from the loading view. Each load also requests phone categories,
 * but their result is only logged. Page results reach a Handler that holds the fragment weakly; it
 * turns every section into one HomePageAdapter entry, saves the page under "MAIN_DATA" through
 * SpHelper, renders the entries and binds the floating suspension image. Code 12 shows the failed
 * view, code 7 caches a non-empty footer menu, and code 33 renders the page saved under
 * "MAIN_DATA" without a request. The handler is created in onCreate, before onCreateView, so it
 * exists when the first requests start.
 */
package cn.dradaria.nubiashop.ui.homepage;

import adapter.HomePageAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.main.FooterMenu;
import cn.dradaria.nubiashop.gson.main.PhoneCate;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.gson.main.PhonePage.Exhibit;
import cn.dradaria.nubiashop.ui.BaseFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ShopSettings;
import cn.dradaria.nubiashop.utils.SpHelper;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshScrollView;

import com.bumptech.glide.Glide;

import helper.CsLinkHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import app.ui2.ToastUtil;

public class RMagicHomeFragment1 extends BaseFragment {
    /**
     * "PORTRAIT" on phones; on tablets initViews takes MainActivity.SCREEN_ORIENTATION, and the
     * result is passed to HomePageAdapter when it is created.
     */
    public String screenOrientation = "PORTRAIT";

    private PullToRefreshScrollView refreshView;
    private HomePageAdapter adapter;
    private LinearLayout contentLayout;
    /**
     * Created in onCreate and used by the page and footer menu callbacks; the category callback
     * never posts to it.
     */
    private HomeMessageHandler1 messageHandler;
    private ImageView suspensionView;
    private LoadingView loadingView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rm_home1, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler binds to the looper of the thread running onCreate, so results are handled
        // there and not on the callback thread.
        messageHandler = new HomeMessageHandler1(this);
    }


    private void loadPhonePageAndCate() {
        // 显示loading

        loadingView.showLoading();
        // Page data and phone categories are requested in parallel. Only the page result, posted
        // as code 11 (or code 12 on failure), changes the views.
        DataSourceProxy.getInstance().getPageShop(new ResponseCallback() {

            @Override
            public void onError(AppException e, String description) {
                Message msg = Message.obtain();
                msg.what = 12;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(Object result, String resultDesc) {
                Message msg = Message.obtain();
                msg.what = 11;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        });

        // Category errors are ignored, and a successful result is only logged; nothing is stored
        // and no view changes.
        DataSourceProxy.getInstance().getPhoneCate(new ResponseCallback() {

            @Override
            public void onError(AppException e, String description) {}


            @Override
            public void onComplete(Object result, String resultDesc) {
                PhoneCate phoneCate = (PhoneCate) result;
                if (phoneCate != null) {
                    LogUtils.verboseWithTag("RMagicHomeFragment1", "cate != null");
                    List<PhonePage.Exhibit> exhibits = phoneCate.getExhibits();

                    // An empty or missing exhibit list ends the logging early, and null exhibits
                    // inside the list are skipped.
                    if (exhibits == null || exhibits.size() <= 0) {
                        LogUtils.verboseWithTag("RMagicHomeFragment1", "exhibits == null");
                        return;
                    }
                    LogUtils.verboseWithTag("RMagicHomeFragment1", "exhibits != null");
                    for (PhonePage.Exhibit exhibit : exhibits) {
                        if (exhibit == null) {
                            continue;
                        }
                        LogUtils.verboseWithTag("RMagicHomeFragment1", "exhibit is:" + exhibit.toString());
                    }

                } else {
                    LogUtils.verboseWithTag("RMagicHomeFragment1", "cate == null");
                }
            }
        });
    }

    private void initViews() {
        // The orientation is decided before the adapter below is constructed with it.
        if (DisplayUtils.isTablet(getContext())) {
            screenOrientation = MainActivity.SCREEN_ORIENTATION;
        }
        LogUtils.warnWithTag("RMagicHomeFragment1", "currentScreenOri is->" + screenOrientation);

        RelativeLayout fragmentTabLayout = (RelativeLayout) findView(R.id.fragment_tab_layout);
        suspensionView = (ImageView) findView(R.id.suspension);
        loadingView = (LoadingView) findView(R.id.loading);
        // A retry from the loading view reissues the page, category and footer menu requests.
        loadingView.setRefreshClick(this::onRetryClick);

        refreshView = (PullToRefreshScrollView) findView(R.id.list);
        // Only pulling from the top refreshes, so onLoadMore is left empty.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // With no network, the indicator is ended at once so it does not keep spinning.
                // Otherwise it ends when page data renders or the page request fails.
                if (CommonUtils.isNetworkConnected(getContext())) {
                    loadPhonePageAndCate();
                    loadFooterMenu();
                } else {
                    RMagicHomeFragment1.this.refreshView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                }
            }


            @Override
            public void onLoadMore(PullToRefreshBase<ScrollView> refreshView) {
                // nothing
            }
        });
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        adapter = new HomePageAdapter(getActivity(), screenOrientation);

        RmHeadView1 headView = (RmHeadView1) findView(R.id.main_head);
        // Initial load; the page, category and footer menu requests complete independently and in
        // any order.
        loadPhonePageAndCate();
        loadFooterMenu();
    }

    /**
     * loadPhonePageAndCate calls showLoading again, so the repeated call has no further effect.
     */
    private void onRetryClick(View view) {
        loadingView.showLoading();
        loadPhonePageAndCate();
        loadFooterMenu();
    }


    /**
     * 从服务获取导航菜单项
     */
    private void loadFooterMenu() {
        // Success posts code 7 with the menu; failure posts code 8, which the handler ignores.
        DataSourceProxy.getInstance().getFooterMenu(new ResponseCallback() {
            @Override
            public void onComplete(Object result, String resultDesc) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = result;
                messageHandler.sendMessage(msg);

            }

            @Override
            public void onError(AppException e, String description) {
                Message msg = Message.obtain();
                msg.what = 8;
                messageHandler.sendMessage(msg);
            }

        });
    }


    /**
     * A static class with a WeakReference, so pending messages do not keep a destroyed fragment
     * reachable.
     */
    private static class HomeMessageHandler1 extends Handler {
        private WeakReference<RMagicHomeFragment1> reference;

        public HomeMessageHandler1(RMagicHomeFragment1 fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final RMagicHomeFragment1 fragment = reference.get();
            // Messages that arrive after the fragment is detached or removed are dropped before
            // any view is touched.
            if (fragment == null || fragment.isDetached() || !fragment.isAdded()) {
                return;
            }
            switch (msg.what) {
                // 页面数据
                case 11: {
                    PhonePage mData = (PhonePage) msg.obj;
                    // A page without sections returns early, so the loading view and any running
                    // refresh indicator stay as they were.
                    if (mData == null || mData.getExhibitInfo().isEmpty()) {
                        return;
                    }
                    final List<PhonePage.ExhibitInfo> mExhibitInfo = mData.getExhibitInfo();
                    if (mExhibitInfo == null || mExhibitInfo.size() == 0) {
                        return;
                    }
                    // The customer-service link is stored globally before rendering.
                    CsLinkHelper.setCsLink(mData.getCsLink());
                    if (mData.getExhibitInfo() != null && !mData.getExhibitInfo().isEmpty()) {
                        LogUtils.verboseWithTag("RMagicHomeFragment1", "getNewPhonePage mData.getExhibitInfo().isEmpty()->" + mData.getExhibitInfo().isEmpty());
                        LogUtils.verboseWithTag("RMagicHomeFragment1", "List<ExhibitInfo>----------------------start------------------------------------------------------------> ");
                        for (PhonePage.ExhibitInfo exhibitInfo : mData.getExhibitInfo()) {
                            LogUtils.verboseWithTag("RMagicHomeFragment1", "getNewPhonePage pos is-------------------------------------------------------------->" + exhibitInfo.getPosition());
                            List<Exhibit> exhibits = exhibitInfo.getExhibitItems();
                            if (exhibits != null) {
                                LogUtils.verboseWithTag("RMagicHomeFragment1", "getNewPhonePage size is->" + exhibits.size());
                                for (Exhibit exhibit : exhibits) {
                                    if (exhibit != null) {
                                        LogUtils.verboseWithTag("RMagicHomeFragment1", "getNewPhonePage Exhibit is->" + exhibit.toString());
                                    }
                                }
                            }
                            // Each section becomes exactly one entry whose type is its position,
                            // in server order. Example: positions [2101, 2104] give two entries,
                            // of types 2101 and 2104; nothing is reordered or split.
                            PhonePage.Information information = new PhonePage.Information();
                            information.setExhibitInfo(exhibitInfo);
                            information.setType(exhibitInfo.getPosition());
                            mData.getAllInfo().add(information);

                        }



                        fragment.adapter.setPageData(mData);
                        //缓存到本地
                        SpHelper.getInstance().putObject("MAIN_DATA", mData);
                        // Clearing first keeps a refresh from stacking new views under the old
                        // ones.
                        fragment.contentLayout.removeAllViews();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Entries not tagged "full" get 10 dp of left and right margin through one
                        // shared params object.
                        params.setMargins(DisplayUtils.dpToPx(10.0F), 0, DisplayUtils.dpToPx(10.0F), 0);
                        for (int i = 0; i < fragment.adapter.getCount(); i++) {
                            // convertView is null, so each entry gets a freshly built view.
                            View child = fragment.adapter.getView(i, null, reference.get().contentLayout);
                            // tag为full的view不加左右边距
                            if ("full".equals(child.getTag())) {
                                fragment.contentLayout.addView(child);
                            } else {
                                fragment.contentLayout.addView(child, params);
                            }
                        }
                        if (fragment.getContext() != null) {
                            // Appended after all entries, so this layout is always the last child
                            // of the content.
                            LayoutInflater.from(fragment.getContext()).inflate(R.layout.view_rm_home_root,
                                    (ViewGroup) fragment.contentLayout, true);
                        }
                        fragment.bindSuspension(mData);
                        // The refresh indicator and the loading view end here, after the content
                        // is rendered.
                        if (reference.get().refreshView != null && reference.get().refreshView.isRefreshing()) {
                            reference.get().refreshView.onRefreshComplete();
                        }

                        if (reference.get().loadingView != null) {
                            reference.get().loadingView.hide();
                        }

                    } else {
                        LogUtils.verboseWithTag("RMagicHomeFragment1", "getNewPhonePage-> empty");
                    }
                }
                break;

                // 底部菜单加载成功
                case 7:
                    FooterMenu data = (FooterMenu) msg.obj;

                    if (data != null && data.getResult() != null && data.getResult().size() > 0) {
                        // Only a menu with at least one result replaces the shared cache; an empty
                        // menu keeps the previous one.
                        ShopSettings.cachedFooterMenu = data;
                    }
                    break;
                // 底部菜单加载失败
                case 8:
                    break;
                // 页面数据加载失败
                case 12:
                    // Here the failed view and the end of a failing pull refresh are driven by the
                    // page request.
                    if (reference.get().refreshView.isRefreshing()) {
                        reference.get().refreshView.onRefreshComplete();
                    }
                    // The failed view carries the retry action wired in initViews.
                    reference.get().loadingView.showFailedView();
                    break;
                // 本地缓存的页面数据
                case 33:
                    LogUtils.verboseWithTag("RMagicHomeFragment1", "GET_PHONE_PAGE_LOCAL_SUCCESS start...");
                    // Reads the page saved by code 11. The adapter is given this object as read,
                    // without rebuilding its combined list.
                    PhonePage mData1 = SpHelper.getInstance().getObject("MAIN_DATA", PhonePage.class);
                    if (mData1 != null) {
                        LogUtils.verboseWithTag("RMagicHomeFragment1", "mData1 != null");
                        fragment.adapter.setPageData(mData1);
                        fragment.contentLayout.removeAllViews();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(DisplayUtils.dpToPx(10.0F), 0, DisplayUtils.dpToPx(10.0F), 0);
                        for (int i = 0; i < fragment.adapter.getCount(); i++) {
                            View child = fragment.adapter.getView(i, null, reference.get().contentLayout);
                            // tag为full的view不加左右边距
                            if ("full".equals(child.getTag())) {
                                fragment.contentLayout.addView(child);
                            } else {
                                fragment.contentLayout.addView(child, params);
                            }
                        }
                        if (fragment.getContext() != null) {
                            LayoutInflater.from(fragment.getContext()).inflate(R.layout.view_rm_home_root,
                                    (ViewGroup) fragment.contentLayout, true);
                        }
                        fragment.bindSuspension(mData1);
                        if (reference.get().refreshView != null && reference.get().refreshView.isRefreshing()) {
                            reference.get().refreshView.onRefreshComplete();
                        }

                        if (reference.get().loadingView != null) {
                            reference.get().loadingView.hide();
                        }
                    } else {
                        // With nothing saved only a log line is written, and the loading view and
                        // refresh indicator stay as they were.
                        LogUtils.verboseWithTag("RMagicHomeFragment1", "mData1 == null");
                    }

                // Code 33 falls into this branch, which only breaks, so the outcome is the same as
                // a break after it.
                default:
                    break;
            }
        }
    }

    /**
     * With no suspension link the floating view is hidden. Otherwise it is shown, and a tap opens
     * WebActivity with "load_url" set to the link of the page bound last.
     */
    private void bindSuspension(final PhonePage phonePage) {
        if (TextUtils.isEmpty(phonePage.getSuspensionLink())) {
            suspensionView.setVisibility(View.GONE);
            return;
        }
        suspensionView.setVisibility(View.VISIBLE);
        suspensionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("load_url", phonePage.getSuspensionLink());
                startActivity(intent);
            }
        });
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(phonePage.getSuspensionImg()).into(suspensionView);
    }
}
