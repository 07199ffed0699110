/*
 * Forms a category tree: each node has a name, type, picture URL, photo name and path, and a list
 * of child nodes of the same type, so the depth follows the data. Name, type, picUrl and
 * subCategorys are read through obtain-prefixed methods, so JavaBeans tools that look for get
 * methods see only photoName and photoPath as readable.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * 分类信息实体类
 *
 */
public class CategoryInfoEntity {

    private String name;
    private int type;
    private String picUrl;
    private List<CategoryInfoEntity> subCategorys;

    private String photoName;

    private String photoPath;

    /**
     * 获取photoPath
     * @return the photoPath
     */
    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * 设置photoPath
     * @param photoPath the photoPath to set
     */
    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String obtainName() {
        return name;
    }

    public String obtainPicUrl() {
        return picUrl;
    }

    /**
     * Returns the stored list itself, so changes to it alter this node's children.
     */
    public List<CategoryInfoEntity> obtainSubCategorys() {
        return subCategorys;
    }

    public int obtainType() {
        return type;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSubCategorys(List<CategoryInfoEntity> subCategorys) {
        this.subCategorys = subCategorys;
    }

    public void setType(int type) {
        this.type = type;
    }

}
