/*
 * Keeps the shopping cart's state in memory: the cart items, a parallel list of edit wrappers for
 * edit mode, the special offers fetched for the current selection, and one choose-all flag for
 * each mode. Selection changes go through chooseAll and updateChooseAllState; in normal mode these
 * ask DataSourceProxy for special offers for the chosen product ids, and restoreSpecialOffer
 * merges the answer before the ICartCallBack is told. Deleting, changing quantity and moving to
 * the collection are sent to the server, and a successful request reloads the whole cart through
 * BrowseService.getCartInfo; the local lists are not patched. createOrder turns the selected items
 * and the selected special offers into SubmitParam JSON and starts SubmitOrderActivity. Most
 * public methods come in pairs, one taking CartFragment.State and one taking CartFragment1.State,
 * and both run the same logic.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppManager;
import cn.dradaria.nubiashop.SubmitOrderActivity;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.SubmitParam;
import cn.dradaria.nubiashop.ui.cart.CartFragment;
import cn.dradaria.nubiashop.ui.cart.CartFragment1;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui2.ToastUtil;

public class Cart {

    private static final String TAG = Cart.class.getName();
    /**
     * Cart items as loaded. This list feeds selection, totals, analytics ids and order creation,
     * and setCartItemList replaces it as a whole.
     */
    private List<CartItem> mCartItemList = new ArrayList<CartItem>();
    /**
     * One EditCartItem per cart item. switchState and cloneCart fill it from mCartItemList, and it
     * holds the edit-mode selection and the pending quantity of each item.
     */
    private List<EditCartItem> mEditCartItemList = new ArrayList<EditCartItem>();
    /**
     * Scratch list for adjustNormalCartItem. After that call it holds the same items, in the same
     * order, as mCartItemList.
     */
    private List<CartItem> mDisplayCartItemList = new ArrayList<CartItem>();
    private List<EditCartItem> mDisplayEditCartItemList = new ArrayList<EditCartItem>();
    /**
     * Special offers for the current selection. restoreSpecialOffer replaces its contents, request
     * errors and removeCheckoutCartItems empty it, and its selected entries go into calculatePrice
     * and createOrder.
     */
    private List<CartSpecialItem> mSpecialOfferList = new ArrayList<CartSpecialItem>();
    private List<MinusInfo> mActivityList = new ArrayList<MinusInfo>();
    // manage the state of choose all button
    private boolean bCartChooseAll = false;
    /**
     * Choose-all flag for edit mode. Every switchState call sets it back to false.
     */
    private boolean bEditChooseAll = false;
    /**
     * Callers set this total and the discount below; calculatePrice and calculateMinusPrice
     * compute their own sums and do not read them.
     */
    private double mCartTotalMoney;
    private double mCartTotalDiscount;
    /**
     * Static, so one value is shared by every Cart instance. setCartAllSpecId writes it, and each
     * id is followed by a comma.
     */
    public static String mCartProductIds = "";


    /**
     * Description: join the product ids of all cart items into mCartProductIds
     *
     * */
    public void setCartAllSpecId() {
        // An empty cart resets the shared string so that ids from an earlier cart do not remain.
        if (mCartItemList.size() <= 0) {
            mCartProductIds = "";
            return;
        }
        // Each id gets a trailing comma, the last one too: product ids 12 and 34 give "12,34,".
        StringBuffer cartDatas = new StringBuffer();
        for (CartItem cartItem : mCartItemList) {
            cartDatas.append( cartItem.getMerchandise().getProductId() );
            cartDatas.append( "," );
        }
        mCartProductIds = cartDatas.toString();
    }

    public void setActivityList(List<MinusInfo> mActivityList) {
        this.mActivityList = mActivityList;
    }

    public List<MinusInfo> getActivityList() {
        return mActivityList;
    }

    public void setCartTotalMoney(double money) {
        mCartTotalMoney = money;
    }

    public double getCartTotalMoney() {
        return mCartTotalMoney;
    }

    public void setCartTotalDiscount(double discount) {
        mCartTotalDiscount = discount;
    }

    public double getCartTotalDiscount() {
        return mCartTotalDiscount;
    }

    /**
     * @param state
     * @description chooseAll button listener
     */
    public void chooseAll(CartFragment.State state, ICartCallBack iCartCallBack) {
        // NORMAL toggles the cart items and may request special offers through the callback. EDIT
        // toggles only the edit wrappers locally and never uses the callback.
        switch (state) {
            case NORMAL:
                chooseAllCartItem(iCartCallBack);
                break;
            case EDIT:
                chooseAllEditCartItem();
                break;
        }
    }

    /**
     * @param state
     * @description chooseAll button listener
     */
    public void chooseAll(CartFragment1.State state, ICartCallBack iCartCallBack) {
        // Same dispatch as the CartFragment.State overload.
        switch (state) {
            case NORMAL:
                chooseAllCartItem(iCartCallBack);
                break;
            case EDIT:
                chooseAllEditCartItem();
                break;
        }
    }

    /**
     * @description rebuild the cart item list without duplicates and mark the items as top
     */
    public void adjustNormalCartItem() {
        // Removes repeated entries while keeping the first occurrence and the original order, and
        // marks every kept item as top.
        LogUtils.infoWithTag(TAG, "adjustNormalCartItem");
        mDisplayCartItemList.clear();
        // elapsedRealtime gives a stamp for this pass. An item whose flag already equals it was
        // met earlier in this pass, so it is skipped: [A, B, A] becomes [A, B].
        long currentFlag = SystemClock.elapsedRealtime();
        for (int i = 0; i < mCartItemList.size(); i++) {
            CartItem cartItem = mCartItemList.get(i);
            if (cartItem.getFlag() != currentFlag) {
                cartItem.setFlag(currentFlag);
                mDisplayCartItemList.add(cartItem);
                cartItem.setTop(true);
            }
        }
        // Writing the result back means mCartItemList itself ends up without duplicates; both
        // lists then share the same item objects.
        mCartItemList.clear();
        mCartItemList.addAll(mDisplayCartItemList);
    }

    /**
     * @param newCart
     * @param state
     * @description Restore the selection state from the given cart
     */
    public void cloneCart(Cart newCart, CartFragment.State state) {
        // Copies each item's selection from newCart onto the item in this cart that equals it.
        // Items with no match keep their own state.
        List<CartItem> newCartItem = newCart.getCartItemList();
        List<EditCartItem> newEditCartItems = newCart.getEditCartItemList();
        for (CartItem item : newCartItem) {

            for (CartItem cartItem : mCartItemList) {
                if (cartItem.equals(item)) {
                    cartItem.setSelected(item.isSelected());
                }
            }
        }
        // selectToSpecial stays true only when every item selected in newCart is still in this
        // cart. Only then is newCart's offer list reference taken over, so the offers stay valid
        // for the current selection.
        boolean selectToSpecial = true;
        for (CartItem item : newCartItem) {
            if (item.isSelected()) {
                if (!mCartItemList.contains(item)) {
                    selectToSpecial = false;
                    continue;
                }
            }
        }
        if (selectToSpecial) {
            mSpecialOfferList = newCart.mSpecialOfferList;
        }
        // The choose-all flags are copied first and then forced to false below if this cart has
        // any item newCart lacks, because such an item cannot have been chosen there.
        bEditChooseAll = newCart.bEditChooseAll;
        bCartChooseAll = newCart.bCartChooseAll;

        boolean isNoShow = false;
        for (CartItem item : mCartItemList) {
            if (!newCartItem.contains(item)) {
                isNoShow = true;
            }
        }
        if (isNoShow) {
            bCartChooseAll = false;
            bEditChooseAll = false;
        }

        // In edit mode the wrappers are rebuilt from the current items, and then each takes the
        // selection of the equal wrapper from newCart.
        if (state == CartFragment.State.EDIT) {
            mEditCartItemList.clear();
            for (CartItem item : mCartItemList) {
                mEditCartItemList.add(new EditCartItem(item));
            }
            for (EditCartItem item : newEditCartItems) {
                for (EditCartItem editCartItem : mEditCartItemList) {
                    if (editCartItem.equals(item)) {
                        editCartItem.setSelected(item.isSelected());
                    }
                }
            }
        }
    }

    /**
     * @param newCart
     * @param state
     * @description Restore the selection state from the given cart
     */
    public void cloneCart(Cart newCart, CartFragment1.State state) {
        // Same steps as the CartFragment.State overload.
        List<CartItem> newCartItem = newCart.getCartItemList();
        List<EditCartItem> newEditCartItems = newCart.getEditCartItemList();
        for (CartItem item : newCartItem) {

            for (CartItem cartItem : mCartItemList) {
                if (cartItem.equals(item)) {
                    cartItem.setSelected(item.isSelected());
                }
            }
        }
        boolean selectToSpecial = true;
        for (CartItem item : newCartItem) {
            if (item.isSelected()) {
                if (!mCartItemList.contains(item)) {
                    selectToSpecial = false;
                    continue;
                }
            }
        }
        if (selectToSpecial) {
            mSpecialOfferList = newCart.mSpecialOfferList;
        }
        bEditChooseAll = newCart.bEditChooseAll;
        bCartChooseAll = newCart.bCartChooseAll;

        boolean isNoShow = false;
        for (CartItem item : mCartItemList) {
            if (!newCartItem.contains(item)) {
                isNoShow = true;
            }
        }
        if (isNoShow) {
            bCartChooseAll = false;
            bEditChooseAll = false;
        }

        if (state == CartFragment1.State.EDIT) {
            mEditCartItemList.clear();
            for (CartItem item : mCartItemList) {
                mEditCartItemList.add(new EditCartItem(item));
            }
            for (EditCartItem item : newEditCartItems) {
                for (EditCartItem editCartItem : mEditCartItemList) {
                    if (editCartItem.equals(item)) {
                        editCartItem.setSelected(item.isSelected());
                    }
                }
            }
        }
    }

    /**
     * @description go to settlement with the selected items and special offers
     */
    public void createOrder(Context context) {
        // Builds one SubmitParam per selected cart item, in list order, and then adds the selected
        // special offers.
        List<SubmitParam> submitList = new ArrayList<SubmitParam>();
        List<CartItem> selList = getSelectedCartItem();

        for (int i = 0; i < selList.size(); i++) {
            //放进购买商品
            SubmitParam submitParam = new SubmitParam();
            CartItem cartItem = selList.get(i);
            // Records a submit_order analytics event for every selected item before its parameter
            // is built.
            isFromSearch(cartItem.getMerchandise().getProductId() + "");
            submitParam.setItemId(cartItem.getMerchandise().getProductId());
            submitParam.setNum(cartItem.getMerchandise().getNumber());
            submitParam.setType(cartItem.getMerchandise().getType().getTypeCode());
            submitParam.setPreferentialType(cartItem.getPreferentialType());

            // A child whose preferential type is 6 goes to the gift ids and every other child goes
            // to the child ids. Both are added as Integer product ids.
            if (cartItem.getMerchandise().hasChildren()) {
                List<Merchandise> childList = cartItem.getMerchandise()
                        .getChildren();
                for (int j = 0; j < childList.size(); j++) {

                    if (childList.get(j).getPreferentialType() == 6) {
                        submitParam.getGiftIds().add(
                                Integer.valueOf(childList.get(j).getProductId()));
                    } else {
                        submitParam.getChildIds().add(Integer.valueOf(
                                childList.get(j).getProductId()));
                    }
                }
            }
            submitList.add(submitParam);
        }

        //放进購物车特价商品
        for (int i = 0; i < getSelectedSpecialOfferList().size(); i++) {
            CartSpecialItem specialItem = getSelectedSpecialOfferList().get(i);
            if (specialItem.getMerchandise() != null) {
                SubmitParam submitParam = new SubmitParam();
                submitParam.setItemId(specialItem.getMerchandise().getProductId());
                // A special offer is always submitted with count 1, type 0 and preferential type
                // 8, and it fires an add_purchase event.
                submitParam.setNum(1);
                submitParam.setType(0);
                submitParam.setPreferentialType(8);
                submitList.add(submitParam);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("product_id", specialItem.getMerchandise().getProductId() + "");
                AnalyticsHelper.trackEvent(AppContext.getContext(), "add_purchase", map);
            }
        }

        // Gson writes an empty list as "[]", so even an empty selection gives a non-empty
        // cartParam extra.
        Gson gson = AppContext.getGson();
        String cartParam = gson.toJson(submitList);
        LogUtils.error("cartParam:" + cartParam);

        Intent intent = new Intent();
        if (!TextUtils.isEmpty(cartParam)) {
            intent.putExtra("cartParam", cartParam);
        }
        // These extras are sent the same way on every cart checkout, and the context given must be
        // able to start SubmitOrderActivity.
        intent.putExtra("buyFrom", 1);
        intent.putExtra("is_cart", 1);
        intent.setClass(context, SubmitOrderActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns nothing. It sends a submit_order event with the product id, and adds search_name
     * from CommonUtils.cachedSource only while AppManager still holds a SearchActivity.
     */
    private void isFromSearch(String pId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_id", pId);
        if (AppManager.getInstance().hasActivity(SearchActivity.class)) {
            map.put("search_name", CommonUtils.cachedSource);
        }
        AnalyticsHelper.trackEvent(AppContext.getContext(), "submit_order", map);
    }

    /**
     * @param item
     * @description delete a single item from the cart, then reload the cart
     */
    public void delectCart(final CartItem item, final ICartCallBack callback) {
        // The token is read now for the delete, and read again inside onComplete for the reload.
        String token = Account.INSTANCE.getTokenId();
        LogUtils.infoWithTag(TAG, "removeCartItems->" + item.getCartId());
        // On success the cart is reloaded with the caller's callback, so the caller gets the
        // reload result, not the delete result. The local lists are not changed here.
        ResponseCallback resCallback = new ResponseCallback() {

            public void onStart(String requestInitTag) {

            }

            public void onProgress(float percent, String requestInitTag) {

            }

            @Override
            public void onComplete(Object data, String requestInitTag) {
                BrowseService.INSTANCE.getCartInfo(callback, Account.INSTANCE.getTokenId());
            }

            @Override
            public void onError(AppException ex, String message) {
                LogUtils.warnWithTag(TAG, "deleteMerchandiseFromCart onError:" + message);
                // The error message doubles as the request tag. A remove_from_cart failure is
                // passed on as is, a get_special failure first empties the local offers, and any
                // other message is only logged.
                if ("remove_from_cart".equals(message)) {
                    callback.onError("remove_from_cart", "remove_from_cart", ex);
                } else if ("get_special".equals(message)) {
                    mSpecialOfferList.clear();
                    callback.onError("remove_from_cart", "get_special", ex);
                }

            }
        };
        // The single cart id is sent as a string, in the same format removeCartItems uses for its
        // joined ids.
        DataSourceProxy.getInstance().removeFromCart(resCallback,
                item.getCartId() + "", token);
    }

    /**
     * @param popCartItem
     * @param callback
     * @description move the item to the collection, then delete it from the cart
     */
    public void moveToCollector(final CartItem popCartItem, final ICartCallBack callback) {
        // move to collector
        int type = popCartItem.getMerchandise().getType().getTypeCode();
        // On success the item is deleted from the cart through delectCart, and a fixed toast
        // appears without waiting for that delete to finish. On error the server message itself is
        // shown as the toast.
        ResponseCallback cb = new ResponseCallback() {
            public void onStart(String requestInitTag) {

            }

            public void onProgress(float percent, String requestInitTag) {

            }

            @Override
            public void onComplete(Object data, String requestInitTag) {
                delectCart(popCartItem, callback);
                ToastUtil.showXToast("\u79fb\u5165\u6536\u85cf\u6210\u529f", 0);
            }

            @Override
            public void onError(AppException ex, String message) {
                LogUtils.verboseWithTag(TAG, "triggerArrivalNotice onError data:" + ex.getMessage());
                ToastUtil.showXToast(message, 0);
            }
        };
        // Product id and type code are sent as strings, and the last argument is always "1".
        DataSourceProxy.getInstance().addToCollection(cb,
                popCartItem.getMerchandise().getProductId() + "", type + "", "1");

    }

    private void onDeleteCartItemSucc(CartItem item) {
        mCartItemList.remove(item);
    }

    private void onDeleteCartItemSucc(List<EditCartItem> listEditCartItem) {
        LogUtils.infoWithTag(TAG, "onDeleteCartItemSucc->" + listEditCartItem.size());
        for (EditCartItem editCartItem : listEditCartItem) {
            mCartItemList.remove(editCartItem.getOriginCartItem());
            mEditCartItemList.remove(editCartItem);
        }
    }

    private void onUpdateCartItemFail(List<EditCartItem> editcartList) {
        for (EditCartItem editCartItem : editcartList) {
            for (EditCartItem mEditCartItem : mEditCartItemList) {
                if (mEditCartItem.getOriginCartItem().getCartId() == editCartItem.getOriginCartItem().getCartId()) {
                    mEditCartItem.resetSelectedNum();
                }
            }
        }
    }

    private void onUpdateCartItemSucc(List<EditCartItem> editcartList) {
        for (EditCartItem editCartItem : editcartList) {

            for (CartItem cartItem : mCartItemList) {
                if (cartItem.getCartId() == editCartItem.getOriginCartItem().getCartId()) {
                    cartItem.setNumber(editCartItem.getSelectedNumber());
                    List<Merchandise> children = cartItem.getMerchandise().getChildren();
                    if (children != null) {
                        for (Merchandise childItem : children) {
                            childItem.setNumber(editCartItem.getSelectedNumber());
                        }
                    }
                    List<Merchandise> service = cartItem.getMerchandise().getService();
                    if (service != null) {
                        for (Merchandise childItem : service) {
                            childItem.setNumber(editCartItem.getSelectedNumber());
                        }
                    }
                }
            }

            for (EditCartItem mEditCartItem : mEditCartItemList) {
                if (mEditCartItem.getOriginCartItem().getCartId() == editCartItem.getOriginCartItem().getCartId()) {
                    mEditCartItem.updataOriginCartItemNum();
                }
            }
        }
    }

    /**
     * Carries selection over from the current offers to the new ones by matching cart id; a new
     * offer with no match keeps the selection it arrived with. For example, if the offer with cart
     * id 5 was selected before and appears again, it stays selected.
     */
    private void restoreSpecialOffer(List<CartSpecialItem> listSpecialOffer) {
        for (CartSpecialItem mSpecial : mSpecialOfferList) {
            for (CartSpecialItem cartSpecail : listSpecialOffer) {
                if (mSpecial.getCartId() == cartSpecail.getCartId()) {
                    cartSpecail.setSelected(mSpecial.isSelected());
                }
            }
        }
        // The contents are replaced in place, so the list object others may hold stays the same
        // one.
        mSpecialOfferList.clear();
        mSpecialOfferList.addAll(listSpecialOffer);
    }

    /**
     * @description Select All Commodities
     */
    private void chooseAllCartItem(final ICartCallBack iCartCallBack) {
        // Flips the flag and applies it to every item. Offers are requested only when the flag
        // turns on; turning it off sends no request, does not notify the callback and leaves
        // mSpecialOfferList as it was.
        bCartChooseAll = !bCartChooseAll;
        LogUtils.warnWithTag(TAG, "bCartChooseAll:" + String.valueOf(bCartChooseAll));

        for (CartItem item : mCartItemList) {
            item.setSelected(bCartChooseAll);
        }

        if (bCartChooseAll) {
            StringBuffer buffer = new StringBuffer();
            // Joins all product ids without a trailing comma: ids 12 and 34 give "12,34".
            for (int i = 0; i < mCartItemList.size(); i++) {
                if (i != mCartItemList.size() - 1) {
                    buffer.append(mCartItemList.get(i).getMerchandise().getProductId());
                    buffer.append(",");
                } else {
                    buffer.append(mCartItemList.get(i).getMerchandise().getProductId());
                }
            }

            String token = Account.INSTANCE.getTokenId();
            ResponseCallback callback = new ResponseCallback() {

                public void onStart(String requestInitTag) {

                }

                public void onProgress(float percent, String requestInitTag) {

                }

                @Override
                public void onComplete(Object data, String requestInitTag) {
                    LogUtils.warnWithTag(TAG, "getspecial onComplete->" + requestInitTag);
                    // The data is cast to a list of special items; it is merged before the
                    // callback so the callback sees the merged selection.
                    restoreSpecialOffer((List<CartSpecialItem>) data);
                    iCartCallBack.onSuccess(requestInitTag, data);
                }

                @Override
                public void onError(AppException exception, String message) {
                    LogUtils.warnWithTag(TAG, "getspecial onError->" + message);
                    iCartCallBack.onError(message, message, exception);
                }
            };
            DataSourceProxy.getInstance().getSpecialOffer(callback, buffer.toString(), token);
        }
    }

    /**
     * @description Edit the status of mass selection
     */
    private void chooseAllEditCartItem() {
        // Local only: no request and no callback. Every wrapper takes the new flag.
        bEditChooseAll = !bEditChooseAll;
        for (EditCartItem item : mEditCartItemList) {
            item.setSelected(bEditChooseAll);
        }
    }

    /**
     * @description get whether select the current cart product
     */
    public boolean getChooseAllState(CartFragment.State state) {
        // Reads the flag kept for the given mode; the false default is returned only if neither
        // case matches.
        boolean isChooseAll = false;
        switch (state) {
            case NORMAL:
                isChooseAll = bCartChooseAll;
                break;
            case EDIT:
                isChooseAll = bEditChooseAll;
                break;
        }
        return isChooseAll;
    }

    /**
     * @description get whether select the current cart product
     */
    public boolean getChooseAllState(CartFragment1.State state) {
        boolean isChooseAll = false;
        switch (state) {
            case NORMAL:
                isChooseAll = bCartChooseAll;
                break;
            case EDIT:
                isChooseAll = bEditChooseAll;
                break;
        }
        return isChooseAll;
    }

    public void updateChooseAllState(CartFragment.State state, final ICartCallBack iCartCallBack) {
        switch (state) {
            case NORMAL:
                // True when every item is selected, so an empty cart also counts as all chosen (0
                // == 0). The offers are then fetched again for the current selection.
                bCartChooseAll = getSelectedCartItem().size() == getCartItemList().size() ? true : false;
                listSpecialOffer(iCartCallBack);
                break;
            case EDIT:
                // Edit mode compares the number of wrappers with the number selected and sends no
                // request.
                bEditChooseAll = getEditCartItemList().size() == getSelectedEditCartItem().size() ? true : false;
                break;
        }
    }

    public void updateChooseAllState(CartFragment1.State state, final ICartCallBack iCartCallBack) {
        switch (state) {
            case NORMAL:
                bCartChooseAll = getSelectedCartItem().size() == getCartItemList().size() ? true : false;
                listSpecialOffer(iCartCallBack);
                break;
            case EDIT:
                bEditChooseAll = getEditCartItemList().size() == getSelectedEditCartItem().size() ? true : false;
                break;
        }
    }

    /**
     * Recomputes the flag only, without fetching offers.
     */
    public void updateChooseAllState(CartFragment.State state) {
        switch (state) {
            case NORMAL:
                bCartChooseAll = getSelectedCartItem().size() == getCartItemList().size() ? true : false;
                break;
            case EDIT:
                bEditChooseAll = getEditCartItemList().size() == getSelectedEditCartItem().size() ? true : false;
                break;
        }
    }

    /**
     * Recomputes the flag only, like the CartFragment.State version.
     */
    public void updateChooseAllState(CartFragment1.State state) {
        switch (state) {
            case NORMAL:
                bCartChooseAll = getSelectedCartItem().size() == getCartItemList().size() ? true : false;
                break;
            case EDIT:
                bEditChooseAll = getEditCartItemList().size() == getSelectedEditCartItem().size() ? true : false;
                break;
        }
    }

    /**
     * Adds up the quantities of all items, whether selected or not.
     */
    public int getTotalNum() {
        int num = 0;
        for (CartItem item : mCartItemList) {
            num += item.getNumber();
        }
        LogUtils.warnWithTag(TAG, "getTotalNum:" + num);
        return num;
    }

    /**
     * Joins the selected product ids without a trailing comma, for example "12,34"; it is empty
     * when nothing is selected.
     */
    private String getSelectedIds() {
        List<CartItem> selectedCartItems = getSelectedCartItem();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < selectedCartItems.size(); i++) {
            if (i != selectedCartItems.size() - 1) {
                result.append(selectedCartItems.get(i).getMerchandise().getProductId());
                result.append(",");
            } else {
                result.append(selectedCartItems.get(i).getMerchandise().getProductId());
            }
        }
        return result.toString();
    }

    /**
     * Requests the special offers for the selected product ids. Success merges them through
     * restoreSpecialOffer before the callback, and an error empties the offers so calculatePrice
     * leaves out stale ones.
     */
    public void listSpecialOffer(final ICartCallBack callback) {
        String productIds = getSelectedIds();
        String token = Account.INSTANCE.getTokenId();

        ResponseCallback responseCallback = new ResponseCallback() {

            public void onStart(String requestInitTag) {

            }

            public void onProgress(float percent, String requestInitTag) {

            }

            @Override
            public void onComplete(Object data, String requestInitTag) {
                LogUtils.warnWithTag(TAG, "getSpecialOffer onComplete");
                restoreSpecialOffer((List<CartSpecialItem>) data);
                callback.onSuccess(requestInitTag, data);
            }

            @Override
            public void onError(AppException ex, String message) {
                LogUtils.warnWithTag(TAG, "getSpecialOffer onError:" + message);
                mSpecialOfferList.clear();
                callback.onError(message, message, ex);
            }
        };
        LogUtils.infoWithTag(TAG, "listspecial offer->" + productIds);
        DataSourceProxy.getInstance().getSpecialOffer(responseCallback, productIds, token);
    }

    /**
     * @param editCartItem
     * @param callback     notified when the item number has been updated
     */
    public void updateCartItem(final EditCartItem editCartItem, final ICartCallBack callback) {
        // Every value is captured before the request, so the callbacks use the quantity and ids as
        // they were when the update started.
        final int productId = editCartItem.getOriginCartItem().getMerchandise().getProductId();
        final int merchandiseId = editCartItem.getOriginCartItem().getCartId();
        final int type = editCartItem.getOriginCartItem().getMerchandise().getType().getTypeCode();
        final int num = editCartItem.getSelectedNumber();
        final int preferentialType = editCartItem.getOriginCartItem().getPreferentialType();

        String token = Account.INSTANCE.getTokenId();
        ResponseCallback resCallback = new ResponseCallback() {

            public void onStart(String requestInitTag) {

            }

            public void onProgress(float percent, String requestInitTag) {

            }

            @Override
            public void onComplete(Object data, String requestInitTag) {
                // requestInitTag picks the branch: update_cart for the quantity change and
                // get_special for the offer refresh. Any other tag is only logged.
                LogUtils.warnWithTag(TAG, "updateMerchandiseToCart onComplete:" + requestInitTag);
                // update cart
                if ("update_cart".equals(requestInitTag)) {
                    //The update quantity is successful, and the quantity of the attachment should be updated.
                    List<Merchandise> children = editCartItem.getOriginCartItem().getMerchandise().getChildren();

                    // Scales each child to the new parent quantity using integer division before
                    // the multiply: child 4, old parent 2, new 3 gives 4/2*3 = 6.
                    if (children != null) {
                        for (Merchandise child : children) {
                            child.setNumber(child.getNumber() / editCartItem.getOriginCartItem().getNumber() * num);
                        }
                    }

                    // This must come after the child loop, because that loop divides by the old
                    // parent quantity.
                    editCartItem.getOriginCartItem().setNumber(num);

                    // The edit list is told first, and then the whole cart is reloaded from the
                    // server with the same callback.
                    callback.onEditListChanged();
                    LogUtils.warnWithTag(TAG, "onComplte getSpecialOffer");
                    BrowseService.INSTANCE.getCartInfo(callback, Account.INSTANCE.getTokenId());
                } else if ("get_special".equals(requestInitTag)) {
                    restoreSpecialOffer((List<CartSpecialItem>) data);
                    callback.onSuccess("update_cart", data);
                }
            }

            @Override
            public void onError(AppException ex, String message) {
                LogUtils.warnWithTag(TAG, "updateMerchandiseToCart onError:" + message);
                // A failed update resets the wrapper's selected number and refreshes the edit list
                // before the error is reported. A failed offer refresh empties the offers and is
                // reported under update_cart.
                if ("update_cart".equals(message)) {
                    editCartItem.resetSelectedNum();
                    callback.onEditListChanged();
                    callback.onError(message, message, ex);
                } else if ("get_special".equals(message)) {
                    mSpecialOfferList.clear();
                    callback.onError("update_cart", message, ex);
                }
            }

        };
        // The cart id is passed as the merchandise id argument, next to the product id, type code,
        // new quantity and preferential type.
        DataSourceProxy.getInstance().updateCart(resCallback,
                productId, merchandiseId, type, num, preferentialType, token);
    }

    /**
     * @description get the carts selected
     */
    public List<CartItem> getSelectedCartItem() {
        // Returns a new list in cart order; changing it does not change the cart, but the items in
        // it are the cart's own objects.
        List<CartItem> selectedCartItem = new ArrayList<CartItem>();
        for (CartItem item : mCartItemList) {
            if (item.isSelected()) {
                selectedCartItem.add(item);
            }
        }
        return selectedCartItem;
    }

    /**
     * @description get the edit cart state of selected carts
     */
    public List<EditCartItem> getSelectedEditCartItem() {
        // Same filter applied to the edit wrappers, returned as a new list.
        List<EditCartItem> selectedCartItem = new ArrayList<EditCartItem>();
        for (EditCartItem item : mEditCartItemList) {
            if (item.isSelected()) {
                selectedCartItem.add(item);
            }
        }
        return selectedCartItem;
    }

    /**
     * @description get the Special products carts selected
     */
    public List<CartSpecialItem> getSelectedSpecialOfferList() {
        // Same filter applied to the special offers, returned as a new list.
        List<CartSpecialItem> selectedCartItem = new ArrayList<CartSpecialItem>();
        for (CartSpecialItem item : mSpecialOfferList) {
            if (item.isSelected()) {
                selectedCartItem.add(item);
            }
        }
        return selectedCartItem;
    }

    /**
     * @return total price of promotion reduce
     */
    public double calculateMinusPrice() {
        // Adds the minus price of only those selected items whose merchandise is marked as minus.
        double minus = 0;
        if (mCartItemList == null) return minus;
        for (int i = 0; i < mCartItemList.size(); i++) {
            CartItem item = mCartItemList.get(i);
            if (item.isSelected() && item.getMerchandise().isMinus()) {
                minus += item.getMinusPrice();
            }
        }
        return minus;
    }

    /**
     * @return total price
     */
    public float calculatePrice() {
        // Float sum of the prices of the selected items plus the selected special offers. The
        // minus amount is not taken off here.
        float sum = 0;
        if (mCartItemList == null) return sum;
        for (CartItem item : mCartItemList) {
            if (item.isSelected()) {
                sum += item.getPrice();
            }
        }
        for (CartSpecialItem item : mSpecialOfferList) {

            if (item.isSelected()) {
                sum += item.getPrice();
            }
        }

        return sum;
    }

    /**
     * The getters below return the live lists, so any change a caller makes changes the cart.
     */
    public List<EditCartItem> getEditCartItemList() {
        return mEditCartItemList;
    }

    public List<CartItem> getDisplayCartItemList() {
        return mDisplayCartItemList;
    }

    public List<EditCartItem> getDisplayEditCartItemList() {
        return mDisplayEditCartItemList;
    }

    public List<CartSpecialItem> getSpecialOfferList() {
        return mSpecialOfferList;
    }

    public List<CartItem> getCartItemList() {
        return mCartItemList;
    }

    /**
     * Replaces the list reference only; the edit wrappers and display list are not rebuilt here.
     */
    public void setCartItemList(List<CartItem> cartItemList) {
        mCartItemList = cartItemList;
    }

    /**
     * @param state Switch the state of car
     *              clear mEditCartItemList list if switch from edit to normal
     *              refill mEditCartItemList if switch from normal to edit
     */
    public void switchState(CartFragment.State state) {
        // NORMAL rebuilds one wrapper for each current item, EDIT empties the wrappers, and both
        // reset bEditChooseAll.
        LogUtils.warnWithTag(TAG, "switchState state:" + state);
        switch (state) {
            case NORMAL:
                mEditCartItemList.clear();
                for (CartItem item : mCartItemList) {
                    mEditCartItemList.add(new EditCartItem(item));
                }
                break;
            case EDIT:
                mEditCartItemList.clear();
                break;
        }
        bEditChooseAll = false;
    }

    /**
     * Same as the CartFragment.State overload.
     */
    public void switchState(CartFragment1.State state) {
        LogUtils.warnWithTag(TAG, "switchState state:" + state);
        switch (state) {
            case NORMAL:
                mEditCartItemList.clear();
                for (CartItem item : mCartItemList) {
                    mEditCartItemList.add(new EditCartItem(item));
                }
                break;
            case EDIT:
                mEditCartItemList.clear();
                break;
        }
        bEditChooseAll = false;
    }

    /**
     * @param callback notified after the selected items are removed
     */
    public void removeCartItems(final ICartCallBack callback) {
        // Joins the cart ids of the selected wrappers without a trailing comma, for example "7,9".
        // A successful request reloads the whole cart, and errors are routed the same way as in
        // delectCart.
        List<EditCartItem> selectedCartItem = getSelectedEditCartItem();

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < selectedCartItem.size(); i++) {
            if (i == selectedCartItem.size() - 1) {
                buffer.append(selectedCartItem.get(i).getOriginCartItem().getCartId());
            } else {
                buffer.append(selectedCartItem.get(i).getOriginCartItem().getCartId());
                buffer.append(",");
            }
        }

        String token = Account.INSTANCE.getTokenId();
        LogUtils.infoWithTag(TAG, "removeCartItems->" + buffer.toString());

        ResponseCallback resCallback = new ResponseCallback() {

            public void onStart(String requestInitTag) {

            }

            public void onProgress(float percent, String requestInitTag) {

            }

            @Override
            public void onComplete(Object data, String requestInitTag) {
                LogUtils.warnWithTag(TAG, "deleteMerchandiseFromCart onComplete:" + requestInitTag);

                BrowseService.INSTANCE.getCartInfo(callback, Account.INSTANCE.getTokenId());
            }

            @Override
            public void onError(AppException ex, String message) {
                LogUtils.warnWithTag(TAG, "deleteMerchandiseFromCart onError:" + message);
                if ("remove_from_cart".equals(message)) {
                    callback.onError("remove_from_cart", "remove_from_cart", ex);
                } else if ("get_special".equals(message)) {
                    mSpecialOfferList.clear();
                    callback.onError("remove_from_cart", "get_special", ex);
                }

            }
        };
        DataSourceProxy.getInstance().removeFromCart(resCallback,
                buffer.toString(), token);
    }

    /**
     * Empties the items, wrappers and offers; the choose-all flags, totals and display lists keep
     * their values.
     */
    public void clear() {
        mCartItemList.clear();
        mEditCartItemList.clear();
        mSpecialOfferList.clear();
    }

    /**
     * @param checkoutIds Remove the buy list
     */
    public void removeCheckoutCartItems(String checkoutIds) {
        // Takes comma-separated cart ids such as "7,9" and matches them by exact string, so an id
        // with spaces around it is not matched.
        String[] nums = checkoutIds.split(",");
        for (String num : nums) {
            // Walking backwards keeps the remaining indexes valid after a removal, and every entry
            // with a matching cart id is removed.
            for (int i = mCartItemList.size() - 1; i >= 0; i--) {
                CartItem cartItem = mCartItemList.get(i);
                if (num.equals("" + cartItem.getCartId())) {
                    mCartItemList.remove(cartItem);
                }
            }
            for (int i = mEditCartItemList.size() - 1; i >= 0; i--) {
                EditCartItem cartItem = mEditCartItemList.get(i);
                if (num.equals("" + cartItem.getOriginCartItem().getCartId())) {
                    mEditCartItemList.remove(cartItem);
                }
            }
        }
        // The offers are emptied whatever ids were given, because they depended on the old
        // selection.
        mSpecialOfferList.clear();
    }

    @Override
    public String toString() {
        // Only the items and the offers are printed; the flags and totals are left out.
        return "Cart{" +
                "mCartItemList=" + mCartItemList +
                ", mSpecialOfferList=" + mSpecialOfferList +
                '}';
    }
}
