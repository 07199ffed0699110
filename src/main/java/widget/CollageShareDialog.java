package widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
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

    private final Dialog dialog;

    public CollageShareDialog(final Activity activity, String imgUrl, String id, final String keyword,
                              final ShareInfo shareInfo, final BaseShare.ShareListener listener) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        if (!TextUtils.isEmpty(imgUrl)) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            Glide.with(activity).load(imgUrl).into(image);
        }
        if (!TextUtils.isEmpty(keyword)) {
            TextView keywordView = new TextView(activity);
            keywordView.setText(keyword);
            keywordView.setGravity(Gravity.CENTER);
            keywordView.setPadding(0, padding, 0, padding);
            keywordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("copyText", keyword));
                    ToastUtil.showXToast("已复制", Toast.LENGTH_SHORT);
                }
            });
            root.addView(keywordView);
        }
        Button shareButton = new Button(activity);
        shareButton.setText("分享");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new ShareDialog(activity, "1,2,3,4,5,6", shareInfo, listener);
            }
        });
        root.addView(shareButton);

        dialog = new Dialog(activity);
        dialog.setContentView(root);
        dialog.show();
    }
}
