/*
 * Holds one member's shop state across requests (cart, addresses, favourites, arrival notices,
 * checkouts, orders, coupons, beans, NB codes, group buys, after-sale and repair records) and
 * answers the API calls whose reply depends on it. load deep-copies the seed's "store" object,
 * strips the OWN keys for any uid other than the seed member's, and lets Gson fill the fields. It
 * also renumbers cart lines from serial and rebases each group buy's end_time on the current
 * clock. answer switches on the method name to a handler that changes the lists and returns an ok
 * or error envelope, or returns null so the caller falls back to the seed's data. A checkout's
 * sign must come before checkAmount and submitOrder. A payment call records a trade, which a later
 * paid or isPaid call looks up to mark or report the order as paid, and order ids come from an
 * AtomicInteger shared by every member's store.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the shop stand-in keeps across requests for one member: the cart, addresses, favourites,
 * arrival notices, checkouts and orders, coupons, beans, NB codes and the rest of the member's
 * own data, beside the shop's products. It starts from the "store" part of shop-seed.json (Gson
 * fills the fields of the same names): the seed member's store with all of it, another member's
 * without what is the member's own ({@link #OWN}). It answers the calls whose answer follows the
 * input, in the shapes that the app's parsers and Gson classes read.
 * The form fields carry the names of ShopApi2's parameters, which say what its callers pass.
 */
class ShopStore {

    // Order and payment states as model.Order names them.
    static final int TO_PAY = 120, CONFIRMED = 121, CANCELLED = 123, COMPLETE = 125;
    static final int UNPAID = 130, PAID = 131, REFUNDING = 134;
    // the shipping status of a shipped order, the one whose receipt can be confirmed
    static final int SHIPPED = 158;

    static class Product {
        int spec_id, product_id, cate_id;
        String name, spec, color, image, point;
        double price, original_price;
        /** An accessory's phones: comma-separated product ids. */
        String fits = "";
        boolean stock = true;
    }

    /** A cart line or an order line. */
    static class Line {
        int cart_id, spec_id, number;
    }

    static class Address {
        int id, is_default;
        long region_id;
        String consignee, mobile, region_name, address, zipcode, shippingTime;
    }

    /** status as the coupon tabs number them: 2 usable, 1 used, 3 expired. */
    static class Coupon {
        String coupon_sn, coupon_display_name, start_time, end_time;
        /** What the coupon is for: comma-separated product ids and spec ids. */
        String package_item_ids = "", product_spec_ids = "";
        double coupon_value, min_amount;
        int status = 2;
    }

    static class Route {
        String time, info, address;
    }

    static class Shipping {
        String expressName, invoiceNumber;
        List<Route> routes = new ArrayList<>();
    }

    static class Order {
        int id, address_id, status, pay_status;
        String sn;
        List<Line> items = new ArrayList<>();
        /** group_value: what a group buy takes off. */
        double coupon_value, credit_value, group_value;
        long created;
        Shipping shipping;
        String shipping_time = "不限送货时间", receipt_title = "个人", bill_type = "电子发票", tax_number = "";
        String pay_code = "online";
    }

    static class Checkout {
        String sign;
        List<Line> items;
        String couponSn = "";
        boolean useBeans;
    }

    /** What is the seed member's own in the seed: a member other than the seed's starts without it. */
    private static final String[] OWN = {"member", "credits", "growth", "drawChances", "cart", "addresses", "favorites",
        "arrivalNotices", "coupons", "orders", "groupOrders", "messages", "nbCodes", "vouchers", "giftVouchers", "normalReservations",
        "collageOrders", "depositReservations", "drawOrders", "medalLogs", "netflowCards", "beanRecords", "yunAuth",
        "afterSaleOrders", "repairOrders", "sharePrizes", "shareReceivers"};

    // From the seed.
    JsonObject member;
    /** Beans, growth value (its rank is the highest of memberCenter's memberRanks it reaches) and draws left. */
    int credits, growth, drawChances;
    /** The member centre's ranks, benefits and rule link. */
    JsonObject memberCenter;
    List<Product> products = new ArrayList<>();
    /** The ecology page's categories, banner and picks; its content follows the request. */
    JsonObject ecology;
    List<Line> cart = new ArrayList<>();
    List<Address> addresses = new ArrayList<>();
    List<Integer> favorites = new ArrayList<>();
    List<Integer> arrivalNotices = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    Map<String, Coupon> couponCodes = new HashMap<>();
    List<Order> orders = new ArrayList<>();
    /** The orders of group buys of group_type 1: found by their sn, listed with the group buys. */
    List<Order> groupOrders = new ArrayList<>();
    /** messageFlag holds the order number that a shipping message is about, as the app reads it; unread is the stand-in's own. */
    List<JsonObject> messages = new ArrayList<>();
    List<JsonObject> nbCodes = new ArrayList<>();
    Map<String, String> nbCodeNames = new HashMap<>();
    List<JsonObject> vouchers = new ArrayList<>();
    List<JsonObject> giftVouchers = new ArrayList<>();
    List<JsonObject> normalReservations = new ArrayList<>();
    /** Group-buy orders; status 1 to pay, 2 waiting for the group, 3 cancelled, 4 grouped, 5 expired. */
    List<JsonObject> collageOrders = new ArrayList<>();
    /** Draw orders (group_type 2) by their sn, as the draw order page reads them. */
    Map<String, JsonObject> drawOrders = new HashMap<>();
    /** The prizes that shares won, and the friends who bought through the member's shares. */
    List<JsonObject> sharePrizes = new ArrayList<>();
    List<JsonObject> shareReceivers = new ArrayList<>();
    /** The draw's prizes, won in turn; a prize of beans adds them. */
    List<JsonObject> drawPrizes = new ArrayList<>();
    List<JsonObject> depositReservations = new ArrayList<>();
    /** The medals, the phones that received one, and the medal that each known phone (by IMEI) earns. */
    List<JsonObject> medals = new ArrayList<>();
    List<JsonObject> medalLogs = new ArrayList<>();
    Map<String, String> medalImeis = new HashMap<>();
    /** Netflow cards; status as the netflow pages number them: 2 unused, 1 used. */
    List<JsonObject> netflowCards = new ArrayList<>();
    /** Bean records: income above 0, expense below. */
    List<JsonObject> beanRecords = new ArrayList<>();
    JsonObject yunAuth;
    // after-sale (insurance) orders: the form's fixed options, the insurances, each IMEI's model, the orders
    JsonObject afterSaleForm;
    List<JsonObject> insurances = new ArrayList<>();
    Map<String, String> phones = new HashMap<>();
    List<JsonObject> afterSaleOrders = new ArrayList<>();
    // repair appointments: phone models, service centres by city id, the member's appointments
    List<JsonObject> phoneModels = new ArrayList<>();
    Map<String, List<JsonObject>> serviceCenters = new HashMap<>();
    List<JsonObject> repairOrders = new ArrayList<>();
    List<JsonObject> installed = new ArrayList<>();
    /** Phones returned to the factory, found by IMEI or contact phone; status 200 in repair, 300 sent back, 400 rated. */
    List<JsonObject> returnOrders = new ArrayList<>();
    /** The aggregate pages by page id: their exhibits and accessory categories. */
    Map<String, JsonObject> pages = new HashMap<>();

    private transient Map<String, Checkout> checkouts = new HashMap<>();
    /** The payments' trades that the shop issued, each with its order's sn. */
    private transient Map<String, String> trades = new HashMap<>();
    /** The checkout last opened, whose amount decides the coupons that a bound coupon list offers. */
    private transient Checkout current;
    private transient int serial = 1;
    /** The shop's last order id, shared by all members' stores: one id and number per order. */
    private transient AtomicInteger orderIds;
    /** The last real-name SMS code sent to each phone. */
    private transient Map<String, String> smsCodes = new HashMap<>();

    /** The store of the member of this uid (0: no member), numbering its orders from the shop's last order id. */
    static ShopStore load(JsonObject store, int uid, AtomicInteger orderIds) {
        JsonObject own = store.deepCopy();
        if (own.getAsJsonObject("member").get("uid").getAsInt() != uid) {
            for (String key : OWN) {
                own.remove(key);
            }
            own.add("member", obj("uid", uid));
        }
        ShopStore loaded = new Gson().fromJson(own, ShopStore.class);
        for (Line line : loaded.cart) {
            line.cart_id = loaded.serial++;
        }
        loaded.orderIds = orderIds;
        for (JsonObject group : loaded.collageOrders) { // the seed's remaining time counts from the store's start
            group.addProperty("end_time", System.currentTimeMillis() + group.get("remainimg_time").getAsLong() * 1000);
        }
        return loaded;
    }

    /** The answer to a call whose answer follows what requests did, or null for the seed's. */
    synchronized JsonObject answer(String method, Map<String, String> f) {
        switch (method) {
            case "getCartInfo": return cartInfo();
            // the callers send no count (num): one is added
            case "addToCart": return addToCart(f.get("productId"), f.get("num"));
            case "removeFromCart": return removeFromCart(f.get("cartIds"));
            case "updateCart": return updateCart(f.get("cartId"), f.get("quantity"));
            case "getCartNum": return ok(obj("result", cartCount()));
            case "getCartCountResult": return ok(obj("count", cartCount(), "unreadnumber", unreadMessages()));
            case "getSpecialOffer": return cart.isEmpty() ? ok(obj("result", new JsonArray())) : null;

            case "getMemberAddresses": return addressList();
            case "addAddress": return saveAddress(new Address(), f.get("consignee"), f.get("regionId"), f.get("regionName"),
                    f.get("address"), f.get("zipcode"), f.get("mobile"), f.get("shippingTime"), f.get("isDefault"));
            case "modifyAddress": {
                Address address = address(f.get("id"));
                return address == null ? error(404, "收货地址不存在") : saveAddress(address, f.get("consignee"),
                        f.get("regionId"), f.get("regionName"), f.get("address"), f.get("zipcode"), f.get("mobile"),
                        f.get("shippingTime"), f.get("isDefault"));
            }
            case "deleteAddress": return deleteAddress(f.get("addressId"));
            case "setDefaultAddress": return setDefaultAddress(f.get("addressId"));

            case "getFavorites": return favoriteList();
            case "addToCollection": return "0".equals(f.get("status")) ? unmark(favorites, f.get("productId"))
                    : mark(favorites, f.get("productId"));
            // MyCollectionActivity sends the comma-separated ids of the rows
            case "cancelFavorite": return unmark(favorites, f.get("ids"));
            case "checkPackageProductFavorite": return ok(obj("result", marked(favorites, f.get("skuId")) ? 1 : 0));
            case "triggerProductFavorite": return toggle(favorites, f.get("skuId"), "已收藏", "已取消收藏");
            case "getProductFavorites": return marks(favorites);
            case "checkPackageArrivalNotice": return ok(obj("result", marked(arrivalNotices, f.get("skuId")) ? 1 : 0));
            case "triggerArrivalNotice": return toggle(arrivalNotices, f.get("skuId"), "已设置到货提醒", "已取消到货提醒");
            case "getArrivalNotices": return marks(arrivalNotices);

            // the cart param is a JSON list of item_id/num
            case "checkout": return checkout(f.get("cartParam"));
            case "checkoutSubsidy": case "checkoutWithAccount": return checkout(f.get("cartParam"));
            case "checkAmount": return changeAmount(f.get("apkSign"), f.get("couponSn"), f.get("useCredit"));
            case "checkAmountEvaluate": return changeAmount(f.get("apkSign"), f.get("couponSn"), f.get("useCredit"));
            case "submitOrder": return submit(f.get("orderKey"), f.get("shipAddrid"), f.get("couponSn"), f.get("cartFlag"),
                    f.get("deliveryType"), f.get("invoiceType"), f.get("invoiceTitle"), f.get("dutyParagraph"), f.get("payType"));
            case "submitSubsidyOrder": return submit(f.get("orderKey"), f.get("shipAddrid"), f.get("couponSn"), f.get("cartFlag"),
                    f.get("deliveryType"), f.get("invoiceType"), f.get("invoiceTitle"), f.get("dutyParagraph"), f.get("payType"));
            case "submitDepositOrder": return submit(f.get("orderKey"), f.get("shipAddrid"), f.get("couponSn"), f.get("cartFlag"),
                    f.get("deliveryType"), f.get("invoiceType"), f.get("invoiceTitle"), f.get("dutyParagraph"), f.get("payType"));

            case "getOrderStatus": return page(orderList(f.get("orderStatus")), (int) number(f.get("page")), (int) number(f.get("size")));
            case "getAllOrders": return page(orderList("4"), (int) number(f.get("page")), (int) number(f.get("page_size")));
            // the detail shows its creation time as sent, the list formats the seconds
            case "getOrderDetail": {
                Order order = order(f.get("orderId"));
                return order == null ? error(404, "订单不存在") : ok(merge(orderJson(order), obj("mOrderCreateTime",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(order.created)))));
            }
            case "cancelOrder": return cancelOrder(order(f.get("orderSn")));
            case "acceptOrder": return drawOrders.containsKey(f.get("orderSn"))
                    ? acceptDrawOrder(drawOrders.get(f.get("orderSn"))) : acceptOrder(order(f.get("orderSn")));
            case "applyRefund": return applyRefund(order(f.get("bookId")));
            case "getLogistics": return logistics(order(f.get("orderSn")));
            case "followOrder": return tracking(order(f.get("orderSn")));
            // Payment of an unpaid order.
            case "getOrderPaymentMethods": return payment(order(f.get("orderSn")), method);
            case "createAlipayPayment": return payment(order(f.get("orderSn")), method);
            case "createWxPayment": return payment(order(f.get("orderId")), method);
            case "createPaymentParams": return payment(order(f.get("orderId")), method);
            case "fetchJdPaymentParam": case "suningPay": return payment(order(f.get("orderId")), method);
            case "getJufenUrl": return payment(order(f.get("orderSn")), method);
            case "queryPayStatus": {
                Order order = order(f.get("orderSn"));
                return order == null ? error(404, "订单不存在")
                        : order.pay_status == PAID ? ok(null) : error(1, "订单未支付");
            }

            // the tab: 2 usable, 1 used, 3 expired
            case "getCoupons": return couponList(f.get("type"), (int) number(f.get("page")), (int) number(f.get("page_size")));
            case "bindCoupon": return bindCoupon(f.get("couponNumber"));
            // UseCouponActivity shows the coupons that the answer lists
            case "bindVoucher": {
                JsonObject reply = bindCoupon(f.get("couponNumber"));
                return reply.get("code").getAsInt() != 0 ? reply
                        : ok(couponInfos(current == null ? Double.MAX_VALUE : total(current.items)));
            }
            case "receiveActiveCoupon": return receiveCoupon(f.get("eventId"));
            case "getCouponProducts": return couponProducts(f.get("package_item_ids"), f.get("product_spec_ids"),
                    (int) number(f.get("page")), (int) number(f.get("page_size")));
            case "getCouponNum": return ok(obj("use", "" + couponCount(2), "used", "" + couponCount(1),
                    "expire", "" + couponCount(3)));
            case "getMemberInfo": return memberInfo();
            case "getMemberCenter": {
                JsonObject center = memberCenter.deepCopy();
                JsonObject rank = rank(0);
                JsonObject next = rank(1);
                center.add("member", obj("credit", "" + growth, "growth", growth, "id", member.get("uid").getAsString(),
                        "memberRankId", rank.get("rank"), "username", member.has("nickname") ? member.get("nickname") : ""));
                center.addProperty("message", next == rank ? "您已是最高等级会员" : "再获得 "
                        + (next.get("growth").getAsInt() - growth) + " 成长值即可升级为" + next.get("rankName").getAsString());
                return ok(center);
            }
            case "getCreditType": {
                JsonArray rows = new JsonArray();
                for (JsonObject r : beanRecords) {
                    if (r.get("integrateValue").getAsInt() > 0 == "income".equals(f.get("title"))) {
                        rows.add(r);
                    }
                }
                return ok(obj("niubi_record_detail",
                        page(ok(rows), (int) number(f.get("pageIndex")), (int) number(f.get("pageSize"))).get("data")));
            }
            case "getNetflow": return netflowList(f.get("type"), (int) number(f.get("offset")), (int) number(f.get("pageSize")));
            case "useNetflowCard": return useNetflowCard(f.get("netflowId"), f.get("netflowSn"), f.get("phone"));
            case "getExclusiveMedals": case "getXunMedals": return medalInfo();
            case "bindMedal": return bindMedal(f.get("imei"), f.get("meid"), f.get("mac"));
            case "getNormalReservations": return ok(obj("result",
                    slice(normalReservations, (int) number(f.get("pageOffset")), (int) number(f.get("pageSize")))));
            case "getDepositReservations": {
                JsonObject reply = ok(slice(depositReservations, (int) number(f.get("pageOffset")), (int) number(f.get("pageSize"))));
                reply.addProperty("total", depositReservations.size());
                return reply;
            }
            // the tabs: 0 all, 1 to pay, 2 grouped
            case "getCollageOrders": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject o : collageOrders) {
                    int status = countDown(o).get("status").getAsInt();
                    if ("1".equals(f.get("orderType")) ? status == 1 : !"2".equals(f.get("orderType")) || status == 4) {
                        rows.add(o);
                    }
                }
                int size = (int) number(f.get("pageSize"));
                return ok(obj("items", slice(rows, ((int) number(f.get("page")) - 1) * size, size)));
            }
            case "getRecycleCoupons": return voucherList((int) number(f.get("page")), (int) number(f.get("page_size")));
            case "getGiftCoupons": return ok(obj("list", slice(giftVouchers, (int) number(f.get("offset")),
                    (int) number(f.get("page_size"))), "total", "" + giftVouchers.size()));
            case "getBeans": return ok(obj("amount", credits, "link", "${base}/m.shop.example/shop/beans?isinapk=1"));
            case "getNbCode": return ok(slice(nbCodeList(f.get("type")), (int) number(f.get("offset")), (int) number(f.get("pageSize"))));
            case "bindNbCode": return bindNbCode(f.get("nbCode"));
            case "getMessages": return messageList(f.get("type"), (int) number(f.get("page")), (int) number(f.get("page_size")));
            case "getAuthUserInfo": return ok(yunAuth);
            case "sendSms": {
                String code = String.format(Locale.US, "%06d", new java.util.Random().nextInt(1000000));
                smsCodes.put(f.get("phone"), code);
                return ok(obj("code", "0"));
            }
            case "saveYunAuth": return f.get("code") != null && f.get("code").equals(code(f.get("phone")))
                    ? saveYunAuth(f.get("name"), f.get("phone"), f.get("card")) : error(4, "验证码错误");

            case "getSearchResultByKeyword": return search(f.get("keyword"), 0, 0);
            // the result page reads search_list
            case "searchNormalProducts": return searchPage(f.get("keyword"), "1".equals(f.get("promotion")),
                    "1".equals(f.get("stock")), (int) number(f.get("sortType")), f.get("productId"), (int) number(f.get("cateId")),
                    f.get("specValue"), (int) number(f.get("page")), (int) number(f.get("pageSize")));
            case "getSearchAcc": return categoryProducts(f.get("cateId"));
            case "loadEcology": return ecology(f.get("selectedCateId"), f.get("sortType"));
            case "getPhoneSpec": return spec(f.get("productId"));

            case "recordInstalled": return recordInstalled(f);
            case "getShareChance": return ok(obj("guesslink", "${base}/m.shop.example/shop/active/guess?isinapk=1",
                    "leftchance", drawChances, "url", "${base}/m.shop.example/shop/active/share?isinapk=1"));
            case "doLuckDraw": return luckDraw();
            case "getMemberSharePrize": return ok(obj("list", array(sharePrizes)));
            // the friends who bought through the member's shares (status 2); the products to share are the seed's
            case "getMemberShareLog": return !"2".equals(f.get("status")) ? null : ok(obj("list", array(shareReceivers),
                    "moreinfo", new JsonArray(), "total", "" + shareReceivers.size()));
            case "getDrawOrderInfo": return drawOrders.containsKey(f.get("orderSn")) ? ok(drawOrders.get(f.get("orderSn")))
                    : error(404, "订单不存在");
            case "getCollageOrderDetail": return collageDetail(countDown(byField(collageOrders, "unique_code", f.get("uniqueCode"))));
            case "getEarnestOrder": return earnestOrder(f.get("bookId"), f.get("bookSn"));
            case "getShareUrl": return ok(obj("url", "${base}/m.shop.example/shop/share?isinapk=1&id=" + f.get("product_id")));
            case "shareSuccess": return isEmpty(f.get("productId")) ? error(400, "缺少分享商品")
                    : ok(obj("url", "${base}/m.shop.example/shop/active/share/gift?isinapk=1&id=" + f.get("productId")));
            // the share-reward page's gift: the member's gift page for the row's product (its flag)
            case "getJumpShareGift": return find(f.get("flag")) == null ? error(404, "商品不存在")
                    : ok(obj("url", "${base}/m.shop.example/shop/active/share/gift?isinapk=1&id=" + f.get("flag")
                            + "&member=" + member.get("uid").getAsInt()));

            case "getReturnFactory": {
                JsonArray found = new JsonArray();
                for (JsonObject r : returnOrders) {
                    if (given(f.get("imei"), r, "imei") && given(f.get("contactPhone"), r, "mobile")
                            && given(f.get("express"), r, "receiveExpressSN")) {
                        found.add(r);
                    }
                }
                return ok(found); // none: the empty list the query screen shows as no record
            }
            case "evaluateReturn": return evaluateReturn(byField(returnOrders, "id", f.get("id")), f.get("score"), f.get("evaluate"));
            case "getHotProducts": return ok(obj("hot_products", hotProducts(split(f.get("productIds")))));
            case "getPagePhone": return aggregatePage(f.get("cateId"));
            case "normalAfterSaleOrder": return ok(afterSaleForm);
            case "getOrderDateForImei": {
                JsonArray list = insurancesFor(f.get("imei"), f.get("orderSn"));
                return list == null ? error(404, "未查到该IMEI的手机信息") : ok(obj("list", list));
            }
            case "submitAfterSaleOrder": return submitAfterSale(f);
            case "getAfterSaleOrders": {
                JsonArray list = new JsonArray();
                int from = (int) number(f.get("pageOffset"));
                for (int i = from; i < afterSaleOrders.size() && i < from + number(f.get("pageSize")); i++) {
                    list.add(afterSaleOrders.get(i));
                }
                return ok(obj("list", list));
            }
            case "getAfterSaleOrderDetail": {
                JsonObject order = afterSaleOrder(f.get("orderSn"));
                return order == null ? error(404, "订单不存在") : ok(order);
            }
            case "editAfterSaleOrder": return editAfterSale(afterSaleOrder(f.get("orderSn")));
            case "getTelephoneSeries": return ok(array(phoneModels));
            case "getServiceNewCenters": return ok(array(serviceCenters.getOrDefault(f.get("regionId"), new ArrayList<>())));
            case "getUserRepairOrders": return ok(array(repairOrders));
            case "addRepairAppointment": return addRepair(f);
            case "cancelRepairOrder": return cancelRepair(f.get("orderId"));
            default: return null;
        }
    }

    // ---- cart

    private JsonObject cartInfo() {
        JsonArray lines = new JsonArray();
        double total = 0;
        for (Line line : cart) {
            Product p = product(line.spec_id);
            total += p.price * line.number;
            // state 2: in stock both for the line and for its merchandise (CartParser reads them apart)
            lines.add(obj("cart_id", line.cart_id, "product_id", p.spec_id, "price", p.price, "product_name", p.name,
                    "product_spec", p.spec + " " + p.color, "type", 0, "preferential_type", 0, "image_id", p.image,
                    "number", line.number, "url", "shop/product/" + p.product_id, "state", 2));
        }
        // CartParser reads the totals beside "data", not in it
        JsonObject reply = ok(obj("cart_products", lines));
        reply.addProperty("total_money", total);
        reply.addProperty("total_discount", 0);
        return reply;
    }

    private JsonObject addToCart(String id, String num) {
        Product p = find(id);
        if (p == null) {
            return error(404, "商品不存在");
        }
        int count = Math.max(1, (int) number(num));
        for (Line line : cart) {
            if (line.spec_id == p.spec_id) {
                line.number += count;
                return ok(null);
            }
        }
        Line line = new Line();
        line.cart_id = serial++;
        line.spec_id = p.spec_id;
        line.number = count;
        cart.add(line);
        return ok(null);
    }

    private JsonObject removeFromCart(String cartIds) {
        List<String> ids = split(cartIds);
        cart.removeIf(line -> ids.contains("" + line.cart_id));
        return ok(null);
    }

    private JsonObject updateCart(String cartId, String quantity) {
        for (Iterator<Line> it = cart.iterator(); it.hasNext(); ) {
            Line line = it.next();
            if (("" + line.cart_id).equals(cartId)) {
                line.number = (int) number(quantity);
                if (line.number < 1) {
                    it.remove();
                }
                return ok(null);
            }
        }
        return error(404, "购物车中没有该商品");
    }

    private int cartCount() {
        int count = 0;
        for (Line line : cart) {
            count += line.number;
        }
        return count;
    }

    // ---- addresses

    private JsonObject addressList() {
        JsonArray list = new JsonArray();
        for (Address a : addresses) {
            list.add(obj("id", a.id, "consignee", a.consignee, "mobile", a.mobile, "region_id", a.region_id,
                    "region_name", a.region_name, "address", a.address, "zipcode", a.zipcode, "is_default", a.is_default,
                    "shippingTime", a.shippingTime, "memberId", member.get("uid").getAsInt()));
        }
        return ok(obj("result", list));
    }

    private Address address(String id) {
        for (Address a : addresses) {
            if (("" + a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject saveAddress(Address a, String consignee, String regionId, String regionName, String address,
            String zipcode, String mobile, String shippingTime, String isDefault) {
        if (isEmpty(consignee) || isEmpty(mobile) || isEmpty(address)) {
            return error(400, "请填写收货人、手机号码和详细地址");
        }
        a.consignee = consignee;
        a.region_id = (long) number(regionId);
        a.region_name = regionName;
        a.address = address;
        a.zipcode = zipcode;
        a.mobile = mobile;
        a.shippingTime = shippingTime;
        if (a.id == 0) {
            a.id = nextAddressId();
            addresses.add(a);
        }
        if ("1".equals(isDefault) || addresses.size() == 1) {
            return setDefaultAddress("" + a.id);
        }
        return ok(null);
    }

    private int nextAddressId() {
        int id = 0;
        for (Address a : addresses) {
            id = Math.max(id, a.id);
        }
        return id + 1;
    }

    private JsonObject deleteAddress(String id) {
        Address a = address(id);
        if (a == null) {
            return error(404, "收货地址不存在");
        }
        addresses.remove(a);
        if (a.is_default == 1 && !addresses.isEmpty()) {
            addresses.get(0).is_default = 1;
        }
        return ok(null);
    }

    private JsonObject setDefaultAddress(String id) {
        Address chosen = address(id);
        if (chosen == null) {
            return error(404, "收货地址不存在");
        }
        for (Address a : addresses) {
            a.is_default = a == chosen ? 1 : 0;
        }
        return ok(null);
    }

    private Address defaultAddress() {
        for (Address a : addresses) {
            if (a.is_default == 1) {
                return a;
            }
        }
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    // ---- favourites and arrival notices (lists of spec ids)

    private JsonObject favoriteList() {
        JsonArray rows = new JsonArray();
        for (int spec : favorites) {
            Product p = product(spec);
            rows.add(obj("id", p.spec_id, "memberId", "" + member.get("uid").getAsInt(), "product_id", "" + p.product_id,
                    "product_type", "0", "product_name", p.name, "image", p.image, "price", money(p.price),
                    "product_spec_id", "" + p.spec_id, "product_spec_value", p.spec, "color_name", p.color,
                    "check", false, "on_sale", 1, "link", productLink(p)));
        }
        return ok(obj("rows", rows));
    }

    private JsonObject mark(List<Integer> list, String id) {
        Product p = find(id);
        if (p == null) {
            return error(404, "商品不存在");
        }
        if (!list.contains(p.spec_id)) {
            list.add(0, p.spec_id);
        }
        return ok(null);
    }

    private JsonObject unmark(List<Integer> list, String ids) {
        for (String id : split(ids)) {
            Product p = find(id);
            if (p != null) {
                list.remove(Integer.valueOf(p.spec_id));
            }
        }
        return ok(null);
    }

    private boolean marked(List<Integer> list, String id) {
        Product p = find(id);
        return p != null && list.contains(p.spec_id);
    }

    private JsonObject toggle(List<Integer> list, String id, String on, String off) {
        if (find(id) == null) {
            return error(404, "商品不存在");
        }
        boolean now = !marked(list, id);
        if (now) {
            mark(list, id);
        } else {
            unmark(list, id);
        }
        return ok(obj("status", now ? 1 : 0, "message", now ? on : off));
    }

    private JsonObject marks(List<Integer> list) {
        JsonArray result = new JsonArray();
        for (int spec : list) {
            result.add(obj("sid", "" + product(spec).product_id, "status", 1));
        }
        return ok(obj("result", result));
    }

    // ---- checkout and orders

    private JsonObject checkout(String cartParam) {
        List<Line> items = new ArrayList<>();
        if (isEmpty(cartParam)) {
            for (Line line : cart) {
                items.add(copy(line.spec_id, line.number));
            }
        } else {
            try {
                for (JsonElement e : new Gson().fromJson(cartParam, JsonArray.class)) {
                    Product p = find(e.getAsJsonObject().get("item_id").getAsString());
                    if (p == null) {
                        return error(404, "商品不存在");
                    }
                    JsonElement num = e.getAsJsonObject().get("num");
                    items.add(copy(p.spec_id, num == null ? 1 : Math.max(1, num.getAsInt())));
                }
            } catch (JsonParseException | IllegalStateException | ClassCastException e) {
                return error(400, "结算参数有误");
            }
        }
        if (items.isEmpty()) {
            return error(1, "购物车为空");
        }
        Checkout c = new Checkout();
        c.sign = "CK" + serial++;
        c.items = items;
        checkouts.put(c.sign, c);
        current = c;

        JsonArray lines = new JsonArray();
        for (Line line : items) {
            Product p = product(line.spec_id);
            lines.add(obj("color_name", p.color, "product_name", p.name, "spec_value", p.spec, "cate_id", p.cate_id,
                    "product_id", p.product_id, "product_type", 0, "spec_id", p.spec_id, "price", p.price,
                    "number", line.number, "img", p.image, "children_infos", new JsonArray(), "isShowChild", false));
        }
        JsonObject info = obj("order_sign", c.sign, "apk_sign", c.sign, "can_subsidy", false, "is_subsidy", false,
                "receipt_length", "15,17,18,20", "apk_product_info", lines,
                "shipping_time", array(obj("code", "1", "name", "不限送货时间"), obj("code", "2", "name", "工作日送货"),
                        obj("code", "3", "name", "双休日、假日送货")),
                "payments", array(obj("code", "alipay", "name", "在线支付"), obj("code", "cod", "name", "货到付款")),
                // BillInfoActivity offers paper as the first and electronic as the second
                "receipt", obj("allow_receipt", 1, "receipt_infos", array(obj("name_cn", "纸质发票", "name_en", "paper"),
                        obj("name_cn", "电子发票", "name_en", "electronic"))),
                "coupons", couponInfos(total(items)), "apk_order_amount_info", amount(c));
        Address a = defaultAddress();
        if (a != null) {
            info.add("apk_member_address", obj("consignee", a.consignee, "id", a.id, "mobile", a.mobile,
                    "region_name", a.region_name, "address", a.address));
        }
        return ok(obj("apk_info", info));
    }

    /** The member's coupons that an order of this amount can use, as the checkout lists them. */
    private JsonArray couponInfos(double amount) {
        JsonArray usable = new JsonArray();
        for (Coupon coupon : coupons) {
            if (coupon.status == 2 && coupon.min_amount <= amount) {
                usable.add(obj("id", coupons.indexOf(coupon) + 1, "coupon_display_name", coupon.coupon_display_name,
                        "coupon_sn", coupon.coupon_sn, "coupon_value", coupon.coupon_value,
                        "start_time", coupon.start_time, "end_time", coupon.end_time, "isSelect", false));
            }
        }
        return usable;
    }

    private JsonObject changeAmount(String sign, String couponSn, String useBeans) {
        Checkout c = checkouts.get(sign);
        if (c == null) {
            return error(1, "结算信息已失效，请重新结算");
        }
        if (!isEmpty(couponSn) && usableCoupon(couponSn, total(c.items)) == null) {
            return error(2, "优惠券不可用");
        }
        c.couponSn = couponSn == null ? "" : couponSn;
        c.useBeans = "1".equals(useBeans);
        return ok(amount(c));
    }

    private JsonObject amount(Checkout c) {
        double products = total(c.items);
        Coupon coupon = usableCoupon(c.couponSn, products);
        double couponValue = coupon == null ? 0 : coupon.coupon_value;
        double beansValue = beansValue(products - couponValue);
        double due = products - couponValue - (c.useBeans ? beansValue : 0);
        JsonArray show = array(obj("title", "商品总额", "value", "¥" + money(products)),
                obj("title", "优惠券", "value", "-¥" + money(couponValue)),
                obj("title", "魔豆抵扣", "value", "-¥" + money(c.useBeans ? beansValue : 0)),
                obj("title", "运费", "value", "¥0.00"));
        return obj("couponAmount", couponValue, "creditAmount", beansValue, "discountAmount", 0,
                "orderAmount", due, "maxCanUseCreditNum", (int) Math.round(beansValue * 100), "productAmount", products,
                "recyleAmount", 0, "priceShow", show);
    }

    /** What the member's beans can pay of an amount: 100 beans a yuan. */
    private double beansValue(double amount) {
        return Math.max(0, Math.min(credits / 100.0, amount));
    }

    /** The delivery times under the codes that the app sends (arrays.xml shippingarray). */
    private static final Map<String, String> SHIPPING_TIMES = Map.of("AllDay", "不限送货时间", "WorkingDay", "工作日送货",
            "Weekend", "双休日、假日送货");

    private JsonObject submit(String sign, String addressId, String couponSn, String cartFlag, String shippingTime,
            String receiptType, String receiptTitle, String taxNumber, String payment) {
        Checkout c = checkouts.get(sign);
        if (c == null) {
            return error(1, "结算信息已失效，请重新结算");
        }
        Address a = address(addressId);
        if (a == null) {
            return error(404, "请选择收货地址");
        }
        double products = total(c.items);
        Coupon coupon = null;
        if (!isEmpty(couponSn)) {
            coupon = usableCoupon(couponSn, products);
            if (coupon == null) {
                return error(2, "优惠券不可用");
            }
        }
        Order order = new Order();
        order.id = orderIds.incrementAndGet();
        order.sn = "RM" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%04d", order.id % 10000);
        order.items = c.items;
        order.address_id = a.id;
        order.status = TO_PAY;
        order.pay_status = UNPAID;
        order.created = System.currentTimeMillis();
        order.shipping_time = SHIPPING_TIMES.getOrDefault(shippingTime, order.shipping_time);
        order.bill_type = "paper".equals(receiptType) ? "纸质发票" : order.bill_type;
        order.receipt_title = isEmpty(receiptTitle) ? order.receipt_title : receiptTitle;
        order.tax_number = taxNumber == null ? "" : taxNumber;
        order.pay_code = isEmpty(payment) ? order.pay_code : payment;
        if (coupon != null) {
            coupon.status = 1;
            order.coupon_value = coupon.coupon_value;
        }
        if (c.useBeans) {
            order.credit_value = beansValue(products - order.coupon_value);
            credits -= (int) Math.round(order.credit_value * 100);
            beanRecords.add(0, obj("id", beanRecords.size() + 1, "memberId", member.get("uid"), "validity", "",
                    "integrateValue", -(int) Math.round(order.credit_value * 100), "isExpire", 0, "instruction",
                    "订单 " + order.sn + " 魔豆抵扣", "updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        }
        orders.add(0, order);
        checkouts.remove(sign);
        if ("1".equals(cartFlag)) {
            for (Line line : c.items) {
                cart.removeIf(inCart -> inCart.spec_id == line.spec_id);
            }
        }
        return ok(obj("order_id", order.id, "result", order.sn));
    }

    /** One page (from 1; 0 or less: all) of a list answer. */
    private static JsonObject page(JsonObject reply, int page, int size) {
        JsonArray all = reply.getAsJsonArray("data");
        if (page < 1 || size < 1) {
            return reply;
        }
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            part.add(all.get(i));
        }
        reply.add("data", part);
        return reply;
    }

    private JsonObject orderList(String type) {
        JsonArray list = new JsonArray();
        for (Order order : orders) {
            // a cash-on-delivery order awaits receipt, not payment
            boolean cod = order.status == TO_PAY && order.pay_status == UNPAID && "cod".equals(order.pay_code);
            boolean wanted = "1".equals(type) ? order.status == TO_PAY && order.pay_status == UNPAID && !cod
                    : "2".equals(type) ? order.status == CONFIRMED || order.status == 122 || cod
                    : "3".equals(type) ? order.status == COMPLETE : true;
            if (wanted) {
                list.add(orderJson(order));
            }
        }
        return ok(list);
    }

    /** An order as model.Order's fields are named (Gson maps them by field name). */
    private JsonObject orderJson(Order order) {
        JsonArray goods = new JsonArray();
        for (Line line : order.items) {
            Product p = product(line.spec_id);
            goods.add(obj("mPrice", p.price, "mFeature", p.spec + " " + p.color, "mType", "ENTITY", "mPic", p.image,
                    "mName", p.name, "mProductId", p.spec_id, "mNumber", line.number, "mInStock", true));
        }
        double products = total(order.items);
        JsonObject json = obj("mId", "" + order.id, "mOrderSn", order.sn, "mOrderAmount", orderAmount(order),
                "mOrderStatus", order.status, "mOrderCreateTime", "" + order.created / 1000,
                "mPayName", "cod".equals(order.pay_code) ? "货到付款" : "在线支付", "mPayStatus", order.pay_status,
                "mPayCode", order.pay_code, "mShippingAmount", 0, "mShippingStatus",
                order.shipping == null ? 0 : SHIPPED, "mShippingTime", order.shipping_time,
                "mShippingName", order.shipping == null ? "" : order.shipping.expressName,
                "mInvoiceNumber", order.shipping == null ? "" : order.shipping.invoiceNumber,
                "mReceiptTitle", order.receipt_title, "mReceiptContent", "商品明细", "mNeedReceipt", "1", "mMerchandiseList", goods,
                "mBillType", order.bill_type, "mIdentifyNumber", order.tax_number,
                "mPriceShowList", array(obj("mTitle", "商品总额", "mValue", "¥" + money(products)),
                        obj("mTitle", "优惠券", "mValue", "-¥" + money(order.coupon_value)),
                        obj("mTitle", "魔豆抵扣", "mValue", "-¥" + money(order.credit_value)),
                        obj("mTitle", "运费", "mValue", "¥0.00")));
        if (order.group_value > 0) {
            json.getAsJsonArray("mPriceShowList").add(obj("mTitle", "拼团优惠", "mValue", "-¥" + money(order.group_value)));
        }
        Address a = address("" + order.address_id);
        if (a != null) {
            json.add("mAddress", obj("mID", a.id, "mConsignee", a.consignee, "mMobile", a.mobile,
                    "mRegionId", a.region_id, "mRegionName", a.region_name, "mAddress", a.address, "mZipcode", a.zipcode));
        }
        return json;
    }

    private double orderAmount(Order order) {
        return total(order.items) - order.coupon_value - order.credit_value - order.group_value;
    }

    private Order order(String idOrSn) {
        List<Order> all = new ArrayList<>(orders);
        all.addAll(groupOrders);
        for (Order order : all) {
            if (order.sn.equals(idOrSn) || ("" + order.id).equals(idOrSn)) {
                return order;
            }
        }
        return null;
    }

    // Error codes that OrderListActivity handles: 10013 already cancelled, 10015 cannot be
    // cancelled any more, 10014 already received.
    private JsonObject cancelOrder(Order order) {
        if (order == null) {
            return error(404, "订单不存在");
        }
        if (order.status == CANCELLED) {
            return error(10013, "订单已取消");
        }
        if (order.status != TO_PAY || order.pay_status != UNPAID) {
            return error(10015, "订单已付款，不能取消");
        }
        order.status = CANCELLED;
        return ok(null);
    }

    private JsonObject acceptOrder(Order order) {
        if (order == null) {
            return error(404, "订单不存在");
        }
        if (order.status == COMPLETE) {
            return error(10014, "订单已确认收货");
        }
        if (order.status != CONFIRMED && order.status != 122) {
            return error(10016, "订单尚未发货");
        }
        order.status = COMPLETE;
        return ok(null);
    }

    /** A draw order's prize is accepted as an order is: only once, and only when it was sent. */
    private JsonObject acceptDrawOrder(JsonObject draw) {
        int status = draw.get("order_status").getAsInt();
        if (status == COMPLETE) {
            return error(10014, "订单已确认收货");
        }
        if (status != CONFIRMED && status != 122) {
            return error(10016, "订单尚未发货");
        }
        draw.addProperty("order_status", COMPLETE);
        return ok(null);
    }

    private JsonObject applyRefund(Order order) {
        if (order == null) {
            return error(404, "订单不存在");
        }
        if (order.pay_status != PAID) {
            return error(1, "订单未支付，无需退款");
        }
        order.pay_status = REFUNDING;
        return ok(null);
    }

    private JsonObject logistics(Order order) {
        if (order == null) {
            return error(404, "订单不存在");
        }
        // the latest entry first, as LookLogisticsActivity shows them
        JsonArray info = new JsonArray();
        if (order.shipping != null) {
            for (int i = order.shipping.routes.size() - 1; i >= 0; i--) {
                info.add(obj("info", order.shipping.routes.get(i).info, "time", order.shipping.routes.get(i).time));
            }
        }
        int count = 0;
        for (Line line : order.items) {
            count += line.number;
        }
        return ok(obj("expressName", order.shipping == null ? "" : order.shipping.expressName,
                "image", product(order.items.get(0).spec_id).image, "number", count,
                "invoiceNumber", order.shipping == null ? "" : order.shipping.invoiceNumber, "shippinginfo", info));
    }

    private JsonObject tracking(Order order) {
        if (order == null) {
            return error(404, "订单不存在");
        }
        JsonArray routes = new JsonArray();
        if (order.shipping != null) {
            for (Route route : order.shipping.routes) {
                routes.add(obj("acceptAddress", route.address, "acceptTime", route.time, "remark", route.info));
            }
        }
        // OrderTrackingParser reads the order fields beside "data"
        JsonObject reply = ok(routes);
        reply.addProperty("expressName", order.shipping == null ? "" : order.shipping.expressName);
        reply.addProperty("paymentName", "在线支付");
        reply.addProperty("orderSn", order.sn);
        return reply;
    }

    /** The payment channels that SelectPayActivity and PayActivity handle: code, name, description. */
    private static final String[][] CHANNELS = {{"alipay", "支付宝", "推荐支付宝用户使用"}, {"wxapppay", "微信支付", "微信安全支付"},
        {"alipayhb", "花呗分期", "蚂蚁花呗分期付款"}, {"unionpayapp", "银联支付", "银联云闪付"},
        {"unionpayquick", "银联快捷支付", "储蓄卡、信用卡快捷支付"}, {"cmblifepay", "掌上生活", "招商银行信用卡支付"},
        {"snpay", "苏宁支付", "苏宁易付宝"}, {"jdpay", "京东支付", "京东安全支付"}, {"unionpayjfq", "银联分期", "信用卡分期付款"}};

    /**
     * A payment's parameters for the order, as each channel's caller reads them, with the trade that
     * the provider's notice names; never for a paid order.
     */
    private JsonObject payment(Order order, String method) {
        if (order == null) {
            return error(404, "订单不存在");
        }
        if (order.pay_status == PAID) {
            return error(10012, "订单已支付");
        }
        double amount = orderAmount(order);
        String sign = String.format(Locale.US, "%08x", (order.sn + method + money(amount)).hashCode());
        switch (method) {
            case "createAlipayPayment":
                return ok(obj("alipayurl", "out_trade_no=\"" + issue(order.sn, order) + "\"&total_fee=\"" + money(amount) + "\"&subject=\""
                        + product(order.items.get(0).spec_id).name + "\"&sign=\"" + sign + "\""));
            case "createWxPayment":
                return ok(obj("prepayId", issue("wx" + order.sn, order), "timeStamp", "" + System.currentTimeMillis() / 1000,
                        "nonceStr", sign, "sign", sign, "package", "Sign=WXPay"));
            case "createPaymentParams":
                return ok(obj("paystring", issue("TN" + order.sn + sign, order), "payjson", obj("orderSn", order.sn, "amount", money(amount)).toString()));
            case "fetchJdPaymentParam":
                return ok(obj("orderId", issue("JD" + order.sn, order), "merchant", "shop.example", "signData", sign));
            case "suningPay":
                return ok(obj("payurl", "${base}/m.shop.example/shop/pay/suning?trade=" + issue("SN" + order.sn, order)));
            case "getJufenUrl":
                return ok(obj("qrCode", "${base}/m.shop.example/shop/pay/qr?order=" + order.sn));
            default: // the channels, with the instalments of this order's amount
                JsonArray payments = new JsonArray();
                for (String[] channel : CHANNELS) {
                    JsonObject row = obj("bankPayment", channel[0].startsWith("unionpay"), "paymentCode", channel[0],
                            "paymentName", channel[1], "paymentDesc", channel[2]);
                    if ("unionpayjfq".equals(channel[0])) {
                        JsonArray fqList = new JsonArray();
                        for (int n : new int[] {3, 6, 12}) {
                            fqList.add(obj("fqNum", n, "periodAmount", Math.round(amount * 100 / n) / 100.0,
                                    "totalAmount", amount, "dueAmount", 0.0));
                        }
                        row.add("fqList", fqList);
                    }
                    payments.add(row);
                }
                return ok(obj("payments", payments, "tips", "请在 30 分钟内完成支付"));
        }
    }

    private String issue(String trade, Order order) {
        trades.put(trade, order.sn);
        return trade;
    }

    /** Whether the order of this trade is paid. */
    synchronized boolean isPaid(String trade) {
        Order order = trades.containsKey(trade) ? order(trades.get(trade)) : null;
        return order != null && order.pay_status == PAID;
    }

    /** A provider's notice that this trade is paid: the order of a trade issued here, if unpaid, is paid (and awaits receipt). */
    synchronized boolean paid(String trade) {
        Order order = trade != null && trades.containsKey(trade) ? order(trades.get(trade)) : null;
        if (order == null || order.status != TO_PAY || order.pay_status != UNPAID) {
            return false;
        }
        order.pay_status = PAID;
        order.status = CONFIRMED;
        // a group buy paid waits for its group (its order not yet to receive) while people are missing
        for (JsonObject row : collageOrders) {
            if (order.sn.equals(row.get("order_sn").getAsString()) && row.get("status").getAsInt() == 1) {
                boolean waiting = row.get("remainimg_num").getAsInt() > 0;
                row.addProperty("status", waiting ? 2 : 4);
                order.status = waiting ? TO_PAY : CONFIRMED;
            }
        }
        return true;
    }

    // ---- coupons, beans, NB codes, member, messages

    private JsonObject couponList(String tab, int page, int size) {
        int status = "1".equals(tab) || "3".equals(tab) ? Integer.parseInt(tab) : 2;
        JsonArray datas = new JsonArray();
        for (Coupon c : coupons) {
            if (c.status == status) {
                datas.add(obj("coupon_sn", c.coupon_sn, "coupon_value", money(c.coupon_value), "start_time", seconds(c.start_time),
                        "end_time", seconds(c.end_time), "coupon_display_name", c.coupon_display_name,
                        "can_use", status == 2 ? "1" : "0", "min_amount", money(c.min_amount),
                        "package_item_ids", c.package_item_ids, "product_spec_ids", c.product_spec_ids));
            }
        }
        return ok(obj("datas", page(ok(datas), page, size).get("data")));
    }

    /** The coupon list sends its times as epoch seconds. */
    private static String seconds(String time) {
        try {
            return "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return time;
        }
    }

    /** The products a coupon is for (by product id or spec id), a page of them. */
    private JsonObject couponProducts(String productIds, String specIds, int page, int size) {
        JsonArray rows = new JsonArray();
        for (Product p : products) {
            if (("," + productIds + ",").contains("," + p.product_id + ",") || ("," + specIds + ",").contains("," + p.spec_id + ",")) {
                rows.add(obj("color_name", p.color, "image", p.image, "price", money(p.price), "product_name", p.name,
                        "spec_id", "" + p.spec_id, "productType", "0", "spec_value", p.spec,
                        "link", productLink(p)));
            }
        }
        JsonObject reply = page(ok(rows), page, size);
        return ok(obj("rows", reply.get("data")));
    }

    private Coupon usableCoupon(String sn, double amount) {
        for (Coupon c : coupons) {
            if (c.coupon_sn.equals(sn) && c.status == 2 && c.min_amount <= amount) {
                return c;
            }
        }
        return null;
    }

    /** Binds the coupon that a code stands for; each code binds once. */
    private Coupon bind(String code) {
        Coupon template = code == null ? null : couponCodes.get(code.trim().toUpperCase(Locale.US));
        if (template == null) {
            return null;
        }
        Coupon c = new Coupon();
        c.coupon_sn = code.trim().toUpperCase(Locale.US);
        c.coupon_display_name = template.coupon_display_name;
        c.coupon_value = template.coupon_value;
        c.min_amount = template.min_amount;
        c.start_time = template.start_time;
        c.end_time = template.end_time;
        c.package_item_ids = template.package_item_ids;
        c.product_spec_ids = template.product_spec_ids;
        coupons.add(0, c);
        return c;
    }

    private boolean bound(String code) {
        for (Coupon c : coupons) {
            if (code != null && c.coupon_sn.equalsIgnoreCase(code.trim())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject bindCoupon(String code) {
        if (bound(code)) {
            return error(2, "该优惠券已绑定");
        }
        return bind(code) == null ? error(404, "优惠券不存在") : ok(null);
    }

    private JsonObject receiveCoupon(String code) {
        boolean already = bound(code);
        Coupon c = already ? null : bind(code);
        if (c == null && !already) {
            return error(404, "优惠券不存在");
        }
        Coupon t = couponCodes.get(code.trim().toUpperCase(Locale.US));
        return ok(obj("couponId", code, "couponDisplayName", t.coupon_display_name, "couponValue", t.coupon_value,
                "couponMinAmount", t.min_amount, "code", code, "startTime", t.start_time, "endTime", t.end_time,
                "flag", already ? 0 : 1, "message", already ? "已领取过该优惠券" : "领取成功", "result", already ? 0 : 1));
    }

    private int couponCount(int status) {
        int count = 0;
        for (Coupon c : coupons) {
            if (c.status == status) {
                count++;
            }
        }
        return count;
    }

    private JsonObject memberInfo() {
        int unpaid = 0;
        int unreceived = 0;
        for (Order order : orders) {
            // counted as the order list files them: a cash-on-delivery order awaits receipt
            boolean cod = order.status == TO_PAY && order.pay_status == UNPAID && "cod".equals(order.pay_code);
            if (order.status == TO_PAY && order.pay_status == UNPAID && !cod) {
                unpaid++;
            } else if (order.status == CONFIRMED || order.status == 122 || cod) {
                unreceived++;
            }
        }
        double recycled = 0;
        for (JsonObject v : vouchers) {
            recycled += number(v.get("income").getAsString());
        }
        return ok(obj("couponnum", "" + couponCount(2), "credit", credits, "favoritenum", "" + favorites.size(),
                "rank", rank(0).get("rank"), "rankname", rank(0).get("rankName"),
                "rankurl", "${base}/m.shop.example/shop/member?isinapk=1", "recyleamount", recycled,
                "unpaid", unpaid, "unreceived", unreceived));
    }

    /** The member's rank (step 0), the highest that the growth value reaches, or the one after it (step 1, if any). */
    private JsonObject rank(int step) {
        List<JsonObject> ranks = new ArrayList<>();
        memberCenter.getAsJsonArray("memberRanks").forEach(r -> ranks.add(r.getAsJsonObject()));
        ranks.sort((a, b) -> a.get("growth").getAsInt() - b.get("growth").getAsInt());
        int reached = 0;
        while (reached + 1 < ranks.size() && ranks.get(reached + 1).get("growth").getAsInt() <= growth) {
            reached++;
        }
        return ranks.get(Math.min(reached + step, ranks.size() - 1));
    }

    /** A draw uses a chance; the prizes are won in turn, and a prize of beans adds them. */
    private JsonObject luckDraw() {
        if (drawChances < 1) {
            return error(1, "抽奖机会已用完");
        }
        JsonObject prize = drawPrizes.get(--drawChances % drawPrizes.size()).deepCopy();
        prize.addProperty("chancetime", drawChances);
        if (prize.get("iscredit").getAsBoolean()) {
            credits += prize.get("credit").getAsInt();
            beanRecords.add(0, obj("id", beanRecords.size() + 1, "memberId", member.get("uid"), "validity", "",
                    "integrateValue", prize.get("credit"), "isExpire", 0, "instruction", "抽奖获得 " + prize.get("prizeName").getAsString(),
                    "updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        }
        return ok(prize);
    }

    /** A page of the recycle vouchers, their times in seconds as the list reads them. */
    private JsonObject voucherList(int page, int size) {
        JsonArray datas = new JsonArray();
        double amount = 0;
        for (JsonObject v : vouchers) {
            amount += number(v.get("income").getAsString());
            datas.add(obj("income", v.get("income"), "change_time", seconds(v.get("change_time").getAsString()), "note", v.get("note")));
        }
        datas = page(ok(datas), page, size).getAsJsonArray("data");
        return ok(obj("amount", amount, "link", "${base}/m.shop.example/shop/recycle?isinapk=1", "datas", datas));
    }

    /** The netflow cards of a page (type "0": all), times in seconds as the list reads them. */
    private JsonObject netflowList(String type, int offset, int size) {
        List<JsonObject> datas = new ArrayList<>();
        for (JsonObject c : netflowCards) {
            if ("0".equals(type) || c.get("status").getAsString().equals(type)) {
                String end = seconds(c.get("end_time").getAsString());
                datas.add(obj("id", c.get("id"), "coupon_sn", c.get("coupon_sn"), "coupon_value", c.get("coupon_value"),
                        "coupon_display_name", c.get("coupon_display_name"), "start_time", seconds(c.get("start_time").getAsString()),
                        "end_time", end, "can_use", c.get("status").getAsInt() == 2 ? "1" : "0",
                        "is_expired", number(end) * 1000 < System.currentTimeMillis() ? 1 : 0));
            }
        }
        return ok(obj("datas", slice(datas, offset, size)));
    }

    private JsonObject useNetflowCard(String id, String sn, String phone) {
        for (JsonObject c : netflowCards) {
            if (c.get("id").getAsString().equals(id) && c.get("coupon_sn").getAsString().equals(sn)) {
                if (c.get("status").getAsInt() != 2) {
                    return error(2, "流量券已使用");
                }
                if (phone == null || !phone.trim().matches("1\\d{10}")) {
                    return error(3, "请输入正确的手机号码");
                }
                c.addProperty("status", 1);
                c.addProperty("phone", phone.trim());
                return ok(null);
            }
        }
        return error(404, "流量券不存在");
    }

    /** The medals, each marked received once a phone got it, and the receive records with times in seconds. */
    private JsonObject medalInfo() {
        JsonArray list = new JsonArray();
        JsonArray logs = new JsonArray();
        for (JsonObject medal : medals) {
            JsonObject m = medal.deepCopy();
            m.addProperty("isReceived", 0);
            for (JsonObject log : medalLogs) {
                if (log.get("medalId").equals(medal.get("id"))) {
                    m.addProperty("isReceived", 1);
                    logs.add(obj("imei", log.get("imei"), "meid", log.get("meid"), "addTime", seconds(log.get("addTime").getAsString()),
                            "medalId", medal.get("id"), "medalName", medal.get("name"), "imageLight", medal.get("imageLight"),
                            "imageGrey", medal.get("imageGrey")));
                }
            }
            list.add(m);
        }
        return ok(obj("medals", list, "receiveLogs", logs));
    }

    /** Gives the medal that a known phone earns, once per phone. */
    private JsonObject bindMedal(String imei, String meid, String mac) {
        String medalId = imei == null ? null : medalImeis.get(imei.trim());
        if (medalId == null || isEmpty(meid) || isEmpty(mac)) {
            return error(404, "IMEI 或 MEID 有误");
        }
        for (JsonObject log : medalLogs) {
            if (log.get("imei").getAsString().equals(imei.trim())) {
                return error(2, "该手机已领取过勋章");
            }
        }
        medalLogs.add(obj("imei", imei.trim(), "meid", meid.trim(), "medalId", medalId,
                "addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return ok(obj("memberRank", rank(0).get("rankName"), "memberRankId", rank(0).get("rank"),
                "rankurl", "${base}/m.shop.example/shop/member?isinapk=1"));
    }

    /** The rows from an offset, at most size of them. */
    private static JsonArray slice(List<JsonObject> rows, int offset, int size) {
        JsonArray part = new JsonArray();
        for (int i = offset; i < rows.size() && i < offset + size; i++) {
            part.add(rows.get(i));
        }
        return part;
    }

    /** Type "0" lists the codes that can still be used, "1" the used ones (canUse "0"). */
    private List<JsonObject> nbCodeList(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject nb : nbCodes) {
            if ("0".equals(nb.get("canUse").getAsString()) == "1".equals(type)) {
                list.add(nb);
            }
        }
        return list;
    }

    private JsonObject bindNbCode(String code) {
        String sn = code == null ? "" : code.trim().toUpperCase(Locale.US);
        for (JsonObject nb : nbCodes) {
            if (nb.get("prioritySn").getAsString().equals(sn)) {
                return ok(obj("ret", false, "message", "该优先码已绑定"));
            }
        }
        for (Map.Entry<String, String> prefix : nbCodeNames.entrySet()) {
            if (sn.startsWith(prefix.getKey()) && sn.length() > prefix.getKey().length()) {
                nbCodes.add(0, obj("prioritySn", sn, "canUse", "1", "orderId", "", "priorityName", prefix.getValue(),
                        "startTime", "1704038400", "endTime", "1924963199", "expired", 0,
                        "opname", "去使用", "opurl", "${base}/m.shop.example/shop/product/101?isinapk=1&a=show.product.show"));
                return ok(obj("ret", true, "message", "绑定成功"));
            }
        }
        return ok(obj("ret", false, "message", "优先码不存在"));
    }

    private int unreadMessages() {
        int count = 0;
        for (JsonObject m : messages) {
            if (m.get("unread").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    private JsonObject messageList(String type, int page, int size) {
        JsonArray list = new JsonArray();
        for (JsonObject m : messages) {
            if (type == null || m.get("messageType").getAsString().equals(type)) {
                list.add(m.deepCopy());
                m.addProperty("unread", false);
            }
        }
        int total = list.size();
        list = page(ok(list), page, size).getAsJsonArray("data");
        return ok(obj("list", list, "total", total, "unreadnumber", unreadMessages()));
    }

    /** The real-name SMS code last sent to a phone (null: none). */
    synchronized String code(String phone) {
        return smsCodes.get(phone);
    }

    /** Keeps the member's real-name record, shown masked as the server shows it. */
    private JsonObject saveYunAuth(String name, String mobile, String idNumber) {
        if (isEmpty(name) || isEmpty(mobile) || isEmpty(idNumber) || idNumber.trim().length() < 15) {
            return error(400, "请填写正确的姓名、手机号码和身份证号");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (yunAuth == null) {
            yunAuth = obj("id", 1, "member_id", member.get("uid"), "site_id", 1, "add_time", now, "can_edit", true);
        }
        yunAuth.addProperty("name", name.trim().charAt(0) + "*" + (name.trim().length() > 2 ? name.trim().substring(2) : ""));
        yunAuth.addProperty("mobile", mask(mobile.trim(), 3, 4));
        yunAuth.addProperty("id_number", mask(idNumber.trim(), 4, 4));
        yunAuth.addProperty("update_time", now);
        return ok(yunAuth);
    }

    private static String mask(String text, int head, int tail) {
        if (text.length() <= head + tail) {
            return text;
        }
        StringBuilder b = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            b.append('*');
        }
        return b.append(text.substring(text.length() - tail)).toString();
    }

    // ---- after-sale orders, repair appointments, installs

    private JsonObject recordInstalled(Map<String, String> f) {
        if (isEmpty(f.get("model"))) {
            return error(400, "缺少手机型号");
        }
        installed.add(obj("model", f.get("model"), "os_version", f.get("osVersion"),
                "app_version", f.get("versionName"), "brand", f.get("brand")));
        return ok(null);
    }

    private JsonObject afterSaleOrder(String sn) {
        for (JsonObject order : afterSaleOrders) {
            if (order.get("orderSn").getAsString().equals(sn)) {
                return order;
            }
        }
        return null;
    }

    /** The insurances for the IMEI's model, each buyable unless another order holds it for the IMEI; null: unknown IMEI. */
    private JsonArray insurancesFor(String imei, String exceptSn) {
        String model = imei == null ? null : phones.get(imei.trim());
        if (model == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonObject insurance : insurances) {
            if (insurance.get("model").getAsString().equals(model)) {
                boolean held = false;
                for (JsonObject order : afterSaleOrders) {
                    held |= order.get("imei").getAsString().equals(imei.trim()) && !order.get("orderSn").getAsString().equals(exceptSn)
                            && order.get("insuranceSku").getAsString().equals(insurance.get("insurance_sku").getAsString());
                }
                JsonObject copy = insurance.deepCopy();
                copy.addProperty("canBuy", held ? 2 : 1);
                list.add(copy);
            }
        }
        return list;
    }

    /** A new order ("doadd") or the member's changes to a returned one ("doedit"), checked as the server would. */
    private JsonObject submitAfterSale(Map<String, String> f) {
        boolean add = "doadd".equals(f.get("editAction"));
        JsonObject order = add ? new JsonObject() : afterSaleOrder(f.get("orderSn"));
        if (order == null) {
            return error(404, "订单不存在");
        }
        JsonArray offered = insurancesFor(f.get("imei"), f.get("orderSn"));
        JsonObject insurance = null;
        for (int i = 0; offered != null && i < offered.size(); i++) {
            if (offered.get(i).getAsJsonObject().get("insurance_sku").getAsString().equals(f.get("insuranceSku"))) {
                insurance = offered.get(i).getAsJsonObject();
            }
        }
        if (isEmpty(f.get("userName")) || f.get("phone") == null || !f.get("phone").matches("1\\d{10}") || isEmpty(f.get("orderTime"))) {
            return error(400, "请填写正确的姓名、手机号码和购机时间");
        }
        if (insurance == null || insurance.get("canBuy").getAsInt() != 1) {
            return error(2, "该手机不能购买所选保障服务");
        }
        if (add && (isEmpty(f.get("photo1Data")) || isEmpty(f.get("billData")))) {
            return error(400, "请上传主屏照片和发票照片");
        }
        if (add) {
            String sn = "BX" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%04d", serial++);
            order.addProperty("id", "a" + serial);
            order.addProperty("orderSn", sn);
            order.addProperty("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            order.addProperty("image", "${base}/img.shop.example/insurance.png");
            afterSaleOrders.add(0, order);
        }
        String sn = order.get("orderSn").getAsString();
        for (String[] photo : new String[][] {{"photo1Data", "phoneImg"}, {"photo2Data", "phoneBackImg"}, {"billData", "receiptImg"}}) {
            if (!isEmpty(f.get(photo[0]))) {
                order.addProperty(photo[1], "${base}/img.shop.example/aftersale/" + sn + "-" + photo[1] + ".png");
            }
        }
        double price = insurance.get("insurance_price").getAsDouble();
        order.add("canedit", new JsonPrimitive(false));
        return ok(merge(order, obj("username", f.get("userName"), "mobile", f.get("phone"), "buydate", f.get("orderTime"),
                "buysource", f.get("buyChannel"), "buysourcedesc", f.get("buyChannel"), "imei", f.get("imei").trim(),
                "phonemodel", phones.get(f.get("imei").trim()), "insuranceSku", insurance.get("insurance_sku").getAsString(),
                "insuranceName", insurance.get("insurance_name").getAsString(), "orderAmount", money(price),
                "productAmount", money(price), "payAmount", price, "edittype", 0, "orderStatus", "0", "paymentStatus", "0",
                "statusDesc", "待审核", "paymentdesc", "未支付", "paymentLink", "", "checkRemark", "")));
    }

    private JsonObject editAfterSale(JsonObject order) {
        if (order == null) {
            return error(404, "订单不存在");
        }
        JsonObject reply = afterSaleForm.deepCopy();
        reply.add("canbuyinsurance", insurancesFor(order.get("imei").getAsString(), order.get("orderSn").getAsString()));
        reply.add("info", order);
        return ok(reply);
    }

    private static JsonObject merge(JsonObject into, JsonObject values) {
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    /**
     * The member's rating of a return order sent back (status 300): kept on the record, which then
     * reads as evaluated (400). Only the member's own record (by its mobile) can be rated, once.
     */
    private JsonObject evaluateReturn(JsonObject order, String score, String evaluate) {
        if (order == null || !order.get("mobile").equals(member.get("mobile"))) {
            return error(404, "返厂单不存在");
        }
        if (order.get("status").getAsInt() != 300) {
            return error(400, "该返厂单不能评价");
        }
        order.addProperty("score", score);
        order.addProperty("userFeedback", evaluate);
        order.addProperty("status", 400);
        order.addProperty("statusDesc", "已评价");
        order.addProperty("canEvaluate", 0);
        return ok(null);
    }

    /** Whether a field asked for (empty: not asked for) is the row's. */
    private static boolean given(String value, JsonObject row, String field) {
        return isEmpty(value) || value.trim().equals(row.get(field).getAsString());
    }

    /**
     * The group buy with its seconds left at this request: its end less now. A group to pay or
     * waiting that still misses people at its end has expired.
     */
    private static JsonObject countDown(JsonObject o) {
        if (o != null) {
            long left = Math.max(0, (o.get("end_time").getAsLong() - System.currentTimeMillis()) / 1000);
            o.addProperty("remainimg_time", left);
            int status = o.get("status").getAsInt();
            if (left == 0 && (status == 1 || status == 2) && o.get("remainimg_num").getAsInt() > 0) {
                o.addProperty("status", 5);
            }
        }
        return o;
    }

    /**
     * A group buy as its detail page reads it: the member first, as its leader; its status_tag from
     * the list's status (1 to pay and 2 waiting: 1 grouping, 4 grouped: 2, 3 cancelled: 3 failed, 5 expired: 4).
     */
    private JsonObject collageDetail(JsonObject o) {
        if (o == null) {
            return error(404, "拼团不存在");
        }
        JsonArray users = array(obj("avatar_url", "${base}/img.shop.example/avatar/" + member.get("uid").getAsInt() + ".png",
                "display_name", member.has("nickname") ? member.get("nickname") : "", "master_tag", true, "self_tag", true));
        o.getAsJsonArray("partners").forEach(users::add);
        return ok(obj("group_num", o.get("num"), "group_price", o.get("price"), "image_id", o.get("image"),
                "license_result_url", o.get("license_result_url"), "name", o.get("name"),
                "remaining_num", o.get("remainimg_num"), "remaining_time", o.get("remainimg_time"),
                "share_content", o.get("share_content"), "single_price", o.get("single_price"),
                "status_tag", new int[] {0, 1, 1, 3, 2, 4}[o.get("status").getAsInt()],
                "sub_name", o.get("spec_info"), "unique_code", o.get("unique_code"), "item_users", users));
    }

    /** The balance order of a deposit (by its earnest id or sn): the spec's price less the deposit's discount. */
    private JsonObject earnestOrder(String id, String sn) {
        Address a = defaultAddress();
        for (JsonObject d : depositReservations) {
            if ((d.get("earnestId").getAsString().equals(id) || d.get("earnestOrderSn").getAsString().equals(sn)) && a != null) {
                double due = find(d.get("specId").getAsString()).price - d.get("discountAmount").getAsDouble();
                return ok(obj("id", d.get("earnestId"), "memberId", member.get("uid"), "orderAmount", money(due),
                        "mobile", a.mobile, "email", member.has("email") ? member.get("email") : "", "consignee", a.consignee,
                        "address", a.address, "shippingTime", a.shippingTime, "bookSn", d.get("orderSn"),
                        "regionName", a.region_name, "receiptInfo", obj("title", "个人", "content", "商品明细")));
            }
        }
        return error(404, "订单不存在");
    }

    /** The accessories for the phones among these spec ids and not among them (none: every accessory). */
    private JsonArray hotProducts(List<String> specIds) {
        List<String> phones = new ArrayList<>();
        for (String id : specIds) {
            Product p = find(id);
            if (p != null && p.cate_id / 10 == 1) {
                phones.add("" + p.product_id);
            }
        }
        JsonArray hot = new JsonArray();
        for (Product p : products) {
            boolean fits = phones.isEmpty() || !java.util.Collections.disjoint(phones, split(p.fits));
            if (p.cate_id / 10 == 2 && fits && !specIds.contains("" + p.spec_id)) {
                hot.add(obj("sid", "" + p.spec_id, "product_name", p.name, "productPoint", p.point, "price", money(p.price),
                        "image", p.image, "link", productLink(p)));
            }
        }
        return hot;
    }

    /** An aggregate page with the products of its first accessory category. */
    private JsonObject aggregatePage(String pageId) {
        JsonObject page = pages.get(pageId);
        if (page == null) {
            return error(404, "页面不存在");
        }
        page = page.deepCopy();
        JsonObject accessories = page.getAsJsonObject("accessories");
        JsonArray cates = accessories.getAsJsonArray("cate");
        accessories.add("products", cates.size() == 0 ? new JsonArray()
                : categoryProducts(cates.get(0).getAsJsonObject().get("product_id").getAsString()).getAsJsonObject("data").get("result"));
        return ok(page);
    }

    private static JsonObject byField(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list) {
            if (o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Books an appointment at a service centre; the answer is its number. */
    private JsonObject addRepair(Map<String, String> f) {
        JsonObject center = null;
        for (List<JsonObject> centers : serviceCenters.values()) {
            center = center != null ? center : byField(centers, "code", f.get("centerCode"));
        }
        JsonObject model = byField(phoneModels, "id", f.get("typeId"));
        if (center == null || model == null) {
            return error(404, center == null ? "服务网点不存在" : "机型不存在");
        }
        if (isEmpty(f.get("name")) || f.get("phone") == null || !f.get("phone").matches("1\\d{10}") || f.get("imei") == null
                || f.get("imei").length() != 15 || isEmpty(f.get("day")) || isEmpty(f.get("begin")) || isEmpty(f.get("end"))) {
            return error(400, "请填写正确的预约信息");
        }
        int n = repairOrders.size() + 1;
        String sn = "YY" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%04d", serial++);
        String when = f.get("day") + " " + f.get("begin") + "-" + f.get("end");
        repairOrders.add(0, obj("id", "y" + n, "idNum", n, "appointmentstatus", "待服务", "orderSN", sn,
                "phoneModel", model.get("model").getAsString(), "ncode", model.get("model").getAsString(), "imei", f.get("imei"),
                "orderStatus", "待服务", "clientname", f.get("name"), "clientphone", f.get("phone"),
                "servicephone", center.get("servicephone").getAsString(), "detailaddress", center.get("legaladdress").getAsString(),
                "serviceCenterName", center.get("name").getAsString(), "submitTime", System.currentTimeMillis() / 1000,
                "source", "app", "yydate", f.get("day"), "yyksdate", f.get("begin"), "yyjsdate", f.get("end"),
                "description", f.get("description"), "appointmentdatestr", when, "begintime", f.get("begin"),
                "endtime", f.get("end"), "cancelStatus", 0));
        return ok(new JsonPrimitive(sn));
    }

    private JsonObject cancelRepair(String id) {
        JsonObject order = byField(repairOrders, "id", id);
        if (order == null) {
            return error(404, "预约不存在");
        }
        if (order.get("cancelStatus").getAsInt() != 0) {
            return error(1, "该预约已取消");
        }
        merge(order, obj("cancelStatus", 1, "appointmentstatus", "已取消", "orderStatus", "已取消",
                "userCancelTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return ok(null);
    }

    // ---- search

    private JsonObject search(String keyword, double minPrice, double maxPrice) {
        JsonArray found = new JsonArray();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (Product p : products) {
            String text = (p.name + " " + p.spec + " " + p.color + " " + p.point).toLowerCase(Locale.ROOT);
            if (!key.isEmpty() && text.contains(key) && (minPrice <= 0 || p.price >= minPrice)
                    && (maxPrice <= 0 || p.price <= maxPrice)) {
                found.add(obj("product_id", p.product_id, "product_name", p.name + " " + p.spec, "visit_url", productLink(p),
                        "image", p.image, "price", p.price, "spec_id", p.spec_id, "product_point", p.point,
                        "original_price", p.original_price));
            }
        }
        return ok(obj("mList", found, "key", keyword));
    }

    /**
     * The result page's search: on promotion only (price under the original), in stock only, phones
     * (cate 17) of one spec value or accessories (18) for one phone (its product id), price order 3
     * (rising) or 4 (falling), one page from 1.
     */
    private JsonObject searchPage(String keyword, boolean promotion, boolean stock, int sortType, String productId,
            int cateId, String specValue, int page, int size) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : search(keyword, 0, 0).getAsJsonObject("data").getAsJsonArray("mList")) {
            Product p = product(e.getAsJsonObject().get("spec_id").getAsInt());
            if ((!promotion || p.price < p.original_price) && (!stock || p.stock)
                    && (cateId != 17 || p.cate_id / 10 == 1 && (isEmpty(specValue) || specValue.equals(p.spec)))
                    && (cateId != 18 || p.cate_id / 10 == 2) && (number(productId) <= 0 || split(p.fits).contains(productId))) {
                found.add(e);
            }
        }
        if (sortType == 3 || sortType == 4) {
            found.sort((a, b) -> (sortType == 3 ? 1 : -1) * Double.compare(a.getAsJsonObject().get("price").getAsDouble(),
                    b.getAsJsonObject().get("price").getAsDouble()));
        }
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return ok(obj("search_list", page(ok(list), page, size).getAsJsonArray("data"), "key", keyword));
    }

    private JsonObject categoryProducts(String cateId) {
        JsonArray found = new JsonArray();
        for (Product p : products) {
            if (("" + p.cate_id).equals(cateId) || ("" + p.cate_id / 10).equals(cateId)) {
                found.add(productItem(p, found.size() + 1));
            }
        }
        return ok(obj("result", found));
    }

    /**
     * The ecology page: the accessories (categories 2x) of the chosen category (0: all) in the
     * chosen order (1 recommended, 2 newest, 3 price rising, 4 price falling).
     */
    private JsonObject ecology(String cateId, String sortType) {
        List<Product> chosen = new ArrayList<>();
        for (Product p : products) {
            if (p.cate_id / 10 == 2 && (number(cateId) == 0 || ("" + p.cate_id).equals(cateId))) {
                chosen.add(p);
            }
        }
        if ("2".equals(sortType)) {
            chosen.sort((a, b) -> b.spec_id - a.spec_id);
        } else if ("3".equals(sortType) || "4".equals(sortType)) {
            chosen.sort((a, b) -> ("3".equals(sortType) ? 1 : -1) * Double.compare(a.price, b.price));
        }
        JsonArray content = new JsonArray();
        for (Product p : chosen) {
            content.add(productItem(p, content.size() + 1));
        }
        JsonObject data = ecology.deepCopy();
        data.add("content", content);
        return ok(data);
    }

    /**
     * The specs of a product (by product or spec id) as SpecParser reads them: the spec values
     * and, per colour, its spec items; every spec is in stock and sold natively (no url).
     */
    private JsonObject spec(String id) {
        Product product = find(id);
        if (product == null) {
            return error(404, "商品不存在");
        }
        JsonArray allSpec = new JsonArray();
        Map<String, JsonArray> colors = new java.util.LinkedHashMap<>();
        for (Product p : products) {
            if (p.product_id == product.product_id) {
                allSpec.add(p.spec);
                colors.computeIfAbsent(p.color, c -> new JsonArray()).add(obj("id", "" + p.spec_id,
                        "productId", "" + p.product_id, "colorName", p.color, "specValue", p.spec, "productName", p.name,
                        "price", money(p.price), "stock", p.stock, "defaultImage", p.image,
                        "shopUrl", "${base}/m.shop.example/shop/buy/" + p.spec_id + "?isinapk=1", "url", ""));
            }
        }
        return ok(obj("stock", true, "url", "", "allSpec", allSpec, "allColor", array(colors.values().toArray(new JsonElement[0]))));
    }

    /** A product as the aggregate and ecology pages' gson.main.Product reads it. */
    private JsonObject productItem(Product p, int position) {
        return obj("sid", "" + p.spec_id, "product_name", p.name, "product_point", p.point, "color_name", p.color,
                "origin_price", p.original_price, "price", p.price, "image", p.image, "link", productLink(p),
                "position", position);
    }

    // ---- products

    private Product product(int spec) {
        for (Product p : products) {
            if (p.spec_id == spec) {
                return p;
            }
        }
        throw new IllegalStateException("spec " + spec + " is not in the seed's products");
    }

    /** A product by spec id, or by product id (its first spec). */
    private Product find(String id) {
        for (Product p : products) {
            if (("" + p.spec_id).equals(id)) {
                return p;
            }
        }
        for (Product p : products) {
            if (("" + p.product_id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    private double total(List<Line> items) {
        double total = 0;
        for (Line line : items) {
            total += product(line.spec_id).price * line.number;
        }
        return total;
    }

    private static String productLink(Product p) {
        return "${base}/m.shop.example/shop/product/" + p.product_id + "?isinapk=1&a=show.product.show";
    }

    private static Line copy(int spec, int number) {
        Line line = new Line();
        line.spec_id = spec;
        line.number = number;
        return line;
    }

    // ---- replies and JSON

    /** The envelope that every parser reads: code and ret 0, message and msg, and the data. */
    static JsonObject ok(JsonElement data) {
        JsonObject reply = obj("code", 0, "ret", 0, "message", "", "msg", "");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    static JsonObject error(int code, String message) {
        return obj("code", code, "ret", code, "message", message, "msg", message);
    }

    /** An object from key/value pairs (String, Number, Boolean or JsonElement values; null is left out). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) pairs[i], v.toString());
            }
        }
        return o;
    }

    static JsonArray array(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement item : items) {
            a.add(item);
        }
        return a;
    }

    private static JsonArray array(List<JsonObject> items) {
        return array(items.toArray(new JsonElement[0]));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static List<String> split(String csv) {
        List<String> parts = new ArrayList<>();
        if (csv != null) {
            for (String part : csv.split(",")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }
}
