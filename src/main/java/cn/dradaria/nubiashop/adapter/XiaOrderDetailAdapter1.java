/*
 * Binds checkout products into rows that show a picture, a name, a spec and color line, a count
 * and a line total, plus two nested lists built from the product's children. Children whose
 * product id is 0 go to the gift list, and all others go to the bundle list, each shown by a
 * DanDetailChildAdapter created on every bind. The bundle list folds open and closed: tapping its
 * header flips the item's showChild flag and rebinds that row, and binding reads the flag to
 * choose the icon and visibility. setItems replaces the list and redraws all rows.
 */
package cn.dradaria.nubiashop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class XiaOrderDetailAdapter1 extends RecyclerView.Adapter<XiaOrderDetailAdapter1.XiaOrderDetailViewHolder> {
    public Context context;
    List<CheckoutOrder.CheckoutProductInfo> items = new ArrayList<>();

    public XiaOrderDetailAdapter1(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(XiaOrderDetailViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CheckoutOrder.CheckoutProductInfo merchandise = items.get(position);
        // A null item or context returns before any view is set, so the reused holder keeps what
        // it showed before.
        if (null == merchandise || null == context) {
            return;
        }
        new StringBuilder().append("onBindViewHolder: merchandise is:").append(merchandise.toString());
        String image = merchandise.getImage();
        if (!TextUtils.isEmpty(image)) {
            ImageCacheManager.getInstance().displayImage(image, holder.image, CommonUtils.getImageOptions(AppContext.getContext()));
        }
        // Builds the feature line from spec and color: spec "8GB+128GB" with color "Black" gives
        // "8GB+128GB Black", color alone gives "Black", and with neither the line is hidden.
        boolean showSpec = true;
        boolean setShowColor = true;
        String feature = "";
        if (TextUtils.isEmpty(merchandise.getSpecValue())) {
            showSpec = false;
        } else {
            feature = merchandise.getSpecValue();
        }
        if (TextUtils.isEmpty(merchandise.getColor_name())) {
            setShowColor = false;
        } else {
            if (!TextUtils.isEmpty(feature)) {
                feature = feature + ' ' + merchandise.getColor_name();
            } else {
                feature = merchandise.getColor_name();
            }
        }
        if (showSpec || setShowColor) {
            holder.feature.setVisibility(View.VISIBLE);
            holder.feature.setText(feature);
        }else {
            holder.feature.setVisibility(View.GONE);
        }

        holder.name.setText(CommonUtils.removeBracketContent(merchandise.getProductName()));

        String count = String.format(context.getResources().getString(R.string.product_numner), merchandise.getNumber() + "");
        holder.number.setText(count);
        // Shows the line total, unit price times count, with two decimals: a price of 1999.5 and a
        // count of 2 give "3999.00", which goes into the coupon_price format and then gets the ￥
        // prefix.
        String priceNow = String.format(context.getResources().getString(R.string.coupon_price), new DecimalFormat("0.00").format(merchandise.getPrice() * merchandise.getNumber()));
        new StringBuilder().append("price is:").append(priceNow);

        holder.price.setText("￥" + priceNow);
        List<CheckoutOrder.ChildrenInfo> mChildrenInfos = merchandise.getChildrenInfos();
        // With no children, all four child views are hidden and binding stops, so the code after
        // this runs only when there is at least one child.
        if (null == mChildrenInfos || mChildrenInfos.size() == 0) {
            holder.childList.setVisibility(View.GONE);
            holder.splitView.setVisibility(View.GONE);
            holder.taoLayout.setVisibility(View.GONE);
            holder.zengLayout.setVisibility(View.GONE);
            return;
        }
        ArrayList<CheckoutOrder.ChildrenInfo> taoList = new ArrayList<>();
        ArrayList<CheckoutOrder.ChildrenInfo> zengList = new ArrayList<>();
        // Null children are skipped. A product id of 0 marks a gift, and any other id marks a
        // bundle part.
        for (CheckoutOrder.ChildrenInfo childrenInfo : mChildrenInfos) {
            if (childrenInfo != null) {
                new StringBuilder().append("childrenInfo.getProductId is ").append(childrenInfo.getProductId());
                if (childrenInfo.getProductId() == 0) {
                    zengList.add(childrenInfo);
                } else {
                    taoList.add(childrenInfo);
                }
            }
        }
        new StringBuilder().append("bindViewProductInfo: taoList size is ").append(taoList.size());
        new StringBuilder().append("bindViewProductInfo: zengList size is ").append(zengList.size());
        if (taoList.size() > 0) {
            holder.taoLayout.setVisibility(View.VISIBLE);
            holder.splitView.setVisibility(View.VISIBLE);
            holder.childList.setVisibility(View.VISIBLE);

            // A new adapter and layout manager are set on every bind, so a recycled row never
            // shows another product's children.
            DanDetailChildAdapter adapter = new DanDetailChildAdapter(context);
            adapter.setItems(taoList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            holder.childList.setLayoutManager(layoutManager);
            holder.childList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The header text takes the number of bundle children as its format argument.
            String taoText = context.getResources().getString(R.string.tx_tz_shop, taoList.size());
            holder.taoText.setText(taoText);
            // The open or closed state lives on the data item, not the holder, so it survives
            // recycling. The click writes the item back at the bound position and redraws only
            // that row.
            holder.taoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    merchandise.setShowChild(!merchandise.isShowChild());
                    items.set(position, merchandise);
                    notifyItemChanged(position);
                }
            });

            // This decides the final visibility of the divider and the bundle list, overriding the
            // visible state set just above: when open it shows the up icon, and when closed it
            // shows the down icon and hides both.
            boolean isShowChild = merchandise.isShowChild();
            new StringBuilder().append("isShowChild is:").append(isShowChild);
            if (isShowChild) {
                holder.taoIcon.setImageDrawable(context.getDrawable(R.drawable.iv_up1));
                holder.splitView.setVisibility(View.VISIBLE);
                holder.childList.setVisibility(View.VISIBLE);
            } else {
                holder.taoIcon.setImageDrawable(context.getDrawable(R.drawable.iv_down1));
                holder.splitView.setVisibility(View.GONE);
                holder.childList.setVisibility(View.GONE);
            }

        } else {
            holder.childList.setVisibility(View.GONE);
            holder.splitView.setVisibility(View.GONE);
            holder.taoLayout.setVisibility(View.GONE);
        }
        if (zengList.size() > 0) {
            holder.zengLayout.setVisibility(View.VISIBLE);

            new StringBuilder().append("zengList size  is:").append(zengList.size());
            DanDetailChildAdapter adapter = new DanDetailChildAdapter(context);
            adapter.setItems(zengList);
            // Marks this child adapter as showing gifts, unlike the bundle adapter above.
            adapter.showGift = true;
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            holder.zengList.setLayoutManager(layoutManager);
            holder.zengList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            holder.zengLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public XiaOrderDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor rather than the parent's.
        return new XiaOrderDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.new_product_item1, parent, false));

    }

    /**
     * Holds the given list by reference and redraws every row.
     */
    public void setItems(List<CheckoutOrder.CheckoutProductInfo> merchandises) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items = merchandises;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class XiaOrderDetailViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView feature;
        TextView price;
        TextView number;
        TextView taoText;
        ImageView taoIcon;
        RelativeLayout taoLayout;
        View splitView;
        RecyclerView childList;

        LinearLayout zengLayout;
        RecyclerView zengList;

        public XiaOrderDetailViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.phone_image);
            name = (TextView) itemView.findViewById(R.id.phone_name);
            feature = (TextView) itemView.findViewById(R.id.phone_feature);
            price = (TextView) itemView.findViewById(R.id.phone_price);
            number = (TextView) itemView.findViewById(R.id.phone_number);
            taoText = (TextView) itemView.findViewById(R.id.tv_tao);
            taoIcon = (ImageView) itemView.findViewById(R.id.iv_tao);
            taoLayout = (RelativeLayout) itemView.findViewById(R.id.ll_tao);
            splitView = itemView.findViewById(R.id.view_splite);
            childList = (RecyclerView) itemView.findViewById(R.id.rv_child);
            LinearLayout layoutItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
            zengLayout = (LinearLayout) itemView.findViewById(R.id.zeng_ll);
            zengList = (RecyclerView) itemView.findViewById(R.id.rv_child1);
        }
    }
}
