/*
 * Holds a list of ProductItem entries, each a set of numeric fields with a getter and setter per
 * field. Nothing here validates, copies or derives any value.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class AddCartForm
{
    /**
     * Null until setProducts is called. The setter keeps the caller's list reference itself, so
     * later changes to that list show through here.
     */
    List<ProductItem> products;

    public List<ProductItem> getProducts() {
        return products;
    }

    public void setProducts(List<ProductItem> items) {
        this.products = items;
    }


    /**
     * Static nested class, so instances need no enclosing AddCartForm. cate_id, number,
     * preferential_type and type are int, while insurance_id and spec_id are long.
     */
    public static class ProductItem
    {
        private int cate_id;             //分类id
        private long insurance_id;
        private int number;            //购买数量
        private int preferential_type;  //优惠类型
        private long spec_id;          //商品属性id
        private int type;


        public int getCate_id() {
            return cate_id;
        }

        public long getInsurance_id() {
            return insurance_id;
        }

        public int getNumber() {
            return number;
        }

        public int getPreferential_type() {
            return preferential_type;
        }

        public long getSpec_id() {
            return spec_id;
        }

        public int getType() {
            return type;
        }

        public void setCate_id(int cate_id) {
            this.cate_id = cate_id;
        }

        public void setInsurance_id(long insurance_id) {
            this.insurance_id = insurance_id;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setPreferential_type(int preferential_type) {
            this.preferential_type = preferential_type;
        }

        public void setSpec_id(long spec_id) {
            this.spec_id = spec_id;
        }

        public void setType(int type) {
            this.type = type;
        }
    }


}
