/*
 * Renders order-detail lines. Each Merchandise row shows its picture, name, a bracket-derived
 * feature, the quantity and a line total, plus two nested lists built from its children.
 * filterNormalItems and filterPromotionItems split the children by promotion type: those not equal
 * to 6 fill a collapsible set list, and those equal to 6 fill a gift list. Each list gets a fresh
 * OrderDetailChildAdapter on every bind. A tap on the set header flips the row's showChild flag on
 * the Merchandise itself and calls notifyItemChanged, so the next bind reads the flag and sets the
 * arrow icon and the list's visibility.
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

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.OrderDetailHolder> {

    public Context context;
    /**
     * Starts empty, so no rows show until setMerchandises supplies data.
     */
    ArrayList<Merchandise> merchandises = new ArrayList<>();
    Context parentContext;

    public OrderDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public OrderDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parentContext = parent.getContext();
        return new OrderDetailHolder(LayoutInflater.from(parentContext).inflate(R.layout.new_product_item, parent, false));
    }

    /**
     * 过滤掉赠品信息，只保留套装商品
     */
    public List<Merchandise> filterNormalItems(List<Merchandise> childList) {
        // Builds a new ArrayList on each call, so the cast to ArrayList in onBindViewHolder holds
        // and the source list is left untouched. Null or empty input yields an empty list, and
        // null entries are skipped.
        List<Merchandise> normalList = new ArrayList<>();
        if (childList != null && childList.size() != 0) {
            for (int i = 0; i < childList.size(); i++) {
                Merchandise merchandise = childList.get(i);
                // Keeps every child whose promotion type is not 6; filterPromotionItems keeps
                // exactly the rest of the non-null children, so each child lands in one of the two
                // lists.
                if (merchandise != null && merchandise.getPromotionType() != 6) {
                    normalList.add(merchandise);
                }

            }
        }
        return normalList;
    }

    /**
     * 过滤赠品
     */
    public List<Merchandise> filterPromotionItems(List<Merchandise> childList) {
        // Same walk as filterNormalItems, but it keeps only children whose promotion type equals
        // 6; these feed the gift list below.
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
    public void onBindViewHolder(OrderDetailHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        Merchandise merchandise = merchandises.get(i);
        // Binding needs a context because string resources, drawables and both child adapters all
        // come from it.
        if (merchandise != null && context != null) {

            new StringBuilder().append("onBindViewHolder: merchandise is:").append(merchandise.toString());
            // With no picture URL the image is cleared so a recycled holder does not show another
            // product's picture.
            if (!TextUtils.isEmpty(merchandise.getPic())) {
                ImageCacheManager.getInstance().displayImage(merchandise.getPic(), viewHolder.image, CommonUtils.getImageOptions(AppContext.getContext()));
            } else {
                viewHolder.image.setImageDrawable(null);
            }
            // The feature line is filled only when extracting the bracket content yields something
            // other than the full name; otherwise it is blanked. The name line gets the name with
            // its bracket content removed.
            if (!CommonUtils.extractBracketContent(merchandise.getName()).equals(merchandise.getName())) {
                viewHolder.feature.setText(CommonUtils.extractBracketContent(merchandise.getName()));
            } else {
                viewHolder.feature.setText("");
            }
            viewHolder.name.setText(CommonUtils.removeBracketContent(merchandise.getName()));


            // product_numner is a format string whose placeholder receives the quantity converted
            // to text.
            String numberText = String.format(context.getResources().getString(R.string.product_numner), merchandise.getNumber() + "");
            viewHolder.number.setText(numberText);
            // The line total is unit price times quantity: price 99.5 with number 2 gives 199.0,
            // which formatPriceNoZeros then turns into the text after the yuan sign.
            double price = merchandise.getPrice() * merchandise.getNumber();
            viewHolder.price.setText("￥" + CommonUtils.formatPriceNoZeros(price));

            // Only non-gift children decide whether the row counts as a set; a product whose
            // children are all gifts is shown as a single item with a gift list.
            List<Merchandise> childList = filterNormalItems(merchandise.getChildren());
            if (childList != null && childList.size() > 0) { //如果套装的话
                viewHolder.taoLayout.setVisibility(View.VISIBLE);
                viewHolder.taoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag lives on the Merchandise object, so the expanded state survives
                        // scrolling and rebinding; notifyItemChanged re-runs onBindViewHolder for
                        // this position to apply it.
                        boolean showChild = merchandise.isShowChild();
                        merchandise.setShowChild(!showChild);
                        merchandises.set(i, merchandise);
                        notifyItemChanged(i);
                    }
                });
                int size = childList.size();
                // tx_tz_shop takes the number of set children as its format argument, so three
                // non-gift children produce the header text for three items.
                String line = context.getResources().getString(R.string.tx_tz_shop, size);
                viewHolder.taoText.setText(line);
                // A new child adapter and layout manager are created on every bind, so the nested
                // list always matches the current children.
                OrderDetailChildAdapter adapter = new OrderDetailChildAdapter(context);
                adapter.setMerchandises((ArrayList<Merchandise>) childList);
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
                // Single items hide the whole set section, including views that a recycled set row
                // may have left visible.
                viewHolder.childList.setVisibility(View.GONE);
                viewHolder.splitter.setVisibility(View.GONE);
                viewHolder.taoLayout.setVisibility(View.GONE);
            }

            List<Merchandise> filterPromotionItems = filterPromotionItems(merchandise.getChildren());
            if (filterPromotionItems != null && filterPromotionItems.size() > 0) {

                new StringBuilder().append("zengList size  is:").append(filterPromotionItems.size());
                viewHolder.giftLayout.setVisibility(View.VISIBLE);
                OrderDetailChildAdapter adapter = new OrderDetailChildAdapter(context);
                adapter.setMerchandises((ArrayList<Merchandise>) filterPromotionItems);
                // isGift is set before the adapter is attached to giftList, so the first bind of
                // its rows already uses the gift label.
                adapter.isGift = true;
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                viewHolder.giftList.setLayoutManager(layoutManager);
                viewHolder.giftList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                // Without gift children the whole gift section is hidden, again undoing any state
                // left by a recycled holder.
                viewHolder.giftLayout.setVisibility(View.GONE);
            }


        }

    }


    /**
     * The given list is stored by reference, and every row is rebound afterwards.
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

    class OrderDetailHolder extends RecyclerView.ViewHolder {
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
        LinearLayout giftLayout;
        RecyclerView giftList;

        public OrderDetailHolder(View itemView) {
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
            giftLayout = (LinearLayout) itemView.findViewById(R.id.zeng_ll);
            giftList = (RecyclerView) itemView.findViewById(R.id.rv_child1);
        }
    }
}
