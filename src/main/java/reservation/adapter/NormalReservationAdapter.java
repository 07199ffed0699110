/*
 * Binds ordinary reservations into list rows showing booking time, sale time, product name, image
 * and one action button. Rows are recycled through a holder kept in the view tag, and this getView
 * fills every field itself instead of using the base class's ReservationHolder path. The button
 * label comes from the item and its target from getButtonInfo, which is opened through the base
 * class's activity field, so tapping relies on a MyReservationActivity context.
 */
package reservation.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.NormalReservationItem;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.redmagic.shop.R;

import java.util.List;

public class NormalReservationAdapter extends BaseReservationAdapter<NormalReservationItem> {

    static class NormalReservationHolder {
        TextView reservationTime;
        TextView openTime;
        Button snappedUpButton;
        ImageView productImage;
        TextView productName;
    }

    public NormalReservationAdapter(Context context, List<NormalReservationItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NormalReservationItem reservationItem = getItem(position);
        NormalReservationHolder holder = null;
        if (convertView == null) {
            holder = new NormalReservationHolder();
            convertView = getInflater().inflate(R.layout.reservation_normal_new_item, null);
            holder.snappedUpButton = (Button) convertView.findViewById(R.id.btn_snapped_up);
            holder.reservationTime = (TextView) convertView.findViewById(R.id.tv_reservation_time);
            holder.openTime = (TextView) convertView.findViewById(R.id.tv_open_time);
            holder.productImage = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
            convertView.setTag(holder);
        } else {
            holder = (NormalReservationHolder) convertView.getTag();
        }
        holder.reservationTime.setText(reservationItem.getAddTime());
        holder.openTime.setText(reservationItem.getSellTime());
        holder.snappedUpButton.setText(reservationItem.getButtontext());
        holder.productName.setText(reservationItem.getProductName());

        // The image is requested on every bind, so a recycled row's ImageView is pointed at the
        // current item's picture.
        ImageCacheManager.getInstance().displayImage(reservationItem.getProductImage(), holder.productImage,
                CommonUtils.getImageOptions(AppContext.getContext()), null);

        // An empty button info disables the button; a non-empty one enables it and sets a listener
        // that opens that value as a URL in WebActivity.
        if (TextUtils.isEmpty(reservationItem.getButtonInfo())) {
            holder.snappedUpButton.setEnabled(false);
        } else {
            holder.snappedUpButton.setEnabled(true);
            holder.snappedUpButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("load_url", reservationItem.getButtonInfo());
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }
}
