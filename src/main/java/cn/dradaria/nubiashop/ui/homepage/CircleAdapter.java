/*
 * Shows a row of indicator dots from a list of booleans. Each RecyclerView position inflates the
 * circle layout and shows the selected drawable when its flag is true, and the unselected one
 * otherwise. The caller changes the selection by editing the shared states list and notifying the
 * adapter.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.nubiashop.R;

import java.util.ArrayList;

public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.ViewHolder> {
    /**
     * Stored as passed in by the constructor, not copied, so the caller's edits show on the next
     * bind. A null list gives zero items.
     */
    public ArrayList<Boolean> states;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView indicator;

        public ViewHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.iv_cir);
        }
    }

    public CircleAdapter(ArrayList<Boolean> states) {
        this.states = states;
    }

    @Override
    public CircleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.circle, parent, false);

        ViewHolder viewHolder = new ViewHolder(contactView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CircleAdapter.ViewHolder holder, int position) {
        // Unboxing needs a non-null entry at every position up to getItemCount.
        boolean isSelect = states.get(position);
        holder.indicator.setImageResource(isSelect ? R.drawable.new_selector_indicator : R.drawable.no_selector_indicator);
    }

    @Override
    public int getItemCount() {
        return states == null ? 0 : states.size();
    }
}
