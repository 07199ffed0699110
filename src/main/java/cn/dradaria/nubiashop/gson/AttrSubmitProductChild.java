/*
 * Holds one second-level item of an order submission with its spec id, category, package item id,
 * sale price and original price. Each field has a plain getter and setter, and nothing is checked
 * or derived.
 */
package cn.dradaria.nubiashop.gson;

/**
 * 下单页请求下单接口时，提交的产品信息。
 * 第二层提交数据。
 *
 */
public class AttrSubmitProductChild {
    /**
     * 商品规格Id；
     */
    private int spec_id;
    /**
     * 产品品类；
     */
    private int cate_id;

    /**
     * 套餐子项Id；
     */
    private int package_item_id;

    /**
     * 商品售价
     */
    private float price;

    /**
     * 商品原价；
     */
    private float original_price;

    public int getCateId() {
        return cate_id;
    }

    public float getOriginalPrice() {
        return original_price;
    }

    public int getPackageItemId() {
        return package_item_id;
    }

    public float getPrice() {
        return price;
    }

    public int getSpecId() {
        return spec_id;
    }

    public void setCateId(int cateId) {
        cate_id = cateId;
    }

    /**
     * Both prices are floats and are not compared, so an original price below the sale price is
     * accepted as given.
     */
    public void setOriginalPrice(float originalPrice) {
        original_price = originalPrice;
    }

    public void setPackageItemId(int packageItemId) {
        package_item_id = packageItemId;
    }

    public void setPrice(float f) {
        price = f;
    }

    public void setSpecId(int specId) {
        spec_id = specId;
    }

}
