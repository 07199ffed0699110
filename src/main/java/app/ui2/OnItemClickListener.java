package app.ui2;

/**
 * Click on the item at a position of a list, grid or pager.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
