/*
 * Builds the shop page footer inside a LinearLayout. initView inflates the footer layout, wires
 * the link views and the wei_bo and wei_xin icons to this view's onClick, and fills a RecyclerView
 * of menu entries through MainFootAdapter. If ShopSettings holds a cached menu, it is applied to
 * that list. onClick maps each view id to an action: most open WebActivity with a URL, the phone
 * entry opens the dialer and logs an analytics event, and wei_xin shows a popup above itself.
 * setNormal and setRedMagic switch between black-text and white-text color sets, and setParam
 * restyles the menu list.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.adapter.MainFootAdapter;
import cn.dradaria.nubiashop.gson.main.FooterMenu;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ShopSettings;

import app.endpoint.ShopEndpoints;

import java.util.HashMap;

public class FootView extends LinearLayout implements View.OnClickListener {
    /**
     * Set by initView. Every activity launch and popup inflation in this class goes through it.
     */
    private Context context;
    private TextView privacyView, phoneView, aboutView, findStoreView, returnGoodsView, freeShopView, exchangeGoodsView, copyrightView, onlineServerView;
    private TextView recordNoView, licenceView, netSafetyView;
    private RecyclerView footRecycler;
    private MainFootAdapter footAdapter;
    private FooterMenu footerMenu;

    public FootView(Context context) {
        super(context);
        initView(context);
    }

    public FootView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FootView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors call this. Inflating with a null root drops the XML layout params of
     * main_foot's root, so addView applies this LinearLayout's default params.
     */
    private void initView(Context context) {
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.main_foot, null);
        addView(inflate);

        returnGoodsView = inflate.findViewById(R.id.return_goods);
        returnGoodsView.setOnClickListener(this);
        exchangeGoodsView = inflate.findViewById(R.id.exchange_goods);
        exchangeGoodsView.setOnClickListener(this);
        freeShopView = inflate.findViewById(R.id.free_shop);
        freeShopView.setOnClickListener(this);
        findStoreView = inflate.findViewById(R.id.find_store);
        findStoreView.setOnClickListener(this);
        footRecycler = inflate.findViewById(R.id.rv_foot);

        onlineServerView = inflate.findViewById(R.id.online_server);
        onlineServerView.setOnClickListener(this);
        phoneView = inflate.findViewById(R.id.sever_phone);
        phoneView.setOnClickListener(this);
        privacyView = inflate.findViewById(R.id.privacy);
        privacyView.setOnClickListener(this);
        aboutView = inflate.findViewById(R.id.aboutCookie);
        aboutView.setOnClickListener(this);
        copyrightView = inflate.findViewById(R.id.copyright);
        int currentYear = CommonUtils.getCurrentYear();
        copyrightView.setText(getResources().getString(R.string.copyright, currentYear));

        recordNoView = inflate.findViewById(R.id.recordNo);
        recordNoView.setOnClickListener(this);
        licenceView = inflate.findViewById(R.id.licence);
        netSafetyView = inflate.findViewById(R.id.netSafetyNumber);
        netSafetyView.setOnClickListener(this);

        ImageView weiBo = inflate.findViewById(R.id.wei_bo);
        weiBo.setOnClickListener(this);
        ImageView weiXin = inflate.findViewById(R.id.wei_xin);
        weiXin.setOnClickListener(this);

        // Constructed with the footerMenu field, which this class never assigns, so it receives
        // null. The cached menu is read into a same-named local on the next lines and applied
        // through updateMenu.
        footAdapter = new MainFootAdapter(this.context, footerMenu);
        footRecycler.setLayoutManager(new LinearLayoutManager(context));
        footRecycler.setAdapter(footAdapter);
        FooterMenu footerMenu = ShopSettings.cachedFooterMenu;
        if (footerMenu != null) {
            try {
                footAdapter.updateMenu(footerMenu, R.color.common_main_black, R.color.ark_color_gray_light);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every web link in the footer goes through here. WebActivity gets the address as the
     * "load_url" string extra, and a new activity starts on each tap.
     */
    private void openUrl(String path) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("load_url", path);
        context.startActivity(intent);
    }

    /**
     * 设置微信二维码
     */
    private void setSharePopup(View parent) {
        View popView = LayoutInflater.from(context).inflate(R.layout.popwindow_foot_weixin, null, false);
        // A spec of 0 means size 0 with mode UNSPECIFIED, so the popup takes its natural size. The
        // show position below needs that size.
        popView.measure(0, 0);
        int popHeight = popView.getMeasuredHeight();
        int popWidth = popView.getMeasuredWidth();
        // Focusable true makes the popup take focus, so together with the background set below, a
        // touch outside or the back key dismisses it.
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // A transparent background. Some platform levels dismiss on an outside touch only when a
        // background drawable is present.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Centers the popup horizontally over the icon and places it just above. Example: an icon
        // at x 500 and width 80 with a popup width of 300 gives x = 500 + 40 − 150 = 390, and y =
        // icon top − popup height.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() / 2 - popWidth / 2, location[1] - popHeight);
    }

    @Override
    public void onClick(View v) {
        String localUrl = null;
        switch (v.getId()) {
            case R.id.return_goods: {
                localUrl = ShopEndpoints.faqUrl1;
                openUrl(localUrl);
                break;
            }
            case R.id.exchange_goods: {
                localUrl = ShopEndpoints.faqUrl2;
                openUrl(localUrl);
                break;
            }
            case R.id.free_shop: {
                localUrl = ShopEndpoints.faqUrl3;
                openUrl(localUrl);
                break;
            }
            case R.id.find_store: {
                localUrl = ShopEndpoints.findStoreUrl;
                openUrl(localUrl);
                break;
            }
            case R.id.online_server: {
                localUrl = ShopEndpoints.chatPath;
                openUrl(localUrl);
                break;
            }
            case R.id.privacy: {
                localUrl = ShopEndpoints.privacyPath;
                openUrl(localUrl);
                break;
            }
            case R.id.aboutCookie: {
                localUrl = ShopEndpoints.cookiesUrl;
                openUrl(localUrl);
                break;
            }
            case R.id.sever_phone: {
                try {
                    // ACTION_DIAL fills in the number in the dialer without placing a call. The
                    // analytics event is sent before launch. The catch keeps a device with no
                    // dialer from crashing on ActivityNotFoundException.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("key_customer_service", "access_telephone_customer");
                    AnalyticsHelper.trackEvent(AppContext.getContext(), "customer_service", hashMap);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.recordNo: {
                localUrl = "http://beian.miit.gov.cn/";
                openUrl(localUrl);
                break;
            }
            case R.id.netSafetyNumber: {
                localUrl = "http://www.beian.gov.cn/portal/registerSystemInfo?recordcode=44030502000309";
                openUrl(localUrl);
                break;
            }
            case R.id.wei_bo: {
                CommonUtils.openWeibo();
                break;
            }
            case R.id.wei_xin: {
                // The popup is anchored to the tapped icon v.
                setSharePopup(v);
                break;
            }
            default:
                break;
        }
    }

    public void setNormal() {
        privacyView.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        phoneView.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        aboutView.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        returnGoodsView.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        Drawable top1 = getResources().getDrawable(R.drawable.return_goods);
        // setCompoundDrawables draws with the drawable's current bounds, so each icon gets its
        // minimum size as bounds first, or it would draw with empty bounds.
        top1.setBounds(0, 0, top1.getMinimumWidth(), top1.getMinimumHeight());
        returnGoodsView.setCompoundDrawables(null, top1, null, null);
        exchangeGoodsView.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        Drawable top2 = getResources().getDrawable(R.drawable.exchange_goods);
        top2.setBounds(0, 0, top2.getMinimumWidth(), top2.getMinimumHeight());
        exchangeGoodsView.setCompoundDrawables(null, top2, null, null);
        freeShopView.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        Drawable top3 = getResources().getDrawable(R.drawable.sf);
        top3.setBounds(0, 0, top3.getMinimumWidth(), top3.getMinimumHeight());
        freeShopView.setCompoundDrawables(null, top3, null, null);
        findStoreView.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        Drawable top4 = getResources().getDrawable(R.drawable.locate);
        top4.setBounds(0, 0, top4.getMinimumWidth(), top4.getMinimumHeight());
        findStoreView.setCompoundDrawables(null, top4, null, null);
        onlineServerView.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_gray_35));
        recordNoView.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_99));
        licenceView.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_99));
        netSafetyView.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_99));
        copyrightView.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_99));
    }

    /**
     * Passes straight through to the adapter. initView passes R.color resource ids in these two
     * slots, so callers should pass the same kind of value.
     */
    public void setParam(FooterMenu footerMenu, int textColor, int lineColor) {
        footAdapter.updateMenu(footerMenu, textColor, lineColor);
    }

    public void setRedMagic() {
        phoneView.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        privacyView.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        aboutView.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        returnGoodsView.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        Drawable top1 = getResources().getDrawable(R.drawable.return_goods_while);
        top1.setBounds(0, 0, top1.getMinimumWidth(), top1.getMinimumHeight());
        returnGoodsView.setCompoundDrawables(null, top1, null, null);
        exchangeGoodsView.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        Drawable top2 = getResources().getDrawable(R.drawable.exchange_goods_while);
        top2.setBounds(0, 0, top2.getMinimumWidth(), top2.getMinimumHeight());
        exchangeGoodsView.setCompoundDrawables(null, top2, null, null);
        freeShopView.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        Drawable top3 = getResources().getDrawable(R.drawable.sf_while);
        top3.setBounds(0, 0, top3.getMinimumWidth(), top3.getMinimumHeight());
        freeShopView.setCompoundDrawables(null, top3, null, null);
        findStoreView.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        Drawable top4 = getResources().getDrawable(R.drawable.locate_while);
        top4.setBounds(0, 0, top4.getMinimumWidth(), top4.getMinimumHeight());
        findStoreView.setCompoundDrawables(null, top4, null, null);
        onlineServerView.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_red_35));
        recordNoView.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_66));
        licenceView.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_66));
        netSafetyView.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_66));
        copyrightView.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_66));
    }
}
