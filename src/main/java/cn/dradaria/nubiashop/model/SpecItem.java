/*
 * Holds one selectable product specification (colour, spec value, price, stock, image and link
 * strings, plus an enable flag) and compares items by value. Data enters through the setters and
 * leaves through the getters. equals and hashCode both read all twelve fields, so two items are
 * equal only when every field matches, nulls included.
 */
package cn.dradaria.nubiashop.model;

public class SpecItem {


    private String colorName;
    private String colorValue;
    private String defaultImage;
    /**
     * Public and writable directly, unlike the other fields, yet it still takes part in equals and
     * hashCode, so flipping it on an item held in a HashSet or used as a HashMap key changes its
     * hash.
     */
    public boolean isEnable = false;

    private String id;
    /**
     * Price is kept as text, so equals compares characters: "1.0" and "1.00" make different items.
     */
    private String price;
    private String productId;
    private String productName;
    private String shopUrl;
    private String specValue;
    private boolean stock;
    private String url;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also admits subclasses, and a null argument fails this test, so the result is
        // false.
        if (!(o instanceof SpecItem)) return false;

        SpecItem specItem = (SpecItem) o;

        // The two primitive flags are compared first; each String field then gets a null-safe test
        // where two nulls count as equal and a null against a non-null does not.
        if (isEnable != specItem.isEnable) return false;
        if (stock != specItem.stock) return false;
        if (colorName != null ? !colorName.equals(specItem.colorName) : specItem.colorName != null)
            return false;
        if (colorValue != null ? !colorValue.equals(specItem.colorValue) : specItem.colorValue != null)
            return false;
        if (defaultImage != null ? !defaultImage.equals(specItem.defaultImage) : specItem.defaultImage != null)
            return false;
        if (id != null ? !id.equals(specItem.id) : specItem.id != null) return false;
        if (price != null ? !price.equals(specItem.price) : specItem.price != null) return false;
        if (productId != null ? !productId.equals(specItem.productId) : specItem.productId != null)
            return false;
        if (productName != null ? !productName.equals(specItem.productName) : specItem.productName != null)
            return false;
        if (shopUrl != null ? !shopUrl.equals(specItem.shopUrl) : specItem.shopUrl != null)
            return false;
        if (specValue != null ? !specValue.equals(specItem.specValue) : specItem.specValue != null)
            return false;
        if (url != null ? !url.equals(specItem.url) : specItem.url != null) return false;

        return true;
    }

    public String getColorName() {
        return colorName;
    }

    public String getColorValue() {
        return colorValue;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public String getSpecValue() {
        return specValue;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Starts from the enable flag and folds in each field with multiplier 31, where nulls and
        // false add 0. Example: with only stock true, the result stays 0 until the stock step
        // makes it 1, then three more steps give 31*31*31 = 29791. The field order differs from
        // equals, which does no harm because both cover the same fields; large values wrap around
        // in int arithmetic without error.
        int result = isEnable ? 1 : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (productId != null ? productId.hashCode() : 0);
        result = 31 * result + (colorName != null ? colorName.hashCode() : 0);
        result = 31 * result + (specValue != null ? specValue.hashCode() : 0);
        result = 31 * result + (colorValue != null ? colorValue.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (productName != null ? productName.hashCode() : 0);
        result = 31 * result + (stock ? 1 : 0);
        result = 31 * result + (defaultImage != null ? defaultImage.hashCode() : 0);
        result = 31 * result + (shopUrl != null ? shopUrl.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    public boolean isStock() {
        return stock;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public void setSpecValue(String specValue) {
        this.specValue = specValue;
    }

    public void setStock(boolean stock) {
        this.stock = stock;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
