/*
 * Describes one insurance product offered for a phone model, with its name, sku, category, price,
 * agreement document and a purchase-eligibility code. Every getter and setter stores or returns
 * its value unchanged, and no method checks the canBuy code or the price. Accessor names keep the
 * underscores of the snake_case fields, for example getInsurance_price, and field-based JSON
 * mapping uses keys like insurance_price.
 */
package cn.dradaria.nubiashop.gson;

/**
 * 有资格购买的保险种类型
 *
 */
public class CanBuyInsurance {

    /**
     * 保险商品名
     */
    private String insurance_name;

    /**
     * 保险商品单价
     */
    private double insurance_price;

    /**
     * 保险商品编号
     */
    private String insurance_sku;

    /**
     * 保险商品大类
     */
    private String insurance_type;

    /**
     * 适用该保险商品的手机
     */
    private String model;

    /**
     * 0：不能购买，
     * 1：可以购买，
     * 2：已经购买相同保险，
     * 3：重复购买同一个单据号
     */
    private int canBuy;

    /**
     * 保险合同的下载路径
     */
    private String agreementlink;

    /**
     * 保险合同名
     */
    private String agreementname;

    public String getAgreementlink() {
        return agreementlink;
    }

    public String getAgreementname() {
        return agreementname;
    }

    /**
     * Returns the raw code unchanged, so callers must tell the four documented values apart
     * themselves.
     */
    public int getCanBuy() {
        return canBuy;
    }

    public String getInsurance_name() {
        return insurance_name;
    }

    /**
     * Held as a double, so decimal amounts are stored only approximately.
     */
    public double getInsurance_price() {
        return insurance_price;
    }

    public String getInsurance_sku() {
        return insurance_sku;
    }

    public String getInsurance_type() {
        return insurance_type;
    }

    public String getModel() {
        return model;
    }

    public void setAgreementlink(String agreementlink) {
        this.agreementlink = agreementlink;
    }

    public void setAgreementname(String agreementname) {
        this.agreementname = agreementname;
    }

    public void setCanBuy(int canBuy) {
        this.canBuy = canBuy;
    }

    public void setInsurance_name(String insuranceName) {
        insurance_name = insuranceName;
    }

    public void setInsurance_price(double insurancePrice) {
        insurance_price = insurancePrice;
    }

    public void setInsurance_sku(String insuranceSku) {
        insurance_sku = insuranceSku;
    }

    public void setInsurance_type(String insuranceType) {
        insurance_type = insuranceType;
    }

    public void setModel(String model) {
        this.model = model;
    }

}
