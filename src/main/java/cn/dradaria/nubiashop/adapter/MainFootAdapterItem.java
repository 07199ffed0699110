/*
 * Shows a flat list of titles in a given text color, optionally with a divider above every row but
 * the first, and reports title taps by position through ItemClickListener. MainFootAdapter builds
 * one per section row and attaches the listener after construction. setTitles replaces the data by
 * reference and rebinds all rows.
 */
package cn.dradaria.nubiashop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;

import java.util.ArrayList;

public class MainFootAdapterItem extends RecyclerView.Adapter<MainFootAdapterItem.ViewHolder> {
    private ArrayList<String> titles;
    private boolean showDivider = false;
    private int textColor;

    private ItemClickListener listener;

    public MainFootAdapterItem(ArrayList<String> titles, int textColor, boolean showDivider) {
        this.titles = titles;
        this.textColor = textColor;
        this.showDivider = showDivider;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(titles.get(position));
        holder.title.setTextColor(AppContext.getAppResources().getColor(textColor));
        // Dividers go only between rows. With showDivider on and three titles, rows 1 and 2 show
        // one and row 0 does not.
        holder.divider.setVisibility(showDivider && position != 0 ? View.VISIBLE : View.GONE);

        // A click handler is attached only when a listener is present at bind time. The handler
        // reads the listener field when tapped.
        if (listener != null) {
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.rv_main_foot_adapter_item, parent, false);
        return new ViewHolder(item);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // A null title list counts as empty.
        return titles == null ? 0 : titles.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View divider;

        public ViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.item_tv);
            this.divider = view.findViewById(R.id.line);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

}
