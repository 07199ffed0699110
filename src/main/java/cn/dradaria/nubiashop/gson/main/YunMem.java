/*
 * Holds a stored member record whose public fields Gson or callers set directly; the times are
 * kept as strings and are not parsed here, and toString prints every field.
 */
package cn.dradaria.nubiashop.gson.main;

import java.io.Serializable;

public class YunMem implements Serializable {
    public int id;
    public int site_id;
    public String name;
    public String mobile;
    public String id_number;
    public String add_time;
    public String update_time;

    public YunMem() {
    }

    @Override
    public String toString() {
        return "YunMem{" +
                "id=" + id +
                ", site_id=" + site_id +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", id_number='" + id_number + '\'' +
                ", add_time='" + add_time + '\'' +
                ", update_time='" + update_time + '\'' +
                '}';
    }
}
