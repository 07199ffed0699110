/*
 * Wraps the recommended products read from the JSON key hot_products. The constructor starts with
 * an empty list, so a missing key yields an empty list rather than null, unless setList is given
 * null.
 */
package cn.dradaria.nubiashop.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 为空时推荐的热销商品实体集合
 *
 */
public class CartRecommendList implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("hot_products")
    private List<CartRecommendInfo> products;

    public CartRecommendList() {
        products = new ArrayList<CartRecommendInfo>();
    }

    public List<CartRecommendInfo> getList() {
        return products;
    }

    public void setList(List<CartRecommendInfo> cartRecommendInfo) {
        this.products = cartRecommendInfo;
    }

}
