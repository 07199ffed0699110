/*
 * Holds the state of one checkout: the server's CheckoutOrder result, the CreateOrderParam being
 * filled in, the chosen productions and a lazily loaded array of shipping-time values. The
 * expected order of calls is setResult, then initCreateOrderParam, which writes first-choice
 * defaults and sends view analytics. After that, setters change shipping, receipt and tax choices,
 * and getters map them back to labels or indexes. The shipping time is stored as a raw entry of
 * R.array.shippingarray, and its position 0 to 2 decides the label.
 */
package cn.dradaria.nubiashop.model;

import android.text.TextUtils;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.CheckoutOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class OrderDataManager {
    private CheckoutOrder mResult = null;
    private UseCouponResult mCouponResult = null;
    /**
     * Created once and never replaced. Every setter writes into this same object, and getParam
     * hands it out live.
     */
    private CreateOrderParam mParam = new CreateOrderParam();
    List<Production> productions = new ArrayList<Production>();
    /**
     * Loaded on first use by whichever shipping method or initCreateOrderParam runs first, then
     * reused.
     */
    private String[] mShippingArray = null;
    /**
     * Maps the stored payment code to a label. "alipay" and "wxapppay" both give pay_online and
     * "cod" gives pay_on. Any other code, including null, gives null; putting the constant first
     * in equals keeps a null code from throwing.
     */
    public String getPayName() {
    	String recode=mParam.getPayment();
    	if ("alipay".equals(recode) || "wxapppay".equals(recode)) {
    		return AppContext.getAppResources().getString(R.string.pay_online);
    	} else if ("cod".equals(recode)) {
    		return AppContext.getAppResources().getString(R.string.pay_on);
    	}
    	return null;
    }
    public String getPaymentCode(){
    	return mParam.getPayment();
    }
    public List<Production> getProductions() {
        return productions;
    }

    public String getReceiptTitle(){
        return mParam.getReceiptTitle();
    }

    public int getReceiptType(){
        return mParam.getReceiptCode();
    }

    public synchronized CheckoutOrder getResult() {
        return mResult;
    }

    /**
     * Compares the stored time with the first three entries in turn. It returns 0 to 2 for a
     * match, or -1 when the time is empty or matches none; right after initCreateOrderParam it
     * returns 0.
     */
    public int getShippingTimeIndex(){
        if(null == mShippingArray){
            mShippingArray = AppContext.getAppResources().getStringArray(R.array.shippingarray);
        }
        String time = mParam.getShippingTime();
        
        if(!TextUtils.isEmpty(time)){
        	if(time.equals(mShippingArray[0])){
        		return 0;
        	}else if(time.equals(mShippingArray[1])){
        		return 1;
        	}else if(time.equals(mShippingArray[2])){
        		return 2;
        	}	
        }
        
        return -1;
    }
    
    /**
     * Uses the same first-three-entries match: 0 gives deliver_weekday, 1 deliver_all_time, 2
     * deliver_weekend, and anything else null.
     */
    public String getShippingTimeName() {
        if(null == mShippingArray) {
            mShippingArray = AppContext.getAppResources().getStringArray(R.array.shippingarray);
        }
        String id = mParam.getShippingTime();
        if (!TextUtils.isEmpty(id)) {
            if (id.equals(mShippingArray[0])) {
                return AppContext.getAppResources().getString(R.string.deliver_weekday);
            } else if (id.equals(mShippingArray[1])) {
                return AppContext.getAppResources().getString(R.string.deliver_all_time).toString();
            } else if (id.equals(mShippingArray[2])) {
                return AppContext.getAppResources().getString(R.string.deliver_weekend).toString();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    public String getTaxNumber(){
    	return mParam.getTaxNumber();
    }

    /**
     * setResult must have been called with a non-null result, since mResult is used without a
     * check. Returns true as soon as one offered payment has exactly this code. A null payment
     * list gives false.
     */
    public boolean hasPaymentCode(String code){

        List<CheckoutOrder.Payments> payments = mResult.getApkInfo().getPayments();
        if(null != payments){
            for(CheckoutOrder.Payments payment:payments){
                if(payment.getCode().equals(code)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Fills mParam from mResult and reports success. It returns false if mResult is null, if no
     * payments exist, or if amount info is missing; in the last case the address, shipping,
     * payment, sign and receipt values are already written. The defaults are the first shipping
     * entry, the first payment, title 个人 with receipt code 1, and the first receipt info when
     * receipts are allowed.
     */
    public boolean initCreateOrderParam() {
        if(null == mResult){
            return false;
        }
        if(null == mShippingArray){
            mShippingArray = AppContext.getAppResources().getStringArray(R.array.shippingarray);
        }
        CheckoutOrder.CheckoutAddress address = mResult.getApkInfo().getApkMemberAddress();
        if(null != address){
        	mParam.setAddressDetail(address.getRegionName()+address.getAddress());
        	mParam.setAddressName(address.getConsignee());
        	mParam.setAddressPhone(address.getMobile());
        	mParam.setShippingAddress(address.getId());
        }

        mParam.setShippingTime(mShippingArray[0]);
        List<CheckoutOrder.Payments> payments = mResult.getApkInfo().getPayments();
        if(null != payments && payments.size() > 0){
            CheckoutOrder.Payments payment = payments.get(0);
            mParam.setPayment(payment.getCode());
            mParam.setOrderSign(mResult.getApkInfo().getOrderSign());
            mParam.setApkSign(mResult.getApkInfo().getApkSign());
            CheckoutOrder.Receipt receipt = mResult.getApkInfo().getReceipt();
            mParam.setNeedReceipt(receipt.getAllowReceipt());
            // A positive allow value with a receipt-info list takes the type and name from its
            // first entry, so that list must not be empty.
            if(receipt.getAllowReceipt() > 0 && null != receipt.getReceiptInfos()){

                mParam.setReceiptType(receipt.getReceiptInfos().get(0).getNameEn());
                mParam.setReceiptName(receipt.getReceiptInfos().get(0).getNameCn());
            }
            mParam.setReceiptLength(mResult.getApkInfo().getReceiptLength());
            mParam.setReceiptTitle("个人");
            mParam.setReceiptCode(1);
            CheckoutOrder.OrderAmount amount = mResult.getApkInfo().getApkOrderAmountInfo();
            if(null != amount){
                mParam.setUserCredit(amount.getMaxCanUseCreditNum());
                mParam.setCreditAmount(amount.getCreditAmount());
                mParam.setVoucher(amount.getRecyleAmount());
                mParam.setCouponAmount(amount.getCouponAmount());
                mParam.setOrderAmount(amount.getOrderAmount());
                // One UUID is shared by every event from this call, so they can be grouped as one
                // checkout view.
                String uuid = UUID.randomUUID().toString();
                if (null != mResult && mResult.getApkInfo().getApkProductInfo() != null) {
                    // Each product sends one evt_view_order_check event with parent id 0, then one
                    // per child with the product's spec id as parent id. A product with two
                    // children therefore sends three events.
                    for(CheckoutOrder.CheckoutProductInfo productInfo : mResult.getApkInfo().getApkProductInfo()) {
                        try {
                            HashMap<String, String> vars = new HashMap<String, String>();
                            vars.put("attr_view_request_id", uuid);
                            vars.put("attr_order_amount", mResult.getApkInfo().getApkOrderAmountInfo().getOrderAmount() + "");
                            vars.put("attr_product_amount", mResult.getApkInfo().getApkOrderAmountInfo().getProductAmount() + "");
                            vars.put("attr_product_type", productInfo.getProductType() + "");
                            vars.put("attr_product_id", productInfo.getSpecId() + "");
                            vars.put("attr_number", productInfo.getNumber() + "");
                            vars.put("attr_cate_id", productInfo.getCateId() + "");
                            vars.put("attr_price", productInfo.getPrice() + "");
                            vars.put("attr_parent_id", "" + 0);
                            AnalyticsHelper.trackEvent(AppContext.getContext(), "evt_view_order_check", vars);
                            for (CheckoutOrder.ChildrenInfo childrenInfo : productInfo.getChildrenInfos()) {
                                HashMap<String, String> childrenVars = new HashMap<String, String>();
                                childrenVars.put("attr_view_request_id", uuid);
                                childrenVars.put("attr_order_amount", mResult.getApkInfo().getApkOrderAmountInfo().getOrderAmount() + "");
                                childrenVars.put("attr_product_amount", mResult.getApkInfo().getApkOrderAmountInfo().getProductAmount() + "");
                                childrenVars.put("attr_product_type", childrenInfo.getProducType() + "");
                                childrenVars.put("attr_product_id", childrenInfo.getSpecId() + "");
                                childrenVars.put("attr_number", childrenInfo.getNum() + "");
                                childrenVars.put("attr_cate_id", childrenInfo.getCateId() + "");
                                childrenVars.put("attr_price", childrenInfo.getPrice() + "");
                                childrenVars.put("attr_origin_price", childrenInfo.getOriginalPrice() + "");
                                childrenVars.put("attr_parent_id", productInfo.getSpecId() + "");
                                AnalyticsHelper.trackEvent(AppContext.getContext(), "evt_view_order_check", childrenVars);
                            }
                        } catch (Exception e) {
                            // A failure such as a null child list skips only the rest of that
                            // product's events. The loop goes on and the method still returns
                            // true.
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * True if the decimal text of length occurs inside the stored receipt length string, and false
     * for an empty or null one. With a stored "15,18", length 18 gives true and 17 gives false.
     */
    public boolean isTaxLengValid(int length){
        if(TextUtils.isEmpty(mParam.getReceiptLength())){
            return false;
        } else {
            return mParam.getReceiptLength().contains(""+length);
        }
    }
    /**
     * @param productions the productions to set
     */
    public void setProductions(List<Production> productions) {
        this.productions = productions;
    }

    public void setReceiptTitle(String receiptTitle){
        mParam.setReceiptTitle(receiptTitle);
    }

    /**
     * Writes the int receipt code that getReceiptType reads. This is not the string receipt type
     * that initCreateOrderParam takes from receipt info.
     */
    public void setReceiptType(int receiptType){
        mParam.setReceiptCode(receiptType);
    }

    public synchronized void setResult(CheckoutOrder mResult) {
        this.mResult = mResult;
    }

    /**
     * An index outside the array is ignored and the previous time kept. For example, -1 from
     * getShippingTimeIndex changes nothing.
     */
    public void setShippingIndex(int index){
        if(null == mShippingArray){
            mShippingArray = AppContext.getAppResources().getStringArray(R.array.shippingarray);
        }
        if(index >=0 && index < mShippingArray.length){
            mParam.setShippingTime(mShippingArray[index]);
        }
    }
    public void setTaxNumber(String number){
    	mParam.setTaxNumber(number);
    }
    public CreateOrderParam getParam() {
        return mParam;
    }
    public UseCouponResult getCouponResult() {
        return mCouponResult;
    }

    /**
     * Sorts addresses by isDefault in descending order. With lhs 0 and rhs 1 it returns 1, so rhs
     * comes first.
     */
    private class AddressComparator implements Comparator<Address> {
        @Override
        public int compare(Address lhs, Address rhs) {
            return rhs.getIsDefault() - lhs.getIsDefault();
        }

    }

}
