package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Wrapping row of the views of an adapter, such as the colour and spec choices of a product or the
 * tags of a home item. refresh() builds the children again from the adapter; a click on a child
 * reports its position and adapter item.
 */
public class NubiaFlowLayout extends LinewrapLayout {

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View itemView, int position, Object object);
    }

    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public NubiaFlowLayout(Context context) {
        super(context);
        init();
    }

    public NubiaFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        setHorizontalMargin(spacing);
        setVerticalMargin(spacing);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /** Children without a listener leave their clicks to the views around this layout. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            if (listener == null) {
                getChildAt(i).setOnClickListener(null);
                getChildAt(i).setClickable(false);
            }
            bindClick(getChildAt(i), i);
        }
    }

    public void refresh() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            addView(child);
            bindClick(child, i);
        }
    }

    private void bindClick(final View child, final int position) {
        if (onItemClickListener == null) {
            return;
        }
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(NubiaFlowLayout.this, child, position,
                        adapter.getItem(position));
            }
        });
    }
}
