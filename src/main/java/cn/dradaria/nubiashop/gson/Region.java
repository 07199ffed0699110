/*
 * Models a region row with ids, a name, a parent path and a cod support code, and builds it from a
 * database Cursor in fillCursor. Equality and hashing use only id, so two Regions with the same id
 * but different names count as equal in sets and maps. getPingYin derives a key from the name
 * through PinyinUtils.
 */
package cn.dradaria.nubiashop.gson;

import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.nubiashop.utils.PinyinUtils;

import java.io.Serializable;

/**
 * 地区对象
 */
public class Region implements Serializable {

    private int id;
    private int parentId;
    private int siteId;
    private String regionName;
    private String parentPath;
    private int codSupportType;

    /**
     * Reads the cursor's current row by column name, so the cursor must already sit on a row; the
     * column regionId fills id, and every other field takes the column of the same name.
     */
    public static Region fillCursor(Cursor cursor) {
        Region region = new Region();
        region.setCodSupportType(cursor.getInt(cursor.getColumnIndex("codSupportType")));
        region.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
        region.setParentPath(cursor.getString(cursor.getColumnIndex("parentPath")));
        region.setId(cursor.getInt(cursor.getColumnIndex("regionId")));
        region.setRegionName(cursor.getString(cursor.getColumnIndex("regionName")));
        region.setSiteId(cursor.getInt(cursor.getColumnIndex("siteId")));
        return region;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain Region, even with the same id.
        if (getClass() != o.getClass()) return false;
        Region region = (Region) o;
        if (id != region.getId()) return false;
        return true;
    }

    public int getCodSupportType() {
        return codSupportType;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getParentPath() {
        return parentPath;
    }

    /**
     * Returns # for a null or empty name; otherwise lower-cases the name and returns what
     * PinyinUtils.toPinyinInitials gives for it, e.g. Shanghai is passed in as shanghai.
     */
    public String getPingYin() {
        if(TextUtils.isEmpty(regionName))
            return "#";
        return PinyinUtils.toPinyinInitials(regionName.toLowerCase());
    }

    public String getRegionName() {
        return regionName;
    }

    public int getSiteId() {
        return siteId;
    }

    @Override
    public int hashCode() {
        // consistent with equals(), which compares by id
        return id;
    }

    public void setCodSupportType(int codSupportType) {
        this.codSupportType = codSupportType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    @Override
    public String toString() {
        // Labels id as regionId, matching the cursor column it is read from.
        return "Region [regionId=" + id + ", parentId=" + parentId + ", siteId=" + siteId
                + ", regionName=" + regionName + ", parentPath=" + parentPath + ", codSupportType="
                + codSupportType + "]";
    }

}
