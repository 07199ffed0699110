/*
 * Adapter for the left category column. Each row shows an exhibit title, drawn in red with its red
 * tip visible while the exhibit is selected. A tap first tells the listener the position, then
 * marks only that exhibit as selected in the shared list and redraws all rows. setExhibits
 * replaces the list, and a null list becomes an empty one.
 */
package cn.dradaria.nubiashop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;

import java.util.ArrayList;

import app.ui2.OnItemClickListener;

public class CateLeftAdapter extends RecyclerView.Adapter<CateLeftAdapter.LeftCateViewHolder> {

    Context context;
    /**
     * Starts empty, and setExhibits never stores null, so getItemCount can call size() safely.
     */
    ArrayList<PhonePage.Exhibit> exhibits = new ArrayList<>();
    OnItemClickListener listener;
    /**
     * Supplies the text colors. When it is null, onBindViewHolder returns without binding
     * anything.
     */
    public Context appContext;

    public CateLeftAdapter(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public LeftCateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Refreshed from the parent on each create and used only for inflating the row layout.
        context = parent.getContext();
        LeftCateViewHolder holder = new LeftCateViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_cate_left, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(LeftCateViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        PhonePage.Exhibit exhibit = exhibits.get(position);
        if (exhibit == null || appContext == null) return;
        holder.cateName.setText(exhibit.getTitle());
        if (exhibit.isSelected) {
            holder.cateName.setTextColor(appContext.getResources().getColor(R.color.red));
            holder.redTip.setVisibility(View.VISIBLE);

        } else {
            holder.cateName.setTextColor(appContext.getResources().getColor(R.color.rm_sub_text));
            holder.redTip.setVisibility(View.GONE);
        }
        // The lambda captures the position at bind time, and onItemClick receives that value.
        holder.leftCateLayout.setOnClickListener(view -> onItemClick(position, view));
    }

    /**
     * The listener is called before the flags change, so while it runs the exhibits still hold the
     * previous selection.
     */
    private void onItemClick(int kk, View view) {
        new StringBuilder().append("CateLeftAdapter onBindViewHolder: start.... position is:").append(kk);
        if (listener != null) {
            listener.onItemClick(kk);
        }
        // markSelected sets the flags on the same Exhibit objects held in this adapter's list. The
        // list is therefore updated even though the returned list is not stored.
        markSelected(kk,exhibits);
        notifyDataSetChanged();
    }

    /**
     * Sets isSelected on the given objects in place and returns a new list holding those same
     * objects. With 3 items and index 1 the flags become false, true, false. An empty or null
     * list, or an index of 3 or more, returns the input with its flags unchanged. A negative index
     * clears every flag.
     */
    public ArrayList<PhonePage.Exhibit> markSelected(int index, ArrayList<PhonePage.Exhibit> exhibits) {
        ArrayList<PhonePage.Exhibit> source = new ArrayList<>();
        if (exhibits == null || exhibits.size() <= 0) {
            return exhibits;
        }
        if (index >= exhibits.size()) {
            return exhibits;
        }
        for (int k = 0; k < exhibits.size(); k++) {
            PhonePage.Exhibit exhibit = exhibits.get(k);
            if (k == index) {
                exhibit.setSelected(true);
            } else {
                exhibit.setSelected(false);
            }
            source.add(exhibit);
        }
        return source;
    }



    /**
     * Stores the caller's list without copying it, so later selection changes are visible through
     * that list and through getExhibits.
     */
    public void setExhibits(ArrayList<PhonePage.Exhibit> exhibits) {
        if (exhibits == null) {
            this.exhibits = new ArrayList<>();
        } else {
            this.exhibits=exhibits;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, including the current selection flags.
     */
    public ArrayList<PhonePage.Exhibit> getExhibits(){
        return exhibits;
    }

    @Override
    public int getItemCount() {
        return exhibits.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class LeftCateViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout leftCateLayout;
        TextView cateName;
        View redTip;

        public LeftCateViewHolder(View itemView) {
            super(itemView);
            leftCateLayout = itemView.findViewById(R.id.ll_left_cate);
            cateName = itemView.findViewById(R.id.tv_cate_name);
            redTip = itemView.findViewById(R.id.red_tip);
            RelativeLayout rightTitleLayout = itemView.findViewById(R.id.rl_cate);
        }
    }
}
