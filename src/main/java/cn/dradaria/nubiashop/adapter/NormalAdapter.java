/*
 * Shows home-page exhibits as a RecyclerView list. setExhibits stores the list and refreshes it,
 * onCreateViewHolder inflates item_new and caches its views in NormalItemHolder, and
 * onBindViewHolder fills each row from the exhibit at its position. A row shows one image, an
 * optional subtitle, the title, up to two comma-separated tips and a price after the yuan sign.
 * Tapping a row hands the exhibit's link to openLink, which starts WebActivity through the context
 * given to the constructor.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页新普通样式列表
 */
public class NormalAdapter extends RecyclerView.Adapter<NormalAdapter.NormalItemHolder> {

    /**
     * Used by openLink to start WebActivity; when it is null, row taps do nothing.
     */
    public Context context;
    /**
     * Starts empty so getItemCount returns 0 before setExhibits is called; setExhibits never
     * leaves it null.
     */
    List<PhonePage.Exhibit> exhibits = new ArrayList<>();
    Context parentContext;

    public NormalAdapter(Context context) {
        this.context = context;
    }

    @Override
    public NormalItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, kept here; activity launches use the separate
        // context field instead.
        parentContext = parent.getContext();
        return new NormalItemHolder(LayoutInflater.from(parentContext).inflate(R.layout.item_new, parent, false));
    }

    @Override
    public void onBindViewHolder(NormalItemHolder viewHolder, int i) {
        PhonePage.Exhibit exhibit = exhibits.get(i);
        // The big image wins over the small one; with neither, the drawable is cleared so a
        // recycled row does not keep the previous exhibit's picture.
        if (!TextUtils.isEmpty(exhibit.getBigImage())) {
            AppUtils.loadImage(AppContext.getContext(), exhibit.getBigImage(), viewHolder.image);
        } else if (!TextUtils.isEmpty(exhibit.getSmallImage())) {
            AppUtils.loadImage(AppContext.getContext(), exhibit.getSmallImage(), viewHolder.image);
        } else {
            viewHolder.image.setImageDrawable(null);
        }

        // Visibility is set on both branches because holders are reused: a row without a subtitle
        // must hide a view that an earlier exhibit made visible.
        if (TextUtils.isEmpty(exhibit.getSubTitle())) {
            viewHolder.subTitle.setVisibility(View.GONE);
        } else {
            viewHolder.subTitle.setVisibility(View.VISIBLE);
            viewHolder.subTitle.setText(exhibit.getSubTitle());

        }
        viewHolder.title.setText(exhibit.getTitle());

        String tips = exhibit.getTips();
        if (TextUtils.isEmpty(tips)) {
            viewHolder.tipsLayout.setVisibility(View.GONE);
            viewHolder.tips1.setVisibility(View.GONE);
            viewHolder.tips2.setVisibility(View.GONE);
        } else {
            viewHolder.tipsLayout.setVisibility(View.VISIBLE);
            // Only the first two comma pieces are shown: "A,B,C" puts "A" in tips1 and "B" in
            // tips2 and drops "C", while "A" shows tips1 alone. Java's split drops trailing empty
            // pieces, so "A," also counts as one tip.
            String[] split = tips.split(",");
            int length = split.length;
            new StringBuilder().append("getView: length is:").append(length);
            if (length == 1) {
                viewHolder.tips1.setVisibility(View.VISIBLE);
                viewHolder.tips2.setVisibility(View.GONE);
                viewHolder.tips1.setText(split[0]);
            } else if (length >= 2) {
                viewHolder.tips1.setVisibility(View.VISIBLE);
                viewHolder.tips1.setText(split[0]);
                viewHolder.tips2.setVisibility(View.VISIBLE);
                viewHolder.tips2.setText(split[1]);
            }
        }

        // The price is joined as plain text with no number formatting, so it appears exactly as
        // getPrice returns it.
        viewHolder.price.setText("￥" + exhibit.getPrice());

        // The listener captures this bind's position and exhibit; onItemClick acts only on the
        // exhibit's link.
        viewHolder.itemLayout.setOnClickListener((view) -> onItemClick(i, exhibit, view));

    }

    private void onItemClick(int position, PhonePage.Exhibit exhibit, View view) {
        new StringBuilder().append("onBindViewHolder: start.... position is:").append(position);
        if (exhibit != null) {
            openLink(exhibit.getLink());
        }
    }

    /**
     * @param url：打开网页连接
     */
    private void openLink(String url) {
        // An empty or null link, or a null context, turns the tap into a no-op; otherwise the URL
        // reaches WebActivity under the extra key load_url.
        if (!TextUtils.isEmpty(url) && context != null) {
            Intent intent = new Intent();
            intent.setClass(context, WebActivity.class);
            intent.putExtra("load_url", url);
            context.startActivity(intent);
        }
    }

    /**
     * A null list is swapped for an empty one so getItemCount and onBindViewHolder never meet
     * null; a non-null list is stored by reference, not copied.
     */
    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        if (exhibits == null) {
            this.exhibits = new ArrayList<>();
        } else {
            this.exhibits = exhibits;
        }
        // Every row is rebound, since the whole list may have changed.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return exhibits.size();
    }

    class NormalItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView subTitle;
        TextView tips1;
        TextView tips2;
        TextView price;
        LinearLayout tipsLayout;
        LinearLayout itemLayout;

        public NormalItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_left);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            tips1 = (TextView) itemView.findViewById(R.id.tv_tips1);
            tips2 = (TextView) itemView.findViewById(R.id.tv_tips2);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            tipsLayout = (LinearLayout) itemView.findViewById(R.id.ll_tips);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }
}
