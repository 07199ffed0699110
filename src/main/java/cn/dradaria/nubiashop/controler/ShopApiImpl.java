/*
 * Serves ShopApi calls by building a parameter set and passing it, with a request code and a
 * parser, to the shared RequestExecutor, which later answers the listener on a pool thread. Only
 * getAddress and getChoicenessList submit requests; every other override here has an empty body
 * and never calls its listener. The named-parameter calls declared later in ShopApi are not
 * overridden, so their base no-op bodies run. Callers obtain the object through getInstance, which
 * creates it once with the executor already attached.
 */
package cn.dradaria.nubiashop.controler;

import app.endpoint.ShopEndpoints;
import app.parser.AddressListParser;
import app.parser.HomeParser;
import cn.dradaria.nubiashop.utils.CommonUtils;

public class ShopApiImpl extends ShopApi {

    /**
     * Volatile so the double-checked locking in getInstance cannot publish a partly constructed
     * object to another thread.
     */
    private static volatile ShopApiImpl instance;

    /**
     * Set once in the constructor and shared by every request; it is the same singleton that any
     * other RequestExecutor user gets.
     */
    private RequestExecutor requestExecutor;

    /**
     * Fetching the executor here also triggers RequestExecutor's own lazy creation on first use of
     * this class.
     */
    private ShopApiImpl() {
        this.requestExecutor = RequestExecutor.getInstance();
    }

    /**
     * The outer check skips the lock once the object exists; the inner check stops two threads
     * that both saw null from building two instances.
     */
    public static ShopApiImpl getInstance() {
        if (instance == null) {
            synchronized (ShopApiImpl.class) {
                if (instance == null) {
                    instance = new ShopApiImpl();
                }
            }
        }

        return instance;
    }

    /**
     * Empty override, so listener is never called; a caller waiting on this gets neither
     * onComplete nor onError from this class.
     */
    @Override
    public void getHomeData(ResponseCallback listener) {

    }

    /**
     * Empty, so neither argument is sent and listener is never answered. This class keeps no state
     * besides requestExecutor, so nothing is recorded either.
     */
    @Override
    public void login(ResponseCallback listener, String arg1, String arg2) {

    }

    /**
     * Covers only the one-argument logout; logout(callback, test_token) is a separate overload and
     * is not overridden here.
     */
    @Override
    public void logout(ResponseCallback listener) {

    }

    @Override
    public void registerAccount(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5) {

    }

    @Override
    public void sendSmsCode(ResponseCallback listener, String arg1, String arg2, String arg3) {

    }

    @Override
    public void checkPhone(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void resetPassword(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void updateAccountInfo(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6) {

    }

    /**
     * Implements one of the four abstract ShopApi methods, but the body is empty, so listener
     * receives no callback.
     */
    @Override
    public void getUserInfo(ResponseCallback listener) {

    }

    @Override
    public void getServiceTerms(ResponseCallback listener) {

    }

    /**
     * Builds the parameter set in a fixed order and submits it under request code get_address.
     * RequestExecutor answers from the shoptest/get_address file through an AddressListParser, and
     * listener is called later on the pool thread, not before this method returns.
     */
    @Override
    public void getAddress(ResponseCallback listener, String tokenId) {
        ApiParams params = new ApiParams();
        // Java evaluates the receiver chain before the argument of the last with, so timestamp and
        // token_id have already been passed in when buildSortedParamString runs. The sha1 input is
        // that string with the constant appended. The timestamp is whole seconds: 5250 ms since
        // the epoch gives 5.
        params.with("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).with("token_id", tokenId)
                .with("sign",
                        CommonUtils.sha1(CommonUtils.buildSortedParamString(params)
                                + "APP_SECRET_PLACEHOLDER"));
        // Added only after sign has been computed, so the a entry cannot be part of the hashed
        // string; moving it into the chain before sign could change what gets hashed.
        params.with("a", "rest.user.user.getAddress");
        // The base URL is passed along, but the file the executor reads depends only on the
        // request code.
        requestExecutor.submitRequest(ShopEndpoints.getWebBaseUrl(), "get_address",
                params, new AddressListParser(), listener);

    }

    @Override
    public void getStatusList(ResponseCallback listener, int arg1, String arg2) {

    }

    @Override
    public void submitFeedbackImage(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4) {

    }

    /**
     * Empty; the nineteen arguments after listener are discarded.
     */
    @Override
    public void sendOrderComment(ResponseCallback listener, int arg1, String arg2, int arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10, int arg11, String arg12,
            String arg13, String arg14, String arg15, String arg16, String arg17, String arg18, String arg19) {

    }

    @Override
    public void getShipping(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getPrivacyPolicy(ResponseCallback listener) {

    }

    @Override
    public void getAppConfig(ResponseCallback listener) {

    }

    @Override
    public void getStoreList(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getFreeShipping(ResponseCallback listener) {

    }

    @Override
    public void getOrderItems(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getHotKeywords(ResponseCallback listener) {

    }

    @Override
    public void searchByFilter(ResponseCallback listener, String arg1, String arg2, int arg3, int arg4) {

    }

    @Override
    public void getHotWords(ResponseCallback listener, int arg1, int arg2, String arg3) {

    }

    @Override
    public void getShareLink(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getTopicList(ResponseCallback listener, int arg1, int arg2) {

    }

    @Override
    public void getCategory(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getCategoryTree(ResponseCallback listener) {

    }

    @Override
    public void getSubCategory(ResponseCallback listener, String arg1) {

    }

    /**
     * Empty override: the int and long arguments are ignored, so their order has no effect in this
     * class.
     */
    @Override
    public void searchProducts(ResponseCallback listener, String arg1, int arg2, int arg3, int arg4, long arg5,
            int arg6, String arg7, int arg8, int arg9) {

    }

    @Override
    public void getAreaList(ResponseCallback listener, int arg1, int arg2, int arg3, int arg4, int arg5,
            String arg6) {

    }

    @Override
    public void filterProducts(ResponseCallback listener, String arg1, String arg2, int arg3, String arg4) {

    }

    @Override
    public void getProductDetail(ResponseCallback listener, String arg1) {

    }

    /**
     * Empty like logout, so switching callers between the two variants changes nothing in this
     * class.
     */
    @Override
    public void logout2(ResponseCallback listener) {

    }

    @Override
    public void verifyIdentity(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6) {

    }

    @Override
    public void removeFavorite(ResponseCallback listener, String arg1) {

    }

    @Override
    public void updateCartItem(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getCommentCount(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getRegionCode(ResponseCallback listener, String arg1, String arg2, String arg3) {

    }

    @Override
    public void searchByKeyword(ResponseCallback listener, String arg1, String arg2, int arg3) {

    }

    @Override
    public void getPayInfo(ResponseCallback listener, String arg1, String arg2, String arg3) {

    }

    @Override
    public void getTagList(ResponseCallback listener, String arg1) {

    }

    @Override
    public void addFavorite(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getFavoriteList(ResponseCallback listener) {

    }

    /**
     * Needs no signature: only the a entry is set before submitting under
     * request_choicenesslist_code. The answer comes from the shoptest/request_choicenesslist_code
     * file through a HomeParser, on a pool thread.
     */
    @Override
    public void getChoicenessList(ResponseCallback listener) {
        ApiParams params = new ApiParams();
        params.with("a", "rest.content.jingxuan.getall");
        requestExecutor.submitRequest(ShopEndpoints.getWebBaseUrl(), "request_choicenesslist_code",
                params, new HomeParser(), listener);
    }

    @Override
    public void getSkuList(ResponseCallback listener, String arg1, int arg2, int arg3, int arg4) {

    }

    @Override
    public void getStockInfo(ResponseCallback listener, String arg1) {

    }

    @Override
    public void sendTrackingNotice(ResponseCallback listener, String arg1, String arg2, String arg3) {

    }

    @Override
    public void getServiceDetail(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getPointsBalance(ResponseCallback listener, int arg1) {

    }

    @Override
    public void getPagedFavorites(ResponseCallback listener, int arg1, int arg2) {

    }

    @Override
    public void getBrandInfo(ResponseCallback listener, String arg1) {

    }

    /**
     * Overrides only the one-String overload; the two-String getSpecialOffer(callback, productIds,
     * token) stays the base no-op.
     */
    @Override
    public void getSpecialOffer(ResponseCallback listener, String arg1) {

    }

    /**
     * Abstract in ShopApi, so it must be defined here to compile, yet the body is empty and
     * listener is never answered.
     */
    @Override
    public void getOrderDetail(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getInvoiceInfo(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getVersionInfo(ResponseCallback listener, String arg1) {

    }

    @Override
    public void updateReceiver(ResponseCallback listener, String arg1, String arg2, String arg3, int arg4) {

    }

    @Override
    public void queryOrderList(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4) {

    }

    @Override
    public void getTimeSlot(ResponseCallback listener, int arg1, int arg2, int arg3) {

    }

    @Override
    public void queryOrderStatus(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4) {

    }

    @Override
    public void changePassword(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4) {

    }

    @Override
    public void getCartCount(ResponseCallback listener) {

    }

    @Override
    public void applyPromo(ResponseCallback listener, String arg1, String arg2, int arg3, String arg4) {

    }

    @Override
    public void getModifyEmailRequest(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getNewMessages(ResponseCallback listener, int arg1) {

    }

    @Override
    public void getWishlistStatus(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getLocationSearch(ResponseCallback listener, String arg1, int arg2, int arg3) {

    }

    @Override
    public void removeCartItem(ResponseCallback listener, String arg1) {

    }

    @Override
    public void saveAddressBook(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5) {

    }

    @Override
    public void getRelatedProducts(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4) {

    }

    @Override
    public void reportIssue(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4) {

    }

    @Override
    public void clearCart(ResponseCallback listener) {

    }

    @Override
    public void uploadAvatar(ResponseCallback listener, String arg1, String arg2, String arg3) {

    }

    @Override
    public void getSearchHint(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getWarranty(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getAddressCount(ResponseCallback listener) {

    }

    @Override
    public void getCouponDetail(ResponseCallback listener, int arg1) {

    }

    @Override
    public void getComments(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getRefundReasons(ResponseCallback listener) {

    }

    @Override
    public void getNewsList(ResponseCallback listener) {

    }

    @Override
    public void getShopInfo(ResponseCallback listener, String arg1) {

    }

    @Override
    public void checkAccount(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void rateOrder(ResponseCallback listener, String arg1, String arg2, String arg3) {

    }

    @Override
    public void getReturnPolicy(ResponseCallback listener, int arg1, String arg2) {

    }

    @Override
    public void getProductsByTag(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4) {

    }

    @Override
    public void getRankingList(ResponseCallback listener, int arg1) {

    }

    @Override
    public void getLogisticsInfo(ResponseCallback listener, String arg1, String arg2, String arg3) {

    }

    @Override
    public void getDeliveryTime(ResponseCallback listener, int arg1, String arg2, String arg3, String arg4,
            String arg5) {

    }

    /**
     * The parameter named filename is ignored; this body submits nothing and reads no file.
     */
    @Override
    public void getAnswerDetail(ResponseCallback listener, String filename, String arg2) {

    }

    @Override
    public void updateProfile(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, int arg6) {

    }

    /**
     * Empty, so none of the ten arguments leave the method and listener is never answered.
     */
    @Override
    public void createOrder(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10) {

    }

    @Override
    public void getCartItems(ResponseCallback listener) {

    }

    /**
     * Overrides only the nine-argument addToCart; the two-String overload is left to ShopApi and
     * also does nothing.
     */
    @Override
    public void addToCart(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, int arg9) {

    }

    @Override
    public void getBanner(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getAboutPage(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getPointsHistory(ResponseCallback listener, int arg1) {

    }

    @Override
    public void getMemberCard(ResponseCallback listener) {

    }

    @Override
    public void getGiftCards(ResponseCallback listener) {

    }

    @Override
    public void getDistrictList(ResponseCallback listener) {

    }

    @Override
    public void getPagedOrders(ResponseCallback listener, int arg1, int arg2) {

    }

    @Override
    public void getCartTotal(ResponseCallback listener) {

    }

    @Override
    public void getStatusItems(ResponseCallback listener, int arg1) {

    }

    @Override
    public void getPointsRule(ResponseCallback listener, String arg1, String arg2) {

    }

    /**
     * Shares getTimeSlot's three-int signature and its empty body.
     */
    @Override
    public void getTimeSlotEx(ResponseCallback listener, int arg1, int arg2, int arg3) {

    }

    @Override
    public void getCityList(ResponseCallback listener) {

    }

    @Override
    public void getDefaultAddress(ResponseCallback listener) {

    }

    @Override
    public void getNotifications(ResponseCallback listener) {

    }

    @Override
    public void getMessageList(ResponseCallback listener, int arg1) {

    }

    /**
     * Empty, so no request code is submitted and no shoptest file is read for this call.
     */
    @Override
    public void submitPayment(ResponseCallback listener, int arg1, String arg2, int arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10, int arg11, String arg12,
            String arg13, String arg14, String arg15, int arg16, String arg17) {

    }

    @Override
    public void getMessageDetail(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getBrandList(ResponseCallback listener, String arg1) {

    }

    /**
     * Same parameter list as registerAccount and the same empty body, so either name behaves
     * identically here.
     */
    @Override
    public void registerAccount2(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5) {

    }

    /**
     * Unlike getAddress, which has the same parameter list, this body is empty, so callers must
     * use getAddress to receive any address callback.
     */
    @Override
    public void getAddress2(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getProductCategory(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getPromotionList(ResponseCallback listener, String arg1, String arg2, String arg3) {

    }

    @Override
    public void bindAccount(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void updateNickname(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getSpecList(ResponseCallback listener, String arg1) {

    }

    /**
     * Twelve String arguments are accepted and dropped; nothing is submitted, so listener is never
     * answered.
     */
    @Override
    public void saveAddress(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, String arg10, String arg11, String arg12) {

    }

    @Override
    public void getMemberLevel(ResponseCallback listener, String arg1) {

    }

    @Override
    public void submitReturn(ResponseCallback listener, String arg1, String arg2, int arg3, String arg4) {

    }

    @Override
    public void applyCoupon(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getLimitTimeSale(ResponseCallback listener, int arg1, int arg2, int arg3) {

    }

    @Override
    public void getImageList(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getPaymentMethods(ResponseCallback listener, String arg1, String arg2, String arg3) {

    }

    @Override
    public void getSortedList(ResponseCallback listener, int arg1, String arg2, String arg3, String arg4) {

    }

    @Override
    public void changeEmail(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getRecommendList(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void clearHistory(ResponseCallback listener) {

    }

    @Override
    public void getCouponList(ResponseCallback listener, int arg1, int arg2, String arg3) {

    }

    @Override
    public void getLogisticsInfo2(ResponseCallback listener, String arg1, String arg2, String arg3) {

    }

    @Override
    public void getPagedList(ResponseCallback listener, int arg1, int arg2) {

    }

    @Override
    public void getFollowStatus(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void submitReview(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7) {

    }

    /**
     * Empty like updateCartItem; both leave listener uncalled.
     */
    @Override
    public void updateCartItem2(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getPaymentStatus(ResponseCallback listener, int arg1, int arg2, int arg3) {

    }

    @Override
    public void getRecommendPage(ResponseCallback listener, int arg1, int arg2, String arg3) {

    }

    @Override
    public void getCheckoutSummary(ResponseCallback listener) {

    }

    /**
     * The last of the four abstract methods; its empty body satisfies the compiler but sends no
     * callback.
     */
    @Override
    public void cancelOrder(ResponseCallback listener, String arg1, String arg2) {

    }

    @Override
    public void getHelpCenter(ResponseCallback listener) {

    }

    @Override
    public void removeFavorite2(ResponseCallback listener, String arg1) {

    }

    @Override
    public void getProvinceList(ResponseCallback listener) {

    }

    /**
     * The boolean arg2 is ignored like every other argument here, and listener gets no callback.
     */
    @Override
    public void setNotification(ResponseCallback listener, String arg1, boolean arg2, String arg3) {

    }

    @Override
    public void getProductSpecs(ResponseCallback listener, String arg1) {

    }

    @Override
    public void submitOrderInfo(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9) {

    }

    @Override
    public void getWalletInfo(ResponseCallback listener) {

    }

    /**
     * Empty: nothing reaches RequestExecutor, so no parser runs and listener is never told of
     * success or failure.
     */
    @Override
    public void submitCheckout(ResponseCallback listener, int arg1, String arg2, int arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10, int arg11, String arg12,
            String arg13, String arg14, String arg15) {

    }

    /**
     * The last override in the class; ShopApi calls declared after this point keep their base
     * bodies when invoked on this object.
     */
    @Override
    public void submitQuestion(ResponseCallback listener, int arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6) {

    }

}
