/*
 * Turns the ShopApi operations into POST requests handed to the VolleyApi singleton, and answers
 * them through the caller's ResponseCallback rather than by return value. Each method builds its
 * form with params, which pairs literal field names with values, then passes it to one of two
 * senders: typed, where the reply becomes an object of a prototype's class, or parsed, where an
 * app parser such as StatusParser, or the local GsonListParser for array replies, reads it. Every
 * overriding method except requestSyncContextUrl posts under the api/ prefix. The object keeps no
 * instance fields, so calls need no particular order.
 */
package cn.dradaria.nubiashop.controler;

import app.parser.AccountParser;
import app.parser.AddressListParser;
import app.parser.ArrayResponseParser;
import app.parser.BaseParser;
import app.parser.BeanCountParser;
import app.parser.CartParser;
import app.parser.ClassificationParser;
import app.parser.CouponParser;
import app.parser.CowBeansParser;
import app.parser.DepositeReservationParser;
import app.parser.EarnestOrderParser;
import app.parser.FactQueryParser;
import app.parser.GuideImageParser;
import app.parser.HomeParser;
import app.parser.HotMerchandiseParser;
import app.parser.LuckDrawParser;
import app.parser.NBCodeParser;
import app.parser.NetflowParser;
import app.parser.OrderHuabeParser;
import app.parser.OrderPaymentsParser;
import app.parser.OrderResultParser;
import app.parser.OrderTrackingParser;
import app.parser.PhoneModelListParser;
import app.parser.RawJsonParser;
import app.parser.RegionListParser;
import app.parser.RepairOrderParser;
import app.parser.ReturnOrderParser;
import app.parser.ServerRegionListParser;
import app.parser.ServiceCenterParser;
import app.parser.ServiceNewCenterParser;
import app.parser.SpecParser;
import app.parser.SpecialOfferParser;
import app.parser.SplashImageParser;
import app.parser.StatusParser;
import app.parser.StringParser;
import app.parser.SycContextParser;
import app.parser.TotalCountParser;
import app.parser.VocherParser;
import app.parser.WxPrepayParser;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.AfterSaleAddOrder;
import cn.dradaria.nubiashop.gson.AfterSaleEditOrder;
import cn.dradaria.nubiashop.gson.AfterSaleOrderDetail;
import cn.dradaria.nubiashop.gson.AfterSaleOrderList;
import cn.dradaria.nubiashop.gson.AliPaymetns;
import cn.dradaria.nubiashop.gson.ArrivalNotices;
import cn.dradaria.nubiashop.gson.BindMedal;
import cn.dradaria.nubiashop.gson.BindNBCode;
import cn.dradaria.nubiashop.gson.CanBuyInsuranceList;
import cn.dradaria.nubiashop.gson.CanUseCouponList;
import cn.dradaria.nubiashop.gson.CartCount;
import cn.dradaria.nubiashop.gson.CartRecommendList;
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.gson.CheckoutOrder.OrderAmount;
import cn.dradaria.nubiashop.gson.CollageShopDetail;
import cn.dradaria.nubiashop.gson.CollageShopList;
import cn.dradaria.nubiashop.gson.CollectList;
import cn.dradaria.nubiashop.gson.CouponInfo;
import cn.dradaria.nubiashop.gson.CouponList;
import cn.dradaria.nubiashop.gson.CreatePaymentParams;
import cn.dradaria.nubiashop.gson.EntranceItemList;
import cn.dradaria.nubiashop.gson.FileRequest;
import cn.dradaria.nubiashop.gson.GetCouponNum;
import cn.dradaria.nubiashop.gson.GetShareChance;
import cn.dradaria.nubiashop.gson.GiftVoucherList;
import cn.dradaria.nubiashop.gson.HomeProductsList;
import cn.dradaria.nubiashop.gson.JDPaymentParam;
import cn.dradaria.nubiashop.gson.JumpShareGift;
import cn.dradaria.nubiashop.gson.LimiteSpike;
import cn.dradaria.nubiashop.gson.LogisticsList;
import cn.dradaria.nubiashop.gson.MedalInfoList;
import cn.dradaria.nubiashop.gson.MemberCenter;
import cn.dradaria.nubiashop.gson.MemberInfo;
import cn.dradaria.nubiashop.gson.MessageList;
import cn.dradaria.nubiashop.gson.MyDiscoverLinkList;
import cn.dradaria.nubiashop.gson.MyServiceLinkList;
import cn.dradaria.nubiashop.gson.NewUserCoupon;
import cn.dradaria.nubiashop.gson.NormalReservationList;
import cn.dradaria.nubiashop.gson.OnlineService;
import cn.dradaria.nubiashop.gson.OrderLuckDrwa;
import cn.dradaria.nubiashop.gson.PrizeShareList;
import cn.dradaria.nubiashop.gson.RecycleOrderLink;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.gson.RewardShareList;
import cn.dradaria.nubiashop.gson.SearchResultInfo;
import cn.dradaria.nubiashop.gson.SearchResultList;
import cn.dradaria.nubiashop.gson.SearchSpec;
import cn.dradaria.nubiashop.gson.ShareMessageParam;
import cn.dradaria.nubiashop.gson.SnPaymetns;
import cn.dradaria.nubiashop.gson.TriggerArrivalNotice;
import cn.dradaria.nubiashop.gson.XunMedalInfoList;
import cn.dradaria.nubiashop.gson.main.AggregatePage;
import cn.dradaria.nubiashop.gson.main.CodeBean;
import cn.dradaria.nubiashop.gson.main.FooterMenu;
import cn.dradaria.nubiashop.gson.main.GetHeadMenu;
import cn.dradaria.nubiashop.gson.main.IntelligentEcology;
import cn.dradaria.nubiashop.gson.main.PhoneCate;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.gson.main.SearchAcc;
import cn.dradaria.nubiashop.gson.main.YunSaveMem;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.model.OrderDraw;
import cn.dradaria.nubiashop.model.QuFenUrl;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import org.json.JSONArray;
import settings.ServerHost;

/**
 * The network backend behind DataSourceProxy. Each call is one form POST to
 * {@code <mobile base>api/<method name>} through VolleyApi, with the call's arguments as fields
 * named after its parameters, and is answered with the request code that its callers switch on.
 */
public class ShopApi2 extends ShopApi {

    /**
     * Prefix joined to each method name to form the relative path given to VolleyApi, e.g.
     * getHomeProducts becomes api/getHomeProducts; joining that path to a host happens inside
     * VolleyApi.
     */
    private static final String PATH = "api/";

    /**
     * Created on first use by getInstance and never reset afterwards.
     */
    private static ShopApi2 instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private ShopApi2() {
    }

    /**
     * synchronized, so two threads arriving at once cannot both see null and build two instances.
     */
    public static synchronized ShopApi2 getInstance() {
        if (instance == null) {
            instance = new ShopApi2();
        }
        return instance;
    }

    /**
     * Form fields from name/value pairs; a null value is left out, since Volley refuses it, but for
     * the member's token, which goes empty: the server answers a call that needs a session alike.
     */
    private static ApiParams params(Object... pairs) {
        // Starts empty, so params() with no arguments gives a POST with no form fields at all.
        ApiParams params = new ApiParams();
        // Walks the array two at a time. With an odd count the last key has no value and the bound
        // i + 1 < length skips it, e.g. three elements yield at most one field.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Worked case: params("token", null, "page", 0, "keyword", null) gives token="" and
            // page="0" and leaves keyword out; a zero int is still sent because primitives arrive
            // boxed and are never null.
            if (pairs[i + 1] != null || "token".equals(pairs[i])) {
                // Keys must be Strings or the cast throws ClassCastException. Values go through
                // String.valueOf, so a long 42 becomes "42" and a boolean becomes "true" or
                // "false". The wire name is the literal key, so renaming a Java parameter changes
                // nothing that is sent.
                params.with((String) pairs[i], pairs[i + 1] == null ? "" : String.valueOf(pairs[i + 1]));
            }
        }
        // Handed straight on to typed or parsed; this class keeps no reference to it.
        return params;
    }

    /** The reply's data mapped by Gson onto the class of the prototype. */
    private static void typed(String method, String tag, ApiParams params, ResponseCallback callback,
            Object prototype) {
        // Posted with VolleyApi.methodPost. The tag is passed through as the request code, and the
        // helper returns before any reply, so results reach only the callback.
        VolleyApi.getInstance().requestTypedWithMethod(PATH + method, tag, params, callback, prototype,
                VolleyApi.methodPost);
    }

    /** The reply read by one of the app's parsers. */
    private static void parsed(String method, String tag, ApiParams params, ResponseCallback callback,
            BaseParser parser) {
        // Same path and POST method as typed. Here the reply string goes to the given parser, and
        // each caller below builds a new parser object, so no parser instance is shared between
        // two requests.
        VolleyApi.getInstance().requestStringWithMethod(PATH + method, tag, params, callback, parser,
                VolleyApi.methodPost);
    }

    /** A reply whose data is an array, mapped by Gson onto a list type. */
    private static class GsonListParser extends ArrayResponseParser {
        /**
         * Full generic type, such as ArrayList<Order>, captured by an anonymous TypeToken subclass
         * at the call site; a plain class literal would lose the element type.
         */
        private final Type type;

        /**
         * Takes the type once per request; getAllOrders, getOrderStatus and bindVoucher each
         * create their own instance.
         */
        GsonListParser(Type type) {
            this.type = type;
        }

        /**
         * Called by ArrayResponseParser with the reply's array; the result is left in the data
         * field inherited from that parent class.
         */
        @Override
        protected void parseArray(JSONArray array) {
            // A null array gives an empty ArrayList rather than null, so readers can iterate
            // without a check. Otherwise the array is turned back into text and read by the app's
            // shared Gson, e.g. a two-object array becomes a two-element list.
            data = array == null ? new ArrayList<Object>() : AppContext.getGson().fromJson(array.toString(), type);
        }
    }

    /**
     * Carries the same fields and the same submit_order code as submitOrder, plus four recycle
     * fields. When those four are null they are left out, so the form matches a plain submitOrder;
     * OrderResultParser reads the reply.
     */
    @Override
    public void submitDepositOrder(ResponseCallback callback, int type, String orderKey, int shipAddrid, String payType, String deliveryType, String isInvoice, String invoiceType, String invoiceTitle, String dutyParagraph, int allowReceipt, int isUsedCredit, String creditAmount, String couponSn, String cartFlag, String extra, String recycleId, String recycleTime, String recyclePhone, String recycleUserName) {
        parsed("submitDepositOrder", "submit_order", params("type", type, "orderKey", orderKey, "shipAddrid", shipAddrid, "payType", payType, "deliveryType", deliveryType, "isInvoice", isInvoice, "invoiceType", invoiceType, "invoiceTitle", invoiceTitle, "dutyParagraph", dutyParagraph, "allowReceipt", allowReceipt, "isUsedCredit", isUsedCredit, "creditAmount", creditAmount, "couponSn", couponSn, "cartFlag", cartFlag, "extra", extra, "recycleId", recycleId, "recycleTime", recycleTime, "recyclePhone", recyclePhone, "recycleUserName", recycleUserName), callback, new OrderResultParser());
    }

    /**
     * No form fields; the reply is mapped onto HomeProductsList.
     */
    @Override
    public void getHomeProducts(ResponseCallback callback) {
        typed("getHomeProducts", "get_home_products", params(), callback, new HomeProductsList());
    }

    /**
     * Credentials go as two plain form fields. AccountParser reads the reply, the same parser used
     * by signIn, authLogin, the SSO calls and the third-party logins.
     */
    @Override
    public void userLogin(ResponseCallback callback, String userName, String password) {
        parsed("userLogin", "request_login_nubia_shop", params("userName", userName, "password", password), callback, new AccountParser());
    }

    /**
     * A null token is still posted, as an empty field. The request code pay is shared with
     * suningPay, createPaymentParams and fetchJdPaymentParam, so a callback serving several of
     * them cannot tell them apart by code alone.
     */
    @Override
    public void createAlipayPayment(ResponseCallback callback, String token, String orderSn, String orderId, String hbFenqi, String channel, int orderType) {
        typed("createAlipayPayment", "pay", params("token", token, "orderSn", orderSn, "orderId", orderId, "hbFenqi", hbFenqi, "channel", channel, "orderType", orderType), callback, new AliPaymetns());
    }

    /**
     * Paged by pageIndex and pageSize; the reply goes through CowBeansParser under the
     * get_beans_type code.
     */
    @Override
    public void getCreditType(ResponseCallback callback, String title, int pageIndex, int pageSize, String token) {
        parsed("getCreditType", "get_beans_type", params("title", title, "pageIndex", pageIndex, "pageSize", pageSize, "token", token), callback, new CowBeansParser());
    }

    /**
     * Device details each go as a separate field, and StatusParser reads only the outcome. A null
     * location or brand is dropped rather than sent empty.
     */
    @Override
    public void recordInstalled(ResponseCallback callback, String model, String androidId, String location, String displayVersion, String osVersion, String versionName, String brand) {
        parsed("recordInstalled", "record_installed", params("model", model, "androidId", androidId, "location", location, "displayVersion", displayVersion, "osVersion", osVersion, "versionName", versionName, "brand", brand), callback, new StatusParser());
    }

    /**
     * The field name conigurationChecklist is sent exactly as spelled in the key literal, the same
     * key that bindCreate uses.
     */
    @Override
    public void bindUpdate(ResponseCallback callback, String orderCode, String imeis, String meids, String conigurationChecklist, String billNotExist) {
        parsed("bindUpdate", "bind_update", params("orderCode", orderCode, "imeis", imeis, "meids", meids, "conigurationChecklist", conigurationChecklist, "billNotExist", billNotExist), callback, new StatusParser());
    }

    /**
     * Paged by offset and pageSize rather than by page index; NetflowParser reads the list.
     */
    @Override
    public void getNetflow(ResponseCallback callback, String type, int pageSize, int offset, String token) {
        parsed("getNetflow", "get_netflow", params("type", type, "pageSize", pageSize, "offset", offset, "token", token), callback, new NetflowParser());
    }

    /**
     * Here orderType is a String, while createAlipayPayment takes an int; both reach the form as
     * text. The reply is mapped onto SnPaymetns under the shared pay code.
     */
    @Override
    public void suningPay(ResponseCallback callback, String orderId, String token, String orderType, String paymentCode) {
        typed("suningPay", "pay", params("orderId", orderId, "token", token, "orderType", orderType, "paymentCode", paymentCode), callback, new SnPaymetns());
    }

    /**
     * Sends the token and the address id; StatusParser reads whether it worked.
     */
    @Override
    public void deleteAddress(ResponseCallback callback, String token, String addressId) {
        parsed("deleteAddress", "delete_address", params("token", token, "addressId", addressId), callback, new StatusParser());
    }

    /**
     * Only the token is sent. A null token still goes as an empty field, and the reply is read by
     * TotalCountParser.
     */
    @Override
    public void checkToken(ResponseCallback callback, String token) {
        parsed("checkToken", "check_token", params("token", token), callback, new TotalCountParser());
    }

    /**
     * The prototype is built with two nulls just to supply its class; the search reply is mapped
     * onto SearchResultInfo.
     */
    @Override
    public void getSearchResultByKeyword(ResponseCallback callback, String keyword, int type, int pageSize, int pageIndex) {
        typed("getSearchResultByKeyword", "search_product", params("keyword", keyword, "type", type, "pageSize", pageSize, "pageIndex", pageIndex), callback, new SearchResultInfo(null, null));
    }

    /**
     * Mirrors deleteAddress: same two fields, StatusParser reply, its own code.
     */
    @Override
    public void setDefaultAddress(ResponseCallback callback, String token, String addressId) {
        parsed("setDefaultAddress", "set_default_address", params("token", token, "addressId", addressId), callback, new StatusParser());
    }

    /**
     * No fields; FooterMenu receives the reply.
     */
    @Override
    public void getFooterMenu(ResponseCallback callback) {
        typed("getFooterMenu", "get_footer_menu", params(), callback, new FooterMenu());
    }

    /**
     * productId is a long and is sent by String.valueOf, so every digit is kept. The int fields
     * are sent even when zero, while a null keyword or specValue is dropped.
     */
    @Override
    public void searchNormalProducts(ResponseCallback callback, String keyword, int promotion, int stock, int sortType, long productId, int cateId, String specValue, int page, int pageSize) {
        typed("searchNormalProducts", "search_product_detail", params("keyword", keyword, "promotion", promotion, "stock", stock, "sortType", sortType, "productId", productId, "cateId", cateId, "specValue", specValue, "page", page, "pageSize", pageSize), callback, new SearchResultList());
    }

    /**
     * A member lookup keyed only by token, mapped onto MemberInfo.
     */
    @Override
    public void getMemberInfo(ResponseCallback callback, String token) {
        typed("getMemberInfo", "get_member_info", params("token", token), callback, new MemberInfo());
    }

    /**
     * No fields; GetHeadMenu receives the reply.
     */
    @Override
    public void getHeadMenu(ResponseCallback callback) {
        typed("getHeadMenu", "get_head_menu", params(), callback, new GetHeadMenu());
    }

    /**
     * Posts to api/getCartCountResult, but the callback receives the code get_unread_count, and
     * the reply is mapped onto CartCount.
     */
    @Override
    public void getCartCountResult(ResponseCallback callback, String token) {
        typed("getCartCountResult", "get_unread_count", params("token", token), callback, new CartCount());
    }

    /**
     * The reply is mapped onto the generic Result class, which checkPackageProductFavorite and
     * checkPackageArrivalNotice also use.
     */
    @Override
    public void getCartNum(ResponseCallback callback, String token) {
        typed("getCartNum", "get_cart_num", params("token", token), callback, new Result());
    }

    /**
     * Posts to api/getCardCheck with no fields; the callback sees get_new_user_coupon and a
     * NewUserCoupon.
     */
    @Override
    public void getCardCheck(ResponseCallback callback) {
        typed("getCardCheck", "get_new_user_coupon", params(), callback, new NewUserCoupon());
    }

    /**
     * Product id and token only; any quantity is set later through updateCart.
     */
    @Override
    public void addToCart(ResponseCallback callback, String productId, String token) {
        parsed("addToCart", "add_to_cart", params("productId", productId, "token", token), callback, new StatusParser());
    }

    /**
     * A null parentId leaves the field out entirely. RegionListParser reads the reply, as it does
     * for getProvinces.
     */
    @Override
    public void getRegions(ResponseCallback callback, String parentId) {
        parsed("getRegions", "get_regions", params("parentId", parentId), callback, new RegionListParser());
    }

    /**
     * Keyed by token; AddressListParser reads the list.
     */
    @Override
    public void getMemberAddresses(ResponseCallback callback, String token) {
        parsed("getMemberAddresses", "get_address", params("token", token), callback, new AddressListParser());
    }

    /**
     * The username, psw and activeCode keys are sent as written; a null activeCode is left out.
     */
    @Override
    public void signIn(ResponseCallback callback, String username, String psw, String activeCode) {
        parsed("signIn", "sign_in", params("username", username, "psw", psw, "activeCode", activeCode), callback, new AccountParser());
    }

    /**
     * sex is an int, so it is always sent. Any null String argument is simply left out rather than
     * sent empty.
     */
    @Override
    public void editAddress(ResponseCallback callback, String name, String phone, String province, String city, String district, String address, String postcode, String send_default, String member_name, int sex) {
        parsed("editAddress", "edit_address", params("name", name, "phone", phone, "province", province, "city", city, "district", district, "address", address, "postcode", postcode, "send_default", send_default, "member_name", member_name, "sex", sex), callback, new StatusParser());
    }

    /**
     * The request code here is the camel-case method name itself, unlike the snake-case codes used
     * elsewhere.
     */
    @Override
    public void getMemberSharePrize(ResponseCallback callback) {
        typed("getMemberSharePrize", "getMemberSharePrize", params(), callback, new PrizeShareList());
    }

    /**
     * cartIds travels as one String, so joining several ids is the caller's job before this call.
     */
    @Override
    public void removeFromCart(ResponseCallback callback, String cartIds, String token) {
        parsed("removeFromCart", "remove_from_cart", params("cartIds", cartIds, "token", token), callback, new StatusParser());
    }

    /**
     * score is a String, so it goes exactly as the caller formatted it.
     */
    @Override
    public void evaluateReturn(ResponseCallback callback, String id, String score, String evaluate) {
        parsed("evaluateReturn", "evaluate_return", params("id", id, "score", score, "evaluate", evaluate), callback, new StatusParser());
    }

    /**
     * No fields; XunMedalInfoList receives the reply.
     */
    @Override
    public void getXunMedals(ResponseCallback callback) {
        typed("getXunMedals", "get_xun_medals", params(), callback, new XunMedalInfoList());
    }

    /**
     * Answers with submit_after_sale_order, the same code as submitAfterSaleOrder, though this
     * call reads with StatusParser while the other maps onto AfterSaleAddOrder.
     */
    @Override
    public void bindPhoneInfo(ResponseCallback callback, String phone_model, String nubia_order, String imei_one, String imei_two, String name, String provinces, String cityCode, String counties, String detailAddress, String zipCode, String mail, String memberID) {
        parsed("bindPhoneInfo", "submit_after_sale_order", params("phone_model", phone_model, "nubia_order", nubia_order, "imei_one", imei_one, "imei_two", imei_two, "name", name, "provinces", provinces, "cityCode", cityCode, "counties", counties, "detailAddress", detailAddress, "zipCode", zipCode, "mail", mail, "memberID", memberID), callback, new StatusParser());
    }

    /**
     * Shares the cancel_order code with cancelRepairOrder; this one names the order by orderSn,
     * the other by orderId.
     */
    @Override
    public void cancelOrder(ResponseCallback callback, String orderSn, String token) {
        parsed("cancelOrder", "cancel_order", params("orderSn", orderSn, "token", token), callback, new StatusParser());
    }

    /**
     * GsonListParser reads the reply's array into ArrayList<Order>. No token field is sent here,
     * unlike getOrderStatus.
     */
    @Override
    public void getAllOrders(ResponseCallback callback, int page, int page_size, String source) {
        parsed("getAllOrders", "get_order_list", params("page", page, "page_size", page_size, "source", source), callback,
                new GsonListParser(new TypeToken<ArrayList<Order>>() {
                }.getType()));
    }

    /**
     * Keyed by orderSn alone; LogisticsList receives the reply.
     */
    @Override
    public void getLogistics(ResponseCallback callback, String orderSn) {
        typed("getLogistics", "get_logistics", params("orderSn", orderSn), callback, new LogisticsList());
    }

    /**
     * Reaches api/cancelRepairOrder, but callers see cancel_order, as for cancelOrder.
     */
    @Override
    public void cancelRepairOrder(ResponseCallback callback, String orderId, String token) {
        parsed("cancelRepairOrder", "cancel_order", params("orderId", orderId, "token", token), callback, new StatusParser());
    }

    /**
     * Shares get_order_info with getDrawOrderInfo. This call maps onto Order and is keyed by
     * orderId plus token; the other maps onto OrderDraw and is keyed by orderSn.
     */
    @Override
    public void getOrderDetail(ResponseCallback callback, String orderId, String token) {
        typed("getOrderDetail", "get_order_info", params("orderId", orderId, "token", token), callback, new Order());
    }

    /**
     * Three lookup fields, with any null one dropped; ReturnOrderParser reads the result under
     * query_return_factory.
     */
    @Override
    public void getReturnFactory(ResponseCallback callback, String imei, String contactPhone, String express) {
        parsed("getReturnFactory", "query_return_factory", params("imei", imei, "contactPhone", contactPhone, "express", express), callback, new ReturnOrderParser());
    }

    /**
     * Keyed by token; CartParser reads the cart.
     */
    @Override
    public void getCartInfo(ResponseCallback callback, String token) {
        parsed("getCartInfo", "request_cart_info", params("token", token), callback, new CartParser());
    }

    /**
     * orderType is an int and is always sent; OrderHuabeParser reads the reply.
     */
    @Override
    public void getHuabeiOrder(ResponseCallback callback, String token, String orderId, int orderType) {
        parsed("getHuabeiOrder", "get_huabei", params("token", token, "orderId", orderId, "orderType", orderType), callback, new OrderHuabeParser());
    }

    /**
     * No token is sent for this call; StatusParser reports the outcome.
     */
    @Override
    public void useNetflowCard(ResponseCallback callback, String netflowId, String netflowSn, String phone) {
        parsed("useNetflowCard", "use_netflow", params("netflowId", netflowId, "netflowSn", netflowSn, "phone", phone), callback, new StatusParser());
    }

    /**
     * A null token still goes as an empty field; StatusParser reads the reply.
     */
    @Override
    public void logout(ResponseCallback callback, String token) {
        parsed("logout", "logout_user_center", params("token", token), callback, new StatusParser());
    }

    /**
     * Two ids are sent, and the reply is mapped onto CollageShopDetail.
     */
    @Override
    public void getCollageOrderDetail(ResponseCallback callback, String uniqueCode, String itemId) {
        typed("getCollageOrderDetail", "get_collage_detail", params("uniqueCode", uniqueCode, "itemId", itemId), callback, new CollageShopDetail());
    }

    /**
     * All five ints are sent even when zero, so a quantity of 0 reaches the server as "0" instead
     * of being dropped.
     */
    @Override
    public void updateCart(ResponseCallback callback, int productId, int cartId, int type, int quantity, int preferentialType, String token) {
        parsed("updateCart", "update_cart", params("productId", productId, "cartId", cartId, "type", type, "quantity", quantity, "preferentialType", preferentialType, "token", token), callback, new StatusParser());
    }

    /**
     * Parameter order is pageOffset then pageSize; AfterSaleOrderList receives the page.
     */
    @Override
    public void getAfterSaleOrders(ResponseCallback callback, int pageOffset, int pageSize) {
        typed("getAfterSaleOrders", "get_after_sale_orders", params("pageOffset", pageOffset, "pageSize", pageSize), callback, new AfterSaleOrderList());
    }

    /**
     * StringParser reads the reply under get_beans_dection.
     */
    @Override
    public void getCreditDesc(ResponseCallback callback, String token) {
        parsed("getCreditDesc", "get_beans_dection", params("token", token), callback, new StringParser());
    }

    /**
     * product_id is an int and is always sent; the reply is mapped onto ShareMessageParam.
     */
    @Override
    public void getShareUrl(ResponseCallback callback, int product_id) {
        typed("getShareUrl", "get_share_url", params("product_id", product_id), callback, new ShareMessageParam());
    }

    /**
     * Keyed by orderSn; AfterSaleOrderDetail receives the reply.
     */
    @Override
    public void getAfterSaleOrderDetail(ResponseCallback callback, String orderSn) {
        typed("getAfterSaleOrderDetail", "get_after_sale_detail", params("orderSn", orderSn), callback, new AfterSaleOrderDetail());
    }

    /**
     * Sends token, orderId, orderType and orderSn; OrderPaymentsParser reads the methods on offer.
     */
    @Override
    public void getOrderPaymentMethods(ResponseCallback callback, String token, String orderId, int orderType, String orderSn) {
        parsed("getOrderPaymentMethods", "get_payment_methods", params("token", token, "orderId", orderId, "orderType", orderType, "orderSn", orderSn), callback, new OrderPaymentsParser());
    }

    /**
     * Any of imei, meid or mac that is null is left out; BindMedal receives the reply.
     */
    @Override
    public void bindMedal(ResponseCallback callback, String imei, String meid, String mac) {
        typed("bindMedal", "bind_medal", params("imei", imei, "meid", meid, "mac", mac), callback, new BindMedal());
    }

    /**
     * Java parameter order is pageSize then pageOffset, the reverse of getAfterSaleOrders, so
     * callers must pass them in this order.
     */
    @Override
    public void getNormalReservations(ResponseCallback callback, int pageSize, int pageOffset, String token) {
        typed("getNormalReservations", "get_normal_reservation", params("pageSize", pageSize, "pageOffset", pageOffset, "token", token), callback, new NormalReservationList());
    }

    /**
     * Same shape as getNetflow, with type, pageSize, offset and token; NBCodeParser reads the
     * result.
     */
    @Override
    public void getNbCode(ResponseCallback callback, String type, int pageSize, int offset, String token) {
        parsed("getNbCode", "get_nbcode", params("type", type, "pageSize", pageSize, "offset", offset, "token", token), callback, new NBCodeParser());
    }

    /**
     * No fields; MedalInfoList receives the reply.
     */
    @Override
    public void getExclusiveMedals(ResponseCallback callback) {
        typed("getExclusiveMedals", "get_exclusive_medals", params(), callback, new MedalInfoList());
    }

    /**
     * No fields; RecycleOrderLink receives the reply.
     */
    @Override
    public void getRecycleLink(ResponseCallback callback) {
        typed("getRecycleLink", "get_recycle_link", params(), callback, new RecycleOrderLink());
    }

    /**
     * The order code goes under the snake-case key order_code; RawJsonParser reads the reply.
     */
    @Override
    public void getPaySuccessUrl(ResponseCallback callback, String order_code) {
        parsed("getPaySuccessUrl", "get_pay_success_url", params("order_code", order_code), callback, new RawJsonParser());
    }

    /**
     * id is an int and is always sent, including 0.
     */
    @Override
    public void updateReadStatus(ResponseCallback callback, int id) {
        parsed("updateReadStatus", "update_read_status", params("id", id), callback, new StatusParser());
    }

    /**
     * No fields; OnlineService receives the reply.
     */
    @Override
    public void getOnlineService(ResponseCallback callback) {
        typed("getOnlineService", "get_online_service", params(), callback, new OnlineService());
    }

    /**
     * No fields; MemberCenter receives the reply.
     */
    @Override
    public void getMemberCenter(ResponseCallback callback) {
        typed("getMemberCenter", "get_member_center", params(), callback, new MemberCenter());
    }

    /**
     * Maps onto AfterSaleEditOrder, the same class as normalAfterSaleOrder, but answers with its
     * own code editAfterSaleOrder.
     */
    @Override
    public void editAfterSaleOrder(ResponseCallback callback, String orderSn) {
        typed("editAfterSaleOrder", "editAfterSaleOrder", params("orderSn", orderSn), callback, new AfterSaleEditOrder());
    }

    /**
     * SpecParser reads the reply here and in getAccessSpec, under different codes.
     */
    @Override
    public void getPhoneSpec(ResponseCallback callback, String productId) {
        parsed("getPhoneSpec", "get_phone_spec", params("productId", productId), callback, new SpecParser());
    }

    /**
     * cateId is a String and is dropped when null.
     */
    @Override
    public void getSearchAcc(ResponseCallback callback, String cateId) {
        typed("getSearchAcc", "search_acc", params("cateId", cateId), callback, new SearchAcc());
    }

    /**
     * extension is dropped when null; RawJsonParser reads the reply.
     */
    @Override
    public void getGroupActivityV1List(ResponseCallback callback, String goodsId, int pageIndex, int pageSize, String extension) {
        parsed("getGroupActivityV1List", "get_group_activity", params("goodsId", goodsId, "pageIndex", pageIndex, "pageSize", pageSize, "extension", extension), callback, new RawJsonParser());
    }

    /**
     * VocherParser also reads getRecycleCoupons, which answers with get_vochers rather than
     * get_vouchers.
     */
    @Override
    public void getVouchers(ResponseCallback callback, int type) {
        parsed("getVouchers", "get_vouchers", params("type", type), callback, new VocherParser());
    }

    /**
     * BeanCountParser reads the count under get_beans.
     */
    @Override
    public void getBeans(ResponseCallback callback, String token) {
        parsed("getBeans", "get_beans", params("token", token), callback, new BeanCountParser());
    }

    /**
     * fqNum is always sent; the reply is mapped onto QuFenUrl, a class from the model package
     * rather than gson.
     */
    @Override
    public void getJufenUrl(ResponseCallback callback, String token, String payMode, int fqNum, String orderSn) {
        typed("getJufenUrl", "get_jufen_url", params("token", token, "payMode", payMode, "fqNum", fqNum, "orderSn", orderSn), callback, new QuFenUrl());
    }

    /**
     * Posts to api/getPagePhone, but callers see get_aggregate_page and an AggregatePage.
     */
    @Override
    public void getPagePhone(ResponseCallback callback, String cateId) {
        typed("getPagePhone", "get_aggregate_page", params("cateId", cateId), callback, new AggregatePage());
    }

    /**
     * No fields; GetShareChance receives the reply.
     */
    @Override
    public void getShareChance(ResponseCallback callback) {
        typed("getShareChance", "get_share_chance", params(), callback, new GetShareChance());
    }

    /**
     * A single tokenId field is sent; AccountParser reads the reply.
     */
    @Override
    public void authLogin(ResponseCallback callback, String tokenId) {
        parsed("authLogin", "auth_login", params("tokenId", tokenId), callback, new AccountParser());
    }

    /**
     * Maps onto ArrivalNotices, the same class as getArrivalNotices, under the
     * get_product_favorites code.
     */
    @Override
    public void getProductFavorites(ResponseCallback callback, int pageSize) {
        typed("getProductFavorites", "get_product_favorites", params("pageSize", pageSize), callback, new ArrivalNotices());
    }

    /**
     * One field, nbCode; BindNBCode receives the reply.
     */
    @Override
    public void bindNbCode(ResponseCallback callback, String nbCode) {
        typed("bindNbCode", "bind_nb_code", params("nbCode", nbCode), callback, new BindNBCode());
    }

    /**
     * Answers with collect_cancel, the counterpart of addToCollection's collect_add.
     */
    @Override
    public void cancelFavorite(ResponseCallback callback, String ids) {
        parsed("cancelFavorite", "collect_cancel", params("ids", ids), callback, new StatusParser());
    }

    /**
     * Sends keyword and specs, each dropped when null.
     */
    @Override
    public void getAccessSpec(ResponseCallback callback, String keyword, String specs) {
        parsed("getAccessSpec", "get_access_spec", params("keyword", keyword, "specs", specs), callback, new SpecParser());
    }

    /**
     * No fields; GuideImageParser reads the reply.
     */
    @Override
    public void getGuideImages(ResponseCallback callback) {
        parsed("getGuideImages", "get_guide_images", params(), callback, new GuideImageParser());
    }

    /**
     * The key activetionId is sent as spelled, the same key that receiveActiveCoupon uses.
     */
    @Override
    public void getActiveCoupons(ResponseCallback callback, String activetionId) {
        typed("getActiveCoupons", "get_active_coupons", params("activetionId", activetionId), callback, new CouponList());
    }

    /**
     * Same address fields as modifyAddress except id; isDefault is an int and is always sent.
     */
    @Override
    public void addAddress(ResponseCallback callback, String token, String consignee, String regionId, String regionName, String address, String zipcode, String mobile, String shippingTime, int isDefault) {
        parsed("addAddress", "add_address", params("token", token, "consignee", consignee, "regionId", regionId, "regionName", regionName, "address", address, "zipcode", zipcode, "mobile", mobile, "shippingTime", shippingTime, "isDefault", isDefault), callback, new StatusParser());
    }

    /**
     * Paged by page_size and offset; GiftVoucherList receives the page.
     */
    @Override
    public void getGiftCoupons(ResponseCallback callback, int page_size, int offset) {
        typed("getGiftCoupons", "get_gift_vouchers", params("page_size", page_size, "offset", offset), callback, new GiftVoucherList());
    }

    /**
     * Callers see load_search_spec, and the reply is mapped onto SearchSpec.
     */
    @Override
    public void getSearchSpec(ResponseCallback callback, int product_id) {
        typed("getSearchSpec", "load_search_spec", params("product_id", product_id), callback, new SearchSpec());
    }

    /**
     * Keyed by bookId and token; StatusParser reads the outcome.
     */
    @Override
    public void applyRefund(ResponseCallback callback, String bookId, String token) {
        parsed("applyRefund", "apply_refunds", params("bookId", bookId, "token", token), callback, new StatusParser());
    }

    /**
     * The request code depends on status instead of being fixed, so a callback must handle both
     * names for this one call.
     */
    @Override
    public void getMemberShareLog(ResponseCallback callback, int pageOffset, int pageSize, int status) {
        // Worked case: status 1 gives RewardShareSend; status 0 or 2 gives RewardShareReceiver.
        // status is also sent as a field either way.
        typed("getMemberShareLog", (status == 1 ? "RewardShareSend" : "RewardShareReceiver"), params("pageOffset", pageOffset, "pageSize", pageSize, "status", status), callback, new RewardShareList());
    }

    /**
     * Only member_id is sent, with no token; CouponParser reads the reply.
     */
    @Override
    public void getCreditCoupons(ResponseCallback callback, String member_id) {
        parsed("getCreditCoupons", "get_credit_coupons", params("member_id", member_id), callback, new CouponParser());
    }

    /**
     * Nine String fields, each dropped when null except token, which goes empty.
     */
    @Override
    public void bindIMEITraffic(ResponseCallback callback, String imei, String imei2, String customerID, String token, String nubiaOrderCode, String nubiaNum, String merchantCode, String from, String channel) {
        parsed("bindIMEITraffic", "bind_imei_traffic", params("imei", imei, "imei2", imei2, "customerID", customerID, "token", token, "nubiaOrderCode", nubiaOrderCode, "nubiaNum", nubiaNum, "merchantCode", merchantCode, "from", from, "channel", channel), callback, new StatusParser());
    }

    /**
     * No fields; GetCouponNum receives the reply.
     */
    @Override
    public void getCouponNum(ResponseCallback callback) {
        typed("getCouponNum", "get_coupon_num", params(), callback, new GetCouponNum());
    }

    /**
     * No parentId is sent, unlike getRegions, though both read with RegionListParser.
     */
    @Override
    public void getProvinces(ResponseCallback callback) {
        parsed("getProvinces", "get_provinces", params(), callback, new RegionListParser());
    }

    /**
     * tokenId and signedToken are sent, and AccountParser reads the account.
     */
    @Override
    public void getSsoUserInfo(ResponseCallback callback, String tokenId, String signedToken) {
        parsed("getSsoUserInfo", "get_sso_user_info", params("tokenId", tokenId, "signedToken", signedToken), callback, new AccountParser());
    }

    /**
     * Two id lists as Strings, plus int paging; CanUseCouponList receives the page.
     */
    @Override
    public void getCouponProducts(ResponseCallback callback, String package_item_ids, String product_spec_ids, int page, int page_size) {
        typed("getCouponProducts", "get_can_use_coupon", params("package_item_ids", package_item_ids, "product_spec_ids", product_spec_ids, "page", page, "page_size", page_size), callback, new CanUseCouponList());
    }

    /**
     * Maps onto LimiteSpike, as getFlashSale does, under a different code.
     */
    @Override
    public void getLimitSaleInfo(ResponseCallback callback) {
        typed("getLimitSaleInfo", "get_limit_sale", params(), callback, new LimiteSpike());
    }

    /**
     * Answers with get_order_info, the same code as getOrderDetail, but maps onto OrderDraw.
     */
    @Override
    public void getDrawOrderInfo(ResponseCallback callback, String orderSn) {
        typed("getDrawOrderInfo", "get_order_info", params("orderSn", orderSn), callback, new OrderDraw());
    }

    /**
     * pageSize comes before pageOffset, as in getNormalReservations; DepositeReservationParser
     * reads the reply.
     */
    @Override
    public void getDepositReservations(ResponseCallback callback, int pageSize, int pageOffset, String token) {
        parsed("getDepositReservations", "get_deposite_reservation", params("pageSize", pageSize, "pageOffset", pageOffset, "token", token), callback, new DepositeReservationParser());
    }

    /**
     * Four String ids, each dropped when null; StatusParser reads the outcome.
     */
    @Override
    public void addActiveCouponPhysicsStore(ResponseCallback callback, String activity_type, String coupon_id, String member_id, String product_id) {
        parsed("addActiveCouponPhysicsStore", "add_active_coupon", params("activity_type", activity_type, "coupon_id", coupon_id, "member_id", member_id, "product_id", product_id), callback, new StatusParser());
    }

    /**
     * Keys model, version_name and tc_name are sent as written; RawJsonParser reads the reply.
     */
    @Override
    public void getNubiaAPKList(ResponseCallback callback, String model, String version_name, String tc_name) {
        parsed("getNubiaAPKList", "get_apk_list", params("model", model, "version_name", version_name, "tc_name", tc_name), callback, new RawJsonParser());
    }

    /**
     * No fields; MyDiscoverLinkList receives the reply.
     */
    @Override
    public void getMyDiscover(ResponseCallback callback) {
        typed("getMyDiscover", "get_my_discover", params(), callback, new MyDiscoverLinkList());
    }

    /**
     * Sends tokenId and sign; AccountParser reads the account as in the other login calls.
     */
    @Override
    public void ssoLogin(ResponseCallback callback, String tokenId, String sign) {
        parsed("ssoLogin", "sso_login", params("tokenId", tokenId, "sign", sign), callback, new AccountParser());
    }

    /**
     * The single-letter key p is sent as written, next to page_id.
     */
    @Override
    public void getSpecialInfo(ResponseCallback callback, String page_id, String p) {
        parsed("getSpecialInfo", "get_special_info", params("page_id", page_id, "p", p), callback, new RawJsonParser());
    }

    /**
     * ids travels as one String, so any joining is the caller's job.
     */
    @Override
    public void confirmServiceMan(ResponseCallback callback, String orderCode, String repairmanCode, String operator, String ids) {
        parsed("confirmServiceMan", "confirm_service_man", params("orderCode", orderCode, "repairmanCode", repairmanCode, "operator", operator, "ids", ids), callback, new StatusParser());
    }

    /**
     * Same class and pageSize field as getProductFavorites, but a separate code.
     */
    @Override
    public void getArrivalNotices(ResponseCallback callback, int pageSize) {
        typed("getArrivalNotices", "get_arrival_notices", params("pageSize", pageSize), callback, new ArrivalNotices());
    }

    /**
     * Uses order_code where bindUpdate uses orderCode, and adds repaired; both read with
     * StatusParser.
     */
    @Override
    public void bindCreate(ResponseCallback callback, String order_code, String imei, String meid, String conigurationChecklist, String billNotExist, String repaired) {
        parsed("bindCreate", "bind_create", params("order_code", order_code, "imei", imei, "meid", meid, "conigurationChecklist", conigurationChecklist, "billNotExist", billNotExist, "repaired", repaired), callback, new StatusParser());
    }

    /**
     * LuckDrawParser reads the reply here and in doLuckDraw, under different codes.
     */
    @Override
    public void requestDrawPay(ResponseCallback callback, String orderId) {
        parsed("requestDrawPay", "request_draw_pay", params("orderId", orderId), callback, new LuckDrawParser());
    }

    /**
     * Maps onto CouponInfo; eventId is dropped when null.
     */
    @Override
    public void receiveActiveCoupon(ResponseCallback callback, String activetionId, String eventId) {
        typed("receiveActiveCoupon", "receive_active_coupon", params("activetionId", activetionId, "eventId", eventId), callback, new CouponInfo());
    }

    /**
     * Three fields, each dropped when null; StatusParser reads the outcome.
     */
    @Override
    public void bindWeChatCouponAccount(ResponseCallback callback, String coupon_id, String imei, String account) {
        parsed("bindWeChatCouponAccount", "bind_wechat_coupon", params("coupon_id", coupon_id, "imei", imei, "account", account), callback, new StatusParser());
    }

    /**
     * No fields; the reply is mapped onto YunSaveMem, the same class saveYunAuth uses.
     */
    @Override
    public void getAuthUserInfo(ResponseCallback callback) {
        typed("getAuthUserInfo", "get_yun_auth", params(), callback, new YunSaveMem());
    }

    /**
     * uid is an int and is always sent. The sync_context code is shared with
     * requestSyncContextUrl.
     */
    @Override
    public void getSyncContext(ResponseCallback callback, int uid) {
        parsed("getSyncContext", "sync_context", params("uid", uid), callback, new SycContextParser());
    }

    /**
     * jsonData is one form field holding text the caller has already serialised; it is not sent as
     * a JSON body.
     */
    @Override
    public void doLuckDraw(ResponseCallback callback, String jsonData) {
        parsed("doLuckDraw", "do_luck_draw", params("jsonData", jsonData), callback, new LuckDrawParser());
    }

    /**
     * No fields; HomeParser reads the reply under request_choicenesslist_code.
     */
    @Override
    public void getChoicenessList(ResponseCallback callback) {
        parsed("getChoicenessList", "request_choicenesslist_code", params(), callback, new HomeParser());
    }

    /**
     * No fields; ClassificationParser reads the reply.
     */
    @Override
    public void getClassification(ResponseCallback callback) {
        parsed("getClassification", "get_classification", params(), callback, new ClassificationParser());
    }

    /**
     * The checkout code is shared with checkoutSubsidy and checkoutWithAccount, and all three map
     * onto CheckoutOrder.
     */
    @Override
    public void checkout(ResponseCallback callback, int buyFrom, String cartParam) {
        typed("checkout", "checkout", params("buyFrom", buyFrom, "cartParam", cartParam), callback, new CheckoutOrder());
    }

    /**
     * Maps onto PhonePage under get_phone_page; getPageShop and getUserCenterExhibit use the same
     * class with other codes.
     */
    @Override
    public void getShopPage(ResponseCallback callback) {
        typed("getShopPage", "get_phone_page", params(), callback, new PhonePage());
    }

    /**
     * Callers see collect_list, and the reply is mapped onto CollectList.
     */
    @Override
    public void getFavorites(ResponseCallback callback, int page, int page_size) {
        typed("getFavorites", "collect_list", params("page", page, "page_size", page_size), callback, new CollectList());
    }

    /**
     * Shares the pay code with the other payment calls; the reply is mapped onto
     * CreatePaymentParams.
     */
    @Override
    public void createPaymentParams(ResponseCallback callback, String orderId, String paymentCode, String orderType, String protocolType, String payment_mode_name) {
        typed("createPaymentParams", "pay", params("orderId", orderId, "paymentCode", paymentCode, "orderType", orderType, "protocolType", protocolType, "payment_mode_name", payment_mode_name), callback, new CreatePaymentParams());
    }

    /**
     * Parameter order is page_size then page; the code is get_vochers, unlike getVouchers'
     * get_vouchers.
     */
    @Override
    public void getRecycleCoupons(ResponseCallback callback, int page_size, int page) {
        parsed("getRecycleCoupons", "get_vochers", params("page_size", page_size, "page", page), callback, new VocherParser());
    }

    /**
     * orderType is an int and is always sent; WxPrepayParser reads the reply under wxpre_pay.
     */
    @Override
    public void createWxPayment(ResponseCallback callback, String orderId, String orderSn, String token, int orderType) {
        parsed("createWxPayment", "wxpre_pay", params("orderId", orderId, "orderSn", orderSn, "token", token, "orderType", orderType), callback, new WxPrepayParser());
    }

    /**
     * Maps onto PrizeShareList, the same class getMemberSharePrize uses.
     */
    @Override
    public void getPrizeMessage(ResponseCallback callback, String orderId) {
        typed("getPrizeMessage", "get_prize_message", params("orderId", orderId), callback, new PrizeShareList());
    }

    /**
     * No fields; HotMerchandiseParser reads the reply.
     */
    @Override
    public void getHotSearch(ResponseCallback callback) {
        parsed("getHotSearch", "get_hot_search", params(), callback, new HotMerchandiseParser());
    }

    /**
     * Maps onto PhonePage under get_new_phone_page.
     */
    @Override
    public void getPageShop(ResponseCallback callback) {
        typed("getPageShop", "get_new_phone_page", params(), callback, new PhonePage());
    }

    /**
     * Shares bind_coupon with bindVoucher; this one reads with StatusParser while bindVoucher
     * expects an array of coupons.
     */
    @Override
    public void bindCoupon(ResponseCallback callback, String couponNumber, String token) {
        parsed("bindCoupon", "bind_coupon", params("couponNumber", couponNumber, "token", token), callback, new StatusParser());
    }

    /**
     * Posts to api/getMenu, while callers see get_my_service_links and a MyServiceLinkList.
     */
    @Override
    public void getMenu(ResponseCallback callback) {
        typed("getMenu", "get_my_service_links", params(), callback, new MyServiceLinkList());
    }

    /**
     * status is a String, so it is sent as the caller formatted it.
     */
    @Override
    public void updateReceivedCoupon(ResponseCallback callback, String received_coupon_id, String status) {
        parsed("updateReceivedCoupon", "update_received_coupon", params("received_coupon_id", received_coupon_id, "status", status), callback, new StatusParser());
    }

    /**
     * Keyed by orderSn and token; StatusParser reads the outcome.
     */
    @Override
    public void acceptOrder(ResponseCallback callback, String orderSn, String token) {
        parsed("acceptOrder", "accept_order", params("orderSn", orderSn, "token", token), callback, new StatusParser());
    }

    /**
     * Maps onto PhonePage under get_account_page.
     */
    @Override
    public void getUserCenterExhibit(ResponseCallback callback) {
        typed("getUserCenterExhibit", "get_account_page", params(), callback, new PhonePage());
    }

    /**
     * Three ints, each always sent; MessageList receives the page.
     */
    @Override
    public void getMessages(ResponseCallback callback, int page, int page_size, int type) {
        typed("getMessages", "get_messages", params("page", page, "page_size", page_size, "type", type), callback, new MessageList());
    }

    /**
     * Five String fields, each dropped when null; RawJsonParser reads the reply.
     */
    @Override
    public void getMobileEnvironmentList(ResponseCallback callback, String camera, String fingerprint, String game, String screen, String take_photo) {
        parsed("getMobileEnvironmentList", "get_mobile_environment", params("camera", camera, "fingerprint", fingerprint, "game", game, "screen", screen, "take_photo", take_photo), callback, new RawJsonParser());
    }

    /**
     * success goes through String.valueOf, so the field is "true" or "false".
     */
    @Override
    public void subscribeSuccess(ResponseCallback callback, String premium_id, boolean success, String result) {
        parsed("subscribeSuccess", "subscribe_success", params("premium_id", premium_id, "success", success, "result", result), callback, new StatusParser());
    }

    /**
     * Shares share_gift with getJumpShareGift, and both map onto JumpShareGift.
     */
    @Override
    public void shareSuccess(ResponseCallback callback, int productId, String extra, String memberId, String token) {
        typed("shareSuccess", "share_gift", params("productId", productId, "extra", extra, "memberId", memberId, "token", token), callback, new JumpShareGift());
    }

    /**
     * flag is an int and is always sent; the URLs are dropped when null.
     */
    @Override
    public void getJumpShareGift(ResponseCallback callback, int flag, String extra, String targetUrl, String imageUrl) {
        typed("getJumpShareGift", "share_gift", params("flag", flag, "extra", extra, "targetUrl", targetUrl, "imageUrl", imageUrl), callback, new JumpShareGift());
    }

    /**
     * The keys se and then are sent as written.
     */
    @Override
    public void getContactCustomer(ResponseCallback callback, String token, String name, String phone, String se, String then, String address) {
        parsed("getContactCustomer", "get_contact_customer", params("token", token, "name", name, "phone", phone, "se", se, "then", then, "address", address), callback, new StatusParser());
    }

    /**
     * Posts to api/getHotProducts, but callers see get_cart_recommend and a CartRecommendList.
     */
    @Override
    public void getHotProducts(ResponseCallback callback, String productIds) {
        typed("getHotProducts", "get_cart_recommend", params("productIds", productIds), callback, new CartRecommendList());
    }

    /**
     * member_id plus int paging; RawJsonParser reads the reply.
     */
    @Override
    public void getSystemMessages(ResponseCallback callback, String member_id, int page, int page_size) {
        parsed("getSystemMessages", "get_system_messages", params("member_id", member_id, "page", page, "page_size", page_size), callback, new RawJsonParser());
    }

    /**
     * Sends goodsId, id and from; StatusParser reads the outcome.
     */
    @Override
    public void reserveVR(ResponseCallback callback, String goodsId, String id, String from) {
        parsed("reserveVR", "reserve_vr", params("goodsId", goodsId, "id", id, "from", from), callback, new StatusParser());
    }

    /**
     * No fields, unlike getUserInfos, which sends a code.
     */
    @Override
    public void getUserInfo(ResponseCallback callback) {
        parsed("getUserInfo", "get_user_info", params(), callback, new RawJsonParser());
    }

    /**
     * RepairOrderParser also reads getUserRepairOrders, under a different code.
     */
    @Override
    public void getRepairOrderDetail(ResponseCallback callback, String orderCode, String token) {
        parsed("getRepairOrderDetail", "get_repair_order_detail", params("orderCode", orderCode, "token", token), callback, new RepairOrderParser());
    }

    /**
     * A null token goes empty, while the other two fields are dropped when null.
     */
    @Override
    public void addWechatAccountBinRecord(ResponseCallback callback, String phone_imei, String account, String token) {
        parsed("addWechatAccountBinRecord", "add_wechat_bind_record", params("phone_imei", phone_imei, "account", account, "token", token), callback, new StatusParser());
    }

    /**
     * No fields; EntranceItemList receives the reply.
     */
    @Override
    public void getEntranceItems(ResponseCallback callback) {
        typed("getEntranceItems", "get_entrance_items", params(), callback, new EntranceItemList());
    }

    /**
     * A single applicationName field is sent.
     */
    @Override
    public void applicationStateCount(ResponseCallback callback, String applicationName) {
        parsed("applicationStateCount", "application_state_count", params("applicationName", applicationName), callback, new StatusParser());
    }

    /**
     * One phone field; the reply is mapped onto CodeBean.
     */
    @Override
    public void sendSms(ResponseCallback callback, String phone) {
        typed("sendSms", "send_sms", params("phone", phone), callback, new CodeBean());
    }

    /**
     * No fields; SplashImageParser reads the reply under get_popup_image.
     */
    @Override
    public void getPopUpImage(ResponseCallback callback) {
        parsed("getPopUpImage", "get_popup_image", params(), callback, new SplashImageParser());
    }

    /**
     * Callers see query_repair_orders, and RepairOrderParser reads the reply.
     */
    @Override
    public void getUserRepairOrders(ResponseCallback callback, String token) {
        parsed("getUserRepairOrders", "query_repair_orders", params("token", token), callback, new RepairOrderParser());
    }

    /**
     * Same bind_coupon code as bindCoupon, but here the reply's array is read into
     * ArrayList<CheckoutOrder.CouponsInfo>, and a null array gives an empty list.
     */
    @Override
    public void bindVoucher(ResponseCallback callback, int type, String couponNumber) {
        parsed("bindVoucher", "bind_coupon", params("type", type, "couponNumber", couponNumber), callback,
                new GsonListParser(new TypeToken<ArrayList<CheckoutOrder.CouponsInfo>>() {
                }.getType()));
    }

    /**
     * The code field is sent, and AccountParser reads the account.
     */
    @Override
    public void getUserInfos(ResponseCallback callback, String code) {
        parsed("getUserInfos", "get_user_infos", params("code", code), callback, new AccountParser());
    }

    /**
     * Callers see get_all_regions, and the reply is mapped onto FileRequest.
     */
    @Override
    public void getRegionRestriction(ResponseCallback callback) {
        typed("getRegionRestriction", "get_all_regions", params(), callback, new FileRequest());
    }

    /**
     * payType is an int and is always sent; the two prices are Strings sent as given.
     */
    @Override
    public void createVipPayOrder(ResponseCallback callback, int payType, String goods_name, String pay_price, String original_price, String source) {
        parsed("createVipPayOrder", "create_vip_pay_order", params("payType", payType, "goods_name", goods_name, "pay_price", pay_price, "original_price", original_price, "source", source), callback, new RawJsonParser());
    }

    /**
     * CouponParser reads the reply here and in getCreditCoupons.
     */
    @Override
    public void getCoupons(ResponseCallback callback, int page, int page_size, int type) {
        parsed("getCoupons", "get_coupon", params("page", page, "page_size", page_size, "type", type), callback, new CouponParser());
    }

    /**
     * A single account field; RawJsonParser reads the reply.
     */
    @Override
    public void getLoginUserType(ResponseCallback callback, String account) {
        parsed("getLoginUserType", "get_login_user_type", params("account", account), callback, new RawJsonParser());
    }

    /**
     * type is always sent; a null token goes empty.
     */
    @Override
    public void leaveMessageService(ResponseCallback callback, int type, String customerName, String mobile, String nubiaOrder, String description, String token) {
        parsed("leaveMessageService", "leave_message_service", params("type", type, "customerName", customerName, "mobile", mobile, "nubiaOrder", nubiaOrder, "description", description, "token", token), callback, new StatusParser());
    }

    /**
     * Maps onto LimiteSpike, as getLimitSaleInfo does.
     */
    @Override
    public void getFlashSale(ResponseCallback callback) {
        typed("getFlashSale", "get_flash_sale", params(), callback, new LimiteSpike());
    }

    /**
     * goodsID and productSpecsID are sent with those exact keys.
     */
    @Override
    public void checkEarnestEnabled(ResponseCallback callback, String goodsID, String productSpecsID) {
        parsed("checkEarnestEnabled", "check_earnest_enabled", params("goodsID", goodsID, "productSpecsID", productSpecsID), callback, new StatusParser());
    }

    /**
     * The base field set for submit_order. submitDepositOrder and submitSubsidyOrder add fields to
     * it, and all three read with OrderResultParser.
     */
    @Override
    public void submitOrder(ResponseCallback callback, int type, String orderKey, int shipAddrid, String payType, String deliveryType, String isInvoice, String invoiceType, String invoiceTitle, String dutyParagraph, int allowReceipt, int isUsedCredit, String creditAmount, String couponSn, String cartFlag, String extra) {
        parsed("submitOrder", "submit_order", params("type", type, "orderKey", orderKey, "shipAddrid", shipAddrid, "payType", payType, "deliveryType", deliveryType, "isInvoice", isInvoice, "invoiceType", invoiceType, "invoiceTitle", invoiceTitle, "dutyParagraph", dutyParagraph, "allowReceipt", allowReceipt, "isUsedCredit", isUsedCredit, "creditAmount", creditAmount, "couponSn", couponSn, "cartFlag", cartFlag, "extra", extra), callback, new OrderResultParser());
    }

    /**
     * Callers see get_phone_models, and PhoneModelListParser reads the reply.
     */
    @Override
    public void getTelephoneSeries(ResponseCallback callback) {
        parsed("getTelephoneSeries", "get_phone_models", params(), callback, new PhoneModelListParser());
    }

    /**
     * page_count is an int and is always sent.
     */
    @Override
    public void getVRPhone(ResponseCallback callback, String goods_id, String id, int page_count, String from) {
        parsed("getVRPhone", "get_vr_phone", params("goods_id", goods_id, "id", id, "page_count", page_count, "from", from), callback, new RawJsonParser());
    }

    /**
     * Shares submit_order with the other submit calls, but uses its own keys, such as addressId
     * instead of shipAddrid. Six int fields are always sent.
     */
    @Override
    public void submitSuperSavingOrder(ResponseCallback callback, int payType, String addressId, int couponType, String couponNO, String remark, String goodsId, String skuId, String num, String channel, String from, int isNeedInvoice, int invoiceType, String taitouName, String contentType, String taxNo, String premium_id, int phone_type, String comboId) {
        parsed("submitSuperSavingOrder", "submit_order", params("payType", payType, "addressId", addressId, "couponType", couponType, "couponNO", couponNO, "remark", remark, "goodsId", goodsId, "skuId", skuId, "num", num, "channel", channel, "from", from, "isNeedInvoice", isNeedInvoice, "invoiceType", invoiceType, "taitouName", taitouName, "contentType", contentType, "taxNo", taxNo, "premium_id", premium_id, "phone_type", phone_type, "comboId", comboId), callback, new OrderResultParser());
    }

    /**
     * The three ints are always sent; CollageShopList receives the page.
     */
    @Override
    public void getCollageOrders(ResponseCallback callback, int orderType, int page, int pageSize) {
        typed("getCollageOrders", "collage_shop_order_list", params("orderType", orderType, "page", page, "pageSize", pageSize), callback, new CollageShopList());
    }

    /**
     * ver_code is dropped when null.
     */
    @Override
    public void bindCouponPacket(ResponseCallback callback, String couponCode, String memberId, String ver_code) {
        parsed("bindCouponPacket", "bind_coupon_packet", params("couponCode", couponCode, "memberId", memberId, "ver_code", ver_code), callback, new StatusParser());
    }

    /**
     * amount is a String, so it is sent as the caller formatted it; EarnestOrderParser reads the
     * reply.
     */
    @Override
    public void getEarnestOrder(ResponseCallback callback, String bookId, String bookSn, String amount, String token) {
        parsed("getEarnestOrder", "get_earnest_order", params("bookId", bookId, "bookSn", bookSn, "amount", amount, "token", token), callback, new EarnestOrderParser());
    }

    /**
     * Reads the reply's array into ArrayList<Order>, as getAllOrders does, but also sends
     * orderStatus and token.
     */
    @Override
    public void getOrderStatus(ResponseCallback callback, String orderStatus, int page, int size, String token) {
        parsed("getOrderStatus", "get_order_status", params("orderStatus", orderStatus, "page", page, "size", size, "token", token), callback,
                new GsonListParser(new TypeToken<ArrayList<Order>>() {
                }.getType()));
    }

    /**
     * OrderTrackingParser reads the reply under follow_order.
     */
    @Override
    public void followOrder(ResponseCallback callback, String orderSn, String token) {
        parsed("followOrder", "follow_order", params("orderSn", orderSn, "token", token), callback, new OrderTrackingParser());
    }

    /**
     * Shares change_order_amount with checkAmountEvaluate, and both map onto
     * CheckoutOrder.OrderAmount.
     */
    @Override
    public void checkAmount(ResponseCallback callback, String apkSign, String type, String couponSn, String useCredit, String useCreditAmount) {
        typed("checkAmount", "change_order_amount", params("apkSign", apkSign, "type", type, "couponSn", couponSn, "useCredit", useCredit, "useCreditAmount", useCreditAmount), callback, new OrderAmount());
    }

    /**
     * Adds recycleId. When it is null the field is dropped and the form equals checkAmount's.
     */
    @Override
    public void checkAmountEvaluate(ResponseCallback callback, String apkSign, String type, String couponSn, String useCredit, String useCreditAmount, String recycleId) {
        typed("checkAmountEvaluate", "change_order_amount", params("apkSign", apkSign, "type", type, "couponSn", couponSn, "useCredit", useCredit, "useCreditAmount", useCreditAmount, "recycleId", recycleId), callback, new OrderAmount());
    }

    /**
     * Adds issubsidy, addressId and subCode to checkout's two fields under the same checkout code.
     */
    @Override
    public void checkoutSubsidy(ResponseCallback callback, int buyFrom, String cartParam, String issubsidy, String addressId, String subCode) {
        typed("checkoutSubsidy", "checkout", params("buyFrom", buyFrom, "cartParam", cartParam, "issubsidy", issubsidy, "addressId", addressId, "subCode", subCode), callback, new CheckoutOrder());
    }

    /**
     * Adds the four recycle fields to checkout's two under the same code.
     */
    @Override
    public void checkoutWithAccount(ResponseCallback callback, int buyFrom, String cartParam, String recycleId, String recycleTime, String recyclePhone, String recycleUserName) {
        typed("checkoutWithAccount", "checkout", params("buyFrom", buyFrom, "cartParam", cartParam, "recycleId", recycleId, "recycleTime", recycleTime, "recyclePhone", recyclePhone, "recycleUserName", recycleUserName), callback, new CheckoutOrder());
    }

    /**
     * Adds subsidyApplicable, always sent as an int, and subCode to submitOrder's fields.
     */
    @Override
    public void submitSubsidyOrder(ResponseCallback callback, int type, String orderKey, int shipAddrid, String payType, String deliveryType, String isInvoice, String invoiceType, String invoiceTitle, String dutyParagraph, int allowReceipt, int isUsedCredit, String creditAmount, String couponSn, String cartFlag, String extra, int subsidyApplicable, String subCode) {
        parsed("submitSubsidyOrder", "submit_order", params("type", type, "orderKey", orderKey, "shipAddrid", shipAddrid, "payType", payType, "deliveryType", deliveryType, "isInvoice", isInvoice, "invoiceType", invoiceType, "invoiceTitle", invoiceTitle, "dutyParagraph", dutyParagraph, "allowReceipt", allowReceipt, "isUsedCredit", isUsedCredit, "creditAmount", creditAmount, "couponSn", couponSn, "cartFlag", cartFlag, "extra", extra, "subsidyApplicable", subsidyApplicable, "subCode", subCode), callback, new OrderResultParser());
    }

    /**
     * OrderResultParser is not used here; SpecialOfferParser reads the reply under get_special.
     */
    @Override
    public void getSpecialOffer(ResponseCallback callback, String productIds, String token) {
        parsed("getSpecialOffer", "get_special", params("productIds", productIds, "token", token), callback, new SpecialOfferParser());
    }

    /**
     * Answers with collect_add, paired with cancelFavorite's collect_cancel.
     */
    @Override
    public void addToCollection(ResponseCallback callback, String productId, String type, String status) {
        parsed("addToCollection", "collect_add", params("productId", productId, "type", type, "status", status), callback, new StatusParser());
    }

    /**
     * Sends productId, skuId and promotionId, and maps onto Result.
     */
    @Override
    public void checkPackageProductFavorite(ResponseCallback callback, String productId, String skuId, String promotionId) {
        typed("checkPackageProductFavorite", "check_product_favorite", params("productId", productId, "skuId", skuId, "promotionId", promotionId), callback, new Result());
    }

    /**
     * Same three fields and the same Result class as checkPackageProductFavorite, under its own
     * code.
     */
    @Override
    public void checkPackageArrivalNotice(ResponseCallback callback, String productId, String skuId, String promotionId) {
        typed("checkPackageArrivalNotice", "check_arrival_notice", params("productId", productId, "skuId", skuId, "promotionId", promotionId), callback, new Result());
    }

    /**
     * Maps onto TriggerArrivalNotice, the same class triggerArrivalNotice uses.
     */
    @Override
    public void triggerProductFavorite(ResponseCallback callback, String productId, String skuId, String promotionId) {
        typed("triggerProductFavorite", "trigger_product_favorite", params("productId", productId, "skuId", skuId, "promotionId", promotionId), callback, new TriggerArrivalNotice());
    }

    /**
     * Same three fields as the other package calls; the reply is a TriggerArrivalNotice.
     */
    @Override
    public void triggerArrivalNotice(ResponseCallback callback, String productId, String skuId, String promotionId) {
        typed("triggerArrivalNotice", "trigger_arrival_notice", params("productId", productId, "skuId", skuId, "promotionId", promotionId), callback, new TriggerArrivalNotice());
    }

    /**
     * AccountParser reads the reply under record_backend.
     */
    @Override
    public void recordBackend(ResponseCallback callback, String tokenId, String tokenInfo) {
        parsed("recordBackend", "record_backend", params("tokenId", tokenId, "tokenInfo", tokenInfo), callback, new AccountParser());
    }

    /**
     * The one call that does not go through typed or parsed, and the one whose path does not begin
     * with api/.
     */
    @Override
    public void requestSyncContextUrl(ResponseCallback callback, String url) {
        // The url is passed through ServerHost.resolve and posted with an empty ApiParams, so no
        // form fields are sent. It answers with the sync_context code, the same one getSyncContext
        // uses.
        VolleyApi.getInstance().postString(ServerHost.resolve(url), "sync_context", new ApiParams(), callback,
                new StatusParser());
    }

    /**
     * No fields; AccountParser reads the reply.
     */
    @Override
    public void getAccountInfo(ResponseCallback callback) {
        parsed("getAccountInfo", "get_account_info", params(), callback, new AccountParser());
    }

    /**
     * Four fields, each dropped when null; the reply is mapped onto YunSaveMem.
     */
    @Override
    public void saveYunAuth(ResponseCallback callback, String name, String phone, String card, String code) {
        typed("saveYunAuth", "save_yun_auth", params("name", name, "phone", phone, "card", card, "code", code), callback, new YunSaveMem());
    }

    /**
     * AccountParser reads the reply under third_login.
     */
    @Override
    public void loginByThirdParty(ResponseCallback callback, String accessToken, String openId, String type) {
        parsed("loginByThirdParty", "third_login", params("accessToken", accessToken, "openId", openId, "type", type), callback, new AccountParser());
    }

    /**
     * The pairs are listed in a different order from the Java parameters, but each value goes
     * under its own key, so the mapping is unchanged.
     */
    @Override
    public void bindThirdNewAccount(ResponseCallback callback, String accessToken, String openId, String type, String phone, String password, String code) {
        parsed("bindThirdNewAccount", "bind_third_new_account", params("phone", phone, "code", code, "password", password, "accessToken", accessToken, "openId", openId, "type", type), callback, new AccountParser());
    }

    /**
     * Adds account and password to the third-party fields; AccountParser reads the reply.
     */
    @Override
    public void bindThirdOldAccount(ResponseCallback callback, String accessToken, String openId, String type, String account, String password) {
        parsed("bindThirdOldAccount", "bind_third_old_account", params("accessToken", accessToken, "openId", openId, "type", type, "account", account, "password", password), callback, new AccountParser());
    }

    /**
     * ServiceCenterParser reads the reply for one provinceId.
     */
    @Override
    public void getServiceCenters(ResponseCallback callback, String provinceId) {
        parsed("getServiceCenters", "get_service_centers", params("provinceId", provinceId), callback, new ServiceCenterParser());
    }

    /**
     * Keyed by regionId; ServiceNewCenterParser reads the reply.
     */
    @Override
    public void getServiceNewCenters(ResponseCallback callback, String regionId) {
        parsed("getServiceNewCenters", "get_service_new_centers", params("regionId", regionId), callback, new ServiceNewCenterParser());
    }

    /**
     * Nine String fields, each dropped when null; StringParser reads the reply.
     */
    @Override
    public void addRepairAppointment(ResponseCallback callback, String centerCode, String typeId, String imei, String name, String phone, String day, String begin, String end, String description) {
        parsed("addRepairAppointment", "add_repair_appointment", params("centerCode", centerCode, "typeId", typeId, "imei", imei, "name", name, "phone", phone, "day", day, "begin", begin, "end", end, "description", description), callback, new StringParser());
    }

    /**
     * Callers see get_server_regions, and ServerRegionListParser reads the reply.
     */
    @Override
    public void getServerRegions(ResponseCallback callback, String parentId) {
        parsed("getServerRegions", "get_server_regions", params("parentId", parentId), callback, new ServerRegionListParser());
    }

    /**
     * Maps onto OrderLuckDrwa under get_order_luck_draw.
     */
    @Override
    public void getOrderLuckDraw(ResponseCallback callback, String orderId) {
        typed("getOrderLuckDraw", "get_order_luck_draw", params("orderId", orderId), callback, new OrderLuckDrwa());
    }

    /**
     * Keyed by orderSn; StatusParser reads the outcome.
     */
    @Override
    public void checkDrawOrder(ResponseCallback callback, String orderSn) {
        parsed("checkDrawOrder", "check_draw_order", params("orderSn", orderSn), callback, new StatusParser());
    }

    /**
     * sortRequested is sent as "true" or "false"; the reply is mapped onto IntelligentEcology.
     */
    @Override
    public void loadEcology(ResponseCallback callback, String selectedCateId, boolean sortRequested, String sortType) {
        typed("loadEcology", "load_ecology", params("selectedCateId", selectedCateId, "sortRequested", sortRequested, "sortType", sortType), callback, new IntelligentEcology());
    }

    /**
     * Sends no fields but maps onto AfterSaleEditOrder, as editAfterSaleOrder does.
     */
    @Override
    public void normalAfterSaleOrder(ResponseCallback callback) {
        typed("normalAfterSaleOrder", "normalAfterSaleOrder", params(), callback, new AfterSaleEditOrder());
    }

    /**
     * Keyed by imei and orderSn; the reply is mapped onto CanBuyInsuranceList.
     */
    @Override
    public void getOrderDateForImei(ResponseCallback callback, String imei, String orderSn) {
        typed("getOrderDateForImei", "getOrderDateForImei", params("imei", imei, "orderSn", orderSn), callback, new CanBuyInsuranceList());
    }

    /**
     * Photo and bill data travel as ordinary String form fields. The submit_after_sale_order code
     * is shared with bindPhoneInfo.
     */
    @Override
    public void submitAfterSaleOrder(ResponseCallback callback, String userName, String phone, String orderTime, String buyChannel, String imei, String phoneModel, String photo1Data, String photo2Data, String billData, String insuranceSku, String editAction, String orderSn) {
        typed("submitAfterSaleOrder", "submit_after_sale_order", params("userName", userName, "phone", phone, "orderTime", orderTime, "buyChannel", buyChannel, "imei", imei, "phoneModel", phoneModel, "photo1Data", photo1Data, "photo2Data", photo2Data, "billData", billData, "insuranceSku", insuranceSku, "editAction", editAction, "orderSn", orderSn), callback, new AfterSaleAddOrder());
    }

    /**
     * Shares the pay code with the other payment calls; the reply is mapped onto JDPaymentParam.
     */
    @Override
    public void fetchJdPaymentParam(ResponseCallback callback, String orderId, String paymentCode, String orderType, String extraData, String paymentModeName) {
        typed("fetchJdPaymentParam", "pay", params("orderId", orderId, "paymentCode", paymentCode, "orderType", orderType, "extraData", extraData, "paymentModeName", paymentModeName), callback, new JDPaymentParam());
    }

    /**
     * No fields; PhoneCate receives the reply.
     */
    @Override
    public void getPhoneCate(ResponseCallback callback) {
        typed("getPhoneCate", "get_phone_cate", params(), callback, new PhoneCate());
    }

    /**
     * Sends the same four fields as getJufenUrl; StatusParser reads the reply under
     * query_pay_status.
     */
    @Override
    public void queryPayStatus(ResponseCallback callback, String token, String payMode, int fqNum, String orderSn) {
        parsed("queryPayStatus", "query_pay_status", params("token", token, "payMode", payMode, "fqNum", fqNum, "orderSn", orderSn), callback, new StatusParser());
    }

    /**
     * Same fields as addAddress plus id, but it answers with the submit_address code.
     */
    @Override
    public void modifyAddress(ResponseCallback callback, String token, String id, String consignee, String regionId, String regionName, String address, String zipcode, String mobile, String shippingTime, int isDefault) {
        parsed("modifyAddress", "submit_address", params("token", token, "id", id, "consignee", consignee, "regionId", regionId, "regionName", regionName, "address", address, "zipcode", zipcode, "mobile", mobile, "shippingTime", shippingTime, "isDefault", isDefault), callback, new StatusParser());
    }

    /**
     * Keyed by imei alone; FactQueryParser reads the reply.
     */
    @Override
    public void queryFactInfo(ResponseCallback callback, String imei) {
        parsed("queryFactInfo", "query_fact_info", params("imei", imei), callback, new FactQueryParser());
    }
}
