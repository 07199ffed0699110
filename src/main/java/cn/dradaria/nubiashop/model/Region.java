/*
 * Region row with an id, parent id, site id, name, parent path and COD support code, built from a
 * database Cursor by fillCursor. Identity is the id alone, so equals and hashCode agree, and
 * regions with equal ids collapse into one in sets and maps. getPingYin derives a string from the
 * name, or returns "#" when the name is empty.
 */
package cn.dradaria.nubiashop.model;

import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.nubiashop.utils.PinyinUtils;

/**
 * 用于标识地区信息
 *
 */
public class Region {

    /** 地区id */
    private int id;

    /** 上一级地区id */
    private int parentId;

    /** 地区所属的siteId */
    private int siteId;

    /** 地区名称 */
    private String regionName;

    /** 父级path */
    private String parentPath;

    /** COD支持类型 */
    private int codSupportType;

    /**
     * Reads the cursor's current row by column name without moving the cursor, so the caller must
     * position it first and every column must be in the query; the regionId column feeds id.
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
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass never equals a plain Region even
        // with the same id.
        if (getClass() != obj.getClass())
            return false;
        Region other = (Region) obj;
        if (id != other.getId())
            return false;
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
     * A null or empty name returns "#"; otherwise the lowercased name goes through
     * PinyinUtils.toPinyinInitials, and that result is returned unchanged.
     */
    public String getPingYin() {
        if (TextUtils.isEmpty(regionName)) {
            return "#";
        }
        String result = PinyinUtils.toPinyinInitials(regionName.toLowerCase());
        return result;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getSiteId() {
        return siteId;
    }

    /**
     * Returns the id itself, matching equals, which also compares only id.
     */
    @Override
    public int hashCode() {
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
        return "Region [regionId=" + id + ", parentId=" + parentId + ", siteId=" + siteId + ", regionName="
                + regionName + ", parentPath=" + parentPath + ", codSupportType=" + codSupportType + "]";
    }

}
