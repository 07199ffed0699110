/*
 * Extends Merchandise with a sale price, three promotion texts, a spec value, a colour name and a
 * stock flag. All of them are filled through setters and read back through getters.
 */
package cn.dradaria.nubiashop.model;

public class SpecialOffer extends Merchandise{
    /**
     * Stays 0.0 until setSalePrice is called; nothing in this class derives it from the other
     * fields.
     */
    private double mSalePrice;
    private String mPromotionDesc;
    private String mPromotionName;
    private String mPromotionContent;
    private String specValue;
    private String mColorName;
    private boolean stock;


    /**
     * Returns the price inherited from Merchandise, not mSalePrice; the sale price is only stored
     * here and read through getSalePrice.
     */
    @Override
    public double calculatePrice() {
        return getPrice();
    }

    public String getColorName() {
        return mColorName;
    }


    public String getPromotionContent() {
        return mPromotionContent;
    }

    public String getPromotionDesc() {
        return mPromotionDesc;
    }

    public String getPromotionName() {
        return mPromotionName;
    }

    public double getSalePrice() {
        return mSalePrice;
    }

    public String getSpecValue() {
        return specValue;
    }

    public boolean isStock() {
        return stock;
    }

    public void setColorName(String colorName) {
        this.mColorName = colorName;
    }

    public void setPromotionContent(String promotionContent) {
        this.mPromotionContent = promotionContent;
    }

    public void setPromotionDesc(String promotionDesc) {
        this.mPromotionDesc = promotionDesc;
    }

    public void setPromotionName(String promotionName) {
        this.mPromotionName = promotionName;
    }

    public void setSalePrice(double salePrice) {
        this.mSalePrice = salePrice;
    }

    public void setSpecValue(String specValue) {
        this.specValue = specValue;
    }

    public void setStock(boolean stock) {
        this.stock = stock;

    }
}
