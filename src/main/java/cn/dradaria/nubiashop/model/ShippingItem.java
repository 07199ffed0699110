/*
 * Describes one shipping option: its id, name, fee, a cash-on-delivery indicator and a list of fee
 * calculations. Each calculation (Calculators) lists the ShippingProduct entries it covers. All
 * values are plain fields with getters and setters, and nothing here computes the fee or subtotals
 * from one another.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class ShippingItem {
    /**
     * Null until setCalculatorsList is called; the getter returns the stored list itself.
     */
    private List<Calculators> mCalculatorsList;
    private float mFee;
    private int mId;
    private String mName;
    /**
     * Kept as an int, not a boolean, and not interpreted in this class.
     */
    private int mSupportCod;

    public List<Calculators> getCalculatorsList() {
        return mCalculatorsList;
    }

    public float getFee() {
        return mFee;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getSupportCod() {
        return mSupportCod;
    }

    public void setCalculatorsList(List<Calculators> calculatorsList) {
        mCalculatorsList = calculatorsList;
    }

    public void setFee(float fee) {
        mFee = fee;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSupportCod(int supportCod) {
        mSupportCod = supportCod;
    }

    /**
     * One fee calculation: number, unit price, extra charge and subtotal are all stored as given.
     * The subtotal is never recomputed from price, number or extra charge here, so a caller that
     * changes one must update the others itself.
     */
    public static class Calculators {
        private float mExtraPrice;//附加费用
        private int mNumber;
        private float mPrice;//单价
        private List<ShippingProduct> mShippingProducts;
        private float mSubtotal;//小计

        public float getExtraPrice() {
            return mExtraPrice;
        }

        public int getNumber() {
            return mNumber;
        }

        public float getPrice() {
            return mPrice;
        }

        public List<ShippingProduct> getShippingProducts() {
            return mShippingProducts;
        }

        public float getSubtotal() {
            return mSubtotal;
        }

        public void setExtraPrice(float extraPrice) {
            mExtraPrice = extraPrice;
        }

        public void setNumber(int number) {
            mNumber = number;
        }

        public void setPrice(float price) {
            mPrice = price;
        }

        public void setShippingProducts(List<ShippingProduct> shippingProducts) {
            mShippingProducts = shippingProducts;
        }

        public void setSubtotal(float subtotal) {
            mSubtotal = subtotal;
        }
    }

    /**
     * A product name with a count, as listed under one Calculators entry.
     */
    public static class ShippingProduct {
        private String mName;
        private int mNum;

        public String getName() {
            return mName;
        }

        public int getNum() {
            return mNum;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setNum(int num) {
            mNum = num;
        }
    }
}
