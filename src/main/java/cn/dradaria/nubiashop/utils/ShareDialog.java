/*
 * Builds and shows a share sheet from its constructor, revealing only the entries whose codes
 * appear in a comma-separated type string. Clicks are routed by view id to private helpers for
 * each target. Each helper calls ShareDispatcher and then logs a share analytics event, after
 * which the listener tags shareInfo with an extra and dismisses the sheet. The Weixin helpers
 * first check that the app is installed, and one of them also checks its API level. A failed check
 * shows a toast and skips both sharing and logging.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;

import app.ui2.ToastUtil;
import share.BaseShare;
import share.ShareDispatcher;
import share.ShareInfo;
import share.WeiboConfig;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 支持分享到: 微信 微信朋友圈 微博 QQ QQ空间
 */
public class ShareDialog {

  /**
   * Set by showDialog and read by the click listener to dismiss the sheet.
   */
  private DialogPlus dialog;

  /**
   * The sheet is shown during construction, with no separate show call.
   */
  public ShareDialog(final Activity activity, String mShareTypes, final ShareInfo shareInfo,
      final BaseShare.ShareListener listener) {
    showDialog(activity, mShareTypes, shareInfo, listener);
  }

  /**
   * Copies shareInfo.targetUrl as plain text labelled copyText and confirms with a toast. The
   * listener dismisses the sheet afterwards.
   */
  private void copyLink(Activity activity, ShareInfo shareInfo) {
    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData mClipData = ClipData.newPlainText("copyText", shareInfo.targetUrl);
    cm.setPrimaryClip(mClipData);
    ToastUtil.showXToast(R.string.copy_link_succ, Toast.LENGTH_SHORT);
  }

  private void shareToQFriends(Activity activity, ShareInfo shareInfo,
      BaseShare.ShareListener listener) {
    ShareDispatcher.shareQFriends(activity, shareInfo, listener);
    // Each helper builds the same two-key map, share_type and share_title, and logs it under the
    // event name share after dispatching. The share_type strings are sent as written.
    HashMap<String, String> maps = new HashMap<String, String>();
    maps.put("share_type", "shareQFriengs");
    maps.put("share_title", shareInfo.getTitle());
    AnalyticsHelper.trackEvent(activity, "share", maps);
  }

  private void shareToQZone(Activity activity, ShareInfo shareInfo,
      BaseShare.ShareListener listener) {
    ShareDispatcher.shareQZone(activity, shareInfo, listener);
    HashMap<String, String> maps = new HashMap<String, String>();
    maps.put("share_type", "shareQZone");
    maps.put("share_title", shareInfo.getTitle());
    AnalyticsHelper.trackEvent(activity, "share", maps);
  }

  private void shareToSina(Activity activity, ShareInfo shareInfo,
      BaseShare.ShareListener listener) {
    // Registers the Weibo SDK with the app key, a redirect address and a scope list. This happens
    // on every share, just before shareSina.
    WbSdk.install(activity, new AuthInfo(activity, WeiboConfig.getAppKey(),
        "http://app.shop.example/app/5",
        "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write"));
    ShareDispatcher.shareSina(activity, shareInfo, listener);
    HashMap<String, String> maps = new HashMap<String, String>();
    maps.put("share_type", "shareSina");
    maps.put("share_title", shareInfo.getTitle());
    AnalyticsHelper.trackEvent(activity, "share", maps);
  }

  private void shareToWeixin(Activity activity, ShareInfo shareInfo,
      BaseShare.ShareListener listener) {
    AppContext appContext = (AppContext) activity.getApplicationContext();
    // A missing app ends the method with a toast, before any dispatch or analytics event.
    boolean isInstalled = appContext.getWxApi().isWXAppInstalled();
    if (!isInstalled) {
      ToastUtil
          .showXToast(activity.getResources().getString(R.string.weixin_uninstalled),
              Toast.LENGTH_SHORT);
      return;
    }
    ShareDispatcher.shareWeixin(activity, shareInfo, listener);
    HashMap<String, String> maps = new HashMap<String, String>();
    maps.put("share_type", "shareWeixin");
    maps.put("share_title", shareInfo.getTitle());
    AnalyticsHelper.trackEvent(activity, "share", maps);
  }

  private void shareToWeixinFriend(Activity activity, ShareInfo shareInfo,
      BaseShare.ShareListener listener) {
    AppContext appContext = (AppContext) activity.getApplicationContext();
    boolean isInstalled = appContext.getWxApi().isWXAppInstalled();
    if (!isInstalled) {
      ToastUtil
          .showXToast(activity.getResources().getString(R.string.weixin_uninstalled),
              Toast.LENGTH_SHORT);
      return;
    }
    // The installed app's supported API level must reach the fixed TIMELINE_SUPPORTED_VERSION
    // value. A lower level shows a version toast and returns without sharing or logging.
    int wxSdkVersion = appContext.getWxApi().getWXAppSupportAPI();
    final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
      ShareDispatcher.shareWeixinFriend(activity, shareInfo, listener);
    } else {
      ToastUtil
          .showXToast(activity.getResources().getString(R.string.weixin_version), Toast
              .LENGTH_SHORT);
      return;
    }
    HashMap<String, String> maps = new HashMap<String, String>();
    maps.put("share_type", "shareWeixinFriend");
    maps.put("share_title", shareInfo.getTitle());
    AnalyticsHelper.trackEvent(activity, "share", maps);

  }

  public void showDialog(final Activity activity, String mShareTypes, final ShareInfo shareInfo,
      final BaseShare.ShareListener listener) {
    // Every entry is hidden first, so only the codes listed in mShareTypes end up visible.
    View contentView = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
    try {
      TextView weixinFriend = (TextView) contentView.findViewById(R.id.share_weixinfriend);
      weixinFriend.setVisibility(View.GONE);
      TextView weixin = (TextView) contentView.findViewById(R.id.share_weixin);
      weixin.setVisibility(View.GONE);
      TextView sinaWeibo = (TextView) contentView.findViewById(R.id.share_sina);
      sinaWeibo.setVisibility(View.GONE);
      TextView qZone = (TextView) contentView.findViewById(R.id.share_qzone);
      qZone.setVisibility(View.GONE);
      TextView qFriends = (TextView) contentView.findViewById(R.id.share_friends);
      qFriends.setVisibility(View.GONE);
      TextView copyLink = (TextView) contentView.findViewById(R.id.copy_link);
      copyLink.setVisibility(View.GONE);
      RelativeLayout clickShare = (RelativeLayout) contentView.findViewById(R.id.share_title);
      clickShare.setVisibility(View.GONE);

      // Codes 1 to 7 reveal share_weixinfriend, share_weixin, share_sina, share_qzone,
      // share_friends, copy_link and share_title in that order, so "1,6" shows the first and
      // copy_link. Unknown codes are ignored, repeated codes do no harm, and spaces around a code
      // stop it matching.
      String[] ss = mShareTypes.split(",");
      List<String> list = new ArrayList<String>();
      for (String s : ss) {
        list.add(s);
      }
      for (int i = 0; i < list.size(); i++) {
        switch (list.get(i)) {
          case "1":
            weixinFriend.setVisibility(View.VISIBLE);
            break;
          case "2":
            weixin.setVisibility(View.VISIBLE);
            break;
          case "3":
            sinaWeibo.setVisibility(View.VISIBLE);
            break;
          case "4":
            qZone.setVisibility(View.VISIBLE);
            break;
          case "5":
            qFriends.setVisibility(View.VISIBLE);
            break;
          case "6":
            copyLink.setVisibility(View.VISIBLE);
            break;
          case "7":
            clickShare.setVisibility(View.VISIBLE);
            break;
          default:
            break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }


    dialog = DialogPlus.newDialog(activity)
        .setContentHolder(new ViewHolder(contentView))
        .setCancelable(true)
        .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
          @Override
          public void onClick(DialogPlus dialog, View mView) {
            // Share, copy-link and close clicks fall through to the dismiss at the end. The
            // click_share entry and unknown views return early and leave the sheet open.
            switch (mView.getId()) {
              case R.id.share_sina:
                // With Weibo missing, a toast is shown, the dialog is dismissed, and the method returns
                // before shareToSina runs.
                if (!DeviceIdUtils.hasWeiboInstalled(activity)) {
                  ToastUtil.showXToast(R.string.no_install_weibo, Toast
                      .LENGTH_SHORT);
                  ShareDialog.this.dialog.dismiss();
                  return;
                }
                shareToSina(activity, shareInfo, listener);
                // The extra is set after the helper returns. It is set even when the helper
                // stopped early because the app was missing or too old.
                shareInfo.setExtra("shareSina");
                break;
              case R.id.share_weixin:
                shareToWeixin(activity, shareInfo, listener);
                shareInfo.setExtra("share_weixin");
                break;
              case R.id.share_weixinfriend:
                shareToWeixinFriend(activity, shareInfo, listener);
                shareInfo.setExtra("share_weixinfriend");
                break;
              case R.id.share_qzone:
                shareToQZone(activity, shareInfo, listener);
                shareInfo.setExtra("shareQZone");
                break;
              case R.id.share_friends:
                shareToQFriends(activity, shareInfo, listener);
                shareInfo.setExtra("shareQFriengs");
                break;
              case R.id.copy_link:
                copyLink(activity, shareInfo);
                break;
              case R.id.click_share:
                Intent intent = new Intent();
                // Signed-in users go to MyShareActivity. Others go to InitActivity for a result
                // with request code 8. In both cases the sheet stays open.
                if (Account.INSTANCE.getLoginStatus()) {
                  intent.setClass(activity, MyShareActivity.class);
                  activity.startActivity(intent);
                  return;
                }
                intent.setClass(activity, InitActivity.class);
                activity.startActivityForResult(intent, 8);
                return;
              case R.id.share_close:
                break;
              default:
                return;
            }
            ShareDialog.this.dialog.dismiss();
          }
        })
        .create();
    dialog.show();

  }


}
