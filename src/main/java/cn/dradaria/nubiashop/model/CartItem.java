/*
 * One line in the shopping cart: a Merchandise with a quantity, selection and stock flags, and
 * full-reduction promotion data. getPrice multiplies the merchandise's calculated unit price by
 * the quantity. equals and hashCode use only mCartId, so in sets and maps two items with the same
 * cart id count as one, whatever their other fields hold.
 */
package cn.dradaria.nubiashop.model;

public class CartItem {
    private int mCartId;
    /**
     * Defaults to 1, so a new item counts as one unit in getPrice.
     */
    private int mNumber = 1;
    private Merchandise mMerchandise;
    /**
     * New items start selected, unlike CartSpecialItem, which starts unselected.
     */
    private boolean mSelected = true;
    private boolean mInStock;
    private int preferentialType = 0;
    private int minusId;
    private boolean isTop; //是否满减首单商品
    private long flag = 0; //标记是否是满减单品(Button是否显示)
    private boolean isNullLink; //判断该购物车商品的子商品满减关联是否为空

    public int getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(int costPrice) {
        this.costPrice = costPrice;
    }

    /**
     * The undiscounted price is an int, while minusPrice is a double.
     */
    private int costPrice; //未使用任何优惠活动的商品价格
    private double minusPrice; //商品减去的价格
    private String minusRule; //满减描述

    public String getMinusRule() {
        return minusRule;
    }

    public double getMinusPrice() {
        return minusPrice;
    }

    public void setMinusPrice(double minMinusPrice) {
        this.minusPrice = minMinusPrice;
    }

    public void setMinusRule(String minusRule) {
        this.minusRule = minusRule;
    }

    public int getPreferentialType() {

        return preferentialType;
    }

    public void setPreferentialType(int preferentialType) {
        this.preferentialType = preferentialType;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public boolean isNullLink() {
        return isNullLink;
    }

    public void setNullLink(boolean nullLink) {
        isNullLink = nullLink;
    }

    /**
     * getPrice and setUrl dereference mMerchandise, so it must be non-null before either is
     * called.
     */
    public CartItem(Merchandise merchandise) {
        mMerchandise = merchandise;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public Merchandise getMerchandise() {
        return mMerchandise;
    }

    public void setMerchandise(Merchandise merchandise) {
        mMerchandise = merchandise;
    }

    public boolean isInStock() {
        return mInStock;
    }

    public void setInStock(boolean inStock) {
        mInStock = inStock;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Computed in double; for example, a unit price of 99.5 with mNumber 2 gives 199.0.
     */
    public double getPrice() {
        return mMerchandise.calculatePrice() * mNumber;
    }

    public void setCartId(int cartId) {
        mCartId = cartId;
    }

    public int getCartId() {
        return mCartId;
    }


    /**
     * Forwards the url to the Merchandise through setUri; the item keeps no url of its own.
     */
    public void setUrl(String url) {
        mMerchandise.setUri(url);
    }

    public int getMinusId() {
        return minusId;
    }

    public void setMinusId(int minusId) {
        this.minusId = minusId;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    /**
     * isNullLink is left out of the output.
     */
    @Override
    public String toString() {
        return "CartItem{" +
                "mCartId=" + mCartId +
                ", mNumber=" + mNumber +
                ", mMerchandise=" + mMerchandise +
                ", mSelected=" + mSelected +
                ", mInStock=" + mInStock +
                ", preferentialType=" + preferentialType +
                ", minusId=" + minusId +
                ", isTop=" + isTop +
                ", flag=" + flag +
                ", costPrice=" + costPrice +
                ", minusPrice=" + minusPrice +
                ", minusRule='" + minusRule + '\'' +
                '}';
    }

    /**
     * Only mCartId decides equality. The getClass check means a CartSpecialItem with the same id
     * is never equal to a CartItem.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        CartItem other = (CartItem) o;
        if (this.mCartId != other.getCartId()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Consistent with equals because it depends only on mCartId; for example, id 5 gives 36.
     */
    @Override
    public int hashCode() {
        return 31 + mCartId;
    }

}
