/*
 * Wraps a CartItem while its quantity is being edited, keeping a separate counter and a selection
 * flag. The counter starts at the cart item's number. It changes through increaseNumber and
 * decreaseNumber, which never lets it go below 1. Edits reach the cart item only when
 * updataOriginCartItemNum copies the counter back, and resetSelectedNum discards them by copying
 * the item's number into the counter. equals and hashCode use only the wrapped item's cart id.
 */
package cn.dradaria.nubiashop.model;

import java.util.concurrent.atomic.AtomicInteger;

public class EditCartItem {
    private boolean bSelected;
    private CartItem mOrginCartItem;
    /**
     * Edited quantity, kept apart from the cart item so edits can be dropped or applied later.
     */
    private AtomicInteger mSelectedNumber;

    public EditCartItem(CartItem cartItem) {
        mOrginCartItem = cartItem;
        mSelectedNumber = new AtomicInteger(cartItem.getNumber());
    }

    /**
     * True only above 1, so decreaseNumber stops at 1: 2 becomes 1, then stays 1.
     */
    public boolean decreasable() {
        return mSelectedNumber.get() > 1;
    }

    /**
     * The separate get and set are not atomic on their own; synchronized makes this
     * read-modify-write atomic with increaseNumber on the same instance.
     */
    public synchronized int decreaseNumber() {
        if (!decreasable()) {
            return mSelectedNumber.get();
        }

        mSelectedNumber.set(mSelectedNumber.get() - 1);
        return mSelectedNumber.get();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EditCartItem other = (EditCartItem) obj;
        // Two wrappers are equal when their cart items share a cart id, whatever their edited
        // numbers or selection flags.
        if (mOrginCartItem.getCartId() != other.getOriginCartItem().getCartId())
            return false;
        return true;
    }

    public CartItem getOriginCartItem() {
        return mOrginCartItem;
    }

    public int getSelectedNumber() {
        return mSelectedNumber.get();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 31 * 1 plus the cart id, so cart id 5 gives 36; it matches equals by using only the cart
        // id.
        result = prime * result + mOrginCartItem.getCartId();
        return result;
    }

    /**
     * Always true, so increaseNumber has no upper limit here.
     */
    public boolean increasable() {
        return true;
    }

    public synchronized int increaseNumber() {
        if (!increasable()) {
            return mSelectedNumber.get();
        }

        mSelectedNumber.set(mSelectedNumber.get() + 1);
        return mSelectedNumber.get();
    }

    public boolean isSelected() {
        return bSelected;
    }

    /**
     * Drops unsaved edits by copying the cart item's number back into the counter.
     */
    public void resetSelectedNum() {
        mSelectedNumber.set(mOrginCartItem.getNumber());
    }

    public void setSelected(boolean selected) {
        this.bSelected = selected;
    }

    /**
     * Applies the edited quantity to the wrapped cart item; until this runs, the CartItem keeps
     * its old number.
     */
    public void updataOriginCartItemNum() {
        mOrginCartItem.setNumber(mSelectedNumber.get());
    }

}
