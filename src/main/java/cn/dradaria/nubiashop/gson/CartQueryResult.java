/*
 * Models the cart query response: cart products, each with optional sub-products; extra products
 * offered by promotions, each with its spec choices; and the total discount and total money. The
 * nested classes declare only private fields with no accessors, so their values can be reached
 * only through reflection, as Gson's field binding does. Money is held as BigDecimal so that
 * decimal amounts stay exact.
 */
package cn.dradaria.nubiashop.gson;

import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车查询接口数据实体
 *
 */
public class CartQueryResult {

    private List<CartProduct> cartProducts;
    private List<IncreaseProduct> increaseProducts;
    private BigDecimal totalDiscount;
    private BigDecimal totalMoney;

    public static class CartProduct {
        /**
         * Boxed ids and counts stay null when a key is absent, while primitive fields such as
         * minus and state fall back to false and zero.
         */
        private Long productId;
        private String name;
        private Integer cateId;
        private BigDecimal salePrice;
        private BigDecimal originalPrice;
        private BigDecimal price;
        private String url;
        private String imageId;
        private Integer number;
        private Integer type;
        private Long cartId;
        private boolean minus;
        private long minusId;
        private String minusMsg;
        private BigDecimal minusAmount;
        private int preferentialType;// 1秒杀，2抢购
        private List<SubProduct> subProducts;
        private int state; // 1是可售，5是售罄，6是不可售

        private boolean hasMemberPrice;
        /**
         * Starts as an empty string, so it stays non-null when the response omits it.
         */
        private String memberPriceName = "";

    }

    public static class SubProduct {
        private Long productId;
        private String name;
        private Integer cateId;
        private String url;
        private String imageId;
        private Integer type;
        private Long cartId;
        private int preferentialType;// 1秒杀，2抢购
        private int state; // 1是可售，5是售罄，6是不可售
    }

    public static class IncreaseProduct {
        private Long productId;
        private String productName;
        private String defaultImage;
        private Long chooseSpecId;
        private Long promotionId;
        private String promotionDesc;
        private List<SpecInfo> specInfos;
    }

    public static class SpecInfo {
        private Long specId;
        private String colorName;
        private String specValue;
        private String imageId;
        private BigDecimal originalPrice;
        private BigDecimal price;
        private boolean stock;
        private String url;
    }

}
