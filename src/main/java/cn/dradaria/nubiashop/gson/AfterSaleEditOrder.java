/*
 * Groups the data for editing an after-sale order into nested holders. info carries the order's
 * phone and buyer fields, extendlink carries an Agreement and a list of image strings, and detail
 * carries two lists of AfterSaleTipInfo. Three further lists hold String or CanBuyInsurance
 * entries. Every holder has only fields, or getters and setters, and no logic. AllRegions,
 * AfterSaleInfo, Agreement and ExtendLink are non-static inner classes, so each instance is tied
 * to an enclosing AfterSaleEditOrder. AfterSaleOrderPostDetail is static.
 */
package cn.dradaria.nubiashop.gson;

import java.util.ArrayList;

public class AfterSaleEditOrder
{

    /**
     * A list of plain strings; each field is null until set, and setters keep the given list
     * reference.
     */
    private ArrayList<String> allregions;
    private ArrayList<String> canbuydate;
    /**
     * Element type CanBuyInsurance; this class only stores the list.
     */
    private ArrayList<CanBuyInsurance> canbuyinsurance;
    /**
     * The setter's parameter name differs from the field, but it assigns info directly.
     */
    private AfterSaleInfo info;
    private ExtendLink extendlink;
    /**
     * Holds the correct and incorrect tip lists.
     */
    private AfterSaleOrderPostDetail detail;


    public ArrayList<String> getAllregions() {
        return allregions;
    }

    public ArrayList<String> getCanbuydate() {
        return canbuydate;
    }

    public ArrayList<CanBuyInsurance> getCanbuyinsurance() {
        return canbuyinsurance;
    }

    public AfterSaleInfo getInfo() {
        return info;
    }

    public ExtendLink getExtendlink() {
        return extendlink;
    }

    public AfterSaleOrderPostDetail getDetail() {
        return detail;
    }

    public void setAllregions(ArrayList<String> allregions) {
        this.allregions = allregions;
    }

    public void setCanbuydate(ArrayList<String> canbuydate) {
        this.canbuydate = canbuydate;
    }

    public void setCanbuyinsurance(ArrayList<CanBuyInsurance> canbuyinsurance) {
        this.canbuyinsurance = canbuyinsurance;
    }

    public void setInfo(AfterSaleInfo afterSaleInfo) {
        this.info = afterSaleInfo;
    }

    public void setExtendlink(ExtendLink extendlink) {
        this.extendlink = extendlink;
    }

    public void setDetail(AfterSaleOrderPostDetail afterSaleOrderPostDetail) {
        this.detail = afterSaleOrderPostDetail;
    }


    /**
     * Six String fields with a getter and setter each. Being a non-static inner class, it can be
     * created only through an AfterSaleEditOrder instance.
     */
    public class AllRegions
    {

        private String jd;
        private String nubia;
        private String other;
        private String suning;
        private String tiyan;
        private String tmall;


        public String getJd() {
            return jd;
        }

        public String getNubia() {
            return nubia;
        }

        public String getOther() {
            return other;
        }

        public String getSuning() {
            return suning;
        }

        public String getTiyan() {
            return tiyan;
        }

        public String getTmall() {
            return tmall;
        }

        public void setJd(String jd) {
            this.jd = jd;
        }

        public void setNubia(String nubia) {
            this.nubia = nubia;
        }

        public void setOther(String other) {
            this.other = other;
        }

        public void setSuning(String suning) {
            this.suning = suning;
        }

        public void setTiyan(String tiyan) {
            this.tiyan = tiyan;
        }

        public void setTmall(String tmall) {
            this.tmall = tmall;
        }


    }

    /**
     * The order's buyer and phone fields, all Strings, with buydate, imei and productAmount kept
     * as text and never parsed here. Reached through getInfo.
     */
    public class AfterSaleInfo
    {
        private String buydate;
        private String buysource;
        private String imei;
        private String insuranceName;
        private String insuranceSku;
        private String mobile;
        private String orderSn;
        private String phoneBackImg;
        private String phoneImg;
        private String phoneSku;
        private String phonemodel;
        private String productAmount;
        private String username;


        public String getBuydate() {
            return buydate;
        }

        public String getBuysource() {
            return buysource;
        }

        public String getImei() {
            return imei;
        }

        public String getInsuranceName() {
            return insuranceName;
        }

        public String getInsuranceSku() {
            return insuranceSku;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public String getPhoneBackImg() {
            return phoneBackImg;
        }

        public String getPhoneImg() {
            return phoneImg;
        }

        public String getPhoneSku() {
            return phoneSku;
        }

        public String getPhonemodel() {
            return phonemodel;
        }

        public String getProductAmount() {
            return productAmount;
        }

        public String getUsername() {
            return username;
        }


        public void setBuydate(String buydate) {
            this.buydate = buydate;
        }

        public void setBuysource(String buysource) {
            this.buysource = buysource;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setInsuranceName(String insuranceName) {
            this.insuranceName = insuranceName;
        }

        public void setInsuranceSku(String insuranceSku) {
            this.insuranceSku = insuranceSku;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setOrderSn(String orderSn) {
            this.orderSn = orderSn;
        }

        public void setPhoneBackImg(String phoneBackImg) {
            this.phoneBackImg = phoneBackImg;
        }

        public void setPhoneImg(String phoneImg) {
            this.phoneImg = phoneImg;
        }

        public void setPhoneSku(String phoneSku) {
            this.phoneSku = phoneSku;
        }

        public void setPhonemodel(String phonemodel) {
            this.phonemodel = phonemodel;
        }

        public void setProductAmount(String productAmount) {
            this.productAmount = productAmount;
        }

        public void setUsername(String username) {
            this.username = username;
        }

    }

    /**
     * Two String fields, halfyear and oneyear, reached only through ExtendLink.getAgreement in
     * this file.
     */
    public class Agreement
    {

        private String halfyear;
        private String oneyear;


        public String getHalfyear() {
            return halfyear;
        }

        public String getOneyear() {
            return oneyear;
        }

        public void setHalfyear(String halfyear) {
            this.halfyear = halfyear;
        }

        public void setOneyear(String oneyear) {
            this.oneyear = oneyear;
        }


    }

    /**
     * Combines one Agreement with a list of image strings; both stay null until their setters run.
     */
    public class ExtendLink
    {

        private Agreement agreement;
        private ArrayList<String> imageurl;


        public Agreement getAgreement() {
            return agreement;
        }

        public ArrayList<String> getImageurl() {
            return imageurl;
        }

        public void setAgreement(Agreement agreement) {
            this.agreement = agreement;
        }

        public void setImageurl(ArrayList<String> imageurl) {
            this.imageurl = imageurl;
        }


    }

    /**
     * Unlike its siblings this class is static and exposes public fields with no accessors, so
     * callers read and assign the lists directly. Both lists are null unless assigned.
     */
    public static class AfterSaleOrderPostDetail
    {
        //未通过提示信息
        public ArrayList<AfterSaleTipInfo> incorrect;

        //通过检测提示信息
        public ArrayList<AfterSaleTipInfo> correct;
    }

}
