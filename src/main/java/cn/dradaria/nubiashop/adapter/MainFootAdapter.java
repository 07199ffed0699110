/*
 * Renders a footer menu as expandable sections. Each row shows a section name and an arrow, plus a
 * nested list of sub-menu titles when its entry is flagged selected. The selected flag lives in
 * the FooterMenu entries themselves, and selectedPosition mirrors which entry holds it so
 * toggleItem can clear the old one. Tapping a sub-menu title opens WebActivity with that
 * sub-entry's link under the "load_url" extra. Text and divider colors are color resource ids set
 * only through updateMenu, together with the data.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.main.FooterMenu;

import java.util.ArrayList;

public class MainFootAdapter extends RecyclerView.Adapter<MainFootAdapter.ViewHolder> {
    private FooterMenu menu;
    /**
     * Index of the expanded entry, or -1 when none is expanded. It is kept in step with the
     * entries' own select flags.
     */
    private int selectedPosition = -1;
    private Context context;
    /**
     * Time of the last accepted tap in epoch milliseconds, used to drop taps that arrive within
     * 300 ms of it.
     */
    private long lastClickTime = 0;
    private int textColor;
    private int lineColor;


    public MainFootAdapter(Context context, FooterMenu menu) {
        this.menu = menu;
        this.context = context;
    }

    /**
     * Expands the tapped section and collapses any other, and tapping the expanded section
     * collapses it. Trace: with 2 expanded, tapping 5 clears entry 2's flag and sets entry 5's.
     * Tapping 5 again clears its flag in the first branch and leaves selectedPosition at -1.
     */
    private void toggleItem(int position) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 300) {
            return; // 300ms 内的重复点击不处理
        }
        // Rejected taps return before this line, so the 300 ms window is always measured from the
        // last accepted tap.
        lastClickTime = currentTime;

        if (selectedPosition != -1) {
            menu.getResult().get(selectedPosition).setSelect(false);
            notifyItemChanged(selectedPosition);
        }

        if (position != selectedPosition) {
            menu.getResult().get(position).setSelect(true);
            notifyItemChanged(position);
            selectedPosition = position;
        } else {
            selectedPosition = -1; // 再次点击收起当前项
        }
    }

    /**
     * Collects one entry's sub-menu titles in order. A null or empty menus list yields an empty
     * list, so the nested list shows no rows.
     */
    private ArrayList<String> getSubMenuTitles(int position) {
        ArrayList<String> titles = new ArrayList<>();
        if (menu.getResult().get(position).getMenusList() != null && menu.getResult().get(position).getMenusList().size() > 0) {
            for (int i = 0; i < menu.getResult().get(position).getMenusList().size(); i++) {
                titles.add(menu.getResult().get(position).getMenusList().get(i).getTitle());
            }
        }
        return titles;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(menu.getResult().get(position).getName());
        holder.title.setTextColor(AppContext.getAppResources().getColor(textColor));
        holder.divider.setBackgroundColor(AppContext.getAppResources().getColor(lineColor));

        // A new nested adapter and layout manager are built on every bind, so the sub-list always
        // matches the entry now held by this recycled holder.
        MainFootAdapterItem footAdapterItem = new MainFootAdapterItem(getSubMenuTitles(position), textColor, false);
        holder.subList.setLayoutManager(new LinearLayoutManager(AppContext.getContext()));
        holder.subList.setAdapter(footAdapterItem);

        // Visibility follows the entry's stored flag rather than selectedPosition, so the two must
        // agree. toggleItem and updateMenu keep them in step.
        if (menu.getResult().get(position).isSelect()) {
            holder.subList.setVisibility(View.VISIBLE);
            holder.arrow.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.shrink));
        } else {
            holder.subList.setVisibility(View.GONE);
            holder.arrow.setImageDrawable(AppContext.getAppResources().getDrawable(R.drawable.drop_down));
        }

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(position);
            }
        });

        // position is the section and pos is the tapped sub-item. The link is read at tap time
        // from the menu held then.
        footAdapterItem.setListener(new MainFootAdapterItem.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent(context, WebActivity.class);
                String loadUrl = menu.getResult().get(position).getMenusList().get(pos).getLink();
                intent.putExtra("load_url", loadUrl);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.rv_main_foot_adapter, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public int getItemCount() {
        // A null menu, a null result or an empty result all give zero rows.
        return menu != null && menu.getResult() != null && menu.getResult().size() > 0 ? menu.getResult().size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView arrow;
        RecyclerView subList;
        View divider;

        public ViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.item_tv);
            this.arrow = (ImageView) view.findViewById(R.id.arrow);
            this.subList = (RecyclerView) view.findViewById(R.id.item_rv);
            this.divider = view.findViewById(R.id.line);

        }
    }

    /**
     * Data and colors are replaced together, and every row is rebound. selectedPosition is
     * reset here to the new menu's selected entry, or -1.
     */
    public void updateMenu(FooterMenu footerMenu, int textColor, int lineColor) {
        this.menu = footerMenu;
        this.selectedPosition = -1;
        // The loop condition re-checks footerMenu and its result on each pass, so a null menu or
        // result leaves selectedPosition at -1. If several entries are flagged, the first one
        // wins.
        for (int i = 0; footerMenu != null && footerMenu.getResult() != null && i < footerMenu.getResult().size(); i++) {
            if (footerMenu.getResult().get(i).isSelect()) {
                this.selectedPosition = i;
                break;
            }
        }
        this.textColor = textColor;
        this.lineColor = lineColor;
        notifyDataSetChanged();
    }
}
