/*
 * Fills rows for the reward-share list and drives the share-and-reward flow. Clicking a shareable
 * row stores a ShareInfo in shareData and opens ShareDialog. A success, reported through
 * shareListener.onComplete or the share-success broadcast, calls requestRewardGift, which records
 * an analytics event and asks DataSourceProxy for a gift. A returned URL opens
 * NewRookieBagActivity. The context must be a MyShareActivity, and release must be called to undo
 * the receiver registration made in the constructor.
 */
package reservation.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.NewRookieBagActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.JumpShareGift;
import cn.dradaria.nubiashop.gson.RewardShareItem;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ShareDialog;
import cn.dradaria.nubiashop.AnalyticsHelper;

import com.redmagic.shop.R;

import share.BaseShare;
import share.ShareInfo;
import app.ui2.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 奖励分享适配器
 */
public class ShareRewardAdapter extends BaseShareAdapter<RewardShareItem> {
    /**
     * Cast from the constructor's context. It is used to register receivers, start activities and
     * read colours.
     */
    protected MyShareActivity activity;
    /**
     * Last gift response from requestShareGift. Only its URL is read.
     */
    private JumpShareGift shareGift;//奖励

    /**
     * Caches the row's views and is set as the row's tag, though getView fills a new holder on
     * every call.
     */
    static class ViewHolder {
        TextView headView;//作为头部分割线
        LinearLayout moreLayout;//分享的更多布局
        ImageView imageView;//分享图片
        TextView typeView;//商品名称
        TextView priceView;//商品价格
        TextView stateView;//活动状态
        RelativeLayout itemLayout;//可点击的分享条目布局
    }

    /**
     * The ShareInfo from the most recent row click. requestRewardGift and the broadcast receiver
     * both read it, so it is null until a shareable row has been clicked.
     */
    private ShareInfo shareData;
    /**
     * Passed to ShareDialog. An error shows a failure toast, a cancel does nothing, and completion
     * requests the reward before showing the success toast.
     */
    private BaseShare.ShareListener shareListener = new BaseShare.ShareListener() {

        @Override
        public void onError() {
            ToastUtil.showXToast(R.string.share_fail, Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete() {
            requestRewardGift();
            ToastUtil.showXToast(R.string.share_success, Toast.LENGTH_SHORT);
        }
    };

    public ShareRewardAdapter(Context context, List<RewardShareItem> list) {
        super(context, list);
        // A context that is not a MyShareActivity throws ClassCastException here.
        activity = (MyShareActivity) context;
        // 注册一个广播来接收分享的结果
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin_share_success");
        // From API 33 a flag is required for runtime receivers. RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts from reaching this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(shareSuccessReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(shareSuccessReceiver, filter);
        }
    }

    @Override
    public void release() {
        // Pairs with the registration in the constructor. The owner must call it once when the
        // list is torn down, or the activity leaks the receiver.
        activity.unregisterReceiver(shareSuccessReceiver);
    }

    /**
     * 分享成功后，向服务器请求奖励的红包，返回链接时打开红包页面
     */
    private void requestRewardGift() {
        // The analytics step is wrapped separately, so a tracking failure is only printed and the
        // gift request still runs.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("new_share_reward", "SendRewardShare");
            if (shareData != null){
                // The flag is the product id parsed in the row click handler, so it is logged as
                // the product_id value.
                map.put("product_id", "" + shareData.getFlag() );
            }
            AnalyticsHelper.trackEvent(AppContext.getContext(), "share_reward_success", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sends shareData's flag, extra, target URL and image URL. On success the result is cast
        // to JumpShareGift, and the gift page opens only when its URL is non-empty. Errors are
        // ignored.
        DataSourceProxy.getInstance().requestShareGift(new ResponseCallback() {
            @Override
            public void onComplete(Object result, String msg) {
                shareGift = (JumpShareGift)result;
                if(!TextUtils.isEmpty(shareGift.getUrl())) {
                    Intent intent = new Intent(activity,NewRookieBagActivity.class);
                    intent.putExtra("load_url",shareGift.getUrl());
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onError(AppException e, String msg) {

            }
        },shareData.getFlag(), shareData.getExtra(),
                shareData.getTargetUrl(), shareData.getImageUrl());
    }

    /**
     * 分享成功后的广播接收
     */
    private BroadcastReceiver shareSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.warnWithTag("MyShareActivity", "onReceive:" + action);
            // The reward is requested only if a row was clicked first, so shareData is set. The
            // success toast is shown either way.
            if ("weixin_share_success".equals(action)) {
                if (shareData != null) {
                    requestRewardGift();
                }
                ToastUtil.showXToast("微信分享成功", Toast.LENGTH_SHORT);
            }
        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RewardShareItem item = getItem(position);
        final ViewHolder holder = new ViewHolder();
        // Each call inflates a new row from share_gift_send, and the holder fields are looked up
        // from that view.
        convertView = getInflater().inflate(R.layout.share_gift_send, null);
        holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.share_item);
        //更多布局
        holder.moreLayout = (LinearLayout)convertView.findViewById(R.id.more_share);
        holder.headView = (TextView)convertView.findViewById(R.id.share_head);
        holder.imageView = (ImageView)convertView.findViewById(R.id.share_img);
        holder.typeView = (TextView)convertView.findViewById(R.id.share_type);
        holder.priceView = (TextView)convertView.findViewById(R.id.share_price);
        holder.stateView = (TextView)convertView.findViewById(R.id.share_state);

        convertView.setTag(holder);
        // Rows whose show name is "分享" hide the header and may show the extra share layout. All
        // other rows show the "我发出的" header line.
        if(item.getShowName().equals("分享")) {
            holder.headView.setVisibility(View.GONE);
            // Only the row equal to MyShareActivity.sendCount shows its extra share layout.
            // Any non-matching value collapses every row.
            if(MyShareActivity.sendCount == position) {
                holder.moreLayout.setVisibility(View.VISIBLE);
            } else {
                holder.moreLayout.setVisibility(View.GONE);
            }
        } else {
            holder.headView.setVisibility(View.VISIBLE);
            holder.headView.setText("我发出的");
        }

        //加载图片
        if(!TextUtils.isEmpty(item.getImgurl())) {
            ImageCacheManager.getInstance().displayImage(item.getImgurl(), holder.imageView, CommonUtils.getImageOptions(AppContext.getContext()));
        }
        holder.typeView.setText(item.getProductName());
        holder.priceView.setText("¥" + item.getPrice());

        // The price is always red. Only the state text switches colour, on canShare.
        holder.priceView.setTextColor(activity.getResources().getColor(R.color.ark_color_red_light));
        //活动状态的显示
        if(item.getCanShare() == 1){
            holder.stateView.setText(item.getShowName());
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.ark_color_red_light));
        }else{
            holder.stateView.setText("已结束");
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.color_black_84));
        }

        //设置监听
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.getCanShare() == 1) {
                    if (item.getImgurl().startsWith("https")){
                        item.setImgurl(item.getImgurl().replace("https","http"));
                    }
                    shareData = new ShareInfo(item.getContent(), item.getImgurl(),
                            "", item.getUrl());
                    // The product id must be a decimal integer string. It becomes the flag later
                    // sent with the gift request and the analytics event.
                    shareData.setFlag(Integer.parseInt(item.getProductId()));
                    // Building the dialog is guarded, so any exception is logged and shown as a
                    // share-failure toast instead of ending the click.
                    try{
                        //添加分享功能
                        new ShareDialog(activity,
                                "1,2,3,4,5,6", shareData,
                                shareListener);
                    } catch (Exception e) {
                        LogUtils.debugWithTag("MyShareActivity", Log.getStackTraceString(e));
                        ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showXToast("活动已结束", Toast.LENGTH_SHORT);
                }

            }
        });

        return convertView;
    }
}
