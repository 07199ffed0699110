/*
 * Holds three values: an activity type code, a page URL and a unique code.
 */
package cn.dradaria.nubiashop.gson;

/**
 * @Info: 获取新用户优惠券
 */
public class NewUserCoupon {
    /**
     * Field names use underscores and the accessors repeat them, as in getPage_url, so renaming a
     * field means renaming its getter and setter too.
     */
    private int activity_type;
    private String page_url;
    private String unique_code;

    public int getActivity_type() {
        return activity_type;
    }

    public String getPage_url() {
        return page_url;
    }

    public String getUnique_code() {
        return unique_code;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }

    public void setUnique_code(String unique_code) {
        this.unique_code = unique_code;
    }
}
