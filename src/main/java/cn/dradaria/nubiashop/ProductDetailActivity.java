/*
 * Shows a shop product page in a WebView and backs it with native cart, buy, share and address
 * actions. The page calls into the activity through PurchaseJsInterface, registered as
 * "shopClient". The WebViewClient sends login links to the native login and other non-product
 * links to a new WebActivity, and reloads the product spec through loadSpec whenever a product
 * page is entered. The native buy and cart buttons use that spec and open a color/spec picker when
 * there is a choice. When the user is logged out, they store pending values and resume in
 * onActivityResult once login returns result code 1. Network callbacks reach the UI as
 * ProductHandler message codes, and broadcasts keep the page's cart count and share rewards in
 * step.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.gson.JumpShareGift;
import cn.dradaria.nubiashop.gson.ShareMessageParam;
import cn.dradaria.nubiashop.gson.SubmitParam;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ISpecCallback;
import cn.dradaria.nubiashop.model.Spec;
import cn.dradaria.nubiashop.model.SpecItem;
import cn.dradaria.nubiashop.ui.account.MyCollectionActivity;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.utils.AddressSelectDialog;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.FeatureFlags;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.SelectAddressDialog;
import cn.dradaria.nubiashop.utils.ShareDialog;
import cn.dradaria.nubiashop.utils.WebJsBridge;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.NubiaFlowLayout;


import share.BaseShare;
import share.ShareInfo;
import share.SinaShare;

import widget.CollageShareDialog;
import app.ui2.ToastUtil;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener itself, so the header cart, share and title views and the native buy
 * and cart buttons all dispatch through onClick by view id.
 */
public class ProductDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout webContainer;

    private LoadingView loadingView;
    private WebView webView;

    /**
     * Static, so the one-second guard in getReceiveAddress covers every instance of this activity,
     * not only the current one.
     */
    private static long lastRewardTime = 0;

    private static final String TAG = ProductDetailActivity.class.getSimpleName();

    private View cartButton;

    /**
     * Subsidy category code stored by checkoutJavaGuoBu, so a checkout interrupted by login can be
     * replayed from onActivityResult; that replay clears it.
     */
    public String pendingSubsidyCode;

    private TextView titleView;

    private ImageView optionButton;
    private View shareButton;

    /**
     * Receives results posted by network callbacks and by the address dialogs; created in onCreate
     * and emptied of pending messages in onDestroy.
     */
    private ProductHandler mHandler;

    /**
     * Page titles keyed by URL as reported by onReceivedTitle, so onPageFinished can show a title
     * again when that URL is revisited, for example after going back.
     */
    private HashMap<String, String> pageTitles;

    private ShareMessageParam shareParam;

    private JumpShareGift shareGift;

    private TextView cartBadge;

    private SelectAddressDialog mLoginDialog;

    private AddressSelectDialog addressDialog;

    private PurchaseJsInterface mJsInterface;

    /**
     * Time the share sheet was last requested; showShareDialog ignores calls within 1000 ms of it.
     */
    private long lastDialogTime = 0;

    /**
     * Set on each onPageStarted; onDestroy reports the time since the last page start as the
     * retention time.
     */
    private long pageStartTime = 0;

    private long pageEndTime = 0;

    /**
     * Address this activity loads; initUrl adds a scheme and a version query parameter, and
     * onPageStarted keeps that parameter present.
     */
    private String url ="";
    private String title = "";

    /**
     * Timestamps for the 800 ms double-tap guards in the bridge's addToCart and in both checkout
     * methods.
     */
    private long lastAddToCartTime = 0;
    private long lastCheckoutTime = 0;
    /**
     * Kind of the current share: 0 comes from ShareProduct type "0"; 1 comes from type "1" and
     * earns a reward on success; 2 is set by toCollageShopping and shows the success dialog
     * instead.
     */
    private int shareType = 0;
    /**
     * Extra request headers, the version name and isinapk, sent with every loadUrl of url;
     * onCreate fills them just before the first load.
     */
    private Map headers = new HashMap();

    /**
     * Arguments of the last toCollageShopping call, kept so the continue button in the success
     * dialog can reopen the same collage share.
     */
    private String collageImgUrl = "";
    private String collageId = "";
    private String collageKeyword = "";
    private String collageDesc = "";
    private String collageImage = "";
    private String collageTitle = "";
    private String collageUrl = "";

    /**
     * Listener given to ShareDialog: success shows a toast and, for a reward share (shareType 1),
     * also requests the reward; cancel does nothing.
     */
    private BaseShare.ShareListener mListener = new BaseShare.ShareListener() {
        @Override
        public void onComplete() {
            if (shareType == 1) {
                requestShareReward();
            }
            ToastUtil.showXToast(R.string.share_success,Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError() {
            ToastUtil.showXToast(R.string.share_fail, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Takes the page's title only when the intent carried no "title" extra; otherwise the fixed
     * title set in initViews stays.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtils.error("title:"+title+",url:"+view.getUrl());
            if (TextUtils.isEmpty(ProductDetailActivity.this.getIntent().getStringExtra("title"))) {
                titleView.setText(title);
                // Stored per URL so onPageFinished can show it again when this URL finishes later
                // without a new title event.
                pageTitles.put(view.getUrl(), title);
            }
        }

    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.warnWithTag(TAG, "onPageFinished" + ":" + url);
            super.onPageFinished(view, url);
            // Restores a title seen earlier for this URL; a URL that was never titled leaves the
            // current title as it is.
            if (!TextUtils.isEmpty(pageTitles.get(url))) {
                titleView.setText(pageTitles.get(url));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.warnWithTag(TAG, "onPageStarted:" + ProductDetailActivity.this.url);
            pageStartTime = System.currentTimeMillis();
            // Checks the activity's url field, not the URL that just started. initUrl already
            // appends version=, so this reload happens only when url was set without it. After the
            // append, url contains version=, so the next onPageStarted does not reload again.
            if (!ProductDetailActivity.this.url.contains("version=")) {
                if (!ProductDetailActivity.this.url.contains("?")) {
                    ProductDetailActivity.this.url = ProductDetailActivity.this.url + "?version=" + CommonUtils
                            .getVersionName(AppContext.getContext());
                } else {
                    ProductDetailActivity.this.url = ProductDetailActivity.this.url + "&version=" + CommonUtils
                            .getVersionName(AppContext.getContext());
                }
                webView.loadUrl(ProductDetailActivity.this.url, headers);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23 the request-based overload below also reports errors, so this older
            // callback acts only on earlier releases and a main-frame error is handled once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                return;
            }
            loadingView.showFailedView();
            webContainer.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failure of the page itself swaps in the failure view; failed images or
            // scripts inside the page are ignored.
            if (request.isForMainFrame()) {
                loadingView.showFailedView();
                webContainer.setVisibility(View.GONE);
            }
        }

        // Links to the account login addresses below open the native login with request code 7
        // instead of loading. The second branch covers more login hosts but lets their agreement
        // pages through. Other non-product links open in a separate WebActivity. Product links
        // stay in this WebView and refresh the spec for the native buttons.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.warnWithTag(TAG, "5......shouldOverrideUrlLoading:" + url);
            if (url.contains("account.vendor.example") ||
                    url.contains("account-test.server.vendor.example")
                    ) {
                startLogin();
                return true;
            } else if (!TextUtils.isEmpty(url) && (url.contains("account.brand.example") || url.contains("account.vendor.example") ||
                    url.contains("account-test.server.vendor.example") || url.contains("account-test.vendor.example")) && !url
					.contains("res/html/agreement")) {
                startLogin();
                return true;
            }else {
                if (!isProductPage(url)) {
                    openUrl(url);
                    return true;
                } else {
                    // Returning false lets this WebView load the product page itself; loadSpec
                    // runs first, so the buttons drop the previous product's spec right away.
                    loadSpec(url);
                    return false;
                }
            }
        }
    };

    /**
     * Adds to the cart now, or after login: request code 4 makes onActivityResult call doCart,
     * which reads the pendingAddProductId set here.
     */
    private void addToCartIfLoggedIn() {
        // The native buttons add the chosen spec; the page's own addToCart sets its id itself.
        pendingAddProductId = selectedSpecItem != null ? selectedSpecItem.getId() : productId;
        if (requireLogin(4)) {
            doCart();
        }
    }

    /**
     * Needs selectedSpecItem to be non-null; refreshSpecDisplay calls it only inside its
     * selected-item branches. An item with its own URL enables the booking text, an in-stock item
     * enables confirm, and anything else disables the button as out of stock.
     */
    private void updateConfirmButton() {
        if (!TextUtils.isEmpty(selectedSpecItem.getUrl())) {
            confirmButton.setEnabled(true);
            confirmButton.setText(R.string.immediately_appointment);
        } else if (selectedSpecItem.isStock()) {
            confirmButton.setEnabled(true);
            confirmButton.setText(R.string.attribute_confirm);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setText(R.string.temporary_stock);
        }
    }

    /**
     * Updates the dialog header (attribute text, price, image) from the current choice. With
     * several specs: no color shows the default item; a color without a spec shows that color's
     * first item; a color and a spec show the spec item and update the confirm button. With one
     * spec, only the selected item matters. E.g. color "Black" with spec "8+128" reads "Black" and
     * "8+128" on two lines.
     */
    private void refreshSpecDisplay() {
        if (hasMultipleSpecs) {
            if (TextUtils.isEmpty(selectedColor)) {
                attributeView.setText(R.string.attribute_no);
                setPrice(spec.getDefaultSpecItem().getPrice());
                ImageCacheManager.getInstance()
                        .displayImage(spec.getDefaultSpecItem().getDefaultImage(), productImage, CommonUtils.getImageOptions(this));
            } else {
                if (selectedSpecItem == null) {
                    attributeView.setText(selectedColor);
                    setPrice(spec.getColorSpecList().get(selectedColor).get(0).getPrice());
                    ImageCacheManager.getInstance().displayImage(spec.getColorSpecList().get(selectedColor).get(0)
                            .getDefaultImage(), productImage, CommonUtils.getImageOptions(this));
                } else {
                    attributeView.setText(selectedColor + "\n" + selectedSpecItem.getSpecValue());
                    setPrice(selectedSpecItem.getPrice());
                    ImageCacheManager.getInstance().displayImage(selectedSpecItem.getDefaultImage(), productImage,
                            CommonUtils.getImageOptions(this));
                    updateConfirmButton();
                }
            }
        } else {
            if (selectedSpecItem == null) {
                attributeView.setText(R.string.attribute_no);
                setPrice(spec.getDefaultSpecItem().getPrice());
                ImageCacheManager.getInstance()
                        .displayImage(spec.getDefaultSpecItem().getDefaultImage(), productImage, CommonUtils.getImageOptions(this));
            } else {
                attributeView.setText(selectedColor);
                setPrice(selectedSpecItem.getPrice());
                ImageCacheManager.getInstance().displayImage(selectedSpecItem.getDefaultImage(), productImage,
                        CommonUtils.getImageOptions(this));
                updateConfirmButton();
            }
        }
    }
    
    /**
     * Returns true when logged in. Otherwise it starts login with checkoutId as the request code
     * and returns false, so the caller stops and onActivityResult resumes the action by that code
     * (4 cart, 5 checkout).
     */
    private boolean requireLogin(int checkoutId) {
        if (!Account.INSTANCE.getLoginStatus()) {
            startLoginForResult(checkoutId);
            return false;
        }

        return true;
    }
    
    /**
     * Shows a toast and returns false when there is no connection; the popup menu and reward
     * sharing call it before opening screens that need the network.
     */
    private boolean isNetworkAvailable() {
        if (CommonUtils.isNetworkConnected(ProductDetailActivity.this)) {
            return true;
        }
        ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
        return false;
    }

    /**
     * Request code 5 makes onActivityResult call doCheckout after a successful login.
     */
    private void checkoutIfLoggedIn() {
        if (requireLogin(5)) {
            doCheckout();
        }
    }

    /**
     * Bottom sheet built by showSpecDialog; ProductHandler dismisses it after a successful add to
     * cart.
     */
    private DialogPlus specDialog;

    private ImageView productImage;
    private TextView priceView, attributeView;
    private NubiaFlowLayout colorFlow;
    private NubiaFlowLayout specFlow;

    /**
     * Package-private and replaced each time the dialog is inflated; updateConfirmButton changes
     * its text and enabled state.
     */
    Button confirmButton;

    private ColorAdapter colorAdapter;
    private SpecAdapter specAdapter;

    /**
     * Color chosen in the dialog. ColorAdapter.selectColor sets it, and it becomes null when that
     * color is toggled off; loadSpec and cancelling the dialog reset it to empty.
     */
    private String selectedColor;

    /**
     * Spec item chosen in the dialog, or the color's first item when there is only one spec; null
     * when nothing is chosen.
     */
    private SpecItem selectedSpecItem;

    /**
     * Null from loadSpec until getPhoneSpec answers; the native buy and cart buttons do nothing in
     * the meantime.
     */
    private Spec spec;

    /**
     * True when the spec has more than one spec value. This shows the spec row in the dialog and
     * turns on per-color enabling in onColorSelected.
     */
    private boolean hasMultipleSpecs;

    /**
     * Default item id of the loaded spec; it preselects the matching color and spec in the dialog
     * and is the fallback checkout id.
     */
    private String productId;

    /**
     * Loads the spec of the page's product for the native buttons: more than one spec value (a
     * phone's memory sizes) opens them in the spec dialog. The product id is the link's "id"
     * (index.php?a=show.product.show&id=203) or its last path part (p/203.html, shop/product/203).
     * Until a spec has come the buttons do nothing; a product link followed in the page, or going back, asks again.
     */
    private void loadSpec(String page) {
        // Cleared first, so the buttons ignore taps and the dialog holds no old choice until the
        // new spec arrives.
        spec = null;
        selectedColor = "";
        selectedSpecItem = null;
        android.net.Uri link = android.net.Uri.parse(page);
        String id = link.getQueryParameter("id");
        BrowseService.INSTANCE.getPhoneSpec(new ISpecCallback() {
            @Override
            public void onComplete(Object data, String desc) {
                spec = (Spec) data;
                // initAllSpec has to run before getAllSpec is read for the count below.
                spec.initAllSpec();
                hasMultipleSpecs = spec.getAllSpec().size() > 1;
                productId = spec.getDefaultSpecItem().getId();
            }

            @Override
            public void onError(AppException error, String msg) {
                // Shows the service's description when it has one, otherwise a generic
                // load-failure toast.
                if (error != null && !TextUtils.isEmpty(error.getDescription())) {
                    ToastUtil.showXToast(error.getDescription(), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showXToast(R.string.load_fail, Toast.LENGTH_SHORT);
                }
            }
        }, id != null ? id : link.getLastPathSegment().replace(".html", ""));
    }

    /** Goes back in the page; the native buttons then take the spec of the product page gone back to. */
    private void goBackInPage() {
        // Copied before goBack so getCurrentIndex still points at the page being left, and the
        // entry one below it is the page being returned to.
        WebBackForwardList history = webView.copyBackForwardList();
        webView.goBack();
        loadSpec(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
    }

    /**
     * Builds and shows the color/spec picker for the loaded spec. isAddToCart decides whether
     * confirm adds to the cart or checks out, and for multi-spec items whether buycode is 0 or 1.
     * Needs spec to be non-null, which onClick checks.
     */
    private void showSpecDialog(final boolean isAddToCart) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_product_attribute_choose, null);
        productImage = (ImageView) view.findViewById(R.id.iv_product);
        priceView = (TextView) view.findViewById(R.id.tv_product_price);
        attributeView = (TextView) view.findViewById(R.id.tv_product_attribute);
        View specLayout = view.findViewById(R.id.layout_attribute_spec);
        ImageView closeView = (ImageView) view.findViewById(R.id.iv_close_dialog);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm_attribute);
        
        // Starts from the default item's price and image until a color is chosen below.
        setPrice(spec.getDefaultSpecItem().getPrice());
        ImageCacheManager.getInstance().displayImage(spec.getDefaultSpecItem().getDefaultImage(), productImage, CommonUtils.getImageOptions(this));
        
        // 颜色
        colorFlow = (NubiaFlowLayout) view.findViewById(R.id.flow_color);
        colorAdapter = new ColorAdapter(spec.getColors());
        colorFlow.setAdapter(colorAdapter);
        colorFlow.refresh();
        colorFlow.setOnItemClickListener(colorSelectListener);
        
        // 规格
        
        if (hasMultipleSpecs) {
            // The spec row appears only when there are several spec values; onColorSelected uses
            // specFlow and specAdapter only in that case.
            specLayout.setVisibility(View.VISIBLE);
            specFlow = (NubiaFlowLayout) view.findViewById(R.id.flow_spec);
            specAdapter = new SpecAdapter(spec.getAllSpec());
            specFlow.setAdapter(specAdapter);
            specFlow.refresh();
            specFlow.setOnItemClickListener(specSelectListener);
        } else {
            specLayout.setVisibility(View.GONE);
        }

        // Preselects a color: the first one when productId is unknown, otherwise each color that
        // holds an item with productId's id. E.g. productId "203" found under the second color
        // selects index 1.
        if (colorAdapter.getCount() > 0) {
            if (TextUtils.isEmpty(productId)) {
                onColorSelected(0, spec.getColors().get(0));
            } else {
                for (String str : spec.getColors()) {
                    for (SpecItem specItem : spec.getColorSpecList().get(str)) {
                        if (TextUtils.equals(productId, specItem.getId())) {
                            onColorSelected(spec.getColors().indexOf(str), str);
                            break;
                        }
                    }
                }
            }
        }

        // Cancelling clears the color and spec, so the next preselection starts from nothing.
        specDialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(view))
                .setGravity(android.view.Gravity.BOTTOM)
                .setCancelable(true)
                .setOnCancelListener(new com.orhanobut.dialogplus.OnCancelListener() {
                    @Override
                    public void onCancel(DialogPlus dialog) {
                        selectedColor = "";
                        selectedSpecItem = null;
                    }
                })
                .create();
        specDialog.show();
        
        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                specDialog.dismiss();
            }
        });
        
        // Multi-spec: needs a color and a spec item. It then opens the item's own URL, or its shop
        // URL with buycode 0 for cart or 1 for buy, in a WebActivity; a cart tap appends
        // "&buycode=0". Single spec: needs a selected item, then checks out or adds to the cart
        // natively. Each missing choice shows a long toast naming it.
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int titleId = 0;
                if (hasMultipleSpecs) {
                    if (TextUtils.isEmpty(selectedColor)) {
                        titleId = R.string.attribute_no;
                    } else if(selectedSpecItem != null){
                        Intent intent;
                        String attrId;
                        if(!TextUtils.isEmpty(selectedSpecItem.getUrl())){
                            intent = new Intent(ProductDetailActivity.this, WebActivity.class);
                            attrId = selectedSpecItem.getUrl();
                        }else{
                            intent = new Intent(ProductDetailActivity.this, WebActivity.class);
                            attrId = selectedSpecItem.getShopUrl() + "&buycode=" + (isAddToCart ? 0 : 1);
                        }
                       
                        intent.putExtra("load_url", attrId);
                        startActivity(intent);
                        specDialog.dismiss();
                        return;
                    } else {
                        titleId = R.string.choose_spec;
                    }
                } else if (selectedSpecItem != null) {
                    if (!isAddToCart) {
                        checkoutIfLoggedIn();
                    } else {
                        addToCartIfLoggedIn();
                    }
                    return;
                } else {
                    titleId = R.string.choose_color;
                }
                
                ToastUtil.showXToast(titleId, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Lists the spec's colors for the flow layout and keeps at most one position selected,
     * mirrored into selectedColor.
     */
    private class ColorAdapter extends BaseAdapter {

        private List<String> colors;
        private SparseBooleanArray selected;

        public ColorAdapter(List<String> colors) {
            super();
            this.colors = colors;
            selected = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public String getItem(int position) {
            return colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView; the selected position is drawn in red on the chosen background, the
         * rest in black.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from
                    (ProductDetailActivity.this).inflate(R.layout.item_spec, parent, false));
            String color = getItem(position);
            if (selected != null && selected.get(position, false)) {
                view.setTextColor(getResources().getColor(R.color.color_red_100));
                view.setBackgroundResource(R.drawable.ns_button_chose);
            } else {
                view.setBackgroundResource(R.drawable.ns_button_bg);
                view.setTextColor(getResources().getColor(R.color.black));
            }
            view.setText(color);
            return view;
        }


        /**
         * Toggles the tapped position and clears all others, so tapping the selected color
         * unselects it and sets selectedColor to null. E.g. with A, B, C and B selected, tapping B
         * leaves none selected, while tapping C selects only C.
         */
        public void selectColor(int position) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                if (i == position) {
                    selected.put(i, !selected.get(i, false));
                    selectedColor = selected.get(i) ? colors.get(position) : null;
                } else { 
                    selected.put(i, false);
                }
            }
        }

    }
    
    /**
     * Shows plain spec names until setSpecItems supplies SpecItems; from then on each cell is an
     * item and disabled items are hidden. Its single selection is mirrored into selectedSpecItem.
     */
    private class SpecAdapter extends BaseAdapter {

        private List<String> specs;
        private List<SpecItem> info;
        private SparseBooleanArray selected;

        public SpecAdapter(List<String> specs) {
            super();
            this.specs = specs;
            selected = new SparseBooleanArray();
        }

        /**
         * Same toggle as ColorAdapter.selectColor, but it reads info, so it has to follow
         * setSpecItems. A position of -1 matches no cell: every selection is cleared and
         * selectedSpecItem is left as it was.
         */
        public void selectSpec(int position) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                if (i == position) {
                    selected.put(i, !selected.get(i, false));
                    selectedSpecItem = selected.get(i) ? info.get(position) : null;
                } else {
                    selected.put(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            // Counts SpecItems once they are set, otherwise the plain spec strings.
            return info == null ? specs.size() : info.size();
        }

        @Override
        public Object getItem(int position) {
            return info == null ? specs.get(position) : info.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from
                    (ProductDetailActivity.this).inflate(R.layout.item_spec, parent, false));
            Object spec = getItem(position);

            if (selected != null && selected.get(position, false)) {
                view.setTextColor(getResources().getColor(R.color.color_red_100));
                view.setBackgroundResource(R.drawable.ns_button_chose);
            } else {
                view.setBackgroundResource(R.drawable.ns_button_bg);
                view.setTextColor(getResources().getColor(R.color.black));
            }

            // SpecItem cells follow the isEnable flag set by onColorSelected: enabled items are
            // clickable and colored by selection; the others are greyed, not clickable and GONE.
            if (spec instanceof SpecItem) {
                SpecItem item = (SpecItem) spec;
                view.setText(item.getSpecValue());
                if (item.isEnable) {
                    item.isStock();
                    view.setEnabled(true);
                    view.setClickable(true);
                    view.setTextColor(getResources().getColor(R.color.black));
                    if (selected != null && selected.get(position, false)) {
                        view.setTextColor(getResources().getColor(R.color.color_red_100));
                        view.setBackgroundResource(R.drawable.ns_button_chose);
                    } else {
                        view.setBackgroundResource(R.drawable.ns_button_bg);
                        view.setTextColor(getResources().getColor(R.color.black));
                    }
                } else {
                    view.setEnabled(false);
                    view.setClickable(false);
                    view.setTextColor(getResources().getColor(R.color.ark_color_gray));
                    view.setVisibility(View.GONE);
                }

            } else {
                view.setText((String) spec);
            }

            return view;
        }

        /**
         * Clearing the selection here means the selectSpec call that follows always selects and
         * never toggles off.
         */
        public void setSpecItems(List<SpecItem> specItems) {
            info = specItems;
            selected.clear();
        }

    }

    /**
     * Flow-layout taps on a color go straight to onColorSelected.
     */
    private NubiaFlowLayout.OnItemClickListener colorSelectListener = new NubiaFlowLayout.OnItemClickListener(){

        @Override
        public void onItemClick(ViewGroup parent, View itemView, int position, Object object) {
            onColorSelected(position, object);
        }

    };

    /**
     * Applies a color tap. It toggles the color; with several specs it enables only that color's
     * items and selects one, and with one spec it takes the color's first item. It then redraws
     * the header through refreshSpecDisplay.
     */
    private void onColorSelected(int position, Object object) {
        String color = (String) object;
        LogUtils.infoWithTag("dev", "setColorItem->position:" + position + " (String) o:" + color);
        colorAdapter.selectColor(position);
        colorFlow.refresh();

        // Marks each entry of allSpecItem as enabled only if it equals one of the color's items.
        // id2 becomes the first enabled index and id1 the first enabled index in stock, and the
        // selection prefers id1. E.g. two items of this color, index 0 out of stock and index 1 in
        // stock, give id2=0 and id1=1, so index 1 is selected. If the color has no list, the loop
        // stops at once and the flags stay as they were.
        if (hasMultipleSpecs) {
            List<SpecItem> list = spec.getColorSpecList().get(color);
            List<SpecItem> all = spec.allSpecItem;

            int id1 = -1;
            int id2 = -1;

            // 所有都设为false
            if (all != null) {
                LogUtils.infoWithTag("dev", "setColorItem->all.size():" + all.size());
                boolean isAllStock = true;
                boolean isAllEnable = true;
                for (int i = 0; i < all.size(); i++) {
                    SpecItem s = all.get(i);
                    if (list != null) {
                        LogUtils.infoWithTag("dev", "setColorItem->list.size():" + list.size());
                        s.isEnable = false;
                        for (SpecItem info : list) {
                            if (s.equals(info)) {
                                if (isAllEnable) {
                                    id2 = i;
                                    isAllEnable = false;
                                }

                                if (isAllStock && s.isStock()) {
                                    id1 = i;
                                    isAllStock = false;
                                }

                                s.isEnable = true;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }

            // 更新
            specAdapter.setSpecItems(all);

            // A known productId under this color overrides the in-stock pick, so the dialog opens
            // on the product the page showed.
            if (!TextUtils.isEmpty(productId)) {
                for (SpecItem a : all) {
                    if (TextUtils.equals(productId, a.getId()) && TextUtils.equals(a.getColorName(), color)) {
                        id1 = all.indexOf(a);
                        break;
                    }
                }
            }

            // 选中第一个可选的
            specAdapter.selectSpec(id1 != -1 ? id1 : id2);
            specFlow.refresh();
        } else {
            // Single-spec case: the color's first item becomes the choice, or none if the color
            // was just toggled off.
            selectedSpecItem = !TextUtils.isEmpty(selectedColor) ? spec.getColorSpecList().get(selectedColor).get(0) : null;
        }

        refreshSpecDisplay();
    }

    /**
     * Formats through the price string resource; priceView has to be the current dialog's view.
     */
    private void setPrice(String price) {
        priceView.setText(getString(R.string.price, price));
    }

    /**
     * A spec tap needs a color first; otherwise a toast asks for one and nothing changes.
     */
    private NubiaFlowLayout.OnItemClickListener specSelectListener = new NubiaFlowLayout.OnItemClickListener(){

        @Override
        public void onItemClick(ViewGroup parent, View itemView, int position, Object object) {
            if (TextUtils.isEmpty(selectedColor)) {
                ToastUtil.showXToast(R.string.choose_color, Toast.LENGTH_LONG);
                return;
            }

            onSpecSelected(position);
        }

    };

    /**
     * Toggles the spec and redraws; toggling the selected spec off leaves selectedSpecItem null,
     * so refreshSpecDisplay shows only the color.
     */
    private void onSpecSelected(int position) {

        specAdapter.selectSpec(position);
        specFlow.refresh();

        refreshSpecDisplay();
    }

    /**
     * Detaches the WebView from its container before destroy and drops the reference, so later
     * null checks on webView skip it.
     */
    private void destroyWebView() {
        if(webView!=null){
            webView.removeAllViews();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Shows the share sheet at most once per second. The channel list passed differs only in its
     * last entry, chosen by shareType. lastDialogTime is updated even when building the dialog
     * throws, so a retry waits too.
     */
    private void showShareDialog() {
        long now = System.currentTimeMillis();
        if ((now - lastDialogTime) > 1000) {

            try {
                if (shareType != 0) {
                    new ShareDialog(ProductDetailActivity.this, "1,2,3,4,5,7",
                                                                    shareInfo, mListener);
                } else {
                    new ShareDialog(ProductDetailActivity.this, "1,2,3,4,5,6",
                                                                    shareInfo, mListener);
                }

            } catch (Exception e) {
                LogUtils.debugWithTag(TAG, Log.getStackTraceString(e));
                ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
            }
            lastDialogTime = now;
        }
    }

    /**
     * Opens a link in a new WebActivity through the load_url extra, the same key this activity
     * reads in initUrl.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("load_url", url);
        startActivity(intent);
    }

    /**
     * Set only by the page, through ShareProduct or getShareContent; the share button does nothing
     * while it is null.
     */
    private ShareInfo shareInfo;

    /**
     * Empties the window's view tree before finishing. Called on the main thread, runOnUiThread
     * runs this at once, before super.finish().
     */
    @Override
    public void finish() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) getWindow().getDecorView()).removeAllViews();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.finish();
    }

    /**
     * Reports the current url, version parameter included.
     */
    @Override
    public String getAttrLink() {
        return url;
    }

    /**
     * Resumes actions that needed login. Only result code 1 counts, and requestCode picks the
     * action: 4 and 5 come from requireLogin, 7 from startLogin, 9 and 14 from the popup menu, and
     * 12 from a reward share. Separately, one request code is passed to the Sina SSO handler, and
     * every result is offered to the Tencent SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.warnWithTag(TAG, "onActivityResult resultCode:" + resultCode + " requestCode:" + requestCode);
        if (resultCode == 1) {
            Intent intent = new Intent();
            switch (requestCode) {
                case 4:// addcart
                     doCart();
                    break;
                case 5:// checkout
                      doCheckout();
                    break;
                case 7:// login request
                    // Replays what was pending before login: an add to cart first, otherwise a
                    // checkout, which is subsidised if a subsidy flag was stored.
                    if (!TextUtils.isEmpty(pendingAddProductId)) {
                        if (0 != resultCode) {
                            addToCart2(pendingAddProductId);
                        }
                    } else if (!TextUtils.isEmpty(pendingCartParam) && !TextUtils.isEmpty(pendingBuyFrom)) {
                        if (TextUtils.isEmpty(pendingIsSubsidy)) {
                            checkoutCart(pendingCartParam, pendingBuyFrom);
                        } else {
                            checkoutSubsidy(pendingCartParam, pendingBuyFrom, pendingIsSubsidy, pendingSubsidyCode);
                        }
                    }
                    // Pending values are cleared after every successful request-7 result, so a
                    // later login does not replay them; buyFrom resets to "-1".
                    pendingAddProductId = null;
                    pendingCartParam = null;
                    pendingBuyFrom = "-1";
                    pendingIsSubsidy = null;
                    pendingSubsidyCode = null;
                    break;
                case 8: // my share
                    intent.setClass(this, MyShareActivity.class);
                    startActivity(intent);
                    break;

                case 9: // my collection
                    intent.setClass(this, MyCollectionActivity.class);
                    startActivity(intent);
                    break;
                case 14: // my message
                    intent.setClass(this, MessageActivity.class);
                    startActivity(intent);
                    break;
                case 12:
                    fetchShareMessage();
                    break;
            }
        }
        
        // Passed to the Sina SSO handler only when that handler exists.
        if (requestCode == 32973) {
            LogUtils.infoWithTag("Share", "onActivityResult weibo");
            if (SinaShare.getInstance() != null && SinaShare.getInstance().getSsoHandler() != null) {
                SinaShare.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
            }
        }

        // Lets the Tencent SDK take the results of its own requests; the listener ignores every
        // outcome.
        Tencent.onActivityResultData(requestCode, // 请求码
                resultCode,// 结果码
                data, // 返回的数据
                new IUiListener() {
                    @Override
                    public void onComplete(Object response) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(UiError error) {
                    }

                    @Override
                    public void onWarning(int code) {
                    }
                });
    }

    /**
     * Back walks the page history first and finishes only when there is none.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            goBackInPage();
        } else {
            finish();
        }
    }

	private static final DefaultUiListener tencentListener = new DefaultUiListener() {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int cancel) {
            if (cancel == -19) {
            }
        }
    };

    /**
     * Routes header and native button taps by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_immediately_buy:
                // Taps that arrive before loadSpec's answer do nothing.
                if (spec == null) {
                    break;
                }
                // A spec with its own URL opens it in a WebActivity when logged in. Login goes
                // through request code 0, which has no case in onActivityResult, so nothing
                // resumes afterwards.
                if (!TextUtils.isEmpty(spec.getUrl())) {
                    if(requireLogin(0)){
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra("load_url", spec.getUrl());
                        startActivity(intent);
                    }
                   
                    return;
                }

                // Checks out directly only when there is one spec and no colors; otherwise the
                // picker opens in buy mode.
                if (!hasMultipleSpecs && spec.getColorSpecList().isEmpty()) {
                    checkoutIfLoggedIn();
                } else {
                    showSpecDialog(false);
                }
                break;

            case R.id.iv_cart:
                if (spec == null) {
                    break;
                }
                // Same rule as buy, with the picker in cart mode.
                if (!hasMultipleSpecs && spec.getColorSpecList().isEmpty()) {
                    addToCartIfLoggedIn();
                } else {
                    showSpecDialog(true);
                }
                break;

            case R.id.web_cart: // 购物车
                // AppUtils.isEnabled chooses NewCartActivity over CartActivity.
                if (AppUtils.isEnabled()) {
                    NewCartActivity.start(this);
                } else {
                    startActivity(new Intent(this, CartActivity.class));
                }
                break;

            // Share stays inactive until the page has supplied share content; the popup then
            // offers messages, home, search and collection.
            case R.id.web_share:
                // 分享
                if (shareInfo == null) {
                    return;
                } else {
                    showPopupMenu(v);
                }
                break;
            // The title bar acts as back: page history first, then onBackPressed, which finishes
            // because there is no history.
            case R.id.web_title:
                if (webView.canGoBack()) {
                    goBackInPage();
                } else {
                    onBackPressed();
                }
            default:
                break;
        }

    }

    /**
     * The WebView is created in code and added to the container before initViews, whose
     * initWebView configures it and registers the bridge. url is normalized first, so loadSpec and
     * the first load both use it. headers are filled just before loadUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        webContainer = (RelativeLayout) findViewById(R.id.webview);
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);
        initUrl(getIntent());
        initViews();
        loadSpec(url);
        mHandler = new ProductHandler(getMainLooper(), this);
        // Cart count, login change and the two share-success broadcasts all go to mReceiver, which
        // onDestroy unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_cart_count");
        filter.addAction("cn.dradaria.loginstate.change");
        filter.addAction("weixin_share_success");
        filter.addAction("sina_share_successe");
        registerReceiver(mReceiver, filter);
        headers.put("version", CommonUtils.getVersionName(AppContext.getContext()));
        headers.put("isinapk", "1");
        LogUtils.verboseWithTag(TAG, "ProductDetailActivity initData url:" + url);
        webView.loadUrl(url, headers);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive;
     * onDestroy also removes pending messages. Codes: 6 cart add succeeded; 1 cart add failed,
     * with optional error text in obj; 10 share URL ready; 11 share reward received; 13 an address
     * string for the page.
     */
    private static class ProductHandler extends Handler {
        WeakReference<ProductDetailActivity> mWeakActivity;

        public ProductHandler(Looper looper, ProductDetailActivity owner) {
            super(looper);
            mWeakActivity = new WeakReference<ProductDetailActivity>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.warnWithTag(TAG, "handleMessage msg:" + msg.what);
            switch (msg.what) {
                // Tells cart lists to refresh, shows a toast and closes the picker if it is open.
                case 6:
                    mWeakActivity.get().sendBroadcast(new Intent("action_refresh_cart_list"));
                    ToastUtil.showImageToast(R.string.add_to_cart_succ, Gravity.CENTER, Toast.LENGTH_SHORT);
                    if (mWeakActivity.get().specDialog != null && mWeakActivity.get().specDialog.isShowing()) {
                        mWeakActivity.get().specDialog.dismiss();
                    }
                    break;
                case 1:
                    if (msg.obj == null) {
                        ToastUtil.showXToast(R.string.add_to_cart_fail, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showXToast((String) msg.obj, Toast.LENGTH_SHORT);
                    }
                    break;
                case 10:
                    mWeakActivity.get().showShareDialog();
                    break;
                case 13:
                    // The address text is placed inside single quotes in a javascript: URL and
                    // handed to the page's getReceiveAddressCallback; exceptions are only printed.
                    if (msg.obj != null) {
                        try {
                            if (mWeakActivity.get().webView != null)
                                mWeakActivity.get().webView
                                        .loadUrl("javascript:getReceiveAddressCallback('" + ((String) msg
                                                .obj) + "')");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 11:// open new package
                    // Opens the reward page only when the reward response carried a URL.
                    if (!TextUtils.isEmpty(mWeakActivity.get().shareGift.getUrl())) {
                        LogUtils.warnWithTag(TAG, "share success reward url:" + mWeakActivity.get().shareGift.getUrl
                                ());
                        mWeakActivity.get().openRookieBag(mWeakActivity.get().shareGift.getUrl());
                    }
                    break;
            }
        }

    }

    /**
     * Sends the add-to-cart request, which mRequestListener answers under request code
     * "add_to_cart", and records a cart analytics event; an empty id does nothing.
     */
    private void addToCart2(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        SaleService.addMerchandiseToCart(mRequestListener, productId,Account.INSTANCE.getTokenId());
        HashMap<String, String> keyHash = new HashMap<>();
        keyHash.put("product_id", productId);
        AnalyticsHelper.trackEvent(this,"cart", keyHash);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.warnWithTag(TAG, "onReceive:" + action);
            if ("action_refresh_cart_count".equals(action)) {
                if (cartBadge != null) {
                    // The page receives at most 99, so a count of 150 is passed as 99. The count
                    // reaches the page only when cartBadge was found in initViews.
                    int count = intent.getIntExtra("count", 0);
                    if (webView != null) {
                        if(count>=99){
                            count = 99;
                        }
                        webView.loadUrl("javascript:addToCartSuccess('" + count + "')");
                    }
                }
            } else if ("cn.dradaria.loginstate.change".equals(action)) {
                // Reloads the current url with headers so the page picks up the new login state.
                try {
                    if (webView != null) {
                        webView.loadUrl(url, headers);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("weixin_share_success".equals(action)) {
                // Share results from the SDKs arrive as broadcasts: a reward share requests its
                // reward, a collage share shows the success dialog, and both show a fixed toast.
                if (shareType == 1) {
                    requestShareReward();
                } else if (shareType == 2) {
                    showShareSuccessDialog();
                }
                ToastUtil.showXToast("\u5fae\u4fe1\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT);
            } else if ("sina_share_successe".equals(action)) {
                if (shareType == 1) {
                    requestShareReward();
                } else if (shareType == 2) {
                    showShareSuccessDialog();
                }
                ToastUtil.showXToast("\u5fae\u535a\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT);
            }
        }

    };

    /**
     * Methods the page calls as shopClient.*. They run on a WebView background thread, so UI work
     * is posted with runOnUiThread or webView.post.
     */
    private class PurchaseJsInterface extends WebJsBridge {

        public PurchaseJsInterface(WebView webView, Activity webViewActivity) {
            super(webView, webViewActivity);
        }

        @JavascriptInterface
        public boolean getNewLoginStatus(){
            return Account.INSTANCE.getLoginStatus();
        }

        /**
         * Stores the page-reported cart count and broadcasts it; this activity's own receiver then
         * passes it back to the page, capped at 99.
         */
        @JavascriptInterface
        public void addCartNumber(final int count,final String productID) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Account.INSTANCE.setCartNum(count);
                        sendBroadcast(new Intent("action_refresh_cart_count")
                                .putExtra("count", count));
                        sendBroadcast(new Intent("action_refresh_cart_list"));
                    }
                });
            }
            HashMap<String, String> keyHash = new HashMap<>();
            keyHash.put("product_id", productID);
            AnalyticsHelper.trackEvent(AppContext.getContext(),"cart", keyHash);
        }

        // 分享
        @JavascriptInterface
        public void ShareProduct(String type ,String specId,String image,String title,String desc,String url){
            // Builds shareInfo from the page's values; a non-numeric specId throws before any
            // share. Type "-1" stops there without analytics. "0" opens the normal share sheet.
            // "1" needs login and network to fetch a reward share URL, otherwise it starts login
            // with request code 12, which fetches it afterwards. Other types only record shareInfo
            // and the analytics event.
            shareInfo = new ShareInfo(title, image, desc, url);
            shareInfo.setSpecId(Integer.parseInt(specId));
            if (type.equals("-1")) {
                return;
            } else if (type.equals("0")) {
                shareType = 0;
                // 普通分享
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog();
                    }
                });
            } else if (type.equals("1")) {
                shareType = 1;
                 if (Account.INSTANCE.getLoginStatus() && isNetworkAvailable()) {
                     fetchShareMessage();
                 } else {
                     Intent intent = new Intent();
                     intent.setClass(ProductDetailActivity.this, InitActivity.class);
                     startActivityForResult(intent, 12);
                 }
            }
            HashMap<String, String> keyHash = new HashMap<>();
            keyHash.put("attr_spec_id", specId);
            keyHash.put("attr_link", url);
            keyHash.put("attr_view","product_detail");
            AnalyticsHelper.trackEvent(AppContext.getContext(),"evt_share", keyHash);
        }

        /**
         * Ignores a second call within 800 ms of the last accepted one, so calls at 0 ms and 500
         * ms add once. The id is stored first, so a login started here with request code 7 can add
         * it afterwards.
         */
        @JavascriptInterface
        public void addToCart(String productId, String key) {
            LogUtils.verboseWithTag(TAG, "addToCart:" + productId + ";");
            long nowTime = System.currentTimeMillis();
            boolean fastClick = (Math.abs(lastAddToCartTime - nowTime) < 800);
            if (fastClick) {
                return;
            }
            lastAddToCartTime = nowTime;
            pendingAddProductId = productId;
            if (!Account.INSTANCE.getLoginStatus()) {
                startLogin();
                return;
            } else {
                addToCart2(productId);
            }
        }

        /**
         * Clears the subsidy and cart-add pending values so a login detour replays a plain
         * checkout; the same 800 ms guard as addToCart applies.
         */
        @JavascriptInterface
        public void checkoutJava(String cartParam, String buyFrom) {
            pendingIsSubsidy = null;
            pendingSubsidyCode = null;
            pendingAddProductId = null;
            LogUtils.infoWithTag(TAG, "checkout:" + cartParam);
            long nowTime = System.currentTimeMillis();
            boolean fastClick = (Math.abs(lastCheckoutTime - nowTime) < 800);
            if (fastClick) {
                return;
            }
            lastCheckoutTime = nowTime;
            pendingCartParam = cartParam;
            pendingBuyFrom = buyFrom;
            if (!Account.INSTANCE.getLoginStatus()) {
                startLogin();
                return;
            } else {
                checkoutCart(cartParam, buyFrom);
            }
        }

        /**
         * Like checkoutJava, but keeps the subsidy flag and category code pending so
         * onActivityResult calls checkoutSubsidy after login.
         */
        @JavascriptInterface
        public void checkoutJavaGuoBu(String cartParam, String buyFrom, String is_subsdiy, String
                subsidyCateCode) {
            pendingIsSubsidy = is_subsdiy;
            pendingSubsidyCode = subsidyCateCode;
            pendingAddProductId = null;

            LogUtils.infoWithTag(TAG, "checkout:" + cartParam);
            long nowTime = System.currentTimeMillis();
            boolean fastClick = (Math.abs(lastCheckoutTime - nowTime) < 800);
            if (fastClick) {
                return;
            }
            lastCheckoutTime = nowTime;
            pendingCartParam = cartParam;
            pendingBuyFrom = buyFrom;
            if (!Account.INSTANCE.getLoginStatus()) {
                startLogin();
                return;
            } else {
                checkoutSubsidy(cartParam, buyFrom, pendingIsSubsidy, subsidyCateCode);
                pendingIsSubsidy = null;
            }
        }

        /**
         * Keeps share content only when both url and content are non-empty; the image may be
         * empty.
         */
        @JavascriptInterface
        public void getShareContent(String url, String image, String content) {
            // 传递分享信息
            LogUtils.infoWithTag("Share", "url:" + url);
            LogUtils.infoWithTag("Share", "image:" + image);
            LogUtils.infoWithTag("Share", "content:" + content);
            if(TextUtils.isEmpty(url)||TextUtils.isEmpty(content)){
                return;
            }
            shareInfo = new ShareInfo(content, image, "", url);
        }

        @JavascriptInterface
        public void gotoLogin() {
            // 跳转登录
            startLogin();
        }
        
        /**
         * The page's own back action: on the UI thread it goes back in page history, or finishes
         * when there is none.
         */
        @JavascriptInterface
        public void onBackPressed(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(webView!=null && webView.canGoBack()){
                        goBackInPage();
                    }else{
                        finish();
                    }
                }
            });
        }

        /**
         * Records the collage arguments so showShareSuccessDialog can repeat this call, then shows
         * the collage share dialog on the UI thread; a successful share shows the success dialog.
         */
        @JavascriptInterface
        public void toCollageShopping(final String imgUrl, final String id, final String keyword, final String
                desc, final String image, final String title, final String url) {
            shareType = 2;
            //分享，拼购二维码分享信息
             collageImgUrl = imgUrl;
             collageId = id;
             collageKeyword = keyword;
             collageDesc = desc;
             collageImage = image;
             collageTitle = title;
             collageUrl = url;
            final ShareInfo shareContent = new ShareInfo(desc, image, title, url);
            final BaseShare.ShareListener listener = new BaseShare.ShareListener() {
                @Override
                public void onComplete() {
                    showShareSuccessDialog();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError() {
                    ToastUtil.showXToast(R.string.share_fail, Toast.LENGTH_SHORT);
                }
            };
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  new CollageShareDialog(ProductDetailActivity.this, imgUrl,id,keyword,shareContent, listener);
                              }
                          });
        }

        /**
         * Runs at most once per second across instances. Logged-in users get an
         * AddressSelectDialog built with mHandler; others get a SelectAddressDialog, shown unless
         * the activity is destroyed. The analytics event is recorded on every call, throttled or
         * not.
         */
        @JavascriptInterface
        public void getReceiveAddress() {
            long now = System.currentTimeMillis();
            if ((now - lastRewardTime) > 1000) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (Account.INSTANCE.getLoginStatus()) {
                                addressDialog = new AddressSelectDialog(ProductDetailActivity.this, cn.dradaria
                                                .nubiashop.R.style.BeanDialogTheme, mHandler);
                            } else {
                                mLoginDialog = new SelectAddressDialog(ProductDetailActivity.this,
                                                cn.dradaria.nubiashop.R.style.BeanDialogTheme, mHandler);
                                if (!isDestroyed()) {
                                    mLoginDialog.show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                lastRewardTime = now;
            }

            HashMap<String, String> keyHash = new HashMap<>();
            keyHash.put("receive_address", "receive_address");
            AnalyticsHelper.trackEvent(AppContext.getContext(),"receive_address", keyHash);
        }

        /**
         * Returns synchronously: true when logged in, after building an AddressSelectDialog in
         * select mode with mHandler; false when logged out or when building it throws.
         */
        @JavascriptInterface
        public boolean getUserDefaultfAddress() {
            try {
                if (Account.INSTANCE.getLoginStatus()) {

                    addressDialog = new AddressSelectDialog(ProductDetailActivity.this, cn.dradaria.nubiashop
                                    .R.style.BeanDialogTheme, mHandler);
                    addressDialog.enableSelectMode();
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Adds pendingAddProductId, set by addToCartIfLoggedIn or by the bridge's addToCart, so an add
     * resumed after login uses the same id.
     */
    private void doCart() {
        LogUtils.warnWithTag(TAG, "doCart");
        SaleService.addMerchandiseToCart(mRequestListener, pendingAddProductId,Account.INSTANCE.getTokenId());
    }

    /**
     * Checks out one unit of the chosen spec item, or of productId when none is chosen; with
     * neither, or with an id that is not an integer, it logs and returns. E.g. id "203" becomes a
     * one-element JSON list with itemId 203, num 1 and type 0, sent as cartParam with is_cart 0.
     */
    private void doCheckout() {
        LogUtils.warnWithTag(TAG, "doCheckout");
        if(selectedSpecItem==null && TextUtils.isEmpty(productId)){
            LogUtils.warnWithTag(TAG, "doCheckout chooseItem is null");
            return;
        }
        String checkId = productId;
        if (selectedSpecItem != null) {
            checkId = selectedSpecItem.getId();
        }
        // The order screen checks out the cartParam list, one item of the chosen spec here.
        SubmitParam item = new SubmitParam();
        try {
            item.setItemId(Integer.parseInt(checkId));
        } catch (NumberFormatException e) {
            LogUtils.warnWithTag(TAG, "doCheckout spec id:" + checkId);
            return;
        }
        item.setNum(1);
        item.setType(0);
        List<SubmitParam> items = new ArrayList<SubmitParam>();
        items.add(item);
        String cartParam = AppContext.getGson().toJson(items);
        Intent data = new Intent();
        data.putExtra("cartParam", cartParam);
        data.putExtra("is_cart", 0);

        LogUtils.info(cartParam);
        data.setClass(this, SubmitOrderActivity.class);
        startActivity(data);
        HashMap<String, String> keyHash = new HashMap<>();
        // Analytics records the product name when an item is chosen, otherwise the id.
        keyHash.put("immediately_buy", selectedSpecItem != null ? selectedSpecItem.getProductName() : checkId);
        AnalyticsHelper.trackEvent(getApplicationContext(),"purchase", keyHash);
    }

    /**
     * Pending values for actions interrupted by login, replayed and cleared in onActivityResult
     * case 7; doCart also reads pendingAddProductId.
     */
    private String pendingAddProductId;

    private String pendingCartParam;
    private String pendingBuyFrom;
    private String pendingIsSubsidy;

    /**
     * Opens order submission with the page's own cartParam and buyFrom; if either is empty,
     * nothing happens.
     */
    private void checkoutCart(String cartParam, String buyFrom) {
        if (TextUtils.isEmpty(cartParam) || TextUtils.isEmpty(buyFrom)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("cartParam", cartParam);
        data.putExtra("buyFrom", buyFrom);
        data.putExtra("is_cart", 0);
        data.setClass(this, SubmitOrderActivity.class);
        startActivity(data);
    }

    /**
     * Request code 7 makes onActivityResult replay the pending cart add or checkout.
     */
    private void startLogin() {
        Intent intent = new Intent(this, InitActivity.class);
        startActivityForResult(intent, 7);
    }

    private void startLoginForResult(int requestCode) {
        Intent intent = new Intent(this, InitActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Same as checkoutCart, plus the subsidy flag and category code extras.
     */
    private void checkoutSubsidy(String cartParam, String buyFrom, String is_subsdiy, String subsdiyCode) {

        if (TextUtils.isEmpty(cartParam) || TextUtils.isEmpty(buyFrom)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("cartParam", cartParam);
        data.putExtra("buyFrom", buyFrom);
        data.putExtra("is_cart", 0);
        data.putExtra("isSubsidy", is_subsdiy);
        data.putExtra("subsidy_cate_code", subsdiyCode);
        data.setClass(this, SubmitOrderActivity.class);
        startActivity(data);
    }

    /**
     * Opens the reward page in NewRookieBagActivity; an empty URL is ignored.
     */
    private void openRookieBag(String rewardUrl) {
        if (!TextUtils.isEmpty(rewardUrl)) {
            Intent intent = new Intent(ProductDetailActivity.this, NewRookieBagActivity.class);
            intent.putExtra("load_url", rewardUrl);
            startActivity(intent);
        }
    }

    /**
     * Requests a share URL for shareInfo's product. When one comes back, it replaces the share
     * target and message 10 opens the share sheet on the main thread. Needs shareInfo already set
     * by ShareProduct; errors are ignored.
     */
    private void fetchShareMessage(){
        DataSourceProxy.getInstance().getShareUrl(new ResponseCallback(){
            @Override
            public void onComplete(Object object, String requestCode) {
                Message msg = new Message();
                msg.what = 10;
                shareParam =(ShareMessageParam) object;
                if(!TextUtils.isEmpty(shareParam.getUrl())) {
                    shareInfo.setTargetUrl(shareParam.getUrl());
                    mHandler.sendMessage(msg);
                }
            }
            @Override
            public void onError(AppException object, String requestCode) {

            }
        },shareInfo.getProductId());
    }

    /**
     * Full-screen dialog shown after a collage share: close dismisses it, and continue reopens the
     * collage share with the stored arguments.
     */
    private void showShareSuccessDialog(){

        final Dialog dialog = new Dialog(this,R.style.FullDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_success,null);
        ImageView imageView = (ImageView) view.findViewById(R.id.close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        Button go = (Button) view.findViewById(R.id.to_continue);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJsInterface.toCollageShopping(collageImgUrl,collageId,collageKeyword,collageDesc,collageImage,
                        collageTitle,collageUrl);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

	/**
	 * Records a reward analytics event, where exceptions are only printed. It then reports the
	 * share for shareInfo's product with the user's uid and token, and passes the reward to
	 * ProductHandler as message 11.
	 */
	private void requestShareReward() {
        try {
            HashMap<String, String> keyHash = new HashMap<>();
            keyHash.put("new_share_reward", "new_share_reward");
            if (shareInfo != null) {
                keyHash.put("product_id", "" + shareInfo.getProductId());
            }
            AnalyticsHelper.trackEvent(AppContext
                            .getContext(),
                    "share_reward_success",
                    keyHash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataSourceProxy.getInstance().shareSuccess(new ResponseCallback() {
            @Override
            public void onComplete(Object object, String requestCode) {
                Message msg = new Message();
                msg.what = 11;
                shareGift = (JumpShareGift) object;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(AppException object, String requestCode) {
            }
        }, shareInfo.getProductId(), shareInfo.getExtra(), "" + Account.INSTANCE.getUid(), Account.INSTANCE.getTokenId());
	}

    /**
     * Shared callback for SaleService cart requests. Only "add_to_cart" results are acted on:
     * message 6 on success, or message 1 on failure with the error text when there is one.
     */
    private ResponseCallback mRequestListener = new ResponseCallback() {

        @Override
        public void onError(AppException object, String requestCode) {
            LogUtils.warnWithTag(TAG, "mRequestListener onError requestCode:" + requestCode);
            if ("add_to_cart".equals(requestCode)) {
                Message msg = mHandler.obtainMessage(1);
                if (object != null && !TextUtils.isEmpty(object.getDescription())) {
                    msg.obj = object.getDescription();
                }
                msg.sendToTarget();
            }

        }

        @Override
        public void onComplete(Object record, String requestCode) {
            LogUtils.warnWithTag(TAG, "mRequestListener onComplete requestCode:" + requestCode);
            if ("add_to_cart".equals(requestCode)) {
                mHandler.sendEmptyMessage(6);
            }
        }
    };

    /**
     * Drop-down under the share button with four entries. Messages and collection need login and
     * network; otherwise login starts with request code 14 or 9, which onActivityResult maps to
     * the same screens.
     */
    private void showPopupMenu(View v) {
        View  contentView = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.popuplayout, null, false);

        LinearLayout menu1 = (LinearLayout) contentView.findViewById(R.id.menu_message);
        LinearLayout menu2 = (LinearLayout) contentView.findViewById(R.id.menu_homepage);
        LinearLayout menu3 = (LinearLayout) contentView.findViewById(R.id.menu_search);
        LinearLayout menu4 = (LinearLayout) contentView.findViewById(R.id.menu_follow);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });

        window.setBackgroundDrawable(new ColorDrawable(0));
        window.showAsDropDown(v, 50, -20);

        menu1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (Account.INSTANCE.getLoginStatus() && isNetworkAvailable()) {
                    intent.setClass(ProductDetailActivity.this, MessageActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(ProductDetailActivity.this, InitActivity.class);
                    startActivityForResult(intent, 14);
                }
                window.dismiss();

            }
        });
        menu2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ProductDetailActivity.this, MainActivity.class);
                // Home opens MainActivity with the action "continue_buy" and finishes this screen.
                intent.setAction("continue_buy");
                startActivity(intent);
                finish();
                window.dismiss();
            }
        });
        menu3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ProductDetailActivity.this, SearchActivity.class);
                startActivity(intent);
                window.dismiss();
            }
        });

        menu4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (Account.INSTANCE.getLoginStatus() && isNetworkAvailable()) {
                    intent.setClass(ProductDetailActivity.this, MyCollectionActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(ProductDetailActivity.this, InitActivity.class);
                    startActivityForResult(intent, 9);
                }
                window.dismiss();
            }
        });
    }

    /**
     * Binds the header views, shows the stored cart count on the badge, configures the WebView and
     * sets up the retry button. Has to run after initUrl, since it reads title and url.
     */
    private void initViews() {
        cartButton = findViewById(R.id.web_cart);
        optionButton = (ImageView) findViewById(R.id.head_option);
        optionButton.setImageDrawable(getResources().getDrawable(R.drawable.ns_action_bar_option));
        cartButton.setOnClickListener(this);
        cartBadge = (TextView) findViewById(R.id.text_red_point);
        int cartCount = PrefEditor.readPrivateInt(AppContext.getContext(), "cart_count", 0);
        if (cartCount > 0) {
            cartBadge.setText(String.valueOf(cartCount));
            cartBadge.setVisibility(View.VISIBLE);
        } else {
            cartBadge.setVisibility(View.GONE);
        }
        cartButton.setVisibility(View.VISIBLE);
       
        shareButton = findViewById(R.id.web_share);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);  
        titleView = (TextView) findViewById(R.id.web_title);
        titleView.setOnClickListener(this);
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        this.initWebView();
        loadingView =  (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads url with headers and shows the loading state again.
                if (!TextUtils.isEmpty(url)){
                    webView.loadUrl(url,headers);
                    loadingView.showLoading();
                    webContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // Empty objects, so ProductHandler reading shareGift before any reward finds a non-null
        // value.
        shareParam = new ShareMessageParam();
        shareGift = new JumpShareGift();
    }

    /**
     * Enables JavaScript and DOM storage, fixes text zoom at 100 so the system font scale does not
     * resize the page, and registers the bridge as "shopClient". Content debugging is turned on
     * only on KitKat and later when FeatureFlags is enabled.
     */
    @SuppressLint("NewApi")
	private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.supportZoom();
        webSettings.setBuiltInZoomControls(true);
        webView.getSettings().setDefaultFontSize(15);
        webSettings.setTextZoom(100);
        WebSettings.ZoomDensity zoomDensity = getZoomDensity();
        webSettings.setDefaultZoom(zoomDensity);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(mWebViewClient);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (FeatureFlags.isEnabled()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        mJsInterface = new PurchaseJsInterface(webView, ProductDetailActivity.this);
        webView.addJavascriptInterface(mJsInterface, "shopClient");
    }

    /**
     * Maps screen density to a zoom density: 120 dpi gives CLOSE and 240 gives FAR, while 160 and
     * every other value, such as 480, stay MEDIUM.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;

        switch (densityDpi){
            case 120:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case 160:
                break;
            case 240:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
        }

        return zoomDensity;
    }

    private void initUrl(Intent intent) {
        url = intent.getStringExtra("load_url");
        LogUtils.warnWithTag(TAG, "initData url:" + url);

        if(!url.startsWith("http://") && !url.startsWith("https://")){
            url = "http://"+url;
        }

        if (!url.contains("version=") && url.contains("?")) {
            url = url + "&version=" + CommonUtils.getVersionName(AppContext.getContext());
        } else if (!url.contains("version=") && !url.contains("?")) {
            url = url + "?version=" + CommonUtils.getVersionName(AppContext.getContext());
        }

        title = this.getIntent().getStringExtra("title");

        pageTitles = new HashMap<String, String>();

    }

    /**
     * Lowercases and strips spaces before checking for the product action, so
     * "a=Show.Product.Show" also counts.
     */
    private boolean isProductPage(String url){
        String temp = url.toLowerCase().replace(" ","");
        if (temp.contains("a=show.product.show")) {
            return true;
        }
        return false;
    }

    /**
     * Reports retention as now minus the last page start. It then tears down in order: pending
     * messages, the bridge, its JavaScript registration, the WebView, the receiver and the login
     * dialog.
     */
    @Override
    protected void onDestroy() {
        try {
            pageEndTime = System.currentTimeMillis();
            mJsInterface.getLastReportMap().put("attr_retention_time", "" + (pageEndTime - pageStartTime));
            AnalyticsHelper.trackEvent(getApplicationContext(), "evt_end_view_product_buy", mJsInterface.getLastReportMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mJsInterface != null) {
            mJsInterface.onDestroy();
            mJsInterface = null;
        }
        if (webView != null) {
            webView.removeJavascriptInterface("shopClient");
        }
        destroyWebView();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mLoginDialog != null) {
            mLoginDialog.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reuses this activity for a new load_url: url and spec are reset, and the load is posted to
     * the WebView.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initUrl(intent);
        loadSpec(url);
        if(webView!=null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url,headers);
                }
            });

        }
    }


}
