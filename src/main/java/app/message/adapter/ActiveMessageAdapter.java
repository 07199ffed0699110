/*
 * Binds activity-message items to recycled list rows, showing the begin time, the title and a
 * cached image. Each row is marked either expired or clickable. Each row keeps its child views in
 * a holder stored as the view tag, so findViewById runs only when a row is first inflated. A row
 * that is still live and has a link opens the web screen, passing the message's link under
 * load_url.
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
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.MessageItem;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.redmagic.shop.R;

import java.util.List;

public class ActiveMessageAdapter extends BaseListAdapter<MessageItem> {


    public ActiveMessageAdapter(Context context, List<MessageItem> items) {
        super(context, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ActiveViewHolder viewHolder = null;
        final MessageItem message = getItem(position);
        // A null convertView means the list has no recycled row to offer, so a new one is inflated
        // and its views are cached once. Otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            viewHolder = new ActiveViewHolder();

            // Inflating with a null parent means the root's layout_ attributes are not resolved
            // against the list.
            convertView = getInflater().inflate(R.layout.message_active, null);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.message_active_item);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.message_active_time);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.message_active_title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.message_active_img);
            viewHolder.expiredView = (ImageView) convertView.findViewById(R.id.message_active_expired);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActiveViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call, because a recycled row still shows the data of the
        // item it held before.
        viewHolder.timeView.setText(CommonUtils.formatDateTime(message.getBeginTime()));
        viewHolder.titleView.setText(message.getTitle());
        ImageCacheManager.getInstance().displayImage(message.getImageId(), viewHolder.imageView, CommonUtils.getImageOptions(AppContext.getContext()), null);

        //设置已过期信息
        boolean isValid = (System.currentTimeMillis() < (message.getEndTime() * 1000L));
        // The end time is in seconds and is scaled to milliseconds, so 60 becomes 60000. The long
        // literal keeps the product in long arithmetic. Rows with no link or past their end time
        // show the expired badge and lose the listener a recycled row may still hold.
        if (TextUtils.isEmpty(message.getAppLink()) || !isValid) {
            viewHolder.expiredView.setVisibility(View.VISIBLE);
            viewHolder.itemLayout.setOnClickListener(null);
        } else {
            viewHolder.expiredView.setVisibility(View.GONE);
            // A new listener is made on each bind and captures the final message, so a tap opens
            // the link of the item this row was last bound to.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //调转web vif
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("load_url", message.getAppLink());
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the row's child views so rebinding skips the view lookups.
     */
    static class ActiveViewHolder {
        LinearLayout itemLayout;
        TextView timeView;
        TextView titleView;
        ImageView imageView;
        ImageView expiredView;
    }
}
