/*
 * Base for list adapters backed by a List. It keeps the context and items, resolves a
 * LayoutInflater once in the constructor, and answers count, item and id straight from the list.
 * Subclasses supply getView.
 */
package app.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;

    protected List<T> items;

    private LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> items) {

        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        return items.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;

    }

}
