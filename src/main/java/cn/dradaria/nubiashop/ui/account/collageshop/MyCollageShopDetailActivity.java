/*
 * Shows one group-buy order and keeps its countdown live. onCreate reads unique_code, item_id and
 * order_sn from the intent, registers a receiver for share-success broadcasts, binds the views and
 * requests the detail. The data-source callback hands the result to a main-looper handler, which
 * stores it in the shared detail field, fills the views and starts a per-second countdown that
 * reloads when it reaches zero. The status tag picks the main button's text and action: status 1
 * opens sharing, the others open web pages. onDestroy unregisters the receiver and cancels the
 * timer.
 */
package cn.dradaria.nubiashop.ui.account.collageshop;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.OrderDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.CollageShopDetail;
import cn.dradaria.nubiashop.ui.account.PrivacyStatementActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import app.endpoint.ShopEndpoints;
import app.ui2.ShareDialog;
import app.ui2.ToastUtil;
import share.BaseShare;
import share.ShareInfo;
import share.SinaShare;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MyCollageShopDetailActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * Holds the activity only weakly, so a queued message does not keep a closed screen alive.
     * Messages that arrive after the activity is collected or finishing are dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<MyCollageShopDetailActivity> activityRef;

        public ActivityHandler(Looper looper, MyCollageShopDetailActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyCollageShopDetailActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    // What 1 is posted only by loadDetail's success callback. The order matters:
                    // detail must be stored before bindDetail and startCountDown read it.
                    case 1:
                        activity.detail = ((CollageShopDetail) msg.obj);
                        activity.bindDetail();
                        activity.startCountDown();
                        break;
                }
            }
        }
    }

    private LinearLayout contentLayout;

    private ImageView productImage;

    private ImageView productState;

    private ImageView leaderHead;

    private ImageView myselfHead;

    private ImageView moreHead;

    private TextView productTitle;

    private TextView productFeature;

    private TextView groupNum;

    private TextView recommendPrice;

    private TextView originPrice;

    private TextView titleTip;

    private View toHomeView;

    private Button moreProductButton;

    private Button collageButton;

    private ActivityHandler handler;

    private RelativeLayout ruleLayout;

    private LoadingView loadingView;

    private CollageShopDetail detail;

    /**
     * The "" defaults are replaced in onCreate by intent extras, which are null when the extra is
     * absent.
     */
    private String uniqueCode = "";

    private String itemId = "";

    private String orderSn = "";

    /**
     * Hours are not capped at 24, so 90061 seconds renders as "25:01:01".
     */
    private String timeFormat = "%02d:%02d:%02d";

    CountDownTimer countDownTimer;

    /**
     * Registered in onCreate for exactly these two action strings and unregistered in onDestroy,
     * so broadcasts reach it only while the activity exists.
     */
    private BroadcastReceiver shareReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("weixin_share_success".equals(action) || "sina_share_successe".equals(action)) {
                showShareSuccessDialog();
            }
        }
    };

    /**
     * Must run after setContentView, since every lookup needs the inflated layout. The handler is
     * created first because loadDetail posts to it.
     */
    private void initViews(){
        handler = new ActivityHandler(getMainLooper(), this);

        contentLayout = (LinearLayout) findViewById(R.id.layout);

        productImage = (ImageView) findViewById(R.id.product_img);

        productState = (ImageView) findViewById(R.id.product_state);

        leaderHead = (ImageView) findViewById(R.id.leader);

        myselfHead = (ImageView) findViewById(R.id.myself);

        moreHead = (ImageView) findViewById(R.id.more_head);

        productTitle = (TextView) findViewById(R.id.product_title);

        productFeature = (TextView) findViewById(R.id.product_feature);

        groupNum = (TextView) findViewById(R.id.num);

        recommendPrice = (TextView) findViewById(R.id.recommend_price);

        originPrice = (TextView) findViewById(R.id.origin_price);

        titleTip = (TextView) findViewById(R.id.title_tip);

        toHomeView = findViewById(R.id.to_home);
        toHomeView.setOnClickListener(this);

        moreProductButton = (Button) findViewById(R.id.more_product);
        moreProductButton.setOnClickListener(this);

        collageButton = (Button) findViewById(R.id.collage_shop_button);
        collageButton.setOnClickListener(this);

        ruleLayout = (RelativeLayout) findViewById(R.id.rule);
        ruleLayout.setOnClickListener(this);

        loadingView = (LoadingView) findViewById(R.id.loading);

        // The retry action on the failure view repeats the same request with the same codes.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }

    /**
     * Shows the loading view, then requests the detail for uniqueCode and itemId. Success is
     * routed through the handler, and errors through runOnUiThread, because both paths touch
     * views.
     */
    private void loadDetail() {
        loadingView.showLoading();
        DataSourceProxy.getInstance().getCollageOrderDetail(new ResponseCallback() {

            @Override
            public void onComplete(Object object, String tag) {
                Message msg = handler.obtainMessage(1);
                msg.obj = object;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(final AppException exception, String tag) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 41000 leaves this screen for OrderDetailActivity, passing orderSn
                        // as "order_id", and finishes this activity. Any other error shows its
                        // description with the retry action.
                        if (exception.getCode() == 41000) {
                            loadingView.hide();
                            Intent intent = new Intent();
                            intent.putExtra("order_id", orderSn);
                            intent.setClass(AppContext.getContext(), OrderDetailActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else {
                            loadingView.showFailedWithText(exception.getDescription());
                        }
                    }
                });
            }
        }, uniqueCode, itemId);
    }

    /**
     * Uses half of ns_60_dp as the corner radius, so a square avatar of that size becomes a
     * circle; 120 px gives a radius of 60. Memory and disk caching are off, so each bind fetches
     * the image again.
     */
    private void loadAvatar(ImageView imageView, String url) {

        int roundPx = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.ns_60_dp) / 2;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ns_account_head_white)
                .showImageOnFail(R.drawable.ns_account_head_white)
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                .bitmapConfig(android.graphics.Bitmap.Config.ARGB_4444)
                .delayBeforeLoading(50).displayer(new RoundedBitmapDisplayer(roundPx))
                .build();
        ImageCacheManager.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Each case replaces the listener that initViews set on the collage button with its own
     * action. Status 1 keeps the countdown title and opens the share dialog. Statuses 2 and 3 set
     * a result image and open the group index page. Status 4 opens the buy page for this
     * uniqueCode. Any other value leaves the button and title as the layout defines them.
     */
    private void updateStatus(int status) {
        switch (status) {
            case 1:
                showRemainingText(detail.getRemainingTime());
                collageButton.setText("一键拼团");
                collageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                });
                break;
            case 2:
                titleTip.setText("恭喜您，已拼团成功");
                collageButton.setText("去逛其他商品");
                productState.setImageDrawable(getDrawable(R.drawable.ns_collage_success));
                collageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCollageShopDetailActivity.this, WebActivity.class);
                        intent.putExtra("load_url", ShopEndpoints.getMobileBaseUrl()
                                + "shop/active/group/index"
                                + "?isinapk=1");
                        startActivity(intent);
                    }
                });
                // Only the current user's avatar is shown here, and only when that user is not the
                // leader, because bindDetail already puts the leader into leaderHead.
                if (detail.getUserItem() != null && detail.getUserItem().size() > 0) {
                    for (int i = 0; i < detail.getUserItem().size() ; i++) {
                        if (detail.getUserItem().get(i).isSelfTag() && !detail.getUserItem().get(i).isMasterTag()) {
                            myselfHead.setVisibility(View.VISIBLE);
                            loadAvatar(myselfHead, detail.getUserItem().get(i).getAvatarUrl());
                        }
                    }
                }
                moreHead.setVisibility(View.GONE);
                break;
            case 3:
                titleTip.setText("很遗憾，拼团失败");
                collageButton.setText("去逛其他商品");
                productState.setImageDrawable(getDrawable(R.drawable.ns_collage_fail));
                collageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCollageShopDetailActivity.this, WebActivity.class);
                        intent.putExtra("load_url", ShopEndpoints.getMobileBaseUrl()
                                + "shop/active/group/index"
                                + "?isinapk=1");
                        startActivity(intent);
                    }
                });
                break;
            case 4:
                titleTip.setText("您来晚了一步，该团已超时");
                collageButton.setText("自己开团");
                productState.setImageDrawable(getDrawable(R.drawable.ns_collage_timeout));
                collageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCollageShopDetailActivity.this, WebActivity.class);
                        intent.putExtra("load_url", ShopEndpoints.getMobileBaseUrl()
                                + "shop/active/group/buy"
                                + "?isinapk=1&a=show.product.show&unique_code=" + uniqueCode);
                        startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * The time is in seconds; a negative value returns and leaves the title unchanged. For 3725:
     * 3725/3600 = 1, (3725%3600)/60 = 2 and 3725%3600%60 = 5, giving "01:02:05". The remaining
     * count and the time are colored with the same span around fixed text.
     */
    private void showRemainingText(long time) {
        if (time < 0) {
            return;
        }

        String text = String.format(timeFormat, time / (60*60), (time % (60*60)) / 60, time % (60*60)%60);

        int color = 0xfffe5e5e;

        ForegroundColorSpan span = new ForegroundColorSpan(color);

        SpannableStringBuilder titleBuilder = new SpannableStringBuilder("仅剩 ");

        titleBuilder.append(detail.getRemainingNum() + "", span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleBuilder.append(" 个名额，");

        titleBuilder.append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleBuilder.append("后结束。");

        titleTip.setText(titleBuilder);
    }

    /**
     * Skips the timer when there is no detail or no time left. Any existing timer is cancelled
     * first, so after a reload only one timer updates titleTip. The timer runs for the remaining
     * seconds times 1000 and ticks every second.
     */
    private void startCountDown() {
        if (detail == null || detail.getRemainingTime() <= 0) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(detail.getRemainingTime() * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division turns any tick under one second into 0, which reloads the
                // detail and stops this timer. The reload starts only here, because onFinish is
                // empty.
                long time = millisUntilFinished / 1000;
                if (detail == null) {
                    return;
                }
                if (time <= 0) {
                    loadDetail();
                    cancel();
                }
                else {
                    showRemainingText(time);
                }
            }
            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    /**
     * Builds the share content from detail. The listener shows a toast on error, does nothing on
     * cancel and opens the success dialog on completion.
     */
    private void showShareDialog() {
        ShareInfo shareInfo = new ShareInfo(detail.getName(), detail.getImageId(),
                detail.getShareContent(), detail.getLicenseResultUrl());
        BaseShare.ShareListener shareListener = new BaseShare.ShareListener() {
            @Override
            public void onError() {
                ToastUtil.showXToast(R.string.share_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                showShareSuccessDialog();
            }
        };
        // Formatting the millisecond count as a GMT time of day gives the elapsed clock time: 3725
        // s becomes 3725000 ms, which formats as "01:02:05". HH is the hour of the day, so 90061 s
        // formats as "01:01:01".
        SimpleDateFormat fm = new SimpleDateFormat("HH:mm:ss");
        fm.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String timeStr = fm.format(detail.getRemainingTime() * 1000);


        String title = "人满发货，人不满退款 " + timeStr + " 后结束";
        // A remaining count of 0 is shown as 1.
        String subTitle = detail.getRemainingNum() == 0 ? "仅差 1 人，赶紧邀请小伙伴来拼团吧" : "仅差 " + detail.getRemainingNum() + " 人，赶紧邀请小伙伴来拼团吧";
        ShareDialog dialog = new ShareDialog(this, "拼团中", subTitle, title, shareInfo, shareListener);
    }

    /**
     * Also opened by the broadcast receiver. Close only dismisses the dialog. Continue reopens the
     * share flow, then dismisses.
     */
    private void showShareSuccessDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_success, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button share = (Button) view.findViewById(R.id.to_continue);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Returns without changes when no detail is stored. The loading view is hidden, and the
     * content revealed, only while it is showing, which holds after every loadDetail call.
     */
    private void bindDetail() {
        if (detail == null) {
            return;
        }
        if (loadingView.isLoading()) {
            loadingView.hide();
            contentLayout.setVisibility(View.VISIBLE);
        }
        ImageCacheManager.getInstance().displayImage(detail.getImageId(), productImage,
                CommonUtils.getImageOptions(AppContext.getContext()));
        productTitle.setText(detail.getName());
        productFeature.setText(detail.getSubName());
        groupNum.setText(detail.getGroupNum() + "人团");
        recommendPrice.setText(detail.getGroupPrice());
        originPrice.setText(detail.getSinglePrice());
        // Strikes through the single-buy price to set it against the group price shown beside it.
        originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Runs after the text fields are set; status 1 also reads detail for the remaining count.
        updateStatus(detail.getStatusTag());
        if (detail.getUserItem() != null && detail.getUserItem().size() > 0) {
            for (int i = 0; i < detail.getUserItem().size() ; i++) {
                // Each entry with the master tag loads into the same view, so if several match,
                // the last one wins.
                if (detail.getUserItem().get(i).isMasterTag()) {
                    loadAvatar(leaderHead, detail.getUserItem().get(i).getAvatarUrl());
                }
            }
        }

    }

    /**
     * Passes the result to the SinaShare SSO handler only when both the singleton and its handler
     * exist.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // request code of the Weibo SSO authorization
        if (requestCode == 32973)
        {
            LogUtils.infoWithTag("Share", "onActivityResult weibo");
            if ((SinaShare.getInstance() != null)
                    && (SinaShare.getInstance().getSsoHandler() != null))
            {
                SinaShare.getInstance().getSsoHandler()
                        .authorizeCallBack(requestCode, resultCode, intent);
            }
        }
    }


    /**
     * Handles the fixed links set in initViews. The collage button's id has no case, so until
     * updateStatus replaces its listener, tapping it does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.more_product:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("load_url", ShopEndpoints.getMobileBaseUrl()
                        + "shop/active/group/index"
                        + "?isinapk=1");
                startActivity(intent);
                break;
            case R.id.to_home:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rule:
                intent = new Intent(this, PrivacyStatementActivity.class);
                // The rules page opens in PrivacyStatementActivity with ShopEndpoints.spellingPath
                // passed as "url".
                intent.putExtra("url", ShopEndpoints.spellingPath);
                startActivity(intent);
                break;
        }
    }

    /**
     * The layout must be set before initViews looks up views. The receiver is registered before
     * the first load, so a share success that arrives during loading is still caught.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.collage_shop_order_detail);
        setContentView(R.layout.activity_collage_shop_detail);
        uniqueCode = getIntent().getStringExtra("unique_code");
        itemId = getIntent().getStringExtra("item_id");
        orderSn = getIntent().getStringExtra("order_sn");
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin_share_success");
        filter.addAction("sina_share_successe");
        registerReceiver(shareReceiver, filter);
        initViews();
        loadDetail();
    }

    /**
     * Cancelling the timer stops later ticks from calling loadDetail after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(shareReceiver);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
