/*
 * A cart entry shaped like CartItem: a Merchandise with quantity, selection and stock flags, and
 * reduction data. It has no preferential type, rule text or null-link flag, stores minusPrice as
 * an int and starts unselected. The price, equality and hash follow CartItem: unit price times
 * quantity, with identity by mCartId only.
 */
package cn.dradaria.nubiashop.model;

public class CartSpecialItem {
    private int mCartId;
    private int mNumber = 1;
    private Merchandise mMerchandise;
    /**
     * Starts unselected, whereas CartItem starts selected.
     */
    private boolean mSelected = false;
    private boolean mInStock;
    private int minusId;

    public int getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(int costPrice) {
        this.costPrice = costPrice;
    }

    private int costPrice;
    /**
     * An int here, unlike CartItem's double, so a fractional reduction cannot be stored.
     */
    private int minusPrice;

    private boolean isTop; //是否满减首单商品
    private long flag = 0; //标记是否是满减单品(Button是否显示)

    public CartSpecialItem(Merchandise merchandise) {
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
     * For example, a unit price of 49.9 with mNumber 3 gives about 149.7 in double arithmetic; it
     * needs a non-null merchandise.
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


    public void setUrl(String url) {
        mMerchandise.setUri(url);
    }

    public int getMinusId() {
        return minusId;
    }

    public void setMinusId(int minusId) {
        this.minusId = minusId;
    }

    public int getMinusPrice() {
        return minusPrice;
    }

    public void setMinusPrice(int minusPrice) {
        this.minusPrice = minusPrice;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long isSpecial) {
        this.flag = isSpecial;
    }

    /**
     * The label reads "CartItem{" and lists only four fields, so log output does not tell this
     * class apart from CartItem.
     */
    @Override
    public String toString() {
        return "CartItem{" +
                "mCartId=" + mCartId +
                ", mNumber=" + mNumber +
                ", mMerchandise=" + mMerchandise +
                ", mSelected=" + mSelected +
                '}';
    }

    /**
     * Equality depends on mCartId alone; getClass keeps instances of other classes, CartItem
     * included, unequal.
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
        CartSpecialItem other = (CartSpecialItem) o;
        if (this.mCartId != other.getCartId()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Matches equals by using only mCartId; for example, id 7 gives 38.
     */
    @Override
    public int hashCode() {
        return 31 + mCartId;
    }

}
