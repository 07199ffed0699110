/*
 * Adapter for the right category column. Each exhibit row shows its title. When the exhibit has
 * menus, the row also shows a three-column grid fed by a new CateRightChildAdapter. Exhibits with
 * no menus hide the row's main layout. setExhibits replaces the list, and a null list becomes an
 * empty one.
 */
package cn.dradaria.nubiashop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;

import java.util.ArrayList;
import java.util.List;

public class CateRightAdapter extends RecyclerView.Adapter<CateRightAdapter.RightCateViewHolder> {


    /**
     * Starts empty, and setExhibits never stores null, so getItemCount can call size() safely.
     */
    List<PhonePage.Exhibit> exhibits = new ArrayList<>();
    Context context;
    /**
     * Used for the child adapter and grid layout; when it is null, binding is skipped entirely.
     */
    public Context appContext;

    public CateRightAdapter(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public RightCateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        RightCateViewHolder holder = new RightCateViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_right_cate_rv, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RightCateViewHolder holder, @SuppressLint("RecyclerView") int position) {
        PhonePage.Exhibit exhibit = exhibits.get(position);
        if (exhibit == null || appContext == null) {
            return;
        }
        holder.titleView.setText(exhibit.getTitle());
        if (exhibit.getMenusList() != null && exhibit.getMenusList().size() > 0) {
            holder.mainLayout.setVisibility(View.VISIBLE);
            // A fresh child adapter and layout manager are made on every bind, so a recycled row
            // always gets the current exhibit's menus.
            CateRightChildAdapter cateRightChildAdapter = new CateRightChildAdapter(appContext);
            cateRightChildAdapter.setExhibits(exhibit.getMenusList());

            // Three spans per row: 7 menus fill rows of 3, 3 and 1.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, 3);
            holder.childList.setLayoutManager(gridLayoutManager);
            holder.childList.setAdapter(cateRightChildAdapter);
        } else {
            // Only mainLayout is hidden. The title was already set above for this exhibit.
            holder.mainLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return exhibits.size();
    }

    /**
     * Stores the caller's list without copying it, and redraws every row.
     */
    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        if (exhibits == null) {
            this.exhibits = new ArrayList<>();
        } else {
            this.exhibits = exhibits;
        }
        notifyDataSetChanged();
    }

    class RightCateViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView childList;
        LinearLayout mainLayout;

        public RightCateViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.ll_main);
            titleView = itemView.findViewById(R.id.tv_title);
            childList = itemView.findViewById(R.id.rv_child);
        }
    }
}
