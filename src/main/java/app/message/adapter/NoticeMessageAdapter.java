/*
 * Binds notice messages to two row layouts, one with an image and one text-only. A tap goes either
 * to a fixed screen chosen by sub type or to the message's link. getItemViewType and
 * getViewTypeCount tell the list which layout a recycled row has, so getView can cast the tag to
 * the matching holder. Expired rows show a badge and drop their listener, while live rows get a
 * click listener built on each bind. Links starting with http open the web screen; other links
 * become an intent action, with any query parameters added as extras.
 */
package app.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.CartActivity;
import cn.dradaria.nubiashop.NewCartActivity;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.MessageItem;
import cn.dradaria.nubiashop.ui.account.MyCouponActivity;
import cn.dradaria.nubiashop.ui.account.MyCowBeansActivity;
import cn.dradaria.nubiashop.ui.account.MyVochersActivity;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.UrlParamsParser;

import com.redmagic.shop.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoticeMessageAdapter extends BaseListAdapter<MessageItem> {


    public NoticeMessageAdapter(Context context, List<MessageItem> items) {
        super(context, items);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is for items with an image id and type 1 for all others. The value must stay
        // within 0..getViewTypeCount()-1, because the list keeps a separate recycle pool for each
        // type.
        MessageItem item = getItem(position);
        if (!TextUtils.isEmpty(item.getImageId())) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are used; adding a type needs matching branches in getItemViewType and in
        // both halves of getView.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only the holder matching the row type is filled in; the other stays null and is never
        // touched below.
        ImageNoticeViewHolder imageViewHolder = null;
        TextNoticeViewHolder textViewHolder = null;

        final MessageItem message = getItem(position);
        // The type is computed before the convertView check. The list only hands back a row of the
        // same type, which is what makes the tag casts below correct.
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == 0) {
                imageViewHolder = new ImageNoticeViewHolder();
                convertView = getInflater().inflate(R.layout.message_notice_img, null);
                imageViewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.message_notice_item);
                imageViewHolder.timeView = (TextView) convertView.findViewById(R.id.message_notice_time);
                imageViewHolder.statusView = (TextView) convertView.findViewById(R.id.message_notice_status);
                imageViewHolder.imageView = (ImageView) convertView.findViewById(R.id.message_notice_img);
                imageViewHolder.titleView = (TextView) convertView.findViewById(R.id.message_notice_title);
                imageViewHolder.expiredView = (ImageView) convertView.findViewById(R.id.message_notice_expired);
                convertView.setTag(imageViewHolder);
            } else if (type == 1) {
                textViewHolder = new TextNoticeViewHolder();

                convertView = getInflater().inflate(R.layout.message_notice_no_img, null);
                textViewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.message_notice_item);
                textViewHolder.timeView = (TextView) convertView.findViewById(R.id.message_notice_time);
                textViewHolder.titleView = (TextView) convertView.findViewById(R.id.message_notice_title);
                textViewHolder.detailView = (TextView) convertView.findViewById(R.id.message_notice_detail);
                textViewHolder.expiredView = (ImageView) convertView.findViewById(R.id.message_notice_expired);

                convertView.setTag(textViewHolder);

            }
        } else {
            if (type == 0) {
                imageViewHolder = (ImageNoticeViewHolder) convertView.getTag();
            } else if (type == 1) {
                textViewHolder = (TextNoticeViewHolder) convertView.getTag();
            }

        }
        //设置已过期超链接
        boolean isValid = (System.currentTimeMillis() < (message.getEndTime() * 1000L));

        // One listener per bind, used by whichever layout applies; it captures the final message
        // for this position.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sub type that maps to a screen takes precedence over the link, even when a
                // link is present.
                if (buildSubTypeIntent(message.getSubType()) != null) {
                    context.startActivity(buildSubTypeIntent(message.getSubType()));
                } else if (!TextUtils.isEmpty(message.getAppLink())) {

                    //调转相应界面
                    String url = message.getAppLink();
                    // Any link beginning with http, including https, goes to the web screen.
                    if (url.startsWith("http")) {
                        //调转web vif
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("load_url", url);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        // split takes a regex, so the question mark is escaped. For example,
                        // a.B?x=1&y=2 splits into a.B and x=1&y=2. With two or more question marks
                        // there are three or more parts, so the parameters are skipped but the
                        // action is still launched.
                        String[] params = url.split("\\?");
                        if (params.length >= 1) {
                            String urlPluginCode = params[0];//界面url
                            // A link that starts with a question mark gives an empty first part,
                            // and then nothing is launched.
                            if (!TextUtils.isEmpty(urlPluginCode)) {
                                intent.setAction(urlPluginCode);
                                if (params.length == 2) {
                                    //有参数
                                    String urlParams = params[1];
                                    // Each parsed key becomes a string extra of the same name on
                                    // the intent.
                                    Map<String, String> paramsMap = UrlParamsParser.parseQueryParams(urlParams);
                                    Iterator<String> it_params = paramsMap.keySet().iterator();
                                    while (it_params.hasNext()) {
                                        String name = it_params.next();
                                        intent.putExtra(name, paramsMap.get(name));
                                    }
                                }
                                // When no activity handles the action, startActivity throws
                                // ActivityNotFoundException. The exception is caught and logged
                                // here, so the tap does nothing instead of crashing the list.
                                try {
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                } else {
                    // Reached only when there is no mapped sub type and no link. This shows a
                    // short centered toast asking the user to update to the latest version.
                    ToastUtil.showCenterToast("此功能需新版本才能使用，请更新到最新版！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        };


        if (type == 0) {
            imageViewHolder.timeView.setText(CommonUtils.formatDateTime(message.getBeginTime()));
            imageViewHolder.statusView.setText(message.getTitle());
            imageViewHolder.titleView.setText(message.getContent());
            ImageCacheManager.getInstance().displayImage(message.getImageId(), imageViewHolder.imageView, CommonUtils.getImageOptions(AppContext.getContext()), null);
            // Image rows check only expiry. A live image row with no link and no mapped sub type
            // still gets the listener and ends in the update toast.
            if (!isValid) {
                imageViewHolder.expiredView.setVisibility(View.VISIBLE);
                imageViewHolder.itemLayout.setOnClickListener(null);
            } else {
                imageViewHolder.expiredView.setVisibility(View.GONE);
                imageViewHolder.itemLayout.setOnClickListener(onClickListener);
            }

        } else if (type == 1) {
            textViewHolder.timeView.setText(CommonUtils.formatDateTime(message.getBeginTime()));
            textViewHolder.titleView.setText(message.getTitle());
            textViewHolder.detailView.setText(message.getContent());
            // Text rows also need a link to be clickable. A text row whose sub type maps to a
            // screen but which has no link is still marked expired and ignores taps.
            if (TextUtils.isEmpty(message.getAppLink()) || !isValid) {
                textViewHolder.expiredView.setVisibility(View.VISIBLE);
                textViewHolder.itemLayout.setOnClickListener(null);
            } else {
                textViewHolder.expiredView.setVisibility(View.GONE);
                textViewHolder.itemLayout.setOnClickListener(onClickListener);
            }
        }

        return convertView;
    }

    /**
     * Holder for the image layout; unlike the text holder it has a status line and an image.
     */
    static class ImageNoticeViewHolder {
        LinearLayout itemLayout;

        TextView timeView;

        TextView statusView;
        ImageView imageView;
        TextView titleView;
        ImageView expiredView;
    }


    /**
     * Holder for the text-only layout, with a detail line in place of the image.
     */
    static class TextNoticeViewHolder {

        LinearLayout itemLayout;

        TextView timeView;

        TextView titleView;
        TextView detailView;
        ImageView expiredView;
    }


    /**
     * 创建对应前面subType跳转界面
     *
     * @param type 类型
     * @return intent
     */
    private Intent buildSubTypeIntent(int type) {
        Intent intent = null;

        // Sub types 2, 3, 5, 6 and 7 map to screens, with 6 and 7 sharing the coupon screen. Any
        // other value, such as 1 or 4, returns null, which makes the caller fall back to the link.
        switch (type) {
            case 2:
                //跳转到优惠卷界面
                intent = new Intent(AppContext.getContext(), MyVochersActivity.class);
                break;
            case 3:
                //超兽豆优惠券3
                intent = new Intent(AppContext.getContext(), MyCowBeansActivity.class);
                break;


            case 5:

                //购物车
                if (AppUtils.isEnabled()) {
                    intent = new Intent(AppContext.getContext(), NewCartActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), CartActivity.class);
                }

                break;
            case 6:
            case 7:

                // The intents use the application context only to name the target; the caller
                // launches them through the adapter's context.
                intent = new Intent(AppContext.getContext(), MyCouponActivity.class);
                break;

            default:
                break;
        }

        return intent;
    }

}
