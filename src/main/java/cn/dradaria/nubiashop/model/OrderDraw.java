/*
 * Mutable record of one order and its line items. Public fields hold the status code and label,
 * payment name, recipient details, creation time, a win-status label, a serial, two amount strings
 * and a product list. Each field has a getter and setter that read or write it directly with no
 * checks. ProductsBean describes one entry of the products list.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class OrderDraw {

    /**
     * The numeric code is held apart from order_status_value, and the setters never keep the two
     * in step.
     */
    public int order_status;
    public String order_status_value;
    public String pay_name;
    public String consignee;
    public String mobile;
    public String address;
    public String region_name;
    /**
     * Stored as int even though getAdd_time returns long; setAdd_time only takes int, so the value
     * is limited to the int range.
     */
    public int add_time;
    public String win_status_value;
    public String draw_sn;
    /**
     * Both amounts are kept as text; nothing here parses them or checks that real_pay matches
     * product_total, so any arithmetic needs an explicit parse by the caller.
     */
    public String product_total;
    public String real_pay;
    /**
     * Null until setProducts runs; the getter returns this same list, so changes made through it
     * alter this order.
     */
    public List<ProductsBean> products;

    /**
     * Widens the int field to long without changing its value, e.g. 1700 becomes 1700L.
     */
    public long getAdd_time() {
        return add_time;
    }

    public String getAddress() {
        return address;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getDraw_sn() {
        return draw_sn;
    }

    public String getMobile() {
        return mobile;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getOrder_status_value() {
        return order_status_value;
    }

    public String getPay_name() {
        return pay_name;
    }

    public String getProduct_total() {
        return product_total;
    }

    public List<ProductsBean> getProducts() {
        return products;
    }

    public String getReal_pay() {
        return real_pay;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getWin_status_value() {
        return win_status_value;
    }

    public void setAdd_time(int add_time) {
        this.add_time = add_time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setDraw_sn(String draw_sn) {
        this.draw_sn = draw_sn;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public void setOrder_status_value(String order_status_value) {
        this.order_status_value = order_status_value;
    }

    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }

    public void setProduct_total(String product_total) {
        this.product_total = product_total;
    }

    public void setProducts(List<ProductsBean> products) {
        this.products = products;
    }

    public void setReal_pay(String real_pay) {
        this.real_pay = real_pay;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public void setWin_status_value(String win_status_value) {
        this.win_status_value = win_status_value;
    }

    /**
     * One product line of the order; num is a count held as int while price stays a string, and no
     * line total is computed from them.
     */
    public static class ProductsBean {

        public String image_url;
        public String product_name;
        public int num;
        public String price;
        public String spec_info;

        public String getImage_url() {
            return image_url;
        }

        public int getNum() {
            return num;
        }

        public String getPrice() {
            return price;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getSpec_info() {
            return spec_info;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setSpec_info(String spec_info) {
            this.spec_info = spec_info;
        }
    }
}
