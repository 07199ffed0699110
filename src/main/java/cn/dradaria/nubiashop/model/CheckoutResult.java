/*
 * Plain holder for one checkout calculation: the addresses, the product, shipping, discount, pay
 * and cash-on-delivery amounts, the shipping and payment options, the receipt settings, the credit
 * and recycle limits, and the last chosen address, shipping and payment. It does no calculation;
 * each getter returns exactly what its setter stored. Numbers default to 0, and lists and
 * mLastPaymentCode default to null until set.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class CheckoutResult {

    /**
     * The list is stored and returned by reference, so changes through the getter show up here.
     */
    private List<Address> mAddressList;

    /**
     * Amounts are floats, which cannot hold many decimal values exactly (0.1f, for example), so
     * small rounding differences can appear in sums.
     */
    private float mProductAmount;

    private boolean mAllowUseCoupon;

    private float mShippingAmount;

    private List<ShippingItem> mShippingItems;

    private List<PaymentItem> mPayments;

    private boolean mAllowReceipt;

    private List<ReceiptTypeInfos> mReceiptTypeInfos;

    /**
     * Its setter is named setmTaxList, not setTaxList; callers must use that name.
     */
    private List<Integer> mTaxList;

    private int mReceiptType;

    /**
     * Separate from useRecyleAmount: getUsedRecyleAmount reads this field and getUseRecyleAmount
     * reads the other, so the two must not be swapped.
     */
    private float mUsedRecyleAmount;

    private float mMaxUseRecyleAmount;

    /**
     * Separate from mMaxUseCreditNum, despite the near-identical name; each has its own getter and
     * setter.
     */
    private int mMaxUsedCreditNum;

    /**
     * Stored as given; nothing in this class converts credits to money with it.
     */
    private float mCreditRatio;

    private List<Production> mProductionList;

    private List<PriceShowItem> mPriceShowList;

	/**
	 * An int, so 0 is read back when the last address was never set.
	 */
	private int mLastAddressId; // 最后一次选择的地址

    private int mLastShippingId; // 最后选择的送货方式

    private String mLastPaymentCode; // 最后选择的支付方式

    private float mDiscountAmount; // 优惠券金额

    private float mPayAmount; // 实际支付金额

	private float mCreditAmount; // 积分所抵扣的金额 ，单位：元

	private int mCreditNum; // 可用积分数量，这个用于填写结算页面时，显示可用积分

	private int mMaxUseCreditNum; // 最大可使用积分给

	private float mCodAmount; // 货到付款需要支付的物流费用

	/**
	 * The parameter is stored unchanged in useRecyleAmount.
	 */
	public float getUseRecyleAmount() {
		return useRecyleAmount;
	}

	public void setUseRecyleAmount(float useCrazeAmount) {
		this.useRecyleAmount = useCrazeAmount;
	}

	public float getUsedRecyleAmount() {
		return mUsedRecyleAmount;
	}

	public void setUsedRecyleAmount(float usedcrazeAmount) {
		this.mUsedRecyleAmount = usedcrazeAmount;
	}

	private float useRecyleAmount;

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<Integer> getTaxList() {
		return mTaxList;
	}

	public void setmTaxList(List<Integer> mTaxList) {
		this.mTaxList = mTaxList;
	}

	public List<Address> getAddressList() {
		return mAddressList;
	}

	public void setAddressList(List<Address> addressList) {
		this.mAddressList = addressList;
	}

	public float getProductAmount() {
		return mProductAmount;
	}

	public void setProductAmount(float productAmount) {
		this.mProductAmount = productAmount;
	}

	public boolean isAllowUseCoupon() {
		return mAllowUseCoupon;
	}

	public void setAllowUseCoupon(boolean allowUseCoupon) {
		this.mAllowUseCoupon = allowUseCoupon;
	}

	public float getShippingAmount() {
		return mShippingAmount;
	}

	public void setShippingAmount(float shippingAmount) {
		this.mShippingAmount = shippingAmount;
	}

	public List<ShippingItem> getShippingItems() {
		return mShippingItems;
	}

	public void setShippingItems(List<ShippingItem> shippingItems) {
		this.mShippingItems = shippingItems;
	}

	public List<PaymentItem> getPayments() {
		return mPayments;
	}

	public void setPayments(List<PaymentItem> payments) {
		this.mPayments = payments;
	}

	public boolean isAllowReceipt() {
		return mAllowReceipt;
	}

	public void setAllowReceipt(boolean allowReceipt) {
		this.mAllowReceipt = allowReceipt;
	}

	public List<ReceiptTypeInfos> getReceiptTypeInfos() {
		return mReceiptTypeInfos;
	}

	public void setReceiptTypeInfos(List<ReceiptTypeInfos> receiptTypeInfos) {
		this.mReceiptTypeInfos = receiptTypeInfos;
	}

	public int getReceiptType() {
		return mReceiptType;
	}

	public void setReceiptType(int receiptType) {
		this.mReceiptType = receiptType;
	}

	public float getMaxUseRecyleAmount() {
		return mMaxUseRecyleAmount;
	}

	public void setMaxUseRecyleAmount(float maxUseCrazeAmount) {
		this.mMaxUseRecyleAmount = maxUseCrazeAmount;
	}

	public int getMaxUsedCreditNum() {
		return mMaxUsedCreditNum;
	}

	public void setMaxUsedCreditNum(int maxUsedCreditNum) {
		this.mMaxUsedCreditNum = maxUsedCreditNum;
	}

	public float getCreditRatio() {
		return mCreditRatio;
	}

	public void setCreditRatio(float creditRatio) {
		this.mCreditRatio = creditRatio;
	}

	public List<Production> getProductionList() {
		return mProductionList;
	}

	public void setProductionList(List<Production> productionList) {
		this.mProductionList = productionList;
	}

	public List<PriceShowItem> getPriceShowList() {
		return mPriceShowList;
	}

	public void setPriceShowList(List<PriceShowItem> priceShowList) {
		this.mPriceShowList = priceShowList;
	}

	/**
	 * Like the other last-choice fields, this only carries the value it was set to.
	 */
	public int getLastAddressId() {
		return mLastAddressId;
	}

	public void setLastAddressId(int lastAddressId) {
		this.mLastAddressId = lastAddressId;
	}

	public int getLastShippingId() {
		return mLastShippingId;
	}

	public void setLastShippingId(int lastShippingId) {
		this.mLastShippingId = lastShippingId;
	}

	public String getLastPaymentCode() {
		return mLastPaymentCode;
	}

	public void setLastPaymentCode(String lastPaymentCode) {
		this.mLastPaymentCode = lastPaymentCode;
	}

	public float getDiscountAmount() {
		return mDiscountAmount;
	}

	public void setDiscountAmount(float discountAmount) {
		this.mDiscountAmount = discountAmount;
	}

	public float getPayAmount() {
		return mPayAmount;
	}

	public void setPayAmount(float payAmount) {
		this.mPayAmount = payAmount;
	}

	public float getCreditAmount() {
		return mCreditAmount;
	}

	public void setCreditAmount(float creditAmount) {
		this.mCreditAmount = creditAmount;
	}

	public int getCreditNum() {
		return mCreditNum;
	}

	public void setCreditNum(int creditNum) {
		this.mCreditNum = creditNum;
	}

	public int getMaxUseCreditNum() {
		return mMaxUseCreditNum;
	}

	public void setMaxUseCreditNum(int maxUseCreditNum) {
		this.mMaxUseCreditNum = maxUseCreditNum;
	}

	/**
	 * Holds whatever the caller set; it is not added to mPayAmount here.
	 */
	public float getCodAmount() {
		return mCodAmount;
	}

	public void setCodAmount(float codAmount) {
		this.mCodAmount = codAmount;
	}
}
