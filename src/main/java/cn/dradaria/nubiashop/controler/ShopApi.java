/*
 * Declares the full set of shop calls a backend may answer; each takes a ResponseCallback first
 * and reports its outcome through it. Four calls are abstract and every concrete subclass must
 * define them. Every other call has an empty body, so a subclass overrides only the calls it
 * serves, and the rest return at once without touching the callback. The calls fall into two runs:
 * positional arg-named ones, then, after the block comment, ones with named parameters. A few
 * names are overloaded across the two runs, so the argument count picks the method.
 */
package cn.dradaria.nubiashop.controler;

/**
 * Abstract only to force the four abstract calls. There are no fields or shared state, so
 * overriding one call never affects another.
 */
public abstract class ShopApi {
    /**
     * The default does nothing: a caller relying on this base body gets neither onComplete nor
     * onError, so any waiting it does must not assume a reply.
     */
    public void getHomeData(ResponseCallback listener) {
    }

    /**
     * arg1 and arg2 are both Strings, so swapping them compiles silently; callers must keep the
     * order the overriding class expects.
     */
    public void login(ResponseCallback listener, String arg1, String arg2) {
    }

    /**
     * Overloaded by logout(callback, test_token) further down: a call with only a callback binds
     * here, and a call that also passes a String binds there.
     */
    public void logout(ResponseCallback listener) {
    }

    /**
     * Five Strings in a row, the same list as registerAccount2, so ordering mistakes are not
     * caught by the compiler.
     */
    public void registerAccount(ResponseCallback listener, String arg1, String arg2, String arg3,
            String arg4, String arg5) {
    }

    public void sendSmsCode(ResponseCallback listener, String arg1, String arg2, String arg3) {
    }

    public void checkPhone(ResponseCallback listener, String arg1, String arg2) {
    }

    public void resetPassword(ResponseCallback listener, String arg1, String arg2) {
    }

    /**
     * Six positional Strings. Because this body is empty, passing null for any of them causes no
     * error here, though an override may behave otherwise.
     */
    public void updateAccountInfo(ResponseCallback listener, String arg1, String arg2, String arg3,
            String arg4, String arg5, String arg6) {
    }

    /**
     * Abstract: every concrete subclass must define how this call is answered, as there is no
     * fallback body.
     */
    public abstract void getUserInfo(ResponseCallback listener);

    public void getServiceTerms(ResponseCallback listener) {
    }

    /**
     * tokenId is named while its neighbours use argN. The default ignores it, and getAddress2 has
     * the same parameter list but is a separate method.
     */
    public void getAddress(ResponseCallback listener, String tokenId) {
    }

    public void getStatusList(ResponseCallback listener, int arg1, String arg2) {
    }

    public void submitFeedbackImage(ResponseCallback listener, String arg1, String arg2, String arg3,
            String arg4) {
    }

    /**
     * The nineteen arguments after the callback follow a fixed type pattern: int, String, int, six
     * Strings, two ints, then eight Strings. Only types are checked, so two adjacent Strings can
     * be swapped unnoticed.
     */
    public void sendOrderComment(ResponseCallback listener, int arg1, String arg2, int arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10, int arg11, String arg12,
            String arg13, String arg14, String arg15, String arg16, String arg17, String arg18, String arg19) {
    }

    public void getShipping(ResponseCallback listener, String arg1, String arg2) {
    }

    public void getPrivacyPolicy(ResponseCallback listener) {
    }

    public void getAppConfig(ResponseCallback listener) {
    }

    public void getStoreList(ResponseCallback listener, String arg1) {
    }

    public void getFreeShipping(ResponseCallback listener) {
    }

    public void getOrderItems(ResponseCallback listener, String arg1) {
    }

    public void getHotKeywords(ResponseCallback listener) {
    }

    /**
     * Two Strings and then two ints; swapping arg3 and arg4 compiles and goes unnoticed.
     */
    public void searchByFilter(ResponseCallback listener, String arg1, String arg2, int arg3, int arg4) {
    }

    public void getHotWords(ResponseCallback listener, int arg1, int arg2, String arg3) {
    }

    public void getShareLink(ResponseCallback listener, String arg1) {
    }

    public void getTopicList(ResponseCallback listener, int arg1, int arg2) {
    }

    public void getCategory(ResponseCallback listener, String arg1) {
    }

    public void getCategoryTree(ResponseCallback listener) {
    }

    public void getSubCategory(ResponseCallback listener, String arg1) {
    }

    /**
     * arg5 is a long while its int neighbours are not. An int widens into it automatically, but a
     * long passed into an int slot fails to compile without a cast, so a long argument shifted one
     * position off is caught.
     */
    public void searchProducts(ResponseCallback listener, String arg1, int arg2, int arg3, int arg4,
            long arg5, int arg6, String arg7, int arg8, int arg9) {
    }

    /**
     * Five consecutive ints: any permutation compiles, so their order is held only by agreement
     * between caller and override.
     */
    public void getAreaList(ResponseCallback listener, int arg1, int arg2, int arg3, int arg4, int arg5,
            String arg6) {
    }

    public void filterProducts(ResponseCallback listener, String arg1, String arg2, int arg3, String arg4) {
    }

    public void getProductDetail(ResponseCallback listener, String arg1) {
    }

    /**
     * Separate from logout and from its overload, so a subclass that overrides one variant leaves
     * the others as no-ops.
     */
    public void logout2(ResponseCallback listener) {
    }

    public void verifyIdentity(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6) {
    }

    public void removeFavorite(ResponseCallback listener, String arg1) {
    }

    public void updateCartItem(ResponseCallback listener, String arg1, String arg2) {
    }

    public void getCommentCount(ResponseCallback listener, String arg1) {
    }

    public void getRegionCode(ResponseCallback listener, String arg1, String arg2, String arg3) {
    }

    public void searchByKeyword(ResponseCallback listener, String arg1, String arg2, int arg3) {
    }

    public void getPayInfo(ResponseCallback listener, String arg1, String arg2, String arg3) {
    }

    public void getTagList(ResponseCallback listener, String arg1) {
    }

    public void addFavorite(ResponseCallback listener, String arg1, String arg2) {
    }

    public void getFavoriteList(ResponseCallback listener) {
    }

    /**
     * Abstract, so each concrete subclass supplies a body. Its only parameter is the callback, so
     * everything the request needs must come from the subclass itself.
     */
    public abstract void getChoicenessList(ResponseCallback listener);

    public void getSkuList(ResponseCallback listener, String arg1, int arg2, int arg3, int arg4) {
    }

    public void getStockInfo(ResponseCallback listener, String arg1) {
    }

    public void sendTrackingNotice(ResponseCallback listener, String arg1, String arg2, String arg3) {
    }

    public void getServiceDetail(ResponseCallback listener, String arg1) {
    }

    public void getPointsBalance(ResponseCallback listener, int arg1) {
    }

    public void getPagedFavorites(ResponseCallback listener, int arg1, int arg2) {
    }

    public void getBrandInfo(ResponseCallback listener, String arg1) {
    }

    /**
     * Overloaded by getSpecialOffer(callback, productIds, token) further down: one String binds
     * here, two bind there.
     */
    public void getSpecialOffer(ResponseCallback listener, String arg1) {
    }

    /**
     * Abstract with two String arguments, so a subclass must define it even if that definition
     * answers nothing.
     */
    public abstract void getOrderDetail(ResponseCallback listener, String arg1, String arg2);

    public void getInvoiceInfo(ResponseCallback listener, String arg1, String arg2) {
    }

    public void getVersionInfo(ResponseCallback listener, String arg1) {
    }

    public void updateReceiver(ResponseCallback listener, String arg1, String arg2, String arg3, int arg4) {
    }

    public void queryOrderList(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4) {
    }

    public void getTimeSlot(ResponseCallback listener, int arg1, int arg2, int arg3) {
    }

    public void queryOrderStatus(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4) {
    }

    public void changePassword(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4) {
    }

    public void getCartCount(ResponseCallback listener) {
    }

    public void applyPromo(ResponseCallback listener, String arg1, String arg2, int arg3, String arg4) {
    }

    public void getModifyEmailRequest(ResponseCallback listener, String arg1, String arg2) {
    }

    public void getNewMessages(ResponseCallback listener, int arg1) {
    }

    public void getWishlistStatus(ResponseCallback listener, String arg1) {
    }

    public void getLocationSearch(ResponseCallback listener, String arg1, int arg2, int arg3) {
    }

    public void removeCartItem(ResponseCallback listener, String arg1) {
    }

    public void saveAddressBook(ResponseCallback listener, String arg1, String arg2, String arg3,
            String arg4, String arg5) {
    }

    public void getRelatedProducts(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4) {
    }

    public void reportIssue(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4) {
    }

    public void clearCart(ResponseCallback listener) {
    }

    public void uploadAvatar(ResponseCallback listener, String arg1, String arg2, String arg3) {
    }

    public void getSearchHint(ResponseCallback listener, String arg1) {
    }

    public void getWarranty(ResponseCallback listener, String arg1) {
    }

    public void getAddressCount(ResponseCallback listener) {
    }

    public void getCouponDetail(ResponseCallback listener, int arg1) {
    }

    public void getComments(ResponseCallback listener, String arg1) {
    }

    public void getRefundReasons(ResponseCallback listener) {
    }

    public void getNewsList(ResponseCallback listener) {
    }

    public void getShopInfo(ResponseCallback listener, String arg1) {
    }

    public void checkAccount(ResponseCallback listener, String arg1, String arg2) {
    }

    public void rateOrder(ResponseCallback listener, String arg1, String arg2, String arg3) {
    }

    public void getReturnPolicy(ResponseCallback listener, int arg1, String arg2) {
    }

    public void getProductsByTag(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4) {
    }

    public void getRankingList(ResponseCallback listener, int arg1) {
    }

    public void getLogisticsInfo(ResponseCallback listener, String arg1, String arg2, String arg3) {
    }

    /**
     * An int first, then four Strings, so only the first position is type-distinct from the rest.
     */
    public void getDeliveryTime(ResponseCallback listener, int arg1, String arg2, String arg3, String arg4,
            String arg5) {
    }

    /**
     * The first argument is named filename, but the default never opens anything, since the body
     * is empty.
     */
    public void getAnswerDetail(ResponseCallback listener, String filename, String arg2) {
    }
    
    public void updateProfile(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, int arg6) {
    }

    /**
     * Nine Strings then an int: a misplaced String among the first nine compiles, while a String
     * in the final int slot does not.
     */
    public void createOrder(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10) {
    }

    public void getCartItems(ResponseCallback listener) {
    }

    /**
     * Overloaded by addToCart(callback, product_specs_id, num); the argument count, nine or two
     * after the callback, picks which body runs.
     */
    public void addToCart(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, int arg9) {
    }

    public void getBanner(ResponseCallback listener, String arg1) {
    }

    public void getAboutPage(ResponseCallback listener, String arg1) {
    }

    public void getPointsHistory(ResponseCallback listener, int arg1) {
    }

    public void getMemberCard(ResponseCallback listener) {
    }

    public void getGiftCards(ResponseCallback listener) {
    }

    public void getDistrictList(ResponseCallback listener) {
    }

    public void getPagedOrders(ResponseCallback listener, int arg1, int arg2) {
    }

    public void getCartTotal(ResponseCallback listener) {
    }

    public void getStatusItems(ResponseCallback listener, int arg1) {
    }

    public void getPointsRule(ResponseCallback listener, String arg1, String arg2) {
    }

    /**
     * Identical signature to getTimeSlot and equally empty, so a subclass must override both names
     * to answer both.
     */
    public void getTimeSlotEx(ResponseCallback listener, int arg1, int arg2, int arg3) {
    }

    public void getCityList(ResponseCallback listener) {
    }

    public void getDefaultAddress(ResponseCallback listener) {
    }

    public void getNotifications(ResponseCallback listener) {
    }

    public void getMessageList(ResponseCallback listener, int arg1) {
    }

    /**
     * Seventeen arguments with ints at positions 1, 3, 10, 11 and 16; those fixed int slots are
     * the only type checks among them.
     */
    public void submitPayment(ResponseCallback listener, int arg1, String arg2, int arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10, int arg11, String arg12,
            String arg13, String arg14, String arg15, int arg16, String arg17) {
    }

    public void getMessageDetail(ResponseCallback listener, String arg1) {
    }

    public void getBrandList(ResponseCallback listener, String arg1) {
    }

    /**
     * Same parameter list as registerAccount. The separate names let a subclass answer one and
     * leave the other empty.
     */
    public void registerAccount2(ResponseCallback listener, String arg1, String arg2, String arg3,
            String arg4, String arg5) {
    }

    /**
     * Same parameters as getAddress, but overriding getAddress does not make this one answer.
     */
    public void getAddress2(ResponseCallback listener, String arg1) {
    }

    public void getProductCategory(ResponseCallback listener, String arg1) {
    }

    public void getPromotionList(ResponseCallback listener, String arg1, String arg2, String arg3) {
    }

    public void bindAccount(ResponseCallback listener, String arg1, String arg2) {
    }

    public void updateNickname(ResponseCallback listener, String arg1, String arg2) {
    }

    public void getSpecList(ResponseCallback listener, String arg1) {
    }

    /**
     * Twelve Strings and none is type-distinct, so their order is kept only by convention.
     */
    public void saveAddress(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, String arg10, String arg11, String arg12) {
    }

    public void getMemberLevel(ResponseCallback listener, String arg1) {
    }

    public void submitReturn(ResponseCallback listener, String arg1, String arg2, int arg3, String arg4) {
    }

    public void applyCoupon(ResponseCallback listener, String arg1, String arg2) {
    }

    public void getLimitTimeSale(ResponseCallback listener, int arg1, int arg2, int arg3) {
    }

    public void getImageList(ResponseCallback listener, String arg1) {
    }

    public void getPaymentMethods(ResponseCallback listener, String arg1, String arg2, String arg3) {
    }

    public void getSortedList(ResponseCallback listener, int arg1, String arg2, String arg3, String arg4) {
    }

    public void changeEmail(ResponseCallback listener, String arg1, String arg2) {
    }

    public void getRecommendList(ResponseCallback listener, String arg1, String arg2) {
    }

    public void clearHistory(ResponseCallback listener) {
    }

    public void getCouponList(ResponseCallback listener, int arg1, int arg2, String arg3) {
    }

    /**
     * Same list as getLogisticsInfo; each name needs its own override.
     */
    public void getLogisticsInfo2(ResponseCallback listener, String arg1, String arg2, String arg3) {
    }

    public void getPagedList(ResponseCallback listener, int arg1, int arg2) {
    }

    public void getFollowStatus(ResponseCallback listener, String arg1, String arg2) {
    }

    public void submitReview(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7) {
    }

    /**
     * Same list as updateCartItem but a distinct method, so each keeps its own default.
     */
    public void updateCartItem2(ResponseCallback listener, String arg1, String arg2) {
    }

    public void getPaymentStatus(ResponseCallback listener, int arg1, int arg2, int arg3) {
    }

    public void getRecommendPage(ResponseCallback listener, int arg1, int arg2, String arg3) {
    }

    public void getCheckoutSummary(ResponseCallback listener) {
    }

    /**
     * The last abstract call. Together with getUserInfo, getChoicenessList and getOrderDetail it
     * forms the set a subclass cannot skip.
     */
    public abstract void cancelOrder(ResponseCallback listener, String arg1, String arg2);

    public void getHelpCenter(ResponseCallback listener) {
    }

    /**
     * Same parameter list as removeFavorite but a distinct method; overriding one does not change
     * the other.
     */
    public void removeFavorite2(ResponseCallback listener, String arg1) {
    }

    public void getProvinceList(ResponseCallback listener) {
    }

    /**
     * arg2 is a primitive boolean, so an override always receives true or false, never null.
     */
    public void setNotification(ResponseCallback listener, String arg1, boolean arg2, String arg3) {
    }

    public void getProductSpecs(ResponseCallback listener, String arg1) {
    }

    public void submitOrderInfo(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9) {
    }

    public void getWalletInfo(ResponseCallback listener) {
    }

    /**
     * Matches the first fifteen parameters of submitPayment, stopping before its trailing int and
     * String.
     */
    public void submitCheckout(ResponseCallback listener, int arg1, String arg2, int arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10, int arg11, String arg12,
            String arg13, String arg14, String arg15) {
    }

    /**
     * ShopApiImpl's overrides end with this call.
     */
    public void submitQuestion(ResponseCallback listener, int arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6) {
    }

    /*
     * The calls that DataSourceProxy forwards. A backend that does not serve one leaves it
     * unanswered, as ShopApiImpl does with most of the calls above.
     */

    public void submitDepositOrder(ResponseCallback callback, int payType, String addressId, int couponType, String couponNO, String remark, String goodsId, String skuId, String num, String channel, int isNeedInvoice, int invoiceType, String taitouName, String contentType, String taxNo, String premium_id, String phone_type, String comboId, String depositId, String extension) {
    }

    /**
     * Callback-only, like getHomeData; the two are separate methods with separate defaults.
     */
    public void getHomeProducts(ResponseCallback callback) {
    }

    /**
     * Same two-String shape as login but a distinct method, so overriding login leaves this one a
     * no-op.
     */
    public void userLogin(ResponseCallback callback, String phone, String code) {
    }

    public void createAlipayPayment(ResponseCallback callback, String orderCode, String appName, String productName, String price, String orderInfo, int payWay) {
    }

    /**
     * title, then two ints, then authorization; passing pageSize before pageIndex compiles
     * unnoticed.
     */
    public void getCreditType(ResponseCallback callback, String title, int pageIndex, int pageSize, String authorization) {
    }

    /**
     * Seven Strings; any reordering compiles.
     */
    public void recordInstalled(ResponseCallback callback, String app_code, String app_name, String app_package, String app_version, String product_model, String channel, String member_id) {
    }

    public void bindUpdate(ResponseCallback callback, String orderCode, String imeis, String meids, String conigurationChecklist, String billNotExist) {
    }

    /**
     * pageSize comes before offset here; both are int, so swapping them compiles.
     */
    public void getNetflow(ResponseCallback callback, String type, int pageSize, int offset, String token) {
    }

    public void suningPay(ResponseCallback callback, String orderCode, String appCode, String memberID, String authInfo) {
    }

    public void deleteAddress(ResponseCallback callback, String id, String member_id) {
    }

    public void checkToken(ResponseCallback callback, String token) {
    }

    /**
     * pageSize precedes pageIndex; both are int, so the compiler cannot catch a swap.
     */
    public void getSearchResultByKeyword(ResponseCallback callback, String keyword, int type, int pageSize, int pageIndex) {
    }

    public void setDefaultAddress(ResponseCallback callback, String id, String member_id) {
    }

    public void getFooterMenu(ResponseCallback callback) {
    }

    /**
     * Same parameter types in the same order as searchProducts, with brandId as the long; the two
     * names stay separate methods with separate defaults.
     */
    public void searchNormalProducts(ResponseCallback callback, String key_word, int from, int page_size, int page_index, long brandId, int seriesID, String attributes, int min_price, int max_price) {
    }

    public void getMemberInfo(ResponseCallback callback, String test_token) {
    }

    public void getHeadMenu(ResponseCallback callback) {
    }

    public void getCartCountResult(ResponseCallback callback, String member_id) {
    }

    public void getCartNum(ResponseCallback callback, String member_id) {
    }

    public void getCardCheck(ResponseCallback callback) {
    }

    /**
     * Overload of the nine-argument addToCart: two Strings after the callback bind here.
     */
    public void addToCart(ResponseCallback callback, String product_specs_id, String num) {
    }

    public void getRegions(ResponseCallback callback, String province) {
    }

    public void getMemberAddresses(ResponseCallback callback, String member_id) {
    }

    public void signIn(ResponseCallback callback, String username, String psw, String activeCode) {
    }

    /**
     * Nine Strings then int sex; addAddress has the same list minus member_name.
     */
    public void editAddress(ResponseCallback callback, String name, String phone, String province, String city, String district, String address, String postcode, String send_default, String member_name, int sex) {
    }

    public void getMemberSharePrize(ResponseCallback callback) {
    }

    public void removeFromCart(ResponseCallback callback, String memberID, String specsID) {
    }

    public void evaluateReturn(ResponseCallback callback, String order_code, String content, String score) {
    }

    public void getXunMedals(ResponseCallback callback) {
    }

    /**
     * Twelve Strings in a row, so any reordering compiles.
     */
    public void bindPhoneInfo(ResponseCallback callback, String phone_model, String nubia_order, String imei_one, String imei_two, String name, String provinces, String cityCode, String counties, String detailAddress, String zipCode, String mail, String memberID) {
    }

    /**
     * page precedes page_size here, while getCreditType lists pageIndex before pageSize and
     * getSearchResultByKeyword lists pageSize first; callers must follow each signature.
     */
    public void getAllOrders(ResponseCallback callback, int page, int page_size, String source) {
    }

    public void getLogistics(ResponseCallback callback, String order_id) {
    }

    public void cancelRepairOrder(ResponseCallback callback, String order_code, String order_type) {
    }

    public void getReturnFactory(ResponseCallback callback,String order_code,String code,String feast) {
    }

    public void getCartInfo(ResponseCallback callback, String memberID) {
    }

    /**
     * uid is an int while the other two are Strings, so only its slot is type-checked.
     */
    public void getHuabeiOrder(ResponseCallback callback, String app_order_id, String access_token, int uid) {
    }

    public void useNetflowCard(ResponseCallback callback, String netflowId, String netflowSn, String phone) {
    }

    /**
     * Overload of logout(listener); adding test_token selects this body, which is also empty.
     */
    public void logout(ResponseCallback callback, String test_token) {
    }

    public void getCollageOrderDetail(ResponseCallback callback, String order_id, String type) {
    }

    /**
     * Five ints then a String flag. memberID is an int here but a String in getCartInfo and
     * removeFromCart, so values must be converted between them.
     */
    public void updateCart(ResponseCallback callback, int memberID, int specID, int sourceID, int from, int number, String flag) {
    }

    public void getAfterSaleOrders(ResponseCallback callback, int page, int page_size) {
    }

    public void getCreditDesc(ResponseCallback callback, String test_token) {
    }

    public void getShareUrl(ResponseCallback callback, int product_id) {
    }

    public void getAfterSaleOrderDetail(ResponseCallback callback, String order_code) {
    }

    public void getOrderPaymentMethods(ResponseCallback callback, String order_id, String amount, int type, String source) {
    }

    public void bindMedal(ResponseCallback callback, String imei, String meid, String mac) {
    }

    public void getNormalReservations(ResponseCallback callback, int pageSize, int pageOffset, String token) {
    }

    public void getNbCode(ResponseCallback callback, String nbCode, int id, int value, String app_code) {
    }

    public void getExclusiveMedals(ResponseCallback callback) {
    }

    public void getRecycleLink(ResponseCallback callback) {
    }

    public void getPaySuccessUrl(ResponseCallback callback, String order_code) {
    }

    public void updateReadStatus(ResponseCallback callback, int id) {
    }

    public void getOnlineService(ResponseCallback callback) {
    }

    public void getMemberCenter(ResponseCallback callback) {
    }

    public void editAfterSaleOrder(ResponseCallback callback, String order_code) {
    }

    public void getPhoneSpec(ResponseCallback callback, String keyword) {
    }

    public void getSearchAcc(ResponseCallback callback, String keyword) {
    }

    public void getGroupActivityV1List(ResponseCallback callback, String goodsId, int pageIndex, int pageSize, String extension) {
    }

    public void getVouchers(ResponseCallback callback, int type) {
    }

    public void getBeans(ResponseCallback callback, String member_id) {
    }

    /**
     * member_id is an int here, while getBeans and getCreditCoupons take it as a String.
     */
    public void getJufenUrl(ResponseCallback callback, String test_entering, String test_owner, int member_id, String test_token) {
    }

    public void getPagePhone(ResponseCallback callback, String page_id) {
    }

    public void getShareChance(ResponseCallback callback) {
    }

    public void authLogin(ResponseCallback callback, String code) {
    }

    public void getProductFavorites(ResponseCallback callback, int page) {
    }

    public void bindNbCode(ResponseCallback callback, String nbCode) {
    }

    public void cancelFavorite(ResponseCallback callback, String product_id) {
    }

    public void getAccessSpec(ResponseCallback callback, String keyword, String specs) {
    }

    public void getGuideImages(ResponseCallback callback) {
    }

    public void getActiveCoupons(ResponseCallback callback, String number_id) {
    }

    /**
     * Same list as editAddress without member_name; sex stays the only int.
     */
    public void addAddress(ResponseCallback callback, String name, String phone, String province, String city, String district, String address, String postcode, String send_default, int sex) {
    }

    public void getGiftCoupons(ResponseCallback callback, int page_size, int offset) {
    }

    public void getSearchSpec(ResponseCallback callback, int product_id) {
    }

    public void applyRefund(ResponseCallback callback, String order_code, String reason) {
    }

    public void getMemberShareLog(ResponseCallback callback, int page, int pageSize, int status) {
    }

    public void getCreditCoupons(ResponseCallback callback, String member_id) {
    }

    /**
     * Nine Strings; the compiler cannot catch a swap among them.
     */
    public void bindIMEITraffic(ResponseCallback callback, String imei, String imei2, String customerID, String token, String nubiaOrderCode, String nubiaNum, String merchantCode, String from, String channel) {
    }

    public void getCouponNum(ResponseCallback callback) {
    }

    public void getProvinces(ResponseCallback callback) {
    }

    public void getSsoUserInfo(ResponseCallback callback, String tokenId, String signedToken) {
    }

    public void getCouponProducts(ResponseCallback callback, String package_item_ids, String product_spec_ids, int page, int page_size) {
    }

    public void getLimitSaleInfo(ResponseCallback callback) {
    }

    public void getDrawOrderInfo(ResponseCallback callback, String orderSn) {
    }

    /**
     * Same three-parameter list as getNormalReservations; overriding one leaves the other a no-op.
     */
    public void getDepositReservations(ResponseCallback callback, int pageSize, int pageOffset, String token) {
    }

    public void addActiveCouponPhysicsStore(ResponseCallback callback, String activity_type, String coupon_id, String member_id, String product_id) {
    }

    public void getNubiaAPKList(ResponseCallback callback, String model, String version_name, String tc_name) {
    }

    public void getMyDiscover(ResponseCallback callback) {
    }

    public void ssoLogin(ResponseCallback callback, String tokenId, String sign) {
    }

    public void getSpecialInfo(ResponseCallback callback, String page_id, String p) {
    }

    public void confirmServiceMan(ResponseCallback callback, String orderCode, String repairmanCode, String operator, String ids) {
    }

    public void getArrivalNotices(ResponseCallback callback, int type) {
    }

    /**
     * One String more than bindUpdate, repaired, at the end.
     */
    public void bindCreate(ResponseCallback callback, String order_code, String imei, String meid, String conigurationChecklist , String billNotExist, String repaired) {
    }

    public void requestDrawPay(ResponseCallback callback, String activity_id) {
    }

    public void receiveActiveCoupon(ResponseCallback callback, String market_position, String code) {
    }

    public void bindWeChatCouponAccount(ResponseCallback callback, String coupon_id, String imei, String account) {
    }

    public void getAuthUserInfo(ResponseCallback callback) {
    }

    public void getSyncContext(ResponseCallback callback, int id) {
    }

    public void doLuckDraw(ResponseCallback callback, String activity_id) {
    }

    public void getClassification(ResponseCallback callback) {
    }

    public void checkout(ResponseCallback callback, int payType, String order_id) {
    }

    public void getShopPage(ResponseCallback callback) {
    }

    public void getFavorites(ResponseCallback callback, int page, int page_size) {
    }

    public void createPaymentParams(ResponseCallback callback, String order_code, String payment_mode, String app_code, String app_name, String payment_mode_name) {
    }

    /**
     * page_size first and page second, the reverse of getFavorites, which takes page then
     * page_size.
     */
    public void getRecycleCoupons(ResponseCallback callback, int page_size, int page) {
    }

    public void createWxPayment(ResponseCallback callback, String appCode, String appName, String memberID, int tradeType) {
    }

    public void getPrizeMessage(ResponseCallback callback, String activity_id) {
    }

    public void getHotSearch(ResponseCallback callback) {
    }

    public void getPageShop(ResponseCallback callback) {
    }

    public void bindCoupon(ResponseCallback callback, String coupon_id, String imei) {
    }

    public void getMenu(ResponseCallback callback) {
    }

    public void updateReceivedCoupon(ResponseCallback callback, String received_coupon_id, String status) {
    }

    public void acceptOrder(ResponseCallback callback, String orderCode, String token) {
    }

    public void getUserCenterExhibit(ResponseCallback callback) {
    }

    public void getMessages(ResponseCallback callback, int page, int page_size, int type) {
    }

    public void getMobileEnvironmentList(ResponseCallback callback, String camera, String fingerprint, String game, String screen, String take_photo) {
    }

    /**
     * success is a primitive boolean, so it cannot carry null; result stays a String.
     */
    public void subscribeSuccess(ResponseCallback callback, String premium_id, boolean success, String result) {
    }

    public void shareSuccess(ResponseCallback callback, int share_id, String entrance, String memberId, String token) {
    }

    public void getJumpShareGift(ResponseCallback callback, int flag, String extra, String targetUrl, String imageUrl) {
    }

    /**
     * Six Strings; swaps among them compile unnoticed.
     */
    public void getContactCustomer(ResponseCallback callback, String token, String name, String phone, String se, String then, String address) {
    }

    public void getHotProducts(ResponseCallback callback, String telephoneSeries) {
    }

    public void getSystemMessages(ResponseCallback callback, String member_id, int page, int page_size) {
    }

    public void reserveVR(ResponseCallback callback, String goodsId, String id, String from) {
    }

    public void getRepairOrderDetail(ResponseCallback callback, String orderCode, String token) {
    }

    public void addWechatAccountBinRecord(ResponseCallback callback, String phone_imei, String account, String token) {
    }

    public void getEntranceItems(ResponseCallback callback) {
    }

    public void applicationStateCount(ResponseCallback callback, String applicationName) {
    }

    public void sendSms(ResponseCallback callback, String phone) {
    }

    public void getPopUpImage(ResponseCallback callback) {
    }

    public void getUserRepairOrders(ResponseCallback callback, String token) {
    }

    public void bindVoucher(ResponseCallback callback, int type, String couponNumber) {
    }

    public void getUserInfos(ResponseCallback callback, String code) {
    }

    public void getRegionRestriction(ResponseCallback callback) {
    }

    /**
     * pay_price and original_price arrive as Strings, so no numeric checking happens at the call.
     */
    public void createVipPayOrder(ResponseCallback callback, int payType, String goods_name, String pay_price, String original_price, String source) {
    }

    /**
     * Same three-int list as getMessages, with page first and type last.
     */
    public void getCoupons(ResponseCallback callback, int page, int page_size, int type) {
    }

    public void getLoginUserType(ResponseCallback callback, String account) {
    }

    public void leaveMessageService(ResponseCallback callback, int type, String customerName, String mobile, String nubiaOrder, String description, String token) {
    }

    public void getFlashSale(ResponseCallback callback) {
    }

    public void checkEarnestEnabled(ResponseCallback callback, String goodsID, String productSpecsID) {
    }

    /**
     * Fifteen arguments after the callback. Ints sit at payType, couponID, isgive and taitouID and
     * the rest are Strings, so only those four slots are type-checked against their neighbours.
     */
    public void submitOrder(ResponseCallback callback, int payType, String shouhuoAddressID, int couponID, String jifenID, String remark, String goodsId, String skuId, String num, String channel, int isgive, int taitouID, String taitouName, String leirong, String invoiceCompanyName, String shuifeiNo) {
    }

    public void getTelephoneSeries(ResponseCallback callback) {
    }

    public void getVRPhone(ResponseCallback callback, String goods_id, String id, int page_count, String from) {
    }

    /**
     * phone_type is an int here but a String in submitDepositOrder, so a value cannot pass between
     * the two unconverted. The lists also differ in other ways: this one has from after channel
     * and lacks depositId and extension.
     */
    public void submitSuperSavingOrder(ResponseCallback callback, int payType, String addressId, int couponType, String couponNO, String remark, String goodsId, String skuId, String num, String channel, String from, int isNeedInvoice, int invoiceType, String taitouName, String contentType, String taxNo, String premium_id, int phone_type, String comboId) {
    }

    /**
     * orderType, page and pageSize are all int, so a reordering compiles.
     */
    public void getCollageOrders(ResponseCallback callback, int orderType, int page, int pageSize) {
    }

    public void bindCouponPacket(ResponseCallback callback, String couponCode, String memberId, String ver_code) {
    }

    public void getEarnestOrder(ResponseCallback callback, String id, String orderSn, String type, String userId) {
    }

    public void getOrderStatus(ResponseCallback callback, String orderStatus, int page, int size, String token) {
    }

    public void followOrder(ResponseCallback callback, String orderSn, String token) {
    }

    public void checkAmount(ResponseCallback callback, String xPlatformKey, String useCredit, String useCoupon, String recycleType, String spend) {
    }

    /**
     * The list of checkAmount with recycleId inserted after xPlatformKey; all of them are Strings.
     */
    public void checkAmountEvaluate(ResponseCallback callback, String xPlatformKey, String recycleId, String useCredit, String useCoupon, String recycleType, String spend) {
    }

    public void checkoutSubsidy(ResponseCallback callback, int deviceCount, String recyleType, String spend, String usedCredits, String skuId) {
    }

    /**
     * The list of checkoutSubsidy with voucher added before skuId.
     */
    public void checkoutWithAccount(ResponseCallback callback, int deviceCount, String recyleType, String spend, String usedCredits, String voucher, String skuId) {
    }

    /**
     * Seventeen arguments with ints at type, shipAddrid, pid, count and phoneNumber. payType is a
     * String here, although submitOrder and submitSuperSavingOrder take it as an int.
     */
    public void submitSubsidyOrder(ResponseCallback callback, int type, String orderKey, int shipAddrid, String payType, String deliveryType, String isInvoice, String invoiceType, String invoiceTitle, String dutyParagraph, int pid, int count, String from, String couponSn, String captcha, String captchaKey, int phoneNumber, String verCode) {
    }

    /**
     * Overload of getSpecialOffer(listener, arg1); passing productIds and token selects this empty
     * body.
     */
    public void getSpecialOffer(ResponseCallback callback, String productIds, String token) {
    }

    public void addToCollection(ResponseCallback callback, String productId, String type, String status) {
    }

    /**
     * checkPackageProductFavorite, checkPackageArrivalNotice, triggerProductFavorite and
     * triggerArrivalNotice share this three-String list, and each needs its own override.
     */
    public void checkPackageProductFavorite(ResponseCallback callback, String productId, String skuId, String promotionId) {
    }

    public void checkPackageArrivalNotice(ResponseCallback callback, String productId, String skuId, String promotionId) {
    }

    public void triggerProductFavorite(ResponseCallback callback, String productId, String skuId, String promotionId) {
    }

    public void triggerArrivalNotice(ResponseCallback callback, String productId, String skuId, String promotionId) {
    }

    public void recordBackend(ResponseCallback callback, String tokenId, String tokenInfo) {
    }

    public void requestSyncContextUrl(ResponseCallback callback, String url) {
    }

    public void getAccountInfo(ResponseCallback callback) {
    }

    public void saveYunAuth(ResponseCallback callback, String name, String phone, String card, String code) {
    }

    public void loginByThirdParty(ResponseCallback callback, String accessToken, String openId, String type) {
    }

    public void bindThirdNewAccount(ResponseCallback callback, String accessToken, String openId, String type, String phone, String password, String code) {
    }

    /**
     * Shares accessToken, openId and type with bindThirdNewAccount, but then takes account and
     * password instead of phone, password and code.
     */
    public void bindThirdOldAccount(ResponseCallback callback, String accessToken, String openId, String type, String account, String password) {
    }

    public void getServiceCenters(ResponseCallback callback, String provinceId) {
    }

    public void getServiceNewCenters(ResponseCallback callback, String regionId) {
    }

    /**
     * Nine Strings, including day, begin and end, so those values are not type-checked.
     */
    public void addRepairAppointment(ResponseCallback callback, String centerCode, String typeId, String imei, String name, String phone, String day, String begin, String end, String description) {
    }

    public void getServerRegions(ResponseCallback callback, String parentId) {
    }

    public void getOrderLuckDraw(ResponseCallback callback, String orderSn) {
    }

    public void checkDrawOrder(ResponseCallback callback, String orderSn) {
    }

    /**
     * sortRequested is a primitive boolean between two Strings, so it is the only slot here the
     * compiler keeps distinct.
     */
    public void loadEcology(ResponseCallback callback, String selectedCateId, boolean sortRequested, String sortType) {
    }

    public void normalAfterSaleOrder(ResponseCallback callback) {
    }

    public void getOrderDateForImei(ResponseCallback callback, String imei, String orderSn) {
    }

    /**
     * Twelve Strings, photo and bill data included, so every slot can be swapped without a compile
     * error.
     */
    public void submitAfterSaleOrder(ResponseCallback callback, String userName, String phone, String orderTime, String buyChannel, String imei, String phoneModel, String photo1Data, String photo2Data, String billData, String insuranceSku, String editAction, String orderSn) {
    }

    /**
     * The same five-String list as createPaymentParams under different parameter names; they are
     * separate methods with separate defaults.
     */
    public void fetchJdPaymentParam(ResponseCallback callback, String orderCode, String paymentMode, String appCode, String appName, String paymentModeName) {
    }

    public void getPhoneCate(ResponseCallback callback) {
    }

    public void queryPayStatus(ResponseCallback callback, String token, String payMode, int fqNum, String orderSn) {
    }

    /**
     * Nine Strings then int isDefault, whereas editAddress and addAddress pass send_default as a
     * String.
     */
    public void modifyAddress(ResponseCallback callback, String userToken, String id, String consignee, String regionId, String regionName, String address, String zipcode, String mobile, String shippingTime, int isDefault) {
    }

    /**
     * The last declared call. Like the rest of this run it is not overridden in ShopApiImpl, so on
     * that class it returns without calling callback.
     */
    public void queryFactInfo(ResponseCallback callback, String imei) {
    }
}
