/*
 * Builds a centered, cancelable share dialog from a layout filled with the given status, tip and
 * end-time text, and routes each button click to a helper that passes the share to ShareDispatcher
 * and then logs a "share" analytics event with the channel and title. The Weibo and WeChat paths
 * first check that the app is installed and show a toast instead when it is not. The close button
 * replaces the share dialog with a leave-confirmation dialog whose invite button rebuilds the
 * share dialog from the same arguments, overwriting the stored dialog reference.
 */
package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.utils.DeviceIdUtils;

import com.orhanobut.dialogplus.DialogPlus;
import com.redmagic.shop.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import share.BaseShare;
import share.ShareDispatcher;
import share.ShareInfo;
import share.WeiboConfig;

import java.util.HashMap;

public class ShareDialog {
    private DialogPlus dialog;
    /**
     * Shows the dialog at once; the activity, texts, share data and listener are captured by the
     * click handlers and passed to the chosen helper.
     */
    public ShareDialog(final Activity activity, final String status, final String tip, final String endTime,  final ShareInfo shareInfo, BaseShare.ShareListener listener) {
        showShareDialog(activity, status, tip, endTime, shareInfo, listener);
    }
    /**
     * Full-screen confirmation whose buttons read "Leave" and "Go invite friends"; its title asks
     * the user to confirm leaving, since inviting friends raises the group-buy success rate.
     */
    private void showInviteConfirmDialog(final Activity activity, final String status, final String tip, final String endTime,  final ShareInfo shareInfo, BaseShare.ShareListener listener){
        final Dialog closeDialog = new Dialog(activity, R.style.FullDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_close,null);
        Button button = (Button) view.findViewById(R.id.footer_close_button);
        // Leave only closes this confirmation; the share dialog was already dismissed by the close
        // click, so nothing remains on screen.
        button.setTextColor(Color.parseColor("#FF999999"));
        button.setText("离开");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog.dismiss();
            }
        });

        button = (Button) view.findViewById(R.id.footer_confirm_button);
        button.setTextColor(Color.parseColor("#FFFF5E5E"));
        button.setText("去邀请好友");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the share dialog before closing the confirmation, so the user returns
                // to a new sheet with the same texts and share data.
                showShareDialog(activity, status, tip, endTime, shareInfo, listener);
                closeDialog.dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.title)).setText("确定离开吗？邀请好友拼团才能大大提高拼团率哦！");
        closeDialog.setContentView(view);
        closeDialog.show();//显示对话框
    }

    /**
     * Each helper dispatches first, then tracks a "share" event whose share_type names the channel
     * and whose share_title copies the ShareInfo title.
     */
    private void shareToQqFriends(Activity activity, ShareInfo shareInfo, BaseShare.ShareListener listener) {
        ShareDispatcher.shareQFriends(activity, shareInfo, listener);
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.put("share_type", "shareQFriengs");
        attr.put("share_title", shareInfo.getTitle());
        AnalyticsHelper.trackEvent(activity, "share", attr);
    }

    private void shareToQZone(Activity activity, ShareInfo shareInfo, BaseShare.ShareListener listener) {
        ShareDispatcher.shareQZone(activity, shareInfo, listener);
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.put("share_type", "shareQZone");
        attr.put("share_title", shareInfo.getTitle());
        AnalyticsHelper.trackEvent(activity, "share", attr);
    }

    private void shareToSina(Activity activity, ShareInfo shareInfo, BaseShare.ShareListener listener) {
        // Registers the Weibo SDK with an AuthInfo built from the configured app key, a redirect
        // address and a comma-separated permission scope list before each Sina share.
        WbSdk.install(activity,new AuthInfo(activity, WeiboConfig.getAppKey(), "http://app.vendor.example/app/5",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write"));
        ShareDispatcher.shareSina(activity, shareInfo, listener);
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.put("share_type", "shareSina");
        attr.put("share_title", shareInfo.getTitle());
        AnalyticsHelper.trackEvent(activity, "share", attr);
    }

    private void shareToWeixin(Activity activity, ShareInfo shareInfo, BaseShare.ShareListener listener) {
        // The cast requires the app's Application object to be an AppContext; the WeChat API
        // object comes from it.
        AppContext application = (AppContext) activity.getApplicationContext();
        // When WeChat is missing, only a toast is shown: no share and no analytics event.
        if (!application.getWxApi().isWXAppInstalled()) {
            ToastUtil.showXToast(activity.getResources().getString(R.string.weixin_uninstalled), Toast.LENGTH_SHORT);
        } else {
            ShareDispatcher.shareWeixin(activity, shareInfo, listener);
            HashMap<String, String> attr = new HashMap<String, String>();
            attr.put("share_type", "shareWeixin");
            attr.put("share_title", shareInfo.getTitle());
            AnalyticsHelper.trackEvent(activity, "share", attr);
        }
    }

    private void shareToWeixinFriends(Activity activity, ShareInfo shareInfo, BaseShare.ShareListener listener) {
        AppContext application = (AppContext) activity.getApplicationContext();
        if (!application.getWxApi().isWXAppInstalled()) {
            ToastUtil.showXToast(activity.getResources().getString(R.string.weixin_uninstalled), Toast.LENGTH_SHORT);
        } else {
            // Also requires the installed WeChat to report a supported API value of at least
            // 0x21020001; below that a version toast is shown instead.
            if (application.getWxApi().getWXAppSupportAPI() < 0x21020001) {
                ToastUtil.showXToast(activity.getResources().getString(R.string.weixin_version), Toast.LENGTH_SHORT);
            } else {
                ShareDispatcher.shareWeixinFriend(activity, shareInfo, listener);
                HashMap<String, String> attr = new HashMap<String, String>();
                attr.put("share_type", "shareWeixinFriend");
                attr.put("share_title", shareInfo.getTitle());
                AnalyticsHelper.trackEvent(activity, "share", attr);
            }
        }
    }

    public void showShareDialog(final Activity activity, final String status, final String tip, final String endTime,  final ShareInfo shareInfo,BaseShare.ShareListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.collage_shop_share_dialog, null);
        ((TextView)view.findViewById(R.id.status)).setText(status);
        ((TextView)view.findViewById(R.id.tip)).setText(tip);
        ((TextView)view.findViewById(R.id.end_time)).setText(endTime);
        // The dialog has a transparent background and 80-unit side margins; the click listener
        // switches on the id of the clicked view.
        dialog = DialogPlus.newDialog(activity).setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view))
                .setCancelable(true)
                .setBackgroundColorResId(R.color.transparent)
                .setGravity(android.view.Gravity.CENTER)
                .setMargin(80, 0, 80, 0)
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialogPlus, View view) {
                        switch (view.getId()) {
                            case R.id.share_sina:
                                // When DeviceIdUtils reports no Weibo app, a toast is shown and
                                // the dialog closes; the early return skips the dismiss below.
                                if(!DeviceIdUtils.hasWeiboInstalled(activity)){
                                    ToastUtil.showXToast(R.string.no_install_weibo, Toast.LENGTH_SHORT);
                                    dialog.dismiss();
                                    return;
                                }
                                shareToSina(activity, shareInfo, listener);
                                // Each channel tag is written to shareInfo after its helper runs,
                                // including when a WeChat helper only showed a toast; the WeChat
                                // tags are spelled differently from their share_type values.
                                shareInfo.setExtra("shareSina");
                                break;
                            case R.id.share_qzone:
                                shareToQZone(activity, shareInfo, listener);
                                shareInfo.setExtra("shareQZone");
                                break;
                            case R.id.share_friends:
                                shareToQqFriends(activity, shareInfo, listener);
                                shareInfo.setExtra("shareQFriengs");
                                break;
                            case R.id.share_weixin:
                                shareToWeixin(activity, shareInfo, listener);
                                shareInfo.setExtra("share_weixin");
                                break;
                            case R.id.share_weixinfriend:
                                shareToWeixinFriends(activity, shareInfo, listener);
                                shareInfo.setExtra("share_weixinfriend");
                                break;
                            case R.id.share_close:
                                // The break leads to the dismiss below, so the share dialog closes
                                // behind the confirmation.
                                showInviteConfirmDialog(activity, status, tip, endTime, shareInfo, listener);
                                break;
                            default:
                                // Clicks on any other view leave the dialog open.
                                return;
                        }
                        // Reached by every share case and by close, whether or not the helper
                        // actually shared.
                        dialog.dismiss();//对话框消失
                    }
                }).create();
            dialog.show();
    }
}
