/*
 * Holds the cart item count and an unread number, both plain ints that read zero if never set.
 */
package cn.dradaria.nubiashop.gson;

/**
 *
 * 购物车商品数量
 *
 */
public class CartCount {

    private int count;

    private int unreadnumber;

    public int getCount() {
        return count;
    }

    public int getUnreadnumber() {
        return unreadnumber;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUnreadnumber(int unreadnumber) {
        this.unreadnumber = unreadnumber;
    }



}
