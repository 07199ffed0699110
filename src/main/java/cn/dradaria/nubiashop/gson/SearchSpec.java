/*
 * Holds two lists of search filter specs, category specs and phone types, each element an inner
 * class with a name.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class SearchSpec {
    private List<SearchCateSpec> cate_spec;
    private List<SearchPhoneSpec> phone_type;

    public List<SearchCateSpec> getCateSpec() {
        return cate_spec;
    }
    public List<SearchPhoneSpec> getPhoneType() {
        return phone_type;
    }
    public void setCateSpec(List<SearchCateSpec> cate) {
        cate_spec = cate;
    }
    public void setPhoneType(List<SearchPhoneSpec> phone_type) {
        this.phone_type = phone_type;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing SearchSpec instance;
     * getName reads cate_sx_name.
     */
    public class SearchCateSpec{
        private String cate_sx_name;
        public String getName() {
            return cate_sx_name;
        }
        public void setName(String cate_sx_name) {
            this.cate_sx_name = cate_sx_name;
        }
    }

    /**
     * Also a non-static inner class; product_id is a long, so ids beyond the int range fit.
     */
    public class SearchPhoneSpec{
        private String name;
        private long product_id;

        public String getName() {
            return name;
        }
        public long getProduct_id() {
            return product_id;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setProduct_id(long product_id) {
            this.product_id = product_id;
        }
    }
}
