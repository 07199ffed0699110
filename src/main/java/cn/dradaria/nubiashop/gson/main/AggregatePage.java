/*
 * Holds an aggregate page that Gson parses: exhibit sections read from "exhibit_info", an
 * accessories block of category entries and products, and two item lists that callers fill through
 * setters or through the returned lists. Field initializers supply empty defaults when a JSON key
 * is absent.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AggregatePage {
    /**
     * Starts as Collections.emptyList(), which is immutable, so adding to it throws until Gson
     * replaces it with a parsed list; it has no setter.
     */
    @SerializedName("exhibit_info")
    private List<ExhibitInfo> exhibitInfo = Collections.emptyList();
    /**
     * Both item lists start as mutable ArrayLists, so callers can either add to the returned list
     * or replace it through the setter.
     */
    private List<ExhibitInfo.ExhibitItem> imageList = new ArrayList<>();
    private List<ExhibitInfo.ExhibitItem> cateList = new ArrayList<>();
    /**
     * Stays null when the JSON has no "accessories" key, so callers must check it before calling
     * getCate or getProducts.
     */
    private Accessories accessories;

    public AggregatePage() {
    }

    public Accessories getAccessories() {
        return accessories;
    }

    public List<ExhibitInfo.ExhibitItem> getCateList() {
        return cateList;
    }

    public List<ExhibitInfo> getExhibitInfo() {
        return exhibitInfo;
    }

    public List<ExhibitInfo.ExhibitItem> getImageList() {
        return imageList;
    }

    public void setCateList(List<ExhibitInfo.ExhibitItem> cateList) {
        this.cateList = cateList;
    }

    public void setImageList(List<ExhibitInfo.ExhibitItem> imageList) {
        this.imageList = imageList;
    }

    public static class Accessories {
        private List<Cate> cate = Collections.emptyList();
        private List<Product> products = Collections.emptyList();

        public Accessories() {
        }

        public List<Cate> getCate() {
            return cate;
        }

        public List<Product> getProducts() {
            return products;
        }
    }

    public static class Cate {
        @SerializedName("product_id")
        private String productId = "";
        @SerializedName("product_name")
        private String productName = "";

        public Cate() {
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }
    }
}
