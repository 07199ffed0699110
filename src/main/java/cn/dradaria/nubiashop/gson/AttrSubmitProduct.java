/*
 * Holds one top-level product line of an order submission: sale price, quantity, category, product
 * id and product type, each behind a plain getter and setter. Fields keep snake_case names while
 * the accessors use camel case, so field-based JSON mapping such as Gson's emits keys like
 * cate_id.
 */
package cn.dradaria.nubiashop.gson;

/**
 * 下单页请求下单接口时，提交的产品信息。
 * 顶层提交数据。
 *
 */
public class AttrSubmitProduct {
    /**
     * 商品售价；
     */
    private float price;

    /**
     * 商品件数；
     */
    private int number;

    /**
     * 商品大分类；
     */
    private int cate_id;

    /**
     * 商品Id
     */
    private int product_id;

    /**
     * 商品类型；
     */
    private int product_type;

    public int getCateId() {
        return cate_id;
    }

    public int getNumber() {
        return number;
    }

    public float getPrice() {
        return price;
    }

    public int getProductId() {
        return product_id;
    }

    public int getProductType() {
        return product_type;
    }

    public void setCateId(int cateId) {
        cate_id = cateId;
    }

    public void setNumber(int num) {
        number = num;
    }

    /**
     * Stored as a float, so a price like 19.99 is kept only approximately.
     */
    public void setPrice(float f) {
        this.price = f;
    }

    public void setProductId(int productId) {
        product_id = productId;
    }

    public void setProductType(int productType) {
        product_type = productType;
    }

}
