/*
 * Like YunMem, but also carries member_id and can_edit. Every field is public and defaults to 0,
 * false or null, and toString prints each of them.
 */
package cn.dradaria.nubiashop.gson.main;

import java.io.Serializable;

public class YunSaveMem implements Serializable {
    public int id;//记录id
    public int member_id;//会员id
    public int site_id;//站点id
    public String name;//姓名
    public String mobile;//手机号
    public String id_number;//身份证号
    public String add_time;//添加时间
    public String update_time;//最后一次更新时间
    /**
     * Defaults to false when the key is absent, so a missing flag reads as not editable.
     */
    public boolean can_edit;//云存记录是否可以编辑

    @Override
    public String toString() {
        return "YunSaveMem{" +
            "id=" + id +
            ", member_id=" + member_id +
            ", site_id=" + site_id +
            ", name='" + name + '\'' +
            ", mobile='" + mobile + '\'' +
            ", id_number='" + id_number + '\'' +
            ", add_time='" + add_time + '\'' +
            ", update_time='" + update_time + '\'' +
            ", can_edit=" + can_edit +
            '}';
    }
}
