/*
 * Holds a checkout response as plain fields that Gson fills from JSON. The outer object carries
 * one apk_info block of type CheckoutInfo, which gathers the delivery address, product lines with
 * their sub-items, shipping times, payment methods, receipt options, coupons, the amount summary
 * and a subsidy tip. Gson takes JSON keys from field names, or from @SerializedName where present,
 * so getter and setter names play no part in parsing. Most object, list and string fields start
 * with an empty instance or "", so a key missing from the JSON leaves a usable default instead of
 * null. A key sent as explicit null still overwrites that default with null.
 */
package cn.dradaria.nubiashop.gson;

import cn.dradaria.nubiashop.model.SubsidyTip;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckoutOrder {
    /**
     * Starts as an empty CheckoutInfo, so getApkInfo returns non-null when the JSON has no
     * apk_info key. It becomes null only if the JSON sends null for it or setApkInfo is given
     * null.
     */
    private CheckoutInfo apk_info = new CheckoutInfo();

    public CheckoutInfo getApkInfo() {
        return apk_info;
    }

    public void setApkInfo(CheckoutInfo apk_info) {
        this.apk_info = apk_info;
    }

    /**
     * One label and value pair for a price line. Both are strings with no initializer, so the
     * value keeps the exact text it was parsed from, and a missing key gives null.
     */
    public static class PriceShow {
        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Money summary whose JSON keys are these camelCase field names, such as couponAmount and
     * orderAmount, unlike the snake_case keys used by the other nested types. Every numeric field
     * is 0 when its key is absent.
     */
    public static class OrderAmount {
        private float couponAmount;// 优惠金额
        private float creditAmount;// 赠送积分
        private float discountAmount;
        private float orderAmount;// 应付金额
        /**
         * Read as an int, so a fractional JSON number here fails parsing, while the float fields
         * around it accept fractions.
         */
        private int maxCanUseCreditNum;
        private float productAmount;// 商品合计
        private float recyleAmount;
        /**
         * Has no initializer, so it stays null when the JSON has no priceShow key, and callers
         * must check for null before iterating.
         */
        private List<PriceShow> priceShow;

        public float getCouponAmount() {
            return couponAmount;
        }

        public void setCouponAmount(float couponAmount) {
            this.couponAmount = couponAmount;
        }

        public List<PriceShow> getPriceShow() {
            return priceShow;
        }

        public void setPriceShow(List<PriceShow> priceShow) {
            this.priceShow = priceShow;
        }

        public int getMaxCanUseCreditNum() {
            return maxCanUseCreditNum;
        }

        public void setMaxCanUseCreditNum(int maxCanUseCreditNum) {
            this.maxCanUseCreditNum = maxCanUseCreditNum;
        }

        public float getCreditAmount() {
            return creditAmount;
        }

        public void setCreditAmount(float creditAmount) {
            this.creditAmount = creditAmount;
        }

        public float getDiscountAmount() {
            return discountAmount;
        }

        public void setDiscountAmount(float discountAmount) {
            this.discountAmount = discountAmount;
        }

        public float getOrderAmount() {
            return orderAmount;
        }

        public void setOrderAmount(float orderAmount) {
            this.orderAmount = orderAmount;
        }

        public float getProductAmount() {
            return productAmount;
        }

        public void setProductAmount(float productAmount) {
            this.productAmount = productAmount;
        }

        public float getRecyleAmount() {
            return recyleAmount;
        }

        public void setRecyleAmount(float recyleAmount) {
            this.recyleAmount = recyleAmount;
        }
    }

    /**
     * Coupon entry that also implements Serializable, which every field here supports because each
     * is a primitive or a String. Strings default to "", and id and coupon_value default to 0.
     */
    public static class CouponsInfo implements Serializable {
        private int id;
        private String coupon_display_name = "";
        private String coupon_sn = "";
        private float coupon_value;
        private String start_time = "";
        private String end_time = "";
        /**
         * Filled from a JSON key isSelect when one is present, otherwise false. setSelect changes
         * only this coupon, and nothing in this class keeps at most one coupon selected across the
         * list.
         */
        private boolean isSelect;

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public String getCouponDisplayName() {
            return coupon_display_name;
        }

        public void setCouponDisplayName(String coupon_display_name) {
            this.coupon_display_name = coupon_display_name;
        }

        public String getCouponSn() {
            return coupon_sn;
        }

        public void setCouponSn(String coupon_sn) {
            this.coupon_sn = coupon_sn;
        }

        public float getCouponValue() {
            return coupon_value;
        }

        public void setCouponValue(float coupon_value) {
            this.coupon_value = coupon_value;
        }

        public String getStartTime() {
            return start_time;
        }

        public void setStartTime(String start_time) {
            this.start_time = start_time;
        }

        public String getEndTime() {
            return end_time;
        }

        public void setEndTime(String end_time) {
            this.end_time = end_time;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }


    /**
     * Chinese and English names of one receipt option, read from the keys name_cn and name_en.
     * Both are "" when missing.
     */
    public static class ReceiptInfo {
        private String name_cn = "";
        private String name_en = "";

        public String getNameCn() {
            return name_cn;
        }

        public void setNameCn(String name_cn) {
            this.name_cn = name_cn;
        }

        public String getNameEn() {
            return name_en;
        }

        public void setNameEn(String name_en) {
            this.name_en = name_en;
        }
    }

    /**
     * Receipt settings. allow_receipt is kept as the raw int from the JSON, and receipt_infos
     * starts as an empty list, so it can be iterated without a null check unless the JSON sends
     * null.
     */
    public static class Receipt {
        private int allow_receipt;
        private List<ReceiptInfo> receipt_infos = new ArrayList<>();

        public int getAllowReceipt() {
            return allow_receipt;
        }

        public void setAllowReceipt(int allow_receipt) {
            this.allow_receipt = allow_receipt;
        }

        public List<ReceiptInfo> getReceiptInfos() {
            return receipt_infos;
        }

        public void setReceiptInfos(List<ReceiptInfo> receipt_infos) {
            this.receipt_infos = receipt_infos;
        }
    }

    /**
     * Payment option as a code and a display name, both "" when missing. The shape matches
     * ShippingTime, but the two classes are separate types and cannot be swapped in the lists of
     * CheckoutInfo.
     */
    public static class Payments {
        private String code = "";
        private String name = "";

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Shipping time option with the same code and name layout as Payments, defaulting to "".
     */
    public static class ShippingTime {
        private String code = "";
        private String name = "";

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class ChildrenInfo {

        @SerializedName("product_name")
        private String productName = "";
        @SerializedName("cate_id")
        private int cateId;
        @SerializedName("product_id")
        private int productId;
        @SerializedName("product_type")
        private int producType;
        @SerializedName("spec_id")
        private int specId;
        private String sku = "";
        /**
         * price and originalPrice are separate floats. Either one is 0 when its key is missing, so
         * a 0 cannot be told apart from an absent value.
         */
        private float price;
        @SerializedName("original_price")
        private float originalPrice;
        private int num;
        private String img = "";

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }


        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public int getSpecId() {
            return specId;
        }

        public void setSpecId(int specId) {
            this.specId = specId;
        }

        public int getProducType() {
            return producType;
        }

        public void setProducType(int producType) {
            this.producType = producType;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getCateId() {
            return cateId;
        }

        public void setCateId(int cateId) {
            this.cateId = cateId;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public float getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(float originalPrice) {
            this.originalPrice = originalPrice;
        }
    }

    /**
     * Product line in the checkout. Fields keep their snake_case names as JSON keys, so renaming a
     * field changes which key Gson reads. Several fields are declared between the accessors, which
     * does not affect parsing because Gson reads every instance field of the class.
     */
    public static class CheckoutProductInfo {

        /**
         * No initializer, so getColor_name returns null when color_name is missing, unlike
         * product_name and spec_value, which default to "".
         */
        private String color_name;
        private String product_name = "";
        private String spec_value = "";
        private int cate_id;
        private int product_id;
        private int product_type;

        public int getCateId() {
            return cate_id;
        }

        public void setCateId(int cate_id) {
            this.cate_id = cate_id;
        }

        public String getProductName() {
            return product_name;
        }

        public void setProductName(String product_name) {
            this.product_name = product_name;
        }


        public String getColor_name() {
            return color_name;
        }

        public void setColor_name(String color_name) {
            this.color_name = color_name;
        }


        public int getProductId() {
            return product_id;
        }

        public void setProductId(int product_id) {
            this.product_id = product_id;
        }

        public int getProductType() {
            return product_type;
        }

        public void setProductType(int product_type) {
            this.product_type = product_type;
        }

        public int getSpecId() {
            return spec_id;
        }

        public void setSpecId(int spec_id) {
            this.spec_id = spec_id;
        }

        private int spec_id;

        public String getSpecValue() {
            return spec_value;
        }

        public void setSpecValue(String spec_value) {
            this.spec_value = spec_value;
        }

        private float price;

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        private int number;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        /**
         * Read through getImage but written through setImg. Both touch this one field, whose JSON
         * key is img.
         */
        private String img = "";

        public String getImage() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        /**
         * No initializer, so this is null when children_infos is missing, which differs from the
         * empty lists used in CheckoutInfo.
         */
        private List<ChildrenInfo> children_infos;

        public List<ChildrenInfo> getChildrenInfos() {
            return children_infos;
        }

        public void setChildrenInfos(List<ChildrenInfo> children_infos) {
            this.children_infos = children_infos;
        }

        /**
         * Filled from a JSON key isShowChild if present, otherwise false. setShowChild changes it
         * in memory for this product line only.
         */
        private boolean isShowChild;

        public boolean isShowChild() {
            return isShowChild;
        }

        public void setShowChild(boolean showChild) {
            isShowChild = showChild;
        }


    }

    /**
     * Delivery address. No field has an initializer, so each missing string key yields null and a
     * missing id yields 0.
     */
    public static class CheckoutAddress {
        private String consignee;
        private int id;
        private String mobile;
        private String region_name;
        private String address;

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getRegionName() {
            return region_name;
        }

        public void setRegionName(String region_name) {
            this.region_name = region_name;
        }
    }

    /**
     * Central checkout block reached through CheckoutOrder.getApkInfo. Every list and sub-object
     * starts as an empty instance, so a partial JSON response still gives non-null getters. The
     * sign strings and receipt_length start as "".
     */
    public static class CheckoutInfo {
        private String order_sign = "";
        private String apk_sign = "";

        /**
         * Two separate booleans read from can_subsidy and is_subsidy. Both are false when missing,
         * and nothing here ties one to the other.
         */
        private boolean can_subsidy;
        private boolean is_subsidy;

        /**
         * Kept as a String, not a number, so any numeric use must parse it, and the default ""
         * will not parse as a number.
         */
        private String receipt_length = "";
        private CheckoutAddress apk_member_address = new CheckoutAddress();
        private List<CheckoutProductInfo> apk_product_info = new ArrayList<>();
        private List<ShippingTime> shipping_time = new ArrayList<>();
        private List<Payments> payments = new ArrayList<>();
        private Receipt receipt = new Receipt();
        private List<CouponsInfo> coupons = new ArrayList<>();
        private OrderAmount apk_order_amount_info = new OrderAmount();
        /**
         * Public as well as wrapped by getSubsidy_tip and setSubsidy_tip, so other code can also
         * replace it directly. It starts as a new SubsidyTip, so it is non-null when the key is
         * missing.
         */
        public SubsidyTip subsidy_tip = new SubsidyTip();

        public String getOrderSign() {
            return order_sign;
        }

        public void setOrderSign(String order_sign) {
            this.order_sign = order_sign;
        }

        public OrderAmount getApkOrderAmountInfo() {
            return apk_order_amount_info;
        }

        public void setApkOrderAmountInfo(OrderAmount apk_order_amount_info) {
            this.apk_order_amount_info = apk_order_amount_info;
        }

        public List<CouponsInfo> getCoupons() {
            return coupons;
        }

        public void setCoupons(List<CouponsInfo> coupons) {
            this.coupons = coupons;
        }

        public Receipt getReceipt() {
            return receipt;
        }

        public void setReceipt(Receipt receipt) {
            this.receipt = receipt;
        }

        public List<Payments> getPayments() {
            return payments;
        }

        public void setPayments(List<Payments> payments) {
            this.payments = payments;
        }

        public String getApkSign() {
            return apk_sign;
        }

        public void setApkSign(String apk_sign) {
            this.apk_sign = apk_sign;
        }

        public List<ShippingTime> getShippingTime() {
            return shipping_time;
        }

        /**
         * Sets the list that getShippingTime returns. Gson fills that list from the JSON key
         * shipping_time.
         */
        public void setShipping_time(List<ShippingTime> shipping_time) {
            this.shipping_time = shipping_time;
        }

        public String getReceiptLength() {
            return receipt_length;
        }

        public void setReceiptLength(String receipt_length) {
            this.receipt_length = receipt_length;
        }

        public CheckoutAddress getApkMemberAddress() {
            return apk_member_address;
        }

        public void setApkMemberAddress(CheckoutAddress apk_member_address) {
            this.apk_member_address = apk_member_address;
        }

        public List<CheckoutProductInfo> getApkProductInfo() {
            return apk_product_info;
        }

        public void setApkProductInfo(List<CheckoutProductInfo> apk_product_info) {
            this.apk_product_info = apk_product_info;
        }

        public SubsidyTip getSubsidy_tip() {
            return subsidy_tip;
        }

        public void setSubsidy_tip(SubsidyTip subsidy_tip) {
            this.subsidy_tip = subsidy_tip;
        }

        public boolean isCan_subsidy() {
            return can_subsidy;
        }

        public void setCan_subsidy(boolean can_subsidy) {
            this.can_subsidy = can_subsidy;
        }

        public boolean isIs_subsidy() {
            return is_subsidy;
        }

        public void setIs_subsidy(boolean is_subsidy) {
            this.is_subsidy = is_subsidy;
        }
    }

}
