/*
 * Gives share-related lists a base adapter that holds the item list and a layout inflater, answers
 * count and item lookups from that list, and uses each position as its item id. Subclasses supply
 * getView and may override release to undo what they registered in their constructor, as
 * MyShareAdapter does with its broadcast receiver.
 */
package reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;

import java.util.List;

public abstract class BaseShareAdapter<T> extends BaseAdapter {

    protected List<T> items;

    private LayoutInflater inflater;

    protected LayoutInflater getInflater() {
        return inflater;
    }

    public BaseShareAdapter(Context context, List<T> items) {
        if (context instanceof MyShareActivity) {
            MyShareActivity activity = (MyShareActivity) context;
        }
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** Called when the list's view is destroyed; subclasses release what they registered. */
    public void release() {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
