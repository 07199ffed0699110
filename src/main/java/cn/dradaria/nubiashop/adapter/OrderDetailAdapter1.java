/*
 * Renders order-detail lines the way OrderDetailAdapter does, but it takes the feature line
 * directly from the Merchandise, reports row taps to a listener and uses OrderDetailChildAdapter1
 * for the nested lists. Each row splits its children by promotion type: those not equal to 6 fill
 * a collapsible set list behind a header, and those equal to 6 fill a gift list. Tapping the
 * header flips showChild on the Merchandise and calls notifyItemChanged, and the next bind applies
 * the flag. Tapping the row body passes the product id to the OnProductClickListener when one is
 * set.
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
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter1 extends RecyclerView.Adapter<OrderDetailAdapter1.OrderDetail1Holder> {

    public Context context;
    /**
     * Starts empty, so getItemCount returns 0 until setMerchandises is called.
     */
    ArrayList<Merchandise> merchandises = new ArrayList<>();
    Context parentContext;
    /**
     * Optional callback for row taps; while it is null, taps on the row body are ignored.
     */
    public OnProductClickListener listener;

    public OrderDetailAdapter1(Context context) {
        this.context = context;
    }

    @Override
    public OrderDetail1Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        parentContext = parent.getContext();
        return new OrderDetail1Holder(LayoutInflater.from(parentContext).inflate(R.layout.new_product_item1, parent, false));
    }

    /**
     * 过滤掉赠品信息，只保留套装商品信息
     *
     * @param childList：商品列表数据
     */
    public List<Merchandise> filterNormalItems(List<Merchandise> childList) {
        // Returns a new ArrayList, which keeps the later cast to ArrayList valid. Null or empty
        // input gives an empty list, and null entries are skipped.
        List<Merchandise> normalList = new ArrayList<>();
        if (childList != null && childList.size() != 0) {
            for (int i = 0; i < childList.size(); i++) {
                Merchandise merchandise = childList.get(i);
                // Children whose promotion type is not 6 count as set contents; this is exactly
                // the complement of filterPromotionItems, so every non-null child goes into one
                // list.
                if (merchandise != null && merchandise.getPromotionType() != 6) {
                    normalList.add(merchandise);
                }

            }
        }
        return normalList;
    }

    /**
     * 过滤掉套装，只保留赠品
     */
    public List<Merchandise> filterPromotionItems(List<Merchandise> childList) {
        // Mirror of filterNormalItems that keeps only promotion type 6, the children shown in the
        // gift list.
        List<Merchandise> normalList = new ArrayList<>();
        if (childList != null && childList.size() != 0) {
            for (int i = 0; i < childList.size(); i++) {
                Merchandise merchandise = childList.get(i);
                if (merchandise != null && merchandise.getPromotionType() == 6) {
                    normalList.add(merchandise);
                }

            }
        }
        return normalList;
    }

    @Override
    public void onBindViewHolder(OrderDetail1Holder viewHolder, @SuppressLint("RecyclerView") final int i) {
        Merchandise merchandise = merchandises.get(i);
        // Nothing is bound without a context, since resources, drawables and the child adapters
        // depend on it.
        if (merchandise != null && context != null) {

            new StringBuilder().append("onBindViewHolder: merchandise is:").append(merchandise.toString());
            // A missing picture URL clears the image so a recycled holder does not keep another
            // product's picture.
            if (!TextUtils.isEmpty(merchandise.getPic())) {
                ImageCacheManager.getInstance().displayImage(merchandise.getPic(), viewHolder.image, CommonUtils.getImageOptions(AppContext.getContext()));
            } else {
                viewHolder.image.setImageDrawable(null);
            }

            // The name has its bracket content removed, while the feature text comes from
            // getFeature rather than from those brackets.
            viewHolder.name.setText(CommonUtils.removeBracketContent(merchandise.getName()));
            viewHolder.feature.setText(merchandise.getFeature());
            // The quantity is passed as text into the product_numner format string.
            String numberText = String.format(context.getResources().getString(R.string.product_numner), merchandise.getNumber() + "");
            viewHolder.number.setText(numberText);

            // The line total is price times number: 45.0 with number 3 gives 135.0, which
            // formatPriceNoZeros turns into the text after the yuan sign.
            double price = merchandise.getPrice() * merchandise.getNumber();
            String priceStr = CommonUtils.formatPriceNoZeros(price);
            new StringBuilder().append("price is:").append(priceStr);
            viewHolder.price.setText("￥" + priceStr);


            List<Merchandise> childList = merchandise.getChildren();

            // The listener field is read when the tap happens, not at bind time, so a listener
            // assigned after binding still receives clicks.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id comes from the Merchandise captured by this bind.
                    int id = merchandise.getProductId();
                    new StringBuilder().append("onClick: holder.llMain start....id is：").append(id);
                    OnProductClickListener productClickListener = listener;
                    if (productClickListener != null) {
                        productClickListener.onProductClick(id);
                    }

                }
            });
            List<Merchandise> filterNormalItems = filterNormalItems(childList);
            // Only non-gift children make the row a set; a row whose children are all gifts shows
            // no set header.
            if (filterNormalItems != null && filterNormalItems.size() > 0) { //如果套装的话
                viewHolder.taoLayout.setVisibility(View.VISIBLE);//显示“含X款套装”
                viewHolder.taoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The expanded state is stored on the Merchandise, so it survives
                        // recycling; notifyItemChanged rebinds this position, and the new flag is
                        // read further down.
                        boolean showChild = merchandise.isShowChild();
                        merchandise.setShowChild(!showChild);
                        merchandises.set(i, merchandise);
                        notifyItemChanged(i);
                    }
                });
                int size = filterNormalItems.size();
                // tx_tz_shop is formatted with the number of set children.
                String line = context.getResources().getString(R.string.tx_tz_shop, size);
                viewHolder.taoText.setText(line);
                // A fresh child adapter and layout manager on every bind keep the nested list
                // matched to the current children.
                OrderDetailChildAdapter1 adapter = new OrderDetailChildAdapter1(context);
                adapter.setMerchandises((ArrayList<Merchandise>) filterNormalItems);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                viewHolder.childList.setLayoutManager(layoutManager);
                viewHolder.childList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                boolean isShowChild = merchandise.isShowChild();

                new StringBuilder().append("isShowChild is:").append(isShowChild);
                // Expanded shows the up arrow, the splitter and the child list; collapsed shows
                // the down arrow and hides the other two.
                if (isShowChild) {
                    viewHolder.taoIcon.setImageDrawable(context.getDrawable(R.drawable.iv_up1));
                    viewHolder.splitter.setVisibility(View.VISIBLE);
                    viewHolder.childList.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.taoIcon.setImageDrawable(context.getDrawable(R.drawable.iv_down1));
                    viewHolder.splitter.setVisibility(View.GONE);
                    viewHolder.childList.setVisibility(View.GONE);
                }


            } else { //如果单品的话
               //隐藏“含XX款套装”
                viewHolder.childList.setVisibility(View.GONE);
                // Every set view is hidden here because a recycled holder may have shown them for
                // a set product.
                viewHolder.splitter.setVisibility(View.GONE);
                viewHolder.taoLayout.setVisibility(View.GONE);
            }

            List<Merchandise> filterPromotionItems = filterPromotionItems(merchandise.getChildren());
            if (filterPromotionItems != null && filterPromotionItems.size() > 0) {

                new StringBuilder().append("zengList size  is:").append(filterPromotionItems.size());
                viewHolder.giftLayout.setVisibility(View.VISIBLE); //显示赠品列表
                OrderDetailChildAdapter1 adapter = new OrderDetailChildAdapter1(context);
                adapter.setMerchandises((ArrayList<Merchandise>) filterPromotionItems);
                // giftMode is set before giftList receives the adapter, so its rows are bound in
                // gift mode from the start.
                adapter.giftMode = true;
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                viewHolder.giftList.setLayoutManager(layoutManager);
                viewHolder.giftList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else { //如果是常规单品或者是只有套装的话
                // The gift section is hidden when no child has promotion type 6.
                viewHolder.giftLayout.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Replaces the row list by reference and rebinds every row.
     */
    public void setMerchandises(ArrayList<Merchandise> merchandises) {
        if (this.merchandises == null) {
            this.merchandises = new ArrayList<>();
        }
        this.merchandises = merchandises;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return merchandises.size();
    }

    class OrderDetail1Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView feature;
        TextView price;
        TextView number;
        TextView taoText;
        ImageView taoIcon;
        RelativeLayout taoLayout;
        View splitter;
        RecyclerView childList;
        LinearLayout itemLayout;
        LinearLayout giftLayout;
        RecyclerView giftList;

        public OrderDetail1Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.phone_image);
            name = (TextView) itemView.findViewById(R.id.phone_name);
            feature = (TextView) itemView.findViewById(R.id.phone_feature);
            price = (TextView) itemView.findViewById(R.id.phone_price);
            number = (TextView) itemView.findViewById(R.id.phone_number);
            taoText = (TextView) itemView.findViewById(R.id.tv_tao);
            taoIcon = (ImageView) itemView.findViewById(R.id.iv_tao);
            taoLayout = (RelativeLayout) itemView.findViewById(R.id.ll_tao);
            splitter = itemView.findViewById(R.id.view_splite);
            childList = (RecyclerView) itemView.findViewById(R.id.rv_child);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            giftLayout = (LinearLayout) itemView.findViewById(R.id.zeng_ll);
            giftList = (RecyclerView) itemView.findViewById(R.id.rv_child1);
        }
    }

    /**
     * Receives the productId of the Merchandise whose row body was tapped.
     */
    public interface OnProductClickListener {
        void onProductClick(int productId);
    }
}
