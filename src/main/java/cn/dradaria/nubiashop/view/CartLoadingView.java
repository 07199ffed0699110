/*
 * An overlay that shows a spinning loading image, a failure message with an optional retry button,
 * or, for an empty cart, a home button and a recommendation list. The show and hide methods switch
 * child visibility and the loading flag, and while loading the view swallows touches. It
 * subscribes to the event bus while attached to a window. A type-5 event with a count of 0 then
 * reveals the recommendation section that setCartRecommend prepared.
 */
package cn.dradaria.nubiashop.view;

import adapter.CartRecommendAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;

/**
 * 自定义Layout，实现购物车进度条效果，同时支持重新点击加载
 */
public class CartLoadingView extends LinearLayout {

    /**
     * Context from the constructor, used for the network check, the adapter, the animation and
     * starting activities.
     */
    private Context context;

    public void setCartRecommend(boolean isCartEmpty) {
        // For an empty cart without a network connection the method returns early and leaves all
        // views unchanged.
        if (isCartEmpty) {
            //手机没有连网
            if (!CommonUtils.isNetworkConnected(context)) {
                return;
            }

            toHomeButton.setVisibility(VISIBLE);
            toHomeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // If AppUtils.isEnabled() is true, the click goes to recommendListener when
                    // one is set. Otherwise MainActivity is started with action "continue_buy" and
                    // extra pos 0.
                    if (AppUtils.isEnabled()) {
                        if (recommendListener != null) {
                            recommendListener.onRecommendClick();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("pos", 0);
                        intent.setClass(context, MainActivity.class);
                        intent.setAction("continue_buy");
                        context.startActivity(intent);
                    }
                }
            });

            // Every call for an empty cart creates a new adapter, which starts its own load. The
            // title and list visibility stay as they are until a type-5 event sets them.
            recommendAdapter = new CartRecommendAdapter(context);
            cartRecommendList.setAdapter(recommendAdapter);
            recommendAdapter.loadRecommendations();
        } else {
            // For a non-empty cart the home button and the recommendation section are hidden.
            toHomeButton.setVisibility(View.GONE);
            recommendTitle.setVisibility(View.GONE);
            cartRecommendList.setVisibility(View.GONE);
        }

    }

    /**
     * 当前是否处于loading状态
     */
    private boolean loading;

    /**
     * 加载图片
     */
    private ImageView loadingImage;

    /**
     * 重试按钮
     */
    private Button refreshButton;

    /**
     * 失败信息
     */
    private TextView failedText;

    /**
     * 回到主页按钮
     **/
    private Button toHomeButton;

    /***
     * 购物车推荐列表标题
     **/
    private LinearLayout recommendTitle;

    /***
     * 购物车推荐列表
     **/
    private ListView cartRecommendList;

    private CartRecommendAdapter recommendAdapter;

    public CartLoadingView(Context context) {
        super(context);
        init(context);
    }

    public CartLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CartLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        // inflate with attachToRoot true attaches the layout to this view and returns the root, so
        // container is this view itself.
        container = (LinearLayout) inflater.inflate(
                R.layout.loading_cart_layout, this, true);

        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.requestFocus();

        LinearLayout linearLayout = (LinearLayout) container
                .findViewById(R.id.loadingds);
        loadingImage = (ImageView) container.findViewById(R.id.process);
        failedText = (TextView) container.findViewById(R.id.failed);
        refreshButton = (Button) container.findViewById(R.id.refresh);
        toHomeButton = (Button) container.findViewById(R.id.to_home);
        recommendTitle = (LinearLayout) container.findViewById(R.id.recommend_title);
        cartRecommendList = (ListView) container.findViewById(R.id.cart_recommend);
        this.setOrientation(VERTICAL);
    }

    private LinearLayout container;

    // Registering while attached is what lets type-5 events reach onEventMainThread.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusUtils.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusUtils.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * True only between showLoading and the next showRetry, showFailedText or hideLoading.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * 设置失败界面内容为指定资源
     *
     * @param resId res id
     */
    public void showFailedRes(int resId) {
        String failedMessage = AppContext.getContext().getString(resId);
        showFailedText(failedMessage);
    }

    public void showFailedText(String failedMessage) {

        // Starts from the retry state, then swaps in the empty-cart image and hides the retry
        // button, so a failure message shows without retry. Any image set earlier through
        // setFailedImage is overwritten here.
        showRetry();
        this.failedText.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.rm_cart_empty, 0, 0);
        this.failedText.setText(failedMessage);
        this.refreshButton.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * 显示重试按钮，隐藏加载进度条
     */
    public void showRetry() {
        setVisibility(View.VISIBLE);
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
        failedText.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        loading = false;
    }

    /**
     * 不显示任何界面
     */
    public void hideLoading() {
        // Hides the whole view; the children keep their own visibility until the next show call.
        loadingImage.clearAnimation();
        setVisibility(View.GONE);
        loading = false;
    }

    /**
     * 显示加载进度
     */
    public void showLoading() {
        // Hides the failure text, recommendation title, home button and retry button while the
        // rotating image runs; the recommendation list itself is left as it is.
        failedText.setVisibility(View.GONE);
        recommendTitle.setVisibility(View.GONE);
        toHomeButton.setVisibility(View.GONE);
        loadingImage.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.anim_rotate));
        loadingImage.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        loading = true;
    }

    public void onEventMainThread(EventInfo event) {
        if (event.getType() == 5) {
            // The payload is cast to Integer. Zero shows the recommendation title and list, and
            // any other count hides both.
            Integer count = (Integer) event.getObject();
            if (count == 0) {
                recommendTitle.setVisibility(View.VISIBLE);
                cartRecommendList.setVisibility(View.VISIBLE);
            } else {
                recommendTitle.setVisibility(View.GONE);
                cartRecommendList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming touches while loading keeps them from reaching views underneath; otherwise the
        // touch stays unconsumed.
        if (isLoading()) {
            return true;
        } else
            return false;
    }

    public void setBackground(int backGround) {
        // container is this view, so this sets its own background.
        container.setBackgroundResource(backGround);
    }

    public void setFailedImage(int failedImage) {
        this.failedText.setCompoundDrawablesWithIntrinsicBounds(0, failedImage,
                0, 0);
    }

    public void setLoadingImage(int loadingImage) {
        this.loadingImage.setImageResource(loadingImage);
    }

    /**
     * The retry button appears only after showRetry; showFailedText hides it again.
     */
    public void setRefreshClick(OnClickListener onClickListener) {
        this.refreshButton.setOnClickListener(onClickListener);
    }

    public void setText(int textId) {
        this.failedText.setText(textId);
    }

    public void setText(String text) {
        this.failedText.setText(text);
    }

    public interface RecommendClickListener {
        void onRecommendClick();
    }

    /**
     * When this is null, the home button does nothing while AppUtils.isEnabled() is true.
     */
    public RecommendClickListener recommendListener;
}
