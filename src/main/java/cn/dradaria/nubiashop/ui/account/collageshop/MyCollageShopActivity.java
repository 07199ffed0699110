/*
 * Shows the collage shop order detail screen and loads the signed-in account's avatar into the
 * leader image with rounded corners, using the shared ImageCacheManager and a placeholder image
 * while loading or on failure.
 */
package cn.dradaria.nubiashop.ui.account.collageshop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MyCollageShopActivity extends BaseFragmentActivity implements
        OnClickListener {

    @Override
    public void onClick(View v) {

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.collage_shop_order_detail);
        this.setContentView(R.layout.activity_collage_shop_detail);
        ImageView leader = (ImageView) findViewById(R.id.leader);
        // The corner radius is half of the ns_60_dp pixel size; for example, if it resolves to 180
        // px, the radius is 90 px, which makes a square 180 px image fully round.
        int avatar_size = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.ns_60_dp);
        avatar_size = avatar_size / 2;
        // Memory and disk caching are off, so the avatar is fetched each time the screen opens;
        // ARGB_4444 uses 2 bytes per pixel instead of 4 for ARGB_8888, and loading starts after a
        // 50 ms delay.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ns_account_head_white)
        .showImageOnFail(R.drawable.ns_account_head_white)
        .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
        .bitmapConfig(Bitmap.Config.ARGB_4444)
        .delayBeforeLoading(50)
        .displayer(
                new RoundedBitmapDisplayer(avatar_size)) // 设置成圆角图片
        .build();
        ImageCacheManager.getInstance().displayImage(Account.INSTANCE.getHeadImgUrl(), leader, options);
    }
}
