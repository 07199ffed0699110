/*
 * Routes shop requests to one of two ShopApi implementations, chosen once at first use from the
 * stored "data_from_net" preference. The default is true, which picks ShopApi2; false picks
 * ShopApiImpl. getInstance builds the single proxy under double-checked locking and stores the
 * chosen backend in the delegate field. Nothing in this class rebuilds the proxy, so a later
 * change to the preference has no effect while the same instance lives. Each overridden request
 * method passes its callback and arguments, unchanged and in the same order, to the delegate, and
 * does nothing when the delegate is null. Because the proxy extends ShopApi, callers can hold it
 * wherever a ShopApi is expected without knowing which backend answers.
 */
package cn.dradaria.nubiashop.controler;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.utils.PrefEditor;

/**
 * Subclasses ShopApi and overrides its request methods to forward them, so one object both is a
 * ShopApi and hides the real one behind it.
 */
public class DataSourceProxy extends ShopApi {
    /**
     * Assigned only by the private constructor and not reassigned anywhere in this class, so the
     * backend picked during the first getInstance call serves every later request made through the
     * proxy.
     */
    private ShopApi delegate;
    /**
     * Marked volatile so that a thread seeing a non-null value in the unlocked first check also
     * sees the delegate the constructor wrote; without it, the reference could become visible
     * before the object's field is set.
     */
    private static volatile DataSourceProxy instance;

    /**
     * Private, so getInstance is the only way to obtain a proxy, and the static field holds the
     * one instance per class loader.
     */
    private DataSourceProxy(ShopApi api) {
        delegate = api;
    }

    /**
     * Lazily creates the proxy on first call and returns the same object afterwards. For example,
     * thread A and thread B both call it before any instance exists. Both pass the outer check,
     * and A takes the lock and builds the proxy. B then enters, finds instance set at the inner
     * check and returns A's object. Later calls return through the fast path without locking.
     */
    public static DataSourceProxy getInstance() {
        // Unlocked fast path: once the instance exists, callers skip synchronization entirely,
        // relying on the volatile read to see a fully built object.
        if (instance == null) {
            // Locks on the class object so only one thread at a time can run the preference read
            // and construction below.
            synchronized (DataSourceProxy.class) {
                // Second check inside the lock; without it, a thread that passed the outer check
                // while another was building would create a second proxy and overwrite the first.
                if (instance == null) {
                    ShopApi api;
                    // The stored preference selects the network-backed or the local implementation
                    boolean isDataFromNet = PrefEditor.readPublicBoolean
                            (AppContext.getContext(), "data_from_net", true);
                    // With the stored value true, or absent, ShopApi2's instance becomes the
                    // delegate; a later getHomeProducts(cb) on the proxy then runs ShopApi2's
                    // getHomeProducts(cb).
                    if (isDataFromNet) {
                        api = ShopApi2.getInstance();
                    } else {
                        // Only an explicitly stored false reaches this branch, making
                        // ShopApiImpl's instance the backend for the life of this proxy.
                        api = ShopApiImpl.getInstance();
                    }
                    // The volatile write comes after the delegate is chosen and the constructor
                    // has finished, so the outer check in other threads only sees a complete
                    // proxy.
                    instance = new DataSourceProxy(api);
                }
            }
        }
        // Returns the cached proxy; the preference is not read again here, so toggling
        // "data_from_net" afterwards does not switch backends.
        return instance;
    }

    /**
     * Forwards all nineteen values after the callback by position. Several adjacent parameters are
     * plain Strings (goodsId, skuId, num, channel), so an argument swapped at the call site
     * compiles and reaches the delegate unchecked.
     */
    @Override
    public void submitDepositOrder(ResponseCallback callback, int payType, String addressId, int couponType, String couponNO,
                                   String remark, String goodsId, String skuId, String num, String channel,
                                   int isNeedInvoice, int invoiceType, String taitouName, String contentType, String taxNo,
                                   String premium_id, String phone_type, String comboId, String depositId, String extension) {
        // With no delegate the request is dropped silently: neither the backend nor the callback
        // is reached, so code waiting on the callback gets no result and no error from the proxy.
        if (delegate != null) {
            delegate.submitDepositOrder(callback, payType, addressId, couponType, couponNO, remark, goodsId, skuId, num,
                    channel, isNeedInvoice, invoiceType, taitouName, contentType, taxNo, premium_id, phone_type, comboId,
                    depositId, extension);
        }
    }

    /**
     * Carries no request arguments besides the callback, so what comes back depends only on which
     * backend was selected at the first getInstance call.
     */
    @Override
    public void getHomeProducts(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getHomeProducts(callback);
        }
    }

    /**
     * phone and code are handed over exactly as given; the proxy neither trims nor validates them,
     * so an empty code reaches the delegate as an empty String.
     */
    @Override
    public void userLogin(ResponseCallback callback, String phone, String code) {
        if (delegate != null) {
            delegate.userLogin(callback, phone, code);
        }
    }

    /**
     * price travels as a String and payWay as an int; the proxy converts neither, so how the price
     * is written (for example "19.90") is settled between caller and delegate.
     */
    @Override
    public void createAlipayPayment(ResponseCallback callback, String orderCode,
                                    String appName, String productName, String price, String orderInfo, int payWay) {
        if (delegate != null) {
            delegate.createAlipayPayment(callback, orderCode, appName, productName, price, orderInfo, payWay);
        }
    }

    /**
     * pageIndex and pageSize pass through untouched: a call with 1 and 10 reaches the delegate as
     * 1 and 10, so whether paging starts at 0 or 1 is decided by the backend, not here.
     */
    @Override
    public void getCreditType(ResponseCallback callback, String id, int pageIndex, int pageSize, String is_getSwitch) {
        if (delegate != null) {
            delegate.getCreditType(callback, id, pageIndex, pageSize, is_getSwitch);
        }
    }

    /**
     * Seven String parameters in a row; since the compiler cannot tell them apart, callers must
     * match the ShopApi parameter order exactly.
     */
    @Override
    public void recordInstalled(ResponseCallback callback, String app_code, String app_name, String app_package, String app_version, String product_model, String channel, String member_id) {
        if (delegate != null) {
            delegate.recordInstalled(callback, app_code, app_name, app_package, app_version, product_model, channel, member_id);
        }
    }

    /**
     * imeis and meids are single Strings, so any joining of several identifiers into one value has
     * to happen before the call; the proxy does not split or join them.
     */
    @Override
    public void bindUpdate(ResponseCallback callback, String orderCode, String imeis, String meids, String conigurationChecklist, String billNotExist) {
        if (delegate != null) {
            delegate.bindUpdate(callback, orderCode, imeis, meids, conigurationChecklist, billNotExist);
        }
    }

    /**
     * type and curr_page are ints forwarded as is; nbCode and device_token go through as given,
     * including null.
     */
    @Override
    public void getNetflow(ResponseCallback callback, String nbCode, int type, int curr_page, String device_token) {
        if (delegate != null) {
            delegate.getNetflow(callback, nbCode, type, curr_page, device_token);
        }
    }

    /**
     * All four identifiers are Strings forwarded in order; orderCode comes first, the same leading
     * position it has in createAlipayPayment.
     */
    @Override
    public void suningPay(ResponseCallback callback, String orderCode, String appCode, String memberID, String authInfo) {
        if (delegate != null) {
            delegate.suningPay(callback, orderCode, appCode, memberID, authInfo);
        }
    }

    /**
     * Same shape as setDefaultAddress (address id, then member id); both are Strings, so mixing
     * the two up at the call site is not caught by the compiler.
     */
    @Override
    public void deleteAddress(ResponseCallback callback, String id, String member_id) {
        if (delegate != null) {
            delegate.deleteAddress(callback, id, member_id);
        }
    }

    /**
     * Hands the token to the delegate without checking it for null or emptiness.
     */
    @Override
    public void checkToken(ResponseCallback callback, String token) {
        if (delegate != null) {
            delegate.checkToken(callback, token);
        }
    }

    /**
     * Note the order here is pageSize before pageIndex, the reverse of getCreditType; both are
     * ints, so a caller copying the other method's order compiles and silently asks for the wrong
     * page.
     */
    @Override
    public void getSearchResultByKeyword(ResponseCallback callback, String keyword, int type, int pageSize, int pageIndex) {
        if (delegate != null) {
            delegate.getSearchResultByKeyword(callback, keyword, type, pageSize, pageIndex);
        }
    }

    @Override
    public void setDefaultAddress(ResponseCallback callback, String id, String member_id) {
        if (delegate != null) {
            delegate.setDefaultAddress(callback, id, member_id);
        }
    }

    @Override
    public void getFooterMenu(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getFooterMenu(callback);
        }
    }

    /**
     * brandId is a long while seriesID is an int; min_price and max_price go through as given, for
     * example 1000 and 3000, with no check that the minimum is below the maximum.
     */
    @Override
    public void searchNormalProducts(ResponseCallback callback, String key_word, int from, int page_size, int page_index, long brandId, int seriesID, String attributes, int min_price, int max_price) {
        if (delegate != null) {
            delegate.searchNormalProducts(callback, key_word, from, page_size, page_index, brandId, seriesID, attributes, min_price, max_price);
        }
    }

    /**
     * test_token is forwarded unchanged; the proxy keeps no login state of its own.
     */
    @Override
    public void getMemberInfo(ResponseCallback callback, String test_token) {
        if (delegate != null) {
            delegate.getMemberInfo(callback, test_token);
        }
    }

    /**
     * Like the other menu calls, it takes only the callback, so repeated calls each reach the
     * delegate; the proxy caches nothing.
     */
    @Override
    public void getHeadMenu(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getHeadMenu(callback);
        }
    }

    /**
     * Kept separate from getCartNum below although both take only a member id; the proxy forwards
     * each to its own delegate method and does not merge their results.
     */
    @Override
    public void getCartCountResult(ResponseCallback callback, String member_id) {
        if (delegate != null) {
            delegate.getCartCountResult(callback, member_id);
        }
    }

    @Override
    public void getCartNum(ResponseCallback callback, String member_id) {
        if (delegate != null) {
            delegate.getCartNum(callback, member_id);
        }
    }

    /**
     * The callback is the only argument, so each call forwards a fresh request to the delegate.
     */
    @Override
    public void getCardCheck(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getCardCheck(callback);
        }
    }

    /**
     * num is a String here, so a quantity such as 2 must be passed as "2"; the proxy does not
     * parse it.
     */
    @Override
    public void addToCart(ResponseCallback callback, String product_specs_id, String num) {
        if (delegate != null) {
            delegate.addToCart(callback, product_specs_id, num);
        }
    }

    /**
     * province is forwarded as given; a null value reaches the delegate unchanged.
     */
    @Override
    public void getRegions(ResponseCallback callback, String province) {
        if (delegate != null) {
            delegate.getRegions(callback, province);
        }
    }

    @Override
    public void getMemberAddresses(ResponseCallback callback, String member_id) {
        if (delegate != null) {
            delegate.getMemberAddresses(callback, member_id);
        }
    }

    /**
     * phone, owner and token are three Strings passed in this order.
     */
    @Override
    public void signIn(ResponseCallback callback, String phone, String owner, String token) {
        if (delegate != null) {
            delegate.signIn(callback, phone, owner, token);
        }
    }

    /**
     * Same fields as addAddress, plus member_name inserted just before sex; send_default is a
     * String, while sex is an int and comes last.
     */
    @Override
    public void editAddress(ResponseCallback callback, String name, String phone, String province, String city, String district, String address, String postcode, String send_default, String member_name, int sex) {
        if (delegate != null) {
            delegate.editAddress(callback, name, phone, province, city, district, address, postcode, send_default, member_name, sex);
        }
    }

    /**
     * final only stops this method from reassigning the parameter; the callback reaches the
     * delegate exactly as with the other methods.
     */
    @Override
    public void getMemberSharePrize(final ResponseCallback callback) {
        if (delegate != null) {
            delegate.getMemberSharePrize(callback);
        }
    }

    /**
     * memberID comes before specsID; both are Strings, so their order at the call site must follow
     * this signature.
     */
    @Override
    public void removeFromCart(ResponseCallback callback, String memberID, String specsID) {
        if (delegate != null) {
            delegate.removeFromCart(callback, memberID, specsID);
        }
    }

    /**
     * score travels as a String, so a rating such as 5 arrives as "5".
     */
    @Override
    public void evaluateReturn(ResponseCallback callback, String order_code, String content, String score) {
        if (delegate != null) {
            delegate.evaluateReturn(callback, order_code, content, score);
        }
    }

    @Override
    public void getXunMedals(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getXunMedals(callback);
        }
    }

    /**
     * Twelve String values after the callback, all forwarded in order from phone_model through
     * memberID; the address parts (provinces, cityCode, counties, detailAddress, zipCode) stay
     * separate, not merged into one line.
     */
    @Override
    public void bindPhoneInfo(ResponseCallback callback, String phone_model, String nubia_order, String imei_one, String imei_two,
                              String name, String provinces, String cityCode, String counties, String detailAddress,
                              String zipCode, String mail, String memberID) {
        if (delegate != null) {
            delegate.bindPhoneInfo(callback, phone_model, nubia_order, imei_one, imei_two, name, provinces, cityCode,
                    counties, detailAddress, zipCode, mail, memberID);
        }
    }

    /**
     * order_code precedes reason; a swapped pair still compiles because both are Strings.
     */
    @Override
    public void cancelOrder(ResponseCallback callback, String order_code, String reason) {
        if (delegate != null) {
            delegate.cancelOrder(callback, order_code, reason);
        }
    }

    /**
     * page and page_size reach the delegate unchanged: getAllOrders(cb, 2, 20, src) becomes
     * delegate.getAllOrders(cb, 2, 20, src).
     */
    @Override
    public void getAllOrders(ResponseCallback callback, int page, int page_size, String source) {
        if (delegate != null) {
            delegate.getAllOrders(callback, page, page_size, source);
        }
    }

    /**
     * Takes the order id only; any lookup from order code to id happens before this call.
     */
    @Override
    public void getLogistics(ResponseCallback callback, String order_id) {
        if (delegate != null) {
            delegate.getLogistics(callback, order_id);
        }
    }

    /**
     * Same two String parameters as getOrderDetail (code, then type), forwarded to a different
     * delegate method.
     */
    @Override
    public void cancelRepairOrder(ResponseCallback callback, String order_code, String order_type) {
        if (delegate != null) {
            delegate.cancelRepairOrder(callback, order_code, order_type);
        }
    }

    @Override
    public void getOrderDetail(ResponseCallback callback, String order_code, String order_type) {
        if (delegate != null) {
            delegate.getOrderDetail(callback, order_code, order_type);
        }
    }

    /**
     * Three String values after the callback, forwarded in their declared order.
     */
    @Override
    public void getReturnFactory(ResponseCallback callback,String order_code,String code,String feast){
        if (delegate != null) {
            delegate.getReturnFactory(callback,order_code,code,feast);
        }
    }

    @Override
    public void getCartInfo(ResponseCallback callback, String memberID) {
        if (delegate != null) {
            delegate.getCartInfo(callback, memberID);
        }
    }

    /**
     * uid is an int while the other two values are Strings, matching the delegate's signature.
     */
    @Override
    public void getHuabeiOrder(ResponseCallback callback, String app_order_id, String access_token, int uid) {
        if (delegate != null) {
            delegate.getHuabeiOrder(callback, app_order_id, access_token, uid);
        }
    }

    @Override
    public void useNetflowCard(ResponseCallback callback, String card_data, String type, String token) {
        if (delegate != null) {
            delegate.useNetflowCard(callback, card_data, type, token);
        }
    }

    /**
     * Forwards test_token only; the proxy clears no state of its own on logout, since it holds
     * none apart from the delegate.
     */
    @Override
    public void logout(ResponseCallback callback, String test_token) {
        if (delegate != null) {
            delegate.logout(callback, test_token);
        }
    }

    @Override
    public void getCollageOrderDetail(ResponseCallback callback, String order_id, String type) {
        if (delegate != null) {
            delegate.getCollageOrderDetail(callback, order_id, type);
        }
    }

    /**
     * Every id here is an int, unlike the String member ids used by removeFromCart and
     * getCartInfo, so callers must convert before calling.
     */
    @Override
    public void updateCart(ResponseCallback callback, int memberID, int specID, int sourceID, int from, int number, String flag) {
        if (delegate != null) {
            delegate.updateCart(callback, memberID, specID, sourceID, from, number, flag);
        }
    }

    /**
     * Only paging values are passed; no member id or token goes through the proxy for this
     * request.
     */
    @Override
    public void getAfterSaleOrders(ResponseCallback callback, int page, int page_size) {
        if (delegate != null) {
            delegate.getAfterSaleOrders(callback, page, page_size);
        }
    }

    @Override
    public void getCreditDesc(ResponseCallback callback, String test_token) {
        if (delegate != null) {
            delegate.getCreditDesc(callback, test_token);
        }
    }

    /**
     * product_id is an int here and in getSearchSpec, whereas cancelFavorite takes its product id
     * as a String.
     */
    @Override
    public void getShareUrl(ResponseCallback callback, int product_id) {
        if (delegate != null) {
            delegate.getShareUrl(callback, product_id);
        }
    }

    @Override
    public void getAfterSaleOrderDetail(ResponseCallback callback, String order_code) {
        if (delegate != null) {
            delegate.getAfterSaleOrderDetail(callback, order_code);
        }
    }

    /**
     * amount is a String and type an int; both are passed straight through with no rounding or
     * parsing.
     */
    @Override
    public void getOrderPaymentMethods(ResponseCallback callback, String order_id, String amount, int type, String source) {
        if (delegate != null) {
            delegate.getOrderPaymentMethods(callback, order_id, amount, type, source);
        }
    }

    @Override
    public void bindMedal(ResponseCallback callback, String medal_id, String member_id, String from) {
        if (delegate != null) {
            delegate.bindMedal(callback, medal_id, member_id, from);
        }
    }

    /**
     * Shares its parameter list with getDepositReservations; the proxy routes each to its own
     * delegate method.
     */
    @Override
    public void getNormalReservations(ResponseCallback callback, int page, int page_size, String order_type) {
        if (delegate != null) {
            delegate.getNormalReservations(callback, page, page_size, order_type);
        }
    }

    /**
     * Two int values sit between the String arguments, so their order (id before value) must
     * follow this signature.
     */
    @Override
    public void getNbCode(ResponseCallback callback, String nbCode, int id, int value, String app_code) {
        if (delegate != null) {
            delegate.getNbCode(callback, nbCode, id, value, app_code);
        }
    }

    @Override
    public void getExclusiveMedals(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getExclusiveMedals(callback);
        }
    }

    @Override
    public void getRecycleLink(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getRecycleLink(callback);
        }
    }

    @Override
    public void getPaySuccessUrl(ResponseCallback callback, String order_code) {
        if (delegate != null) {
            delegate.getPaySuccessUrl(callback, order_code);
        }
    }

    /**
     * id is an int and is the only value forwarded.
     */
    @Override
    public void updateReadStatus(ResponseCallback callback, int id) {
        if (delegate != null) {
            delegate.updateReadStatus(callback, id);
        }
    }

    @Override
    public void getOnlineService(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getOnlineService(callback);
        }
    }

    @Override
    public void getMemberCenter(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getMemberCenter(callback);
        }
    }

    @Override
    public void editAfterSaleOrder(ResponseCallback callback, String order_code) {
        if (delegate != null) {
            delegate.editAfterSaleOrder(callback, order_code);
        }
    }

    @Override
    public void getPhoneSpec(ResponseCallback callback, String keyword) {
        if (delegate != null) {
            delegate.getPhoneSpec(callback, keyword);
        }
    }

    @Override
    public void getSearchAcc(ResponseCallback callback, String keyword) {
        if (delegate != null) {
            delegate.getSearchAcc(callback, keyword);
        }
    }

    /**
     * pageIndex precedes pageSize here, as in getCreditType but unlike getSearchResultByKeyword.
     */
    @Override
    public void getGroupActivityV1List(ResponseCallback callback, String goodsId, int pageIndex, int pageSize, String extension) {
        if (delegate != null) {
            delegate.getGroupActivityV1List(callback, goodsId, pageIndex, pageSize, extension);
        }
    }

    /**
     * type is forwarded as an int.
     */
    @Override
    public void getVouchers(ResponseCallback callback, int type) {
        if (delegate != null) {
            delegate.getVouchers(callback, type);
        }
    }

    @Override
    public void getBeans(ResponseCallback callback, String member_id) {
        if (delegate != null) {
            delegate.getBeans(callback, member_id);
        }
    }

    /**
     * member_id is an int here although other methods take member ids as Strings.
     */
    @Override
    public void getJufenUrl(ResponseCallback callback, String test_entering, String test_owner, int member_id, String test_token) {
        if (delegate != null) {
            delegate.getJufenUrl(callback, test_entering, test_owner, member_id, test_token);
        }
    }

    @Override
    public void getPagePhone(ResponseCallback callback, String page_id) {
        if (delegate != null) {
            delegate.getPagePhone(callback, page_id);
        }
    }

    @Override
    public void getShareChance(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getShareChance(callback);
        }
    }

    /**
     * The code is passed through unchanged, the same way userLogin and getUserInfos pass theirs.
     */
    @Override
    public void authLogin(ResponseCallback callback, String code) {
        if (delegate != null) {
            delegate.authLogin(callback, code);
        }
    }

    /**
     * Only the page number is forwarded; no page size goes through the proxy for this call.
     */
    @Override
    public void getProductFavorites(ResponseCallback callback, int page) {
        if (delegate != null) {
            delegate.getProductFavorites(callback, page);
        }
    }

    @Override
    public void bindNbCode(ResponseCallback callback, String nbCode) {
        if (delegate != null) {
            delegate.bindNbCode(callback, nbCode);
        }
    }

    @Override
    public void cancelFavorite(ResponseCallback callback, String product_id) {
        if (delegate != null) {
            delegate.cancelFavorite(callback, product_id);
        }
    }

    @Override
    public void getAccessSpec(ResponseCallback callback, String keyword, String specs) {
        if (delegate != null) {
            delegate.getAccessSpec(callback, keyword, specs);
        }
    }

    @Override
    public void getGuideImages(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getGuideImages(callback);
        }
    }

    @Override
    public void getActiveCoupons(ResponseCallback callback, String number_id) {
        if (delegate != null) {
            delegate.getActiveCoupons(callback, number_id);
        }
    }

    /**
     * Ten values after the callback, ending with sex as an int; editAddress carries the same
     * fields plus member_name.
     */
    @Override
    public void addAddress(ResponseCallback callback, String name, String phone, String province, String city, String district, String address, String postcode, String send_default, int sex) {
        if (delegate != null) {
            delegate.addAddress(callback, name, phone, province, city, district, address, postcode, send_default, sex);
        }
    }

    /**
     * page and page_size are ints passed as given.
     */
    @Override
    public void getGiftCoupons(ResponseCallback callback, int page, int page_size) {
        if (delegate != null) {
            delegate.getGiftCoupons(callback, page, page_size);
        }
    }

    @Override
    public void getSearchSpec(ResponseCallback callback, int product_id) {
        if (delegate != null) {
            delegate.getSearchSpec(callback, product_id);
        }
    }

    /**
     * Has the same two-String shape as cancelOrder, so the caller must pick the right method; the
     * proxy does not distinguish them further.
     */
    @Override
    public void applyRefund(ResponseCallback callback, String order_code, String reason) {
        if (delegate != null) {
            delegate.applyRefund(callback, order_code, reason);
        }
    }

    /**
     * status is the third int after page and pageSize; all three are forwarded untouched.
     */
    @Override
    public void getMemberShareLog(ResponseCallback callback, int page, int pageSize, int status) {
        if (delegate != null) {
            delegate.getMemberShareLog(callback, page, pageSize, status);
        }
    }

    @Override
    public void getCreditCoupons(ResponseCallback callback, String member_id) {
        if (delegate != null) {
            delegate.getCreditCoupons(callback, member_id);
        }
    }

    /**
     * Nine String values after the callback, forwarded in order from imei to channel.
     */
    @Override
    public void bindIMEITraffic(ResponseCallback callback, String imei, String imei2, String customerID, String token, String nubiaOrderCode, String nubiaNum, String merchantCode, String from, String channel) {
        if (delegate != null) {
            delegate.bindIMEITraffic(callback, imei, imei2, customerID, token, nubiaOrderCode, nubiaNum, merchantCode, from, channel);
        }
    }

    @Override
    public void getCouponNum(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getCouponNum(callback);
        }
    }

    @Override
    public void getProvinces(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getProvinces(callback);
        }
    }

    /**
     * member_id precedes token, both Strings.
     */
    @Override
    public void getSsoUserInfo(ResponseCallback callback, String member_id, String token) {
        if (delegate != null) {
            delegate.getSsoUserInfo(callback, member_id, token);
        }
    }

    /**
     * coupon_id and market_position are Strings, followed by two int paging values.
     */
    @Override
    public void getCouponProducts(ResponseCallback callback, String coupon_id, String market_position, int page, int page_size) {
        if (delegate != null) {
            delegate.getCouponProducts(callback, coupon_id, market_position, page, page_size);
        }
    }

    @Override
    public void getLimitSaleInfo(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getLimitSaleInfo(callback);
        }
    }

    @Override
    public void getDrawOrderInfo(ResponseCallback callback, String activity_id) {
        if (delegate != null) {
            delegate.getDrawOrderInfo(callback, activity_id);
        }
    }

    @Override
    public void getDepositReservations(ResponseCallback callback, int page, int page_size, String order_type) {
        if (delegate != null) {
            delegate.getDepositReservations(callback, page, page_size, order_type);
        }
    }

    /**
     * Four String identifiers, passed in the order activity_type, coupon_id, member_id,
     * product_id.
     */
    @Override
    public void addActiveCouponPhysicsStore(ResponseCallback callback, String activity_type, String coupon_id, String member_id, String product_id) {
        if (delegate != null) {
            delegate.addActiveCouponPhysicsStore(callback, activity_type, coupon_id, member_id, product_id);
        }
    }

    /**
     * model, version_name and tc_name are forwarded exactly as given.
     */
    @Override
    public void getNubiaAPKList(ResponseCallback callback, String model, String version_name, String tc_name) {
        if (delegate != null) {
            delegate.getNubiaAPKList(callback, model, version_name, tc_name);
        }
    }

    @Override
    public void getMyDiscover(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getMyDiscover(callback);
        }
    }

    /**
     * Both the account value and the password reach the delegate unchanged; the proxy neither
     * hashes nor stores them.
     */
    @Override
    public void ssoLogin(ResponseCallback callback, String test_reg, String password) {
        if (delegate != null) {
            delegate.ssoLogin(callback, test_reg, password);
        }
    }

    @Override
    public void getSpecialInfo(ResponseCallback callback, String page_id, String p) {
        if (delegate != null) {
            delegate.getSpecialInfo(callback, page_id, p);
        }
    }

    /**
     * ids is a single String, so several ids must already be combined by the caller.
     */
    @Override
    public void confirmServiceMan(ResponseCallback callback, String orderCode, String repairmanCode, String operator, String ids) {
        if (delegate != null) {
            delegate.confirmServiceMan(callback, orderCode, repairmanCode, operator, ids);
        }
    }

    @Override
    public void getArrivalNotices(ResponseCallback callback, int type) {
        if (delegate != null) {
            delegate.getArrivalNotices(callback, type);
        }
    }

    /**
     * Like bindUpdate, but with repaired as an extra final String.
     */
    @Override
    public void bindCreate(ResponseCallback callback, String order_code, String imei, String meid, String conigurationChecklist
            , String billNotExist, String repaired) {
        if (delegate != null) {
            delegate.bindCreate(callback, order_code, imei, meid, conigurationChecklist, billNotExist, repaired);
        }
    }

    @Override
    public void requestDrawPay(ResponseCallback callback, String activity_id) {
        if (delegate != null) {
            delegate.requestDrawPay(callback, activity_id);
        }
    }

    /**
     * market_position comes before code, both Strings.
     */
    @Override
    public void receiveActiveCoupon(ResponseCallback callback, String market_position, String code) {
        if (delegate != null) {
            delegate.receiveActiveCoupon(callback, market_position, code);
        }
    }

    @Override
    public void bindWeChatCouponAccount(ResponseCallback callback, String coupon_id, String imei, String account) {
        if (delegate != null) {
            delegate.bindWeChatCouponAccount(callback, coupon_id, imei, account);
        }
    }

    @Override
    public void getAuthUserInfo(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getAuthUserInfo(callback);
        }
    }

    /**
     * Takes an int id, while requestSyncContextUrl further down takes a URL String; each goes to
     * its own delegate method.
     */
    @Override
    public void getSyncContext(ResponseCallback callback, int id) {
        if (delegate != null) {
            delegate.getSyncContext(callback, id);
        }
    }

    @Override
    public void doLuckDraw(ResponseCallback callback, String activity_id) {
        if (delegate != null) {
            delegate.doLuckDraw(callback, activity_id);
        }
    }

    @Override
    public void getChoicenessList(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getChoicenessList(callback);
        }
    }

    @Override
    public void getClassification(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getClassification(callback);
        }
    }

    /**
     * payType is an int here, while submitSubsidyOrder takes its payType as a String.
     */
    @Override
    public void checkout(ResponseCallback callback, int payType, String order_id) {
        if (delegate != null) {
            delegate.checkout(callback, payType, order_id);
        }
    }

    @Override
    public void getShopPage(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getShopPage(callback);
        }
    }

    @Override
    public void getFavorites(ResponseCallback callback, int page, int page_size) {
        if (delegate != null) {
            delegate.getFavorites(callback, page, page_size);
        }
    }

    /**
     * Five String values; fetchJdPaymentParam takes the same list in the same order under
     * different names.
     */
    @Override
    public void createPaymentParams(ResponseCallback callback, String order_code, String payment_mode, String app_code, String app_name, String payment_mode_name) {
        if (delegate != null) {
            delegate.createPaymentParams(callback, order_code, payment_mode, app_code, app_name, payment_mode_name);
        }
    }

    @Override
    public void getRecycleCoupons(ResponseCallback callback, int page, int page_size) {
        if (delegate != null) {
            delegate.getRecycleCoupons(callback, page, page_size);
        }
    }

    /**
     * tradeType is the only int and comes last.
     */
    @Override
    public void createWxPayment(ResponseCallback callback, String appCode,
                                String appName, String memberID, int tradeType) {
        if (delegate != null) {
            delegate.createWxPayment(callback, appCode, appName, memberID, tradeType);
        }
    }

    @Override
    public void getPrizeMessage(ResponseCallback callback, String activity_id) {
        if (delegate != null) {
            delegate.getPrizeMessage(callback, activity_id);
        }
    }

    @Override
    public void getHotSearch(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getHotSearch(callback);
        }
    }

    @Override
    public void getPageShop(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getPageShop(callback);
        }
    }

    /**
     * Same coupon-plus-imei pair as bindVoucher, except coupon_id is a String here and an int
     * there.
     */
    @Override
    public void bindCoupon(ResponseCallback callback, String coupon_id, String imei) {
        if (delegate != null) {
            delegate.bindCoupon(callback, coupon_id, imei);
        }
    }

    @Override
    public void getMenu(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getMenu(callback);
        }
    }

    /**
     * status is a String, so a code such as 1 must be sent as "1".
     */
    @Override
    public void updateReceivedCoupon(ResponseCallback callback, String received_coupon_id, String status) {
        if (delegate != null) {
            delegate.updateReceivedCoupon(callback, received_coupon_id, status);
        }
    }

    @Override
    public void acceptOrder(ResponseCallback callback, String orderCode, String token) {
        if (delegate != null) {
            delegate.acceptOrder(callback, orderCode, token);
        }
    }

    @Override
    public void getUserCenterExhibit(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getUserCenterExhibit(callback);
        }
    }

    /**
     * Three ints in the order page, page_size, type, passed through unchanged.
     */
    @Override
    public void getMessages(ResponseCallback callback, int page, int page_size, int type) {
        if (delegate != null) {
            delegate.getMessages(callback, page, page_size, type);
        }
    }

    /**
     * Five String filters, forwarded as given, including null or empty ones.
     */
    @Override
    public void getMobileEnvironmentList(ResponseCallback callback, String camera, String fingerprint, String game, String screen, String take_photo) {
        if (delegate != null) {
            delegate.getMobileEnvironmentList(callback, camera, fingerprint, game, screen, take_photo);
        }
    }

    /**
     * success is a primitive boolean, so it cannot be null, unlike the two String values around
     * it.
     */
    @Override
    public void subscribeSuccess(ResponseCallback callback, String premium_id, boolean success, String result) {
        if (delegate != null) {
            delegate.subscribeSuccess(callback, premium_id, success, result);
        }
    }

    /**
     * share_id is an int; entrance, memberId and token follow as Strings.
     */
    @Override
    public void shareSuccess(ResponseCallback callback, int share_id, String entrance, String memberId, String token) {
        if (delegate != null) {
            delegate.shareSuccess(callback, share_id, entrance, memberId, token);
        }
    }

    /**
     * flag is an int; extra, targetUrl and imageUrl are Strings forwarded in that order.
     */
    @Override
    public void getJumpShareGift(ResponseCallback callback, int flag, String extra, String targetUrl, String imageUrl) {
        if (delegate != null) {
            delegate.getJumpShareGift(callback, flag, extra, targetUrl, imageUrl);
        }
    }

    /** The same call as getJumpShareGift, under the name the send page uses. */
    public void requestShareGift(ResponseCallback callback, int flag, String extra, String targetUrl, String imageUrl) {
        // Goes through this class's own getJumpShareGift rather than the delegate directly, so the
        // same null guard applies and both names keep forwarding identically.
        getJumpShareGift(callback, flag, extra, targetUrl, imageUrl);
    }

    /**
     * Six String values after the callback, passed in declared order.
     */
    @Override
    public void getContactCustomer(ResponseCallback callback, String token, String name, String phone, String se, String then, String address) {
        if (delegate != null) {
            delegate.getContactCustomer(callback, token, name, phone, se, then, address);
        }
    }

    @Override
    public void getHotProducts(ResponseCallback callback, String telephoneSeries) {
        if (delegate != null) {
            delegate.getHotProducts(callback, telephoneSeries);
        }
    }

    @Override
    public void getSystemMessages(ResponseCallback callback, String member_id, int page, int page_size) {
        if (delegate != null) {
            delegate.getSystemMessages(callback, member_id, page, page_size);
        }
    }

    /**
     * goodsId, id and from are all Strings, so their order must follow this signature.
     */
    @Override
    public void reserveVR(ResponseCallback callback, String goodsId, String id, String from) {
        if (delegate != null) {
            delegate.reserveVR(callback, goodsId, id, from);
        }
    }

    @Override
    public void getUserInfo(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getUserInfo(callback);
        }
    }

    /**
     * orderCode precedes token; getUserRepairOrders below takes the token alone.
     */
    @Override
    public void getRepairOrderDetail(ResponseCallback callback, String orderCode, String token) {
        if (delegate != null) {
            delegate.getRepairOrderDetail(callback, orderCode, token);
        }
    }

    @Override
    public void addWechatAccountBinRecord(ResponseCallback callback, String phone_imei, String account, String token) {
        if (delegate != null) {
            delegate.addWechatAccountBinRecord(callback, phone_imei, account, token);
        }
    }

    @Override
    public void getEntranceItems(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getEntranceItems(callback);
        }
    }

    @Override
    public void applicationStateCount(ResponseCallback callback, String applicationName) {
        if (delegate != null) {
            delegate.applicationStateCount(callback, applicationName);
        }
    }

    @Override
    public void sendSms(ResponseCallback callback, String phone) {
        if (delegate != null) {
            delegate.sendSms(callback, phone);
        }
    }

    @Override
    public void getPopUpImage(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getPopUpImage(callback);
        }
    }

    @Override
    public void getUserRepairOrders(ResponseCallback callback, String token) {
        if (delegate != null) {
            delegate.getUserRepairOrders(callback, token);
        }
    }

    /**
     * coupon_id is an int here, unlike bindCoupon's String coupon id.
     */
    @Override
    public void bindVoucher(ResponseCallback callback, int coupon_id, String imei) {
        if (delegate != null) {
            delegate.bindVoucher(callback, coupon_id, imei);
        }
    }

    @Override
    public void getUserInfos(ResponseCallback callback, String code) {
        if (delegate != null) {
            delegate.getUserInfos(callback, code);
        }
    }

    @Override
    public void getRegionRestriction(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getRegionRestriction(callback);
        }
    }

    /**
     * pay_price and original_price are both Strings placed side by side; swapping them compiles
     * and reaches the delegate unchanged.
     */
    @Override
    public void createVipPayOrder(ResponseCallback callback, int payType, String goods_name, String pay_price,
                                  String original_price, String source) {
        if (delegate != null) {
            delegate.createVipPayOrder(callback, payType, goods_name, pay_price, original_price, source);
        }
    }

    @Override
    public void getCoupons(ResponseCallback callback, int page, int page_size, int type) {
        if (delegate != null) {
            delegate.getCoupons(callback, page, page_size, type);
        }
    }

    @Override
    public void getLoginUserType(ResponseCallback callback, String account) {
        if (delegate != null) {
            delegate.getLoginUserType(callback, account);
        }
    }

    /**
     * type is the only int; the remaining five values are Strings.
     */
    @Override
    public void leaveMessageService(ResponseCallback callback, int type, String customerName, String mobile, String nubiaOrder,
                                    String description, String token) {
        if (delegate != null) {
            delegate.leaveMessageService(callback, type, customerName, mobile, nubiaOrder, description, token);
        }
    }

    @Override
    public void getFlashSale(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getFlashSale(callback);
        }
    }

    /**
     * goodsID comes before productSpecsID, both Strings.
     */
    @Override
    public void checkEarnestEnabled(ResponseCallback callback, String goodsID, String productSpecsID) {
        if (delegate != null) {
            delegate.checkEarnestEnabled(callback, goodsID, productSpecsID);
        }
    }

    /**
     * Fifteen values after the callback. Unlike submitDepositOrder, the coupon is an int couponID
     * followed by a String jifenID, and the invoice fields use their own names, so the two order
     * methods are not interchangeable.
     */
    @Override
    public void submitOrder(ResponseCallback callback, int payType, String shouhuoAddressID, int couponID, String jifenID, String remark, String goodsId, String skuId,
                            String num, String channel, int isgive, int taitouID, String taitouName, String leirong, String invoiceCompanyName, String shuifeiNo) {
        if (delegate != null) {
            delegate.submitOrder(callback, payType, shouhuoAddressID, couponID, jifenID, remark, goodsId, skuId,
                    num, channel, isgive, taitouID, taitouName, leirong, invoiceCompanyName, shuifeiNo);
        }
    }

    @Override
    public void getTelephoneSeries(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getTelephoneSeries(callback);
        }
    }

    @Override
    public void getVRPhone(ResponseCallback callback, String goods_id, String id, int page_count, String from) {
        if (delegate != null) {
            delegate.getVRPhone(callback, goods_id, id, page_count, from);
        }
    }

    /**
     * Eighteen values after the callback: it adds from after channel and takes phone_type as an
     * int, whereas submitDepositOrder takes phone_type as a String.
     */
    @Override
    public void submitSuperSavingOrder(ResponseCallback callback,
                                       int payType, String addressId, int couponType, String couponNO, String
                                               remark,
                                       String goodsId, String skuId, String num, String channel, String from,
                                       int isNeedInvoice, int invoiceType, String taitouName, String contentType,
                                       String taxNo, String premium_id, int phone_type, String comboId) {
        if (delegate != null) {
            delegate.submitSuperSavingOrder(callback, payType, addressId, couponType, couponNO, remark, goodsId,
                    skuId, num, channel, from, isNeedInvoice, invoiceType, taitouName, contentType, taxNo, premium_id,
                    phone_type, comboId);
        }

    }

    /**
     * order_type is an int here but a String in getNormalReservations and getDepositReservations.
     */
    @Override
    public void getCollageOrders(ResponseCallback callback, int page, int page_size, int order_type) {
        if (delegate != null) {
            delegate.getCollageOrders(callback, page, page_size, order_type);
        }
    }

    @Override
    public void bindCouponPacket(ResponseCallback callback, String couponCode, String memberId, String ver_code) {
        if (delegate != null) {
            delegate.bindCouponPacket(callback, couponCode, memberId, ver_code);
        }
    }

    /**
     * Four String identifiers passed in the order id, orderSn, type, userId.
     */
    @Override
    public void getEarnestOrder(ResponseCallback callback, String id, String orderSn, String type, String userId) {
        if (delegate != null) {
            delegate.getEarnestOrder(callback, id, orderSn, type, userId);
        }
    }

    /**
     * orderStatus is a String, followed by int page and size, then token.
     */
    @Override
    public void getOrderStatus(ResponseCallback callback, String orderStatus, int page, int size, String token) {
        if (delegate != null) {
            delegate.getOrderStatus(callback, orderStatus, page, size, token);
        }
    }

    @Override
    public void followOrder(ResponseCallback callback, String orderSn, String token) {
        if (delegate != null) {
            delegate.followOrder(callback, orderSn, token);
        }
    }

    /**
     * checkAmountEvaluate below takes the same values with recycleId inserted after xPlatformKey;
     * positions after that point shift by one.
     */
    @Override
    public void checkAmount(ResponseCallback callback, String xPlatformKey, String useCredit, String useCoupon, String recycleType, String spend) {
        if (delegate != null) {
            delegate.checkAmount(callback, xPlatformKey, useCredit, useCoupon, recycleType, spend);
        }
    }

    @Override
    public void checkAmountEvaluate(ResponseCallback callback, String xPlatformKey, String recycleId, String useCredit, String useCoupon, String recycleType, String spend) {
        if (delegate != null) {
            delegate.checkAmountEvaluate(callback, xPlatformKey, recycleId, useCredit, useCoupon, recycleType, spend);
        }
    }

    /**
     * checkoutWithAccount below takes the same values with voucher inserted before skuId.
     */
    @Override
    public void checkoutSubsidy(ResponseCallback callback, int deviceCount, String recyleType, String spend, String usedCredits, String skuId) {
        if (delegate != null) {
            delegate.checkoutSubsidy(callback, deviceCount, recyleType, spend, usedCredits, skuId);
        }
    }

    @Override
    public void checkoutWithAccount(ResponseCallback callback, int deviceCount, String recyleType, String spend, String usedCredits, String voucher, String skuId) {
        if (delegate != null) {
            delegate.checkoutWithAccount(callback, deviceCount, recyleType, spend, usedCredits, voucher, skuId);
        }
    }

    /**
     * Seventeen values after the callback, mixing ints (type, shipAddrid, pid, count, phoneNumber)
     * with Strings; payType is a String here, unlike the int payType of the other order methods.
     */
    @Override
    public void submitSubsidyOrder(ResponseCallback callback, int type, String orderKey, int shipAddrid, String payType, String deliveryType, String isInvoice, String invoiceType, String invoiceTitle, String dutyParagraph, int pid, int count, String from, String couponSn, String captcha, String captchaKey, int phoneNumber, String verCode) {
        if (delegate != null) {
            delegate.submitSubsidyOrder(callback, type, orderKey, shipAddrid, payType, deliveryType, isInvoice, invoiceType, invoiceTitle, dutyParagraph, pid, count, from, couponSn, captcha, captchaKey, phoneNumber, verCode);
        }
    }

    @Override
    public void getSpecialOffer(ResponseCallback callback, String productIds, String token) {
        if (delegate != null) {
            delegate.getSpecialOffer(callback, productIds, token);
        }
    }

    /**
     * productId, type and status are all Strings.
     */
    @Override
    public void addToCollection(ResponseCallback callback, String productId, String type, String status) {
        if (delegate != null) {
            delegate.addToCollection(callback, productId, type, status);
        }
    }

    /**
     * This and the next three methods share the signature productId, skuId, promotionId; the proxy
     * forwards each to the delegate method with the same name, so the check and trigger variants
     * stay distinct.
     */
    @Override
    public void checkPackageProductFavorite(ResponseCallback callback, String productId, String skuId, String promotionId) {
        if (delegate != null) {
            delegate.checkPackageProductFavorite(callback, productId, skuId, promotionId);
        }
    }

    @Override
    public void checkPackageArrivalNotice(ResponseCallback callback, String productId, String skuId, String promotionId) {
        if (delegate != null) {
            delegate.checkPackageArrivalNotice(callback, productId, skuId, promotionId);
        }
    }

    @Override
    public void triggerProductFavorite(ResponseCallback callback, String productId, String skuId, String promotionId) {
        if (delegate != null) {
            delegate.triggerProductFavorite(callback, productId, skuId, promotionId);
        }
    }

    @Override
    public void triggerArrivalNotice(ResponseCallback callback, String productId, String skuId, String promotionId) {
        if (delegate != null) {
            delegate.triggerArrivalNotice(callback, productId, skuId, promotionId);
        }
    }

    @Override
    public void recordBackend(ResponseCallback callback, String tokenId, String tokenInfo) {
        if (delegate != null) {
            delegate.recordBackend(callback, tokenId, tokenInfo);
        }
    }

    /**
     * The URL is forwarded unchanged; the proxy does not parse or encode it.
     */
    @Override
    public void requestSyncContextUrl(ResponseCallback callback, String url) {
        if (delegate != null) {
            delegate.requestSyncContextUrl(callback, url);
        }
    }

    @Override
    public void getAccountInfo(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getAccountInfo(callback);
        }
    }

    /**
     * name, phone, card and code are forwarded as given.
     */
    @Override
    public void saveYunAuth(ResponseCallback callback, String name, String phone, String card, String code) {
        if (delegate != null) {
            delegate.saveYunAuth(callback, name, phone, card, code);
        }
    }

    /**
     * This and the two bind methods below share the leading accessToken, openId, type triple; the
     * bind variants append their own account credentials after it.
     */
    @Override
    public void loginByThirdParty(ResponseCallback callback, String accessToken, String openId, String type) {
        if (delegate != null) {
            delegate.loginByThirdParty(callback, accessToken, openId, type);
        }
    }

    @Override
    public void bindThirdNewAccount(ResponseCallback callback, String accessToken, String openId, String type, String phone, String password, String code) {
        if (delegate != null) {
            delegate.bindThirdNewAccount(callback, accessToken, openId, type, phone, password, code);
        }
    }

    @Override
    public void bindThirdOldAccount(ResponseCallback callback, String accessToken, String openId, String type, String account, String password) {
        if (delegate != null) {
            delegate.bindThirdOldAccount(callback, accessToken, openId, type, account, password);
        }
    }

    /**
     * getServiceNewCenters below has the same shape but takes a region id instead of a province
     * id.
     */
    @Override
    public void getServiceCenters(ResponseCallback callback, String provinceId) {
        if (delegate != null) {
            delegate.getServiceCenters(callback, provinceId);
        }
    }

    @Override
    public void getServiceNewCenters(ResponseCallback callback, String regionId) {
        if (delegate != null) {
            delegate.getServiceNewCenters(callback, regionId);
        }
    }

    /**
     * day, begin and end are Strings, so any date or time formatting is settled before this call.
     */
    @Override
    public void addRepairAppointment(ResponseCallback callback, String centerCode, String typeId, String imei, String name, String phone, String day, String begin, String end, String description) {
        if (delegate != null) {
            delegate.addRepairAppointment(callback, centerCode, typeId, imei, name, phone, day, begin, end, description);
        }
    }

    @Override
    public void getServerRegions(ResponseCallback callback, String parentId) {
        if (delegate != null) {
            delegate.getServerRegions(callback, parentId);
        }
    }

    @Override
    public void getOrderLuckDraw(ResponseCallback callback, String orderSn) {
        if (delegate != null) {
            delegate.getOrderLuckDraw(callback, orderSn);
        }
    }

    @Override
    public void checkDrawOrder(ResponseCallback callback, String orderSn) {
        if (delegate != null) {
            delegate.checkDrawOrder(callback, orderSn);
        }
    }

    /**
     * sortRequested is a primitive boolean forwarded alongside sortType.
     */
    @Override
    public void loadEcology(ResponseCallback callback, String selectedCateId, boolean sortRequested, String sortType) {
        if (delegate != null) {
            delegate.loadEcology(callback, selectedCateId, sortRequested, sortType);
        }
    }

    @Override
    public void normalAfterSaleOrder(ResponseCallback callback) {
        if (delegate != null) {
            delegate.normalAfterSaleOrder(callback);
        }
    }

    /**
     * imei precedes orderSn, both Strings.
     */
    @Override
    public void getOrderDateForImei(ResponseCallback callback, String imei, String orderSn) {
        if (delegate != null) {
            delegate.getOrderDateForImei(callback, imei, orderSn);
        }
    }

    /**
     * The photo and bill values are single Strings, passed through as given with the other ten
     * fields.
     */
    @Override
    public void submitAfterSaleOrder(ResponseCallback callback, String userName, String phone, String orderTime, String buyChannel, String imei, String phoneModel, String photo1Data, String photo2Data, String billData, String insuranceSku, String editAction, String orderSn) {
        if (delegate != null) {
            delegate.submitAfterSaleOrder(callback, userName, phone, orderTime, buyChannel, imei, phoneModel, photo1Data, photo2Data, billData, insuranceSku, editAction, orderSn);
        }
    }

    @Override
    public void fetchJdPaymentParam(ResponseCallback callback, String orderCode, String paymentMode, String appCode, String appName, String paymentModeName) {
        if (delegate != null) {
            delegate.fetchJdPaymentParam(callback, orderCode, paymentMode, appCode, appName, paymentModeName);
        }
    }

    @Override
    public void getPhoneCate(ResponseCallback callback) {
        if (delegate != null) {
            delegate.getPhoneCate(callback);
        }
    }

    /**
     * fqNum is the only int, placed between payMode and orderSn.
     */
    @Override
    public void queryPayStatus(ResponseCallback callback, String token, String payMode, int fqNum, String orderSn) {
        if (delegate != null) {
            delegate.queryPayStatus(callback, token, payMode, fqNum, orderSn);
        }
    }

    /**
     * isDefault is an int here, while addAddress and editAddress take send_default as a String.
     */
    @Override
    public void modifyAddress(ResponseCallback callback, String userToken, String id, String consignee, String regionId, String regionName, String address, String zipcode, String mobile, String shippingTime, int isDefault) {
        if (delegate != null) {
            delegate.modifyAddress(callback, userToken, id, consignee, regionId, regionName, address, zipcode, mobile, shippingTime, isDefault);
        }
    }

    /**
     * The last forwarding method; like the others, it hands imei to the delegate only when one was
     * set at construction.
     */
    @Override
    public void queryFactInfo(ResponseCallback callback, String imei) {
        if (delegate != null) {
            delegate.queryFactInfo(callback, imei);
        }
    }
}
