/*
 * Models a shop order as a mutable set of fields with getters and setters, plus groups of integer
 * codes for order, pay, collage and delivery states. It implements Parcelable so it can travel in
 * an Android Parcel. writeToParcel and the Parcel constructor move the same fields in the same
 * order, and CREATOR joins them. Four request methods hand a caller's IOrderCallback to the
 * DataSourceProxy singleton. Each wraps it in an OrderListener that holds the callback weakly and
 * forwards only completion and errors.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.LogisticsInfo;
import cn.dradaria.nubiashop.utils.AppException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Order  implements Parcelable {
    private String mId;
    private String mOrderSn;
    private float mOrderAmount;
    private int mOrderStatus;
    private String mOrderCreateTime;
    private String mPayName;  // 支付方式
    private int mPayStatus;
    private String mPayCode;  // 支付编号
    private float mShippingAmount;
    private int mShippingStatus;
    private String mShippingTime;
    private String mShippingName;
    private String mInvoiceNumber;
    private Address mAddress;
    private String mReceiptTitle;
    private String mReceiptContent;
    private String mBillType;
    private String mIdentifyNumber;
    private String mDownloadLink;
    private String mNeedReceipt;
    private ArrayList<Merchandise> mMerchandiseList;
    private List<PriceShowItem> mPriceShowList;
    private LogisticsInfo mLogisticsInfo;
    /**
     * Public field with a getter and setter as well. Neither constructor sets it and the Parcel
     * does not carry it, so it is null until setRecycleOrder is called.
     */
    public RecycleOrder recycleOrder;
    public String recycle_order_url;

    /** 订单创建时间.
     * @return the mOrderCreateTime
     */
    public String getOrderCreateTime() {
        return mOrderCreateTime;
    }

    /** 订单创建时间.
     * @param mOrderCreateTime the mOrderCreateTime to set
     */
    public void setOrderCreateTime(String mOrderCreateTime) {
        this.mOrderCreateTime = mOrderCreateTime;
    }

    /**
     * Creates an empty address, two empty lists and an empty logistics info, so getters on a fresh
     * order return objects rather than null. Strings stay null and numbers 0.
     */
    public Order() {
        mAddress = new Address();
        mMerchandiseList = new ArrayList<Merchandise>();
        mPriceShowList = new ArrayList<PriceShowItem>();
        mLogisticsInfo = new LogisticsInfo();
    }

    /**
     * Parcelable needs this to rebuild orders. createFromParcel goes through Order(Parcel), so any
     * field added to writeToParcel must also be read there, at the same position.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
    public float getOrdeAmount() {
        return mOrderAmount;
    }

    /**
     * The inner class is not static but only holds compile-time constants, so code reads them as
     * Order.PayType.NORMAL without needing an Order instance.
     */
    public class PayType {
        public static final int NORMAL = 1;
        public static final int DRAW_PAY = 2;
    }

    public String getOrderPayName() {
        return mPayName;
    }

    /**
     * Pay status codes form a contiguous block from 130 to 136. Each trailing comment gives a
     * matching text key.
     */
    public class OrderPayStatus {
        public static final int ORDER_TOPAY = 130;
        public static final int ORDER_BUYER_PAY = 131;	         //py_buyer_paid
        public static final int ORDER_VENDER_FAIL = 132;        //py_vendor_payments_failed
        public static final int ORDER_VENDER_SUC = 133;         //py_vendor_payments_successfully
        public static final int ORDER_REFUNDING = 134;          //py_refund_processing
        public static final int ORDER_REFUND_SUC = 135;         //py_monetary_refund
        public static final int ORDER_REUND_FAIL = 136;         //py_refund_failed
    }

    public int getOrderPayStatus() {
        return mPayStatus;
    }
    public String getOrderPayCode() {
        return mPayCode;
    }

    public float getShippingAmount() {
        return mShippingAmount;
    }

    /**
     * Order status codes run from 120 to 127, but no constant is defined for 124, so a value of
     * 124 matches none of them.
     */
    public class OrderStatus {
        public static final int ORDER_TODO = 120;
        public static final int ORDER_CONFIRM = 121;
        public static final int ORDER_DOING = 122;
        public static final int ORDER_UNDO = 123;
        public static final int ORDER_COMPLETE = 125;
        public static final int ORDER_PART_QUIT = 126;
        public static final int ORDER_QUIT = 127;
    }

    public String getOrderId() {
        return mId;
    }

    public String getOrderSn() {
        return mOrderSn;
    }

    public int getOrderStatus() {
        return mOrderStatus;
    }

    public int getOrdeShippingStatus() {
        return mShippingStatus;
    }

    public String getShippingTime() {
        return mShippingTime;
    }

    public String getShippingName() {
        return mShippingName;
    }

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public Address getAddress() {
        return mAddress;
    }


    public String getReceiptTitle() {
        return mReceiptTitle;
    }

    public String getReceiptContent() {
        return mReceiptContent;
    }

    public String getBillType() {
        return mBillType;
    }

    public String getIdentifyNumber() {
        return mIdentifyNumber;
    }

    public String getDownloadLink() {
        return mDownloadLink;
    }

    public String getNeedReceipt() {
        return mNeedReceipt;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in this order.
     */
    public ArrayList<Merchandise> getMerchandiseList() {
        return mMerchandiseList;
    }

    public List<PriceShowItem> getPriceShowList() {
        return mPriceShowList;
    }

    public LogisticsInfo getLogisticsInfo() {
        return mLogisticsInfo;
    }

    public RecycleOrder getRecycleOrder() {
        return recycleOrder;
    }

    public void setRecycleOrder(RecycleOrder recycleOrder) {
        this.recycleOrder = recycleOrder;
    }

    public String getRecycle_order_url() {
        return recycle_order_url;
    }

    public void setRecycle_order_url(String recycle_order_url) {
        this.recycle_order_url = recycle_order_url;
    }

    /**
     * Rebuilds an order by reading fields in exactly the order writeToParcel wrote them; a read
     * out of step would shift every later value. The merchandise list, price list, logistics info
     * and both recycle fields are not read. They stay null here, unlike with the no-argument
     * constructor.
     */
    public Order(Parcel source) {
        this.mId = source.readString();
        this.mOrderSn = source.readString();
        this.mOrderAmount = source.readFloat();
        this.mOrderStatus = source.readInt();
        this.mOrderCreateTime = source.readString();
        this.mPayName = source.readString();
        this.mPayCode = source.readString();
        // mPayCode is read before mPayStatus to match the write order, even though the fields are
        // declared the other way round.
        this.mPayStatus = source.readInt();
        this.mShippingAmount = source.readFloat();
        this.mShippingStatus = source.readInt();
        this.mInvoiceNumber = source.readString();
        this.mShippingTime = source.readString();
        this.mShippingName = source.readString();
        this.mReceiptTitle = source.readString();
        this.mReceiptContent = source.readString();
        this.mBillType = source.readString();
        this.mIdentifyNumber = source.readString();
        this.mDownloadLink = source.readString();
        this.mNeedReceipt = source.readString();
        this.mAddress = source.readParcelable(Address.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay identical to the read order in Order(Parcel).
        dest.writeString(this.mId);
        dest.writeString(this.mOrderSn);
        dest.writeFloat(this.mOrderAmount);
        dest.writeInt(this.mOrderStatus);
        dest.writeString(this.mOrderCreateTime);
        dest.writeString(this.mPayName);
        dest.writeString(this.mPayCode);
        dest.writeInt(this.mPayStatus);
        dest.writeFloat(this.mShippingAmount);
        dest.writeInt(this.mShippingStatus);
        dest.writeString(this.mInvoiceNumber);
        dest.writeString(this.mShippingTime);
        dest.writeString(this.mShippingName);
        dest.writeString(this.mReceiptTitle);
        dest.writeString(this.mReceiptContent);
        dest.writeString(this.mBillType);
        dest.writeString(this.mIdentifyNumber);
        dest.writeString(this.mDownloadLink);
        dest.writeString(this.mNeedReceipt);
        dest.writeParcelable(this.mAddress, flags);
    }

    public void setOrderId(String mId) {
        this.mId = mId;
    }

    public void setOrdeAmount(float mOrderAmount) {
        this.mOrderAmount = mOrderAmount;
    }

    public void setOrderStatus(int mOrderStatus) {
        this.mOrderStatus = mOrderStatus;
    }

    public void setOrderPayName(String mPayName) {
        this.mPayName = mPayName;
    }

    public void setOrderShippingStatus(int mShippingStatus) {
        this.mShippingStatus = mShippingStatus;
    }

    public void setOrderSn(String mOrderSn) {
        this.mOrderSn = mOrderSn;
    }


    public void setShippingTime(String mShippingTime) {
        this.mShippingTime = mShippingTime;
    }

    public void setShippingAmount(float mShippingAmount) {
        this.mShippingAmount = mShippingAmount;
    }
    public void setOrderPayCode(String mPayCode) {
        this.mPayCode = mPayCode;
    }

    public void setOrderPayStatus(int mPayStatus) {
        this.mPayStatus = mPayStatus;
    }

    public void setShippingName(String mShippingName) {
        this.mShippingName = mShippingName;
    }

    public void setInvoiceNumber(String mInvoiceNumber) {
        this.mInvoiceNumber = mInvoiceNumber;
    }

    public void setAddress(Address address) {
        this.mAddress = address;
    }

    public void setReceiptContent(String mReceiptContent) {
        this.mReceiptContent = mReceiptContent;
    }

    public void setReceiptTitle(String mReceiptTitle) {
        this.mReceiptTitle = mReceiptTitle;
    }

    public void setIdentifyNumber(String mIdentifyNumber) {
        this.mIdentifyNumber = mIdentifyNumber;
    }

    public void setBillType(String mBillType) {
        this.mBillType = mBillType;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through. Passing null makes
     * getMerchandiseList return null.
     */
    public void setMerchandiseList(ArrayList<Merchandise> mMchandiseList) {
        this.mMerchandiseList = mMchandiseList;
    }


    public void setDownloadLink(String mDownloadLink) {
        this.mDownloadLink = mDownloadLink;
    }

    public void setNeedReceipt(String mNeedReceipt) {
        this.mNeedReceipt = mNeedReceipt;
    }
    public void setPriceShowList(List<PriceShowItem> priceShowItems) {
        this.mPriceShowList = priceShowItems;
    }

    public void setLogisticsInfo(LogisticsInfo logisticsInfo) {
        this.mLogisticsInfo = logisticsInfo;
    }

    /**
     * Neither reads nor changes this order's fields. It wraps the callback in a new OrderListener
     * and passes the status string, page, size and token unchanged to the DataSourceProxy
     * singleton.
     */
    public void getOrderStatusByState(IOrderCallback callback, String orderStatus, int page, int size, String token) {
        DataSourceProxy.getInstance().getOrderStatus(new OrderListener(callback), orderStatus, page, size, token);
    }

    /**
     * Same pattern as getOrderStatusByState, keyed by orderSn. The result arrives later through
     * callback.onComplete or onError, and only if the callback is still reachable.
     */
    public void acceptOrder(IOrderCallback callback, String orderSn, String token) {
        DataSourceProxy.getInstance().acceptOrder(new OrderListener(callback), orderSn, token);
    }

    public void cancelOrder(IOrderCallback callback, String orderSn, String token) {
        DataSourceProxy.getInstance().cancelOrder(new OrderListener(callback), orderSn, token);
    }

    public void followOrder(IOrderCallback callback, String orderSn, String token) {
        DataSourceProxy.getInstance().followOrder(new OrderListener(callback), orderSn, token);
    }

    @Override
    public String toString() {
        // Includes every field, with the lists and nested objects rendered through their own
        // toString, so the output can be long.
        return "Order{" +
                "mId='" + mId + '\'' +
                ", mOrderSn='" + mOrderSn + '\'' +
                ", mOrderAmount=" + mOrderAmount +
                ", mOrderStatus=" + mOrderStatus +
                ", mOrderCreateTime='" + mOrderCreateTime + '\'' +
                ", mPayName='" + mPayName + '\'' +
                ", mPayStatus=" + mPayStatus +
                ", mPayCode='" + mPayCode + '\'' +
                ", mShippingAmount=" + mShippingAmount +
                ", mShippingStatus=" + mShippingStatus +
                ", mShippingTime='" + mShippingTime + '\'' +
                ", mShippingName='" + mShippingName + '\'' +
                ", mInvoiceNumber='" + mInvoiceNumber + '\'' +
                ", mAddress=" + mAddress +
                ", mReceiptTitle='" + mReceiptTitle + '\'' +
                ", mReceiptContent='" + mReceiptContent + '\'' +
                ", mBillType='" + mBillType + '\'' +
                ", mIdentifyNumber='" + mIdentifyNumber + '\'' +
                ", mDownloadLink='" + mDownloadLink + '\'' +
                ", mNeedReceipt='" + mNeedReceipt + '\'' +
                ", mMerchandiseList=" + mMerchandiseList +
                ", mPriceShowList=" + mPriceShowList +
                ", mLogisticsInfo=" + mLogisticsInfo +
                ", recycleOrder=" + recycleOrder +
                ", recycle_order_url='" + recycle_order_url + '\'' +
                '}';
    }

    /**
     * Collage status codes 1 to 5. They share the values 1 and 2 with PayType, so a bare int does
     * not tell which group it comes from.
     */
    public class CollageOrderStatus {
        public static final int ORDER_TOPAY = 1;
        public static final int ORDER_IN_PROGRESS = 2;
        public static final int ORDER_FAIL = 3;
        public static final int ORDER_COMPLETE = 4;
        public static final int COLLAGE_FAIL = 5;
    }

    /**
     * Delivery codes run from 150 to 162 with 157 skipped, plus ORDER_JIANHUO_ING at 6, well
     * outside that block.
     */
    public class DeliverStatus{
        public static final int ORDER_JIANHUO_ING = 6;
        public static final int ORDER_TO_DELIVER = 150;
        public static final int ORDER_TO_PREPARE = 151;
        public static final int ORDER_PREPARING = 152;
        public static final int ORDER_PREPARED = 153;
        public static final int ORDER_LACK = 154;
        public static final int ORDER_LACK_WAIT = 155;
        public static final int ORDER_JIANHUO_ED = 156;
        public static final int ORDER_DELIVERED = 158;
        public static final int ORDER_DELIVER_FAIL = 159;
        public static final int ORDER_DELIVER_RETRY = 160;
        public static final int ORDER_ACCEPT = 161;//确认收货
        public static final int ORDER_TUIHUO = 162;
    }

    /**
     * Adapts ResponseCallback to IOrderCallback. The caller is held only through a WeakReference,
     * so a pending request does not keep it alive. As an inner class, each listener also holds a
     * reference to the enclosing Order.
     */
    private class OrderListener implements ResponseCallback {
        private WeakReference<IOrderCallback> mWeakRef = null;

        public OrderListener(IOrderCallback callback) {
            mWeakRef = new WeakReference<IOrderCallback>(callback);
        }

        /**
         * Start and progress events are not forwarded, because IOrderCallback receives only
         * completion and errors.
         */
        public void onStart(String jsonCacheKey) {

        }

        public void onProgress(float current, String speed) {

        }

        @Override
        public void onComplete(Object result, String jsonCacheKey) {
            // get() returns null once the caller has been garbage collected, and the null check
            // then turns delivery into a no-op.
            IOrderCallback callback = mWeakRef.get();
            if (callback != null) {
                callback.onComplete(result, jsonCacheKey);
            }
        }

        @Override
        public void onError(AppException e, String jsonCacheKey) {
            // Uses the same weak lookup as onComplete, so an error meant for a collected caller is
            // discarded without notice.
            IOrderCallback callback = mWeakRef.get();
            if (callback != null) {
                callback.onError(e, jsonCacheKey);
            }
        }
    }
}
