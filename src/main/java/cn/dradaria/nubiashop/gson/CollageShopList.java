/*
 * Wraps a JSON object whose items array becomes a list of Datas rows. Field names are the JSON
 * keys as written, so camelCase accessor names such as getDatas have no bearing on parsing. Most
 * strings default to "", share_content defaults to null, group_type starts at 1, pay_type at 0,
 * end_tag at false, and the other numbers at 0.
 */
package cn.dradaria.nubiashop.gson;

import java.util.ArrayList;
import java.util.List;

public class CollageShopList {

    /**
     * The key is items even though the accessors are named getDatas and setDatas. The list starts
     * empty, so a response without items yields an empty list rather than null.
     */
    private List<Datas> items = new ArrayList<>();

    public List<Datas> getDatas() {
        return items;
    }

    public void setDatas(List<Datas> items) {
        this.items = items;
    }

    /**
     * One row. Fields are declared among the accessors, but Gson binds every instance field no
     * matter where it appears.
     */
    public static class Datas {

        /**
         * order_id is a long while item_id is an int, so only order_id accepts values above the
         * int range, for example 5000000000.
         */
        private long order_id;
        private int item_id;
        private String image = "";
        private String name = "";
        private int num;
        /**
         * remainimg_time and remainimg_num bind to JSON keys identical to these field names. A key
         * with any other name leaves them at 0.
         */
        private int remainimg_time;
        private int remainimg_num;
        private String unique_code = "";

        public int getGroupType() {
            return group_type;
        }

        public void setGroupType(int group_type) {
            this.group_type = group_type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getItemId() {
            return item_id;
        }

        public void setItemId(int item_id) {
            this.item_id = item_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public long getOrderId() {
            return order_id;
        }

        public void setOrderId(long order_id) {
            this.order_id = order_id;
        }

        public String getOrderSn() {
            return order_sn;
        }

        public void setOrderSn(String order_sn) {
            this.order_sn = order_sn;
        }

        private String order_sn = "";

        public int getPayType() {
            return pay_type;
        }

        public void setPayType(int pay_type) {
            this.pay_type = pay_type;
        }

        /**
         * The explicit 0 is the same as the int default and is kept when the key is absent.
         */
        private int pay_type = 0;

        public String getPayUrl() {
            return pay_url;
        }

        public void setPay_url(String pay_url) {
            this.pay_url = pay_url;
        }

        private String pay_url = "";

        public String getLicenseResultUrl() {
            return license_result_url;
        }

        public void setLicenseResultUrl(String license_result_url) {
            this.license_result_url = license_result_url;
        }

        private String license_result_url = "";

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        private String price = "";

        /**
         * Default of 1 applies only when group_type is absent. A JSON value of 0 overrides it.
         */
        private int group_type = 1;

        public String getSpecInfo() {
            return spec_info;
        }

        public void setSpecInfo(String spec_info) {
            this.spec_info = spec_info;
        }

        private String spec_info = "";

        public int getRemainimgTime() {
            return remainimg_time;
        }

        public void setRemainimgTime(int remainimg_time) {
            this.remainimg_time = remainimg_time;
        }

        public int getRemainimgNum() {
            return remainimg_num;
        }

        public void setRemainimgNum(int remainimg_num) {
            this.remainimg_num = remainimg_num;
        }

        public String getUniqueCode() {
            return unique_code;
        }

        public void setUniqueCode(String unique_code) {
            this.unique_code = unique_code;
        }

        public String getShareContent() {
            return share_content;
        }

        public void setShareContent(String share_content) {
            this.share_content = share_content;
        }

        /**
         * No initializer, unlike the other strings in this class, so getShareContent returns null
         * when share_content is missing.
         */
        private String share_content;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        private int status;

        /**
         * Read from the key end_tag and false when missing.
         */
        private boolean end_tag = false;

        public boolean isEnd_tag() {
            return end_tag;
        }

        public void setEnd_tag(boolean end_tag) {
            this.end_tag = end_tag;
        }
    }

}
