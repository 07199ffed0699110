/*
 * Shows the user's share-reward items and lets an active item be shared to earn a gift. Tapping an
 * active row stores a ShareInfo in the adapter and builds a ShareDialog with shareListener; a
 * reported share success, through that listener or through the weixin_share_success broadcast
 * caught by shareReceiver, leads to requestShareGift, which logs an analytics event and asks
 * DataSourceProxy for a gift page to open. The receiver is registered in the constructor and must
 * be released through release, and the shareInfo from the last tap is what every later success
 * refers to.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AnalyticsHelper;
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

import app.ui2.ToastUtil;
import share.BaseShare;
import share.ShareInfo;

import com.redmagic.shop.R;

import java.util.HashMap;
import java.util.List;

public class MyShareAdapter extends BaseShareAdapter<RewardShareItem>{

	static class ShareGiftHolder {
		TextView shareHead;
		ImageView shareImage;
		TextView shareType;
		TextView sharePrice;
		TextView shareState;
		RelativeLayout shareItem;
		LinearLayout moreShare;
	}
	/**
	 * Set by a plain cast in the constructor, so a context that is not a MyShareActivity throws
	 * ClassCastException.
	 */
	protected MyShareActivity activity;
	/**
	 * Holds the share set up by the most recent row tap; null until the first tap.
	 */
	private ShareInfo shareInfo;
	private JumpShareGift jumpShareGift;
	
	
	
	public MyShareAdapter(Context context, List<RewardShareItem> items) {
        super(context, items);
        this.activity = (MyShareActivity) context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin_share_success");
        // From API 33 on, a receiver registered at runtime must declare whether it is exported;
        // registering it as not exported keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(shareReceiver, filter);
        }
    }

    @Override
    public void release() {
        // Pairs with the registration in the constructor; unregistering a receiver that is no
        // longer registered throws IllegalArgumentException, so this runs once per adapter.
        activity.unregisterReceiver(shareReceiver);
    }

    private void requestShareGift() {
    	// Analytics failures are caught and printed so they never stop the gift request below;
    	// product_id is added only when a share has been set up.
    	try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("new_share_reward", "ReceiverRewardShare");
            if(null != shareInfo){
                map.put("product_id", shareInfo.getFlag() + "");
            }
            AnalyticsHelper.trackEvent(AppContext.getContext(), "share_reward_success", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResponseCallback shareCallback = new ResponseCallback() {
            @Override
            public void onError(AppException exception, String tag) {

            }

            @Override
            public void onComplete(Object result, String tag) {
                // A non-empty URL in the result opens the gift page; an empty one, like any error,
                // leaves the user where they are.
                jumpShareGift = (JumpShareGift) result;
                if (!TextUtils.isEmpty(jumpShareGift.getUrl())) {
                    Intent intent = new Intent(activity, NewRookieBagActivity.class);
                    intent.putExtra("load_url",jumpShareGift.getUrl());
                    activity.startActivity(intent);
                }
            }
        };
        // Reads shareInfo without a null check, so this relies on a row tap having created it; the
        // receiver path checks first.
        DataSourceProxy.getInstance().getJumpShareGift(shareCallback, shareInfo.getFlag(),shareInfo.getExtra(),shareInfo.getTargetUrl(),shareInfo.getImageUrl());

    }
    private BaseShare.ShareListener shareListener = new BaseShare.ShareListener() {
        @Override
        public void onError() {
            ToastUtil.showXToast(R.string.share_fail, Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete() {
            // Requests the gift before showing the success toast; a cancelled share does nothing.
            requestShareGift();
            ToastUtil.showXToast(R.string.share_success, Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
        }
    };
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.warnWithTag("MyShareActivity", "onReceive:" + action);
            // Other actions are only logged; the success toast shows even when no share was set
            // up, but the gift request needs shareInfo.
            if ("weixin_share_success".equals(action)) {
                if (null != shareInfo) {
                    requestShareGift();
                }
                ToastUtil.showXToast("微信分享成功", Toast.LENGTH_SHORT);
            }
        }
    };
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RewardShareItem receiveGift = getItem(position);
		// Creates a new holder and inflates a new row on every call, replacing whatever
		// convertView was passed in.
		final ShareGiftHolder holder = new ShareGiftHolder();
			convertView = getInflater().inflate(R.layout.share_gift_send,
					null);
			holder.shareItem = (RelativeLayout) convertView.findViewById(R.id.share_item);
			holder.moreShare = (LinearLayout) convertView.findViewById(R.id.more_share);
			holder.shareHead = (TextView) convertView.findViewById(R.id.share_head);
			holder.shareImage = (ImageView) convertView.findViewById(R.id.share_img);
			holder.shareType = (TextView) convertView.findViewById(R.id.share_type);
			holder.sharePrice = (TextView) convertView.findViewById(R.id.share_price);
			holder.shareState = (TextView) convertView.findViewById(R.id.share_state);
			convertView.setTag(holder);
			
		// Rows whose show name equals the share literal hide the header, and among them only the
		// row whose position equals MyShareActivity.receiveCount shows the more-share strip; other
		// rows show the header with the received label.
		if (receiveGift.getShowName().equals("分享")) {
			holder.shareHead.setVisibility(View.GONE);
			if (MyShareActivity.receiveCount == position) {
				holder.moreShare.setVisibility(View.VISIBLE);
			}
			else {
				holder.moreShare.setVisibility(View.GONE);
			}
			
		}else {
			holder.shareHead.setVisibility(View.VISIBLE);
			holder.shareHead.setText("我收到的");
		}
		if (!TextUtils.isEmpty(receiveGift.getImgurl())) {
			ImageCacheManager.getInstance().displayImage(receiveGift.getImgurl(), holder.shareImage,
	                CommonUtils.getImageOptions(AppContext.getContext()));
		}
		
		holder.shareType.setText(receiveGift.getProductName());
		// Prefixes the price with the U+00A5 currency sign, so a price of 99 shows as ¥99.
		holder.sharePrice.setText("\u00a5"+receiveGift.getPrice());
		holder.sharePrice.setTextColor(activity.getResources().getColor(R.color.ark_color_red_light));
		// Only canShare equal to 1 counts as active; any other value shows the ended text in grey,
		// and the click handler applies the same test.
		if (receiveGift.getCanShare()==1) {
			holder.shareState.setText(receiveGift.getShowName());
			holder.shareState.setTextColor(activity.getResources().getColor(R.color.ark_color_red_light));
		}else {
			holder.shareState.setText("已结束");
			holder.shareState.setTextColor(activity.getResources().getColor(R.color.color_black_84));
		}
		holder.shareItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (receiveGift.getCanShare()==1) {
					String thumbUrl = receiveGift.getImgurl();
					if (thumbUrl != null && thumbUrl.startsWith("https")) {
						receiveGift.setImgurl(receiveGift.getImgurl().replace(
								"https", "http"));
					}
	                shareInfo = new ShareInfo(receiveGift.getContent(),receiveGift.getImgurl(),"",receiveGift.getUrl());
	                // The product id must parse as an int; it becomes the share flag that the
	                // analytics event and gift request send.
	                shareInfo.setFlag(Integer.parseInt(receiveGift.getProductId()));
	                try {
	                    // The dialog is built with its own options. If construction throws, the
	                    // error is logged and a share-failed toast is shown.
	                    ShareDialog dialog = new ShareDialog(activity, "1,2,3,4,5,6", shareInfo, shareListener);
	                } catch (Exception e) {
	                    LogUtils.debugWithTag("MyShareActivity", Log.getStackTraceString(e));
	                    ToastUtil.showXToast(R.string.share_fail,Toast.LENGTH_SHORT);
	                }
				}else {
					ToastUtil.showXToast("活动已结束", Toast.LENGTH_SHORT);
				}
			}
		});
		return convertView;
	}
	
}
