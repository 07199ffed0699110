/*
 * Shows a home page built from server page data, and reloads it on first display, on
 * pull-to-refresh and on retry from the loading view. Network callbacks never touch views: each
 * posts a Message to a Handler that holds the fragment weakly, so all view work happens in
 * handleMessage, which drops messages once the fragment is gone or not added. For page data (code
 * 11) the handler reorders and flattens the exhibit sections into the page's combined list, builds
 * one view per HomeAdapter entry, fills the content layout and binds the floating suspension
 * image. Code 12 shows the failed view and code 7 caches a non-empty footer menu. The handler is
 * created in onCreate, which runs before onCreateView, so it exists when initViews starts the
 * first requests.
 */
package cn.dradaria.nubiashop.ui.homepage;

import adapter.HomeAdapter;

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

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.main.FooterMenu;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.gson.main.PhonePage.Exhibit;
import cn.dradaria.nubiashop.gson.main.PhonePage.ExhibitInfo;
import cn.dradaria.nubiashop.gson.main.PhonePage.Information;
import cn.dradaria.nubiashop.ui.BaseFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.DisplayUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ShopSettings;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshScrollView;

import com.bumptech.glide.Glide;

import helper.CsLinkHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import app.ui2.ToastUtil;

public class RMagicHomeFragment extends BaseFragment {
    /**
     * Stays "PORTRAIT" on phones; on tablets initViews replaces it with
     * MainActivity.SCREEN_ORIENTATION before HomeAdapter is built with it.
     */
    public String screenOrientation = "PORTRAIT";

    private PullToRefreshScrollView refreshView;
    private HomeAdapter adapter;
    private LinearLayout contentLayout;
    /**
     * Target of every request callback below; it must be assigned in onCreate before initViews
     * starts the first requests.
     */
    private HomeMessageHandler messageHandler;
    private ImageView suspensionView;
    private LoadingView loadingView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rm_home, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is made here on the thread running onCreate, so posted results are handled
        // on that thread's looper, not on the callback thread.
        messageHandler = new HomeMessageHandler(this);
    }


    /**
     * Shows the loading state, then maps the page request outcome to messages: code 11 carries the
     * result object, and code 12 carries no payload.
     */
    private void loadPhonePage() {
        // 显示loading
        loadingView.showLoading();
        DataSourceProxy.getInstance().getShopPage(new ResponseCallback() {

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
    }

    private void initViews() {
        // The orientation must be settled here because the adapter created further down receives
        // it in its constructor.
        if (DisplayUtils.isTablet(getContext())) {
            screenOrientation = MainActivity.SCREEN_ORIENTATION;
        }
        LogUtils.warnWithTag("RMagicHomeFragment", "currentScreenOri is->" + screenOrientation);

        RelativeLayout fragmentTabLayout = (RelativeLayout) findView(R.id.fragment_tab_layout);
        suspensionView = (ImageView) findView(R.id.suspension);
        loadingView = (LoadingView) findView(R.id.loading);
        // A tap on the loading view's refresh action reissues both requests through onRetryClick.
        loadingView.setRefreshClick(this::onRetryClick);

        refreshView = (PullToRefreshScrollView) findView(R.id.list);
        // Only pulling from the top triggers a refresh, so onLoadMore below is never needed.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // With no network, the indicator is ended at once so it does not keep spinning.
                // Otherwise it ends when page data has been rendered or when the page request
                // fails.
                if (CommonUtils.isNetworkConnected(getContext())) {
                    loadPhonePage();
                    loadFooterMenu();
                } else {
                    RMagicHomeFragment.this.refreshView.onRefreshComplete();
                    ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                }
            }


            @Override
            public void onLoadMore(PullToRefreshBase<ScrollView> refreshView) {
                // nothing
            }
        });
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        // The adapter is created after screenOrientation has its final value, and before the first
        // page message can arrive and use it.
        adapter = new HomeAdapter(getActivity(), screenOrientation);

        RmHeadView headView = (RmHeadView) findView(R.id.main_head);
        // First load: the page and footer menu requests run independently, and either callback may
        // arrive first.
        loadPhonePage();
        loadFooterMenu();
    }

    /**
     * loadPhonePage also calls showLoading, so the loading state is set again, which has no
     * further effect.
     */
    private void onRetryClick(View view) {
        loadingView.showLoading();
        loadPhonePage();
        loadFooterMenu();
    }


    /**
     * 从服务获取导航菜单项
     */
    private void loadFooterMenu() {
        // Success posts code 7 with the menu; failure posts code 8, which the handler sends to its
        // default branch and ignores.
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
     * A static class with a WeakReference, so queued messages do not keep a destroyed fragment
     * reachable; every branch reads the fragment through this reference.
     */
    private static class HomeMessageHandler extends Handler {
        private WeakReference<RMagicHomeFragment> reference;

        public HomeMessageHandler(RMagicHomeFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final RMagicHomeFragment fragment = reference.get();
            // Results that arrive after the fragment was detached or removed are dropped, so no
            // view is touched outside the fragment's lifetime.
            if (fragment == null || fragment.isDetached() || !fragment.isAdded()) {
                return;
            }
            switch (msg.what) {
                // 页面数据
                case 11: {
                    PhonePage mData = (PhonePage) msg.obj;
                    // With no sections the method returns early, so the loading view and any
                    // running refresh indicator are left as they are.
                    if (mData == null || mData.getExhibitInfo().isEmpty()) {
                        return;
                    }
                    final List<PhonePage.ExhibitInfo> mExhibitInfo = mData.getExhibitInfo();
                    if (mExhibitInfo == null || mExhibitInfo.size() == 0) {
                        return;
                    }
                    final int infoSize = mExhibitInfo.size();
                    //判断List<ExhibitInfo>中2107是否在2102之后,是的话移到2102的下一个位置
                    int isNeedChange = 0;
                    int menuPos = 0;
                    int agwPos = 0;
                    for (int i = 0; i < infoSize; i++) {
                        PhonePage.ExhibitInfo exhibitInfo = mExhibitInfo.get(i);
                        if (exhibitInfo == null) {
                            continue;
                        }
                        if (exhibitInfo.getPosition() == 2107) {
                            isNeedChange = 1;
                            agwPos = i;
                        }

                        if (exhibitInfo.getPosition() == 2102) {
                            menuPos = i;

                        }
                    }
                    if (isNeedChange == 1 && agwPos > menuPos && (menuPos + 1) < infoSize) {

                        // Since agwPos is greater than menuPos, removing the later element does
                        // not shift menuPos, so menuPos + 1 is still the slot right after the 2102
                        // entry.
                        PhonePage.ExhibitInfo toBeRemove = mExhibitInfo.remove(agwPos);
                        mExhibitInfo.add(menuPos + 1, toBeRemove);
                        mData.setExhibitInfo(mExhibitInfo);
                    }

                    // Holds the 2105 section; it is appended after all other entries, and it is
                    // appended even when no 2105 section arrived, with nothing set on it.
                    PhonePage.Information infoAccSvs = new PhonePage.Information();
                    // The customer-service link is stored globally as soon as the page is
                    // accepted, before any view is built.
                    CsLinkHelper.setCsLink(mData.getCsLink());
                    for (ExhibitInfo exhibitInfo : mData.getExhibitInfo()) {
                        // Positions 2101, 2102 and 2107 stay whole: one entry carries the full
                        // ExhibitInfo, and its type equals the position.
                        if (exhibitInfo.getPosition() == 2101 || exhibitInfo.getPosition() == 2102
                                ||exhibitInfo.getPosition()==2107) {
                            Information information = new Information();
                            information.setExhibitInfo(exhibitInfo);
                            information.setType(exhibitInfo.getPosition());
                            mData.getAllInfo().add(information);
                            continue;
                        }
                        // The 2105 section is deferred rather than added in place; if several
                        // arrive, the last one wins.
                        if (exhibitInfo.getPosition() == 2105) {
                            infoAccSvs.setExhibitInfo(exhibitInfo);
                            infoAccSvs.setType(exhibitInfo.getPosition());
                            continue;
                        }

                        // Position 2104 is split into one entry per exhibit on phones, and into
                        // two-cell rows on tablets.
                        if (exhibitInfo.getPosition() == 2104) {
                            List<Exhibit> exhibits = exhibitInfo.getExhibitItems();
                            if (exhibits != null) {
                                if (!DisplayUtils.isTablet(AppContext.getContext())) {
                                    for (int i = 0; i < exhibits.size(); i++) {
                                        Exhibit exhibit = exhibits.get(i);
                                        if (exhibit == null) {
                                            continue;
                                        }
                                        PhonePage.Information info = new PhonePage.Information();
                                        // Only the exhibit at index 0 gets the title flag, so if
                                        // that exhibit is null no entry of this section shows the
                                        // title.
                                        if (i == 0) {
                                            info.setShowTitle(true);
                                        }
                                        info.setImage(exhibit.getSmallImage());
                                        info.setDetailLink(exhibit.getLink());
                                        info.setType(exhibitInfo.getPosition());
                                        info.setTitle(exhibit.getTitle());
                                        info.setSubTitle(exhibit.getSubTitle());
                                        info.setTips(exhibit.getTips());
                                        info.setPrice(exhibit.getPrice());
                                        info.setTips(exhibit.getTips());
                                        mData.getAllInfo().add(info);
                                    }
                                } else {
                                    // A row starts at each even index as its left cell, and the
                                    // next odd index fills its right cell. Example: [A, B, C]
                                    // gives rows {A, B} and {C}. A null at an even index clears
                                    // the row, so with [null, B, C] exhibit B starts its own row
                                    // as a right cell, and C starts the next row.
                                    PhonePage.InformationChild child = null;// 临时存储类，表示这一行的左或者右
                                    for (int i = 0; i < exhibits.size(); i++) {
                                        Exhibit exhibit = exhibits.get(i);
                                        if (exhibit == null) {
                                            if (i % 2 == 0) {
                                                child = null;
                                            }
                                            continue;
                                        }
                                        final Integer index = i % 2;// 0 左 1 右
                                        // 得到一行中的左边img
                                        if (index == 0 || child == null) {
                                            child = new PhonePage.InformationChild();
                                            child.setType(exhibitInfo.getPosition());
                                            if (i == 0) {
                                                child.setShowTitle(true);
                                            }
                                        }
                                        PhonePage.Information info = new PhonePage.Information();
                                        info.setImage(exhibit.getSmallImage());
                                        info.setDetailLink(exhibit.getLink());
                                        info.setType(exhibitInfo.getPosition());
                                        info.setTitle(exhibit.getTitle());
                                        info.setSubTitle(exhibit.getSubTitle());
                                        info.setTips(exhibit.getTips());
                                        info.setPrice(exhibit.getPrice());
                                        info.setTips(exhibit.getTips());
                                        if (child != null) {
                                            if (index == 0) {
                                                if (i == 0) {
                                                    child.setShowTitle(true);
                                                }
                                                child.left = info;
                                            } else {
                                                child.right = info;
                                            }
                                            List<PhonePage.Information> pageInfoList = mData.getAllInfo();
                                            // A row is appended when it gets its first cell. When
                                            // its second cell arrives the last element is already
                                            // this row, so it is replaced in place and each row
                                            // appears in the list once.
                                            if (pageInfoList.isEmpty() || pageInfoList.get(pageInfoList.size() - 1) != child) {
                                                pageInfoList.add(child);
                                            } else {
                                                pageInfoList.set(mData.getAllInfo().size() - 1, child);
                                            }
                                        }
                                    }
                                }
                            }
                            continue;
                        }

                        // Every other position adds one flat entry per exhibit in list order, and
                        // none of them gets the title flag.
                        List<Exhibit> exhibits = exhibitInfo.getExhibitItems();
                        for (Exhibit exhibit : exhibits) {
                            PhonePage.Information info = new PhonePage.Information();
                            info.setImage(exhibit.getSmallImage());
                            info.setDetailLink(exhibit.getLink());
                            info.setType(exhibitInfo.getPosition());
                            info.setTitle(exhibit.getTitle());
                            info.setSubTitle(exhibit.getSubTitle());
                            info.setTips(exhibit.getTips());
                            info.setPrice(exhibit.getPrice());
                            info.setTips(exhibit.getTips());
                            mData.getAllInfo().add(info);
                        }
                    }

                    // The page's accessory list goes in as a single entry of type 2001 holding the
                    // whole list, placed before the deferred 2105 entry.
                    List<PhonePage.Information> accessories = mData.getInformation();
                    if (accessories != null && accessories.size() != 0) {
                        PhonePage.Information infoAcc = new PhonePage.Information();
                        infoAcc.setType(2001);
                        infoAcc.setInformationList(accessories);
                        mData.getAllInfo().add(infoAcc);
                    }
                    mData.getAllInfo().add(infoAccSvs);
                    fragment.adapter.setPhonePage(mData);
                    // The content is cleared first so a refresh replaces the earlier views instead
                    // of stacking a second copy under them.
                    fragment.contentLayout.removeAllViews();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Every entry that is not tagged "full" gets 15 dp of left and right margin.
                    // The same params object is shared by all those children.
                    params.setMargins(DisplayUtils.dpToPx(15.0F), 0, DisplayUtils.dpToPx(15.0F), 0);
                    for (int i = 0; i < fragment.adapter.getCount(); i++) {
                        // convertView is always null, so the adapter inflates a fresh view for
                        // each entry.
                        View child = fragment.adapter.getView(i, null, reference.get().contentLayout);
                        // tag为full的view不加左右边距
                        if ("full".equals(child.getTag())) {
                            fragment.contentLayout.addView(child);
                        } else {
                            fragment.contentLayout.addView(child, params);
                        }
                    }
                    if (fragment.getContext() != null) {
                        // Inflated with attachToRoot true after the loop, so this layout always
                        // ends up last in the content.
                        LayoutInflater.from(fragment.getContext()).inflate(R.layout.view_rm_home_root,
                                (ViewGroup) fragment.contentLayout, true);
                    }
                    fragment.bindSuspension(mData);
                    // The pull indicator and the loading view end only after the new content is in
                    // place; this is the success end of a network refresh.
                    if (reference.get().refreshView != null && reference.get().refreshView.isRefreshing()) {
                        reference.get().refreshView.onRefreshComplete();
                    }

                    if (reference.get().loadingView != null) {
                        reference.get().loadingView.hide();
                    }
                    break;
                }
                // 底部菜单加载成功
                case 7:
                    FooterMenu data = (FooterMenu) msg.obj;

                    if (data != null && data.getResult() != null && data.getResult().size() > 0) {
                        // Only a menu with at least one result replaces the shared cache, so an
                        // empty or failed response keeps the previously cached menu.
                        ShopSettings.cachedFooterMenu = data;
                    }
                    break;
                // 页面数据加载失败
                case 12:
                    // Here the failed view and the end of a failing pull refresh are driven by the
                    // page request.
                    if (reference.get().refreshView.isRefreshing()) {
                        reference.get().refreshView.onRefreshComplete();
                    }
                    // The failed view offers the retry action that was set up in initViews.
                    reference.get().loadingView.showFailedView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With no suspension link the floating view is hidden. Otherwise it is shown, and a tap opens
     * WebActivity with the link as "load_url". The listener captures this page, so a tap opens the
     * link of the most recently bound page.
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
        // Glide.with(this) ties the image request to this fragment's lifecycle, so the load stops
        // with the fragment.
        Glide.with(this).load(phonePage.getSuspensionImg()).into(suspensionView);
    }
}
