/*
 * Builds the dialog and shows it from the constructor, so a caller only constructs it and keeps no
 * handle to it. The image and keyword views are made visible only when their value is non-empty,
 * and the share button is wired in every case. A tap on share ends this dialog and hands over to a
 * new ShareDialog, which gets the same share content and listener.
 */
package widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.ShareDialog;

import com.bumptech.glide.Glide;

import share.BaseShare;
import share.ShareInfo;

/**
 * Group-buy invite of a product page, shown as soon as it is built: the invite image from the
 * server, the invite keyword, which a tap copies, and a button that opens the share sheet for the
 * invite's share content.
 */
public class CollageShareDialog {

    /**
     * Assigned last in the constructor; the share listener reads it only when tapped, and by then
     * the dialog has been built and shown.
     */
    private final Dialog dialog;

    public CollageShareDialog(final Activity activity, String imgUrl, String id, final String keyword,
                              final ShareInfo shareInfo, final BaseShare.ShareListener listener) {
        View root = LayoutInflater.from(activity).inflate(R.layout.collage_invite_dialog, null);
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageView image = (ImageView) root.findViewById(R.id.invite_image);
            image.setVisibility(View.VISIBLE);
            // Glide loads the server image asynchronously and binds the request to the activity's
            // lifecycle.
            Glide.with(activity).load(imgUrl).into(image);
        }
        if (!TextUtils.isEmpty(keyword)) {
            TextView keywordView = (TextView) root.findViewById(R.id.invite_keyword);
            keywordView.setVisibility(View.VISIBLE);
            keywordView.setText(keyword);
            keywordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the keyword captured from the constructor, not the view's current
                    // text, so the clip always matches what was passed in.
                    cm.setPrimaryClip(ClipData.newPlainText("copyText", keyword));
                    ToastUtil.showXToast(R.string.keyword_copied, Toast.LENGTH_SHORT);
                }
            });
        }
        root.findViewById(R.id.invite_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the share sheet is created so the two dialogs never stack; the
                // channel list string goes to ShareDialog exactly as written.
                dialog.dismiss();
                new ShareDialog(activity, "1,2,3,4,5,6", shareInfo, listener);
            }
        });

        dialog = new Dialog(activity);
        dialog.setContentView(root);
        dialog.show();
    }
}
