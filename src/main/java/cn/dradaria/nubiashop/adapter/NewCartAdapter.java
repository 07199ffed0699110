/*
 * Binds shopping-cart rows, each showing the merchandise image, name, feature, quantity, line
 * total and selection check. A row can also show a collapsible package list and a gift list built
 * from the merchandise's children, which are split by preferential type 6 into gifts and
 * everything else. The adapter never changes quantities or removes rows itself: plus, minus and
 * confirmed delete only pass the requested count or cart id to OnCartChangeListener. Selection and
 * the package list's expanded state are toggled in place on the CartItem and Merchandise objects
 * and redrawn with notifyItemChanged.
 */
package cn.dradaria.nubiashop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.CartItem;
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;


import java.util.ArrayList;
import java.util.List;

public class NewCartAdapter extends RecyclerView.Adapter<NewCartAdapter.CartViewHolder>{

    /**
     * Backing list, kept non-null by setCartItems, which swaps a null argument for an empty list.
     */
    ArrayList<CartItem> cartItems = new ArrayList<>();
    public Context context;
    public OnCartChangeListener listener;
    /**
     * Context of the parent RecyclerView, recorded at each view creation. Binding, navigation and
     * the dialog use the constructor's context instead.
     */
    Context viewContext;
    public NewCartAdapter(Context c){
        super();
        this.context = c;
    }

    /**
     * Opens the product detail screen with a localized title and the URI under "load_url". It does
     * nothing when either the URI or the context is null.
     */
    private void openDetailPage(String uri) {

        if (uri == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("title", context.getString(R.string.product_detail));
        intent.putExtra("load_url", uri);
        context.startActivity(intent);
    }




    /**
     * Returns the non-null children whose preferential type is not 6, in order, and these form the
     * package list. A null or empty input gives an empty list, never null.
     */
    public List<Merchandise> getNormalItems(List<Merchandise> list){
        List<Merchandise> newlist=new ArrayList<>();
        if(list==null || list.size()==0)return newlist;
        for(int i=0;i<list.size();i++){
            Merchandise item = list.get(i);
            if(item != null && item.getPreferentialType()!= 6){
                newlist.add(item);
            }
        }
        return newlist;
    }

    /**
     * Complement of getNormalItems: returns the non-null children with preferential type 6, which
     * are shown as gifts. Null entries fall in neither list.
     */
    public List<Merchandise> getGiftItems(List<Merchandise> list){
        List<Merchandise> newlist=new ArrayList<>();
        if(list==null || list.size()==0)return newlist;
        for(int i=0;i<list.size();i++){
            Merchandise item = list.get(i);
            if(item != null && item.getPreferentialType() == 6){
                newlist.add(item);
            }
        }
        return newlist;
    }

    @Override
    public void onBindViewHolder( CartViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // A row without merchandise, or an adapter without a context, returns early and leaves the
        // holder's views untouched.
        final CartItem cartItem = this.cartItems.get(position);
        if (cartItem == null || cartItem.getMerchandise() == null) {
                return;
        }
        if(context == null) {
            return ;
        }
        // Image, feature and name are set only when merchandise is present. An empty pic clears
        // the image in a recycled view.
        if(cartItem.getMerchandise() != null) {
            if(!TextUtils.isEmpty(cartItem.getMerchandise().getPic())){
                ImageCacheManager.getInstance().displayImage(cartItem.getMerchandise().getPic(), holder.phoneImage, CommonUtils.getImageOptions(context));
            } else {
                holder.phoneImage.setImageDrawable(null);
            }
            holder.feature.setText(cartItem.getMerchandise().getFeature());

            holder.name.setText(CommonUtils.removeBracketContent(cartItem.getMerchandise().getName()));
        }
        // The quantity is turned into a string before it fills the product_numner1 format.
        String numberText = String.format(context.getResources().getString(R.string.product_numner1),""+cartItem.getMerchandise().getNumber());
        holder.totalNum.setText(numberText);

        // The line total is the unit price times the quantity, computed before formatting. For
        // example, a unit price of 1299 and a quantity of 2 give 2598.
        String price = CommonUtils.formatPriceNoZeros(cartItem.getMerchandise().getPrice() * cartItem.getMerchandise().getNumber());
        holder.price.setText("￥" + price);


            List<Merchandise> tempGiftList = cartItem.getMerchandise().getChildren();
            // Tapping the row opens details only when the item is not marked as a null link and
            // has a non-empty URI.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!cartItem.isNullLink() && !TextUtils.isEmpty(cartItem.getMerchandise().getUri())){
                        openDetailPage(cartItem.getMerchandise().getUri());
                    }
                }
            });
            // Children drive two independent sections. Non-gift children fill a package list under
            // a toggleable header, and gift children fill the gift list. With no children, every
            // child section is hidden.
            if(tempGiftList != null && tempGiftList.size()>0) {

                List<Merchandise> oldlist = getNormalItems(tempGiftList);
                if(oldlist!= null && oldlist.size()>0){
                    holder.taoLayout.setVisibility(View.VISIBLE);
                    holder.taoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The expanded flag is flipped on the merchandise itself, so it
                            // survives recycling. set writes the same object back, and
                            // notifyItemChanged rebinds this row to show or hide the list.
                            cartItem.getMerchandise().setShowChild(!cartItem.getMerchandise().isShowChild());
                            cartItems.set(position,cartItem);
                            notifyItemChanged(position);
                        }
                    });

                    int size = oldlist.size();
                    // The header text receives the count of package children, for example 3 when
                    // three non-gift children are present.
                    String text = context.getResources().getString(R.string.tx_tz_shop,size);
                    holder.taoText.setText(text);
                    // A fresh child adapter and layout manager are built on each bind, so the list
                    // matches the item now in this holder.
                    OrderDetailChildAdapter1 adapter = new OrderDetailChildAdapter1(context);
                    adapter.setShowFeature(true);
                    // The cast holds because getNormalItems always builds an ArrayList; the same
                    // applies to getGiftItems below.
                    adapter.setMerchandises((ArrayList<Merchandise>) oldlist);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    holder.childList.setLayoutManager(mLayoutManager);

                    holder.childList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // The arrow icon, the divider line and the list's visibility all follow the
                    // stored expanded flag.
                    boolean isShowChild = cartItem.getMerchandise().isShowChild();
                    if(isShowChild) {
                        holder.taoIcon.setImageDrawable(context.getDrawable(R.drawable.iv_up1));
                        holder.splitLine.setVisibility(View.VISIBLE);
                        holder.childList.setVisibility(View.VISIBLE);
                    }else{
                        holder.taoIcon.setImageDrawable(context.getDrawable(R.drawable.iv_down1));
                        holder.splitLine.setVisibility(View.GONE);
                        holder.childList.setVisibility(View.GONE);
                    }
                }else {
                    holder.childList.setVisibility(View.GONE);
                    holder.splitLine.setVisibility(View.GONE);
                    holder.taoLayout.setVisibility(View.GONE);
                }

                // The gift section is decided separately from the package section, so one item may
                // show both.
                List<Merchandise> zengList = getGiftItems(tempGiftList);
                if(zengList != null && zengList.size()>0) {
                    holder.giftLayout.setVisibility(View.VISIBLE);
                    holder.giftList.setVisibility(View.VISIBLE);
                    OrderDetailChildAdapter1 adapter = new OrderDetailChildAdapter1(context);
                    adapter.setMerchandises((ArrayList<Merchandise>) zengList);
                    adapter.showFeature = true;
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    holder.giftList.setLayoutManager(mLayoutManager);
                    holder.giftList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }else {
                    holder.giftLayout.setVisibility(View.GONE);
                }

            }else {
                holder.childList.setVisibility(View.GONE);
                holder.splitLine.setVisibility(View.GONE);
                holder.taoLayout.setVisibility(View.GONE);
                holder.giftLayout.setVisibility(View.GONE);
                holder.giftList.setVisibility(View.GONE);
            }

            // Minus stops at 1: a quantity of 1 ignores the tap, and a quantity of 3 reports 2.
            // Only the requested count goes to the listener, and the merchandise number is not
            // changed here.
            holder.subButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int num = cartItem.getMerchandise().getNumber();
                        if (num <= 1) {
                            return;
                        }
                        num--;
                        // The listener is read into a local at tap time, so a listener set after
                        // binding is still used.
                        final OnCartChangeListener listener = NewCartAdapter.this.listener;
                        if (listener != null) {
                            listener.onMinus(cartItem, num);
                        }

                    }
                });
                // No upper bound is checked here, so a quantity of 3 simply reports 4.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int num = cartItem.getMerchandise().getNumber();
                        num++;
                        final OnCartChangeListener listener = NewCartAdapter.this.listener;
                        if (listener != null) {
                            listener.onAdd(cartItem, num);
                        }
                    }
                });

                // Delete only asks for confirmation. The removal is reported by cart id from the
                // dialog.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(cartItem!=null) {
                            showRemoveDialog(cartItem.getCartId());
                        }
                    }
                });

        if(cartItem.isSelected()){
            holder.checkBox.setImageDrawable(context.getResources().getDrawable(R.drawable.ns_mulity_choice_checked));
        }else{
            holder.checkBox.setImageDrawable(context.getResources().getDrawable(R.drawable.ns_mulity_choice_normal));
        }
        // The checkbox and the surrounding select area both flip the flag in place, redraw the
        // row, and then tell the listener the selection changed.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartItem.setSelected(!cartItem.isSelected());
                notifyItemChanged(position);
                final OnCartChangeListener listener = NewCartAdapter.this.listener;
                if(listener != null){
                    listener.onSelectionChanged();
                }

            }
        });
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartItem.setSelected(!cartItem.isSelected());
                notifyItemChanged(position);
                final OnCartChangeListener listener = NewCartAdapter.this.listener;
                if(listener != null){
                    listener.onSelectionChanged();
                }

            }
        });

        // The discount banner appears only for merchandise flagged as a minus promotion and shows
        // the cart item's minus rule after a currency sign.
        if(cartItem.getMerchandise().isMinus()){
            holder.activityLayout.setVisibility(View.VISIBLE);
            holder.activityText.setText("￥"+cartItem.getMinusRule());
        }else{
            holder.activityLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public CartViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        viewContext = parent.getContext();
        final View item =
                LayoutInflater.from(viewContext).inflate(R.layout.cart_item1, parent, false);
        return new CartViewHolder(item);
    }

    /**
     * Replaces the whole list by reference and rebinds every row. A null argument becomes an empty
     * list.
     */
    public void setCartItems(ArrayList<CartItem> cartItems) {
        if(cartItems ==null){
            this.cartItems = new ArrayList<>();
        }else{
            this.cartItems = cartItems;
        }
        this.notifyDataSetChanged();
    }

    public void setListener(OnCartChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
            return cartItems.size();
    }

    /**
     * Shows a cancelable DialogPlus with the remove layout as content and remove_cart_item_footer
     * as footer. The cart id is captured for the confirm action.
     */
    public void showRemoveDialog(final int cartId) {

        View headerView = LayoutInflater.from(context).inflate(R.layout.remove_cartitem_layout, null);
        ViewHolder holder = new ViewHolder(headerView);
        DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setCancelable(true)
                .setOnCancelListener(new com.orhanobut.dialogplus.OnCancelListener() {
                    @Override
                    public void onCancel(DialogPlus dialog) {

                    }
                })
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // Cancel only dismisses the dialog, and clicks on other views are ignored.
                        // The listener is read at click time, and if none is set, confirm just
                        // closes the dialog.
                        switch (view.getId()) {
                            case R.id.confirm:
                                OnCartChangeListener listener = NewCartAdapter.this.listener;
                                if (listener != null) {
                                    listener.onRemove(cartId);

                                }
                                // fall through: the dialog is closed after removing as well
                            case R.id.cancle:

                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }

                    }
                })
                .setFooter(R.layout.remove_cart_item_footer)
                .create()
                .show();

    }

    /**
     * Row callbacks: onAdd and onMinus carry the requested new quantity, and onRemove carries the
     * cart id after confirmation. onSelectionChanged fires after the selected flag has already
     * been flipped.
     */
    public interface OnCartChangeListener {
        void onAdd(CartItem cartItem, int count);
        void onRemove(int id);
        void onSelectionChanged();
        void onMinus(CartItem cartItem, int count);
    }

    /**
     * Holds one cart row's views, each looked up once when the holder is created.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {

        LinearLayout selectLayout;
        ImageView checkBox, phoneImage, taoIcon, deleteButton;
        TextView feature, name, price, taoText, subButton ,totalNum,addButton;
        RecyclerView childList,giftList;
        RelativeLayout taoLayout,activityLayout;
        LinearLayout itemLayout,giftLayout;
        View splitLine;
        TextView activityText;

        public CartViewHolder( View view) {
            super(view);
            phoneImage = (ImageView) view.findViewById(R.id.phone_image);
            name = (TextView) view.findViewById(R.id.phone_name);
            feature = (TextView) view.findViewById(R.id.phone_feature);
            price = (TextView) view.findViewById(R.id.phone_price);
            taoText = (TextView) view.findViewById(R.id.tv_tao);
            taoIcon = (ImageView) view.findViewById(R.id.iv_tao);
            taoLayout = (RelativeLayout) view.findViewById(R.id.ll_tao);
            splitLine = view.findViewById(R.id.view_splite);
            childList = (RecyclerView) view.findViewById(R.id.rv_child);
            giftList = (RecyclerView) view.findViewById(R.id.rv_child1);

            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);

            deleteButton = (ImageView) view.findViewById(R.id.iv_del);
            subButton = (TextView) view.findViewById(R.id.tv_sub);
            totalNum = (TextView) view.findViewById(R.id.tv_all_num);

            addButton = (TextView) view.findViewById(R.id.tv_add);
            selectLayout = (LinearLayout) view.findViewById(R.id.ll_selected);
            checkBox = (ImageView) view.findViewById(R.id.goods_check);

            activityLayout = (RelativeLayout) view.findViewById(R.id.layout_activity);

            activityText = (TextView) view.findViewById(R.id.activity);

            giftLayout =  (LinearLayout) view.findViewById(R.id.zeng_ll);


        }
    }
}
