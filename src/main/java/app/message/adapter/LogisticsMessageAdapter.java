/*
 * Binds logistics messages to recycled list rows, showing the time, the status text, the content,
 * a cached image and an order number. The views are cached in a holder kept in the row's tag. A
 * tap opens the logistics screen for that order. Every row uses the same layout, so the tag cast
 * always finds a LogisticsViewHolder.
 */
package app.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.MessageItem;
import cn.dradaria.nubiashop.ui.account.LookLogisticsActivity;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.redmagic.shop.R;

import java.util.List;

public class LogisticsMessageAdapter extends BaseListAdapter<MessageItem> {


    public LogisticsMessageAdapter(Context context, List<MessageItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogisticsViewHolder viewHolder = null;
        final MessageItem message = getItem(position);
        // The views are looked up only when a row is first inflated; recycled rows take their
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new LogisticsViewHolder();

            // The null parent leaves the root's layout_ attributes unresolved against the list.
            convertView = getInflater().inflate(R.layout.message_logistics, null);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.message_logistics_item);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.message_logistics_time);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.message_logistics_status);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.message_logistics_img);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.message_logistics_title);
            viewHolder.orderIdView = (TextView) convertView.findViewById(R.id.message_logistics_order_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LogisticsViewHolder) convertView.getTag();
        }

        // All fields are rebound on each call because recycled rows still carry the old item's
        // text and image.
        viewHolder.timeView.setText(CommonUtils.formatDateTime(message.getBeginTime()));
        // The status line shows the message title and the title line shows the content, so the
        // field names are swapped relative to the item's getters.
        viewHolder.statusView.setText(message.getTitle());
        viewHolder.titleView.setText(message.getContent());
        // The order number from getMessageFlag follows a fixed label prefix.
        viewHolder.orderIdView.setText("订单号:" + message.getMessageFlag());
        ImageCacheManager.getInstance().displayImage(message.getImageId(), viewHolder.imageView, CommonUtils.getImageOptions(AppContext.getContext()), null);

        // Only rows with a non-empty order number get a click listener; others drop the one a
        // recycled row may hold. The number is passed under order_sn.
        if (!TextUtils.isEmpty(message.getMessageFlag())) {
            // The listener captures the final message, so a tap uses the order number of the item
            // this row was last bound to.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //调转至物流查看
                    Intent intent = new Intent(AppContext.getContext(), LookLogisticsActivity.class);
                    intent.putExtra("order_sn", message.getMessageFlag());
                    context.startActivity(intent);
                }
            });
        } else {
            viewHolder.itemLayout.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Holder for the six child views of one logistics row, cached in the row's tag.
     */
    static class LogisticsViewHolder {
        LinearLayout itemLayout;
        TextView timeView;

        TextView statusView;
        ImageView imageView;
        TextView titleView;
        TextView orderIdView;

    }
}
