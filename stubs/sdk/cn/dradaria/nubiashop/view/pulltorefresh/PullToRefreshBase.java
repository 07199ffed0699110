/*
 * A reduced PullToRefreshBase that supports vertical pulls only. The header and footer always sit
 * in the layout, hidden by negative padding. Unlike the Android-PullToRefresh library, it reads no
 * XML attributes such as ptrMode, has no setRefreshing for manual refreshes, and uses fixed label
 * strings instead of the library's string resources.
 */
package cn.dradaria.nubiashop.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's copy of the Android-PullToRefresh widget (no registry serves it), written from the
 * app's calls: a vertical layout that wraps a scrollable view (see {@link #getRefreshableView()})
 * with a loading header above it and a loading footer below it. When the wrapped view is scrolled
 * to its start (or end), dragging further pulls the header (or footer) into view; letting go
 * after pulling it fully into view starts a refresh, which calls the refresh listener and lasts
 * until {@link #onRefreshComplete()}. Each change of state is reported to the pull-event
 * listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY and deprecated aliases; this stub has only
     * these four.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * The library's State also has OVERSCROLLING and MANUAL_REFRESHING, which this stub lacks.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** Told when a refresh starts: from the start as a refresh, from the end as a load of more. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);

        /**
         * onLoadMore is not in the library's OnRefreshListener, whose only method is onRefresh,
         * called for a refresh from either end. Here a refresh from the end calls onLoadMore
         * instead, as callRefreshListener shows.
         */
        void onLoadMore(PullToRefreshBase<V> refreshView);
    }

    /** Told which end a refresh was started from. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private static final float FRICTION = 2.0f;
    private static final int LOADING_VIEW_HEIGHT_DP = 60;

    private final T refreshableView;
    private final LoadingView header;
    private final LoadingView footer;
    private final int loadingViewHeight;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentDirection = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;

    private boolean beingDragged;
    private float initialY;
    private float lastY;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                LOADING_VIEW_HEIGHT_DP, getResources().getDisplayMetrics());
        header = new LoadingView(context, "下拉刷新", "释放立即刷新", "正在刷新...");
        footer = new LoadingView(context, "上拉加载更多", "释放立即加载", "正在加载...");
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                loadingViewHeight));
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1.0f));
        super.addView(footer, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                loadingViewHeight));
        setPadding(getPaddingLeft(), -loadingViewHeight, getPaddingRight(), -loadingViewHeight);
    }

    /** Builds the wrapped scrollable view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view shows its first content, so a pull from the start may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the wrapped view shows its last content, so a pull from the end may begin. */
    protected abstract boolean isReadyForPullEnd();

    /** Children given in a layout file go into the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException(
                    "Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    /**
     * Only stores the mode. The library's setMode also adds or removes the header and footer to
     * suit the new mode, while here both stay whatever the mode.
     */
    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /** Ends a refresh: the loading view slides away. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentDirection = Mode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentDirection = Mode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    if (beingDragged) {
                        lastY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    pullBy(initialY - lastY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** Moves the content by a drag of distance (positive when dragging up), with friction. */
    private void pullBy(float distance) {
        int scroll;
        if (currentDirection == Mode.PULL_FROM_START) {
            scroll = Math.round(Math.min(distance, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.max(distance, 0) / FRICTION);
        }
        scrollTo(0, scroll);
        if (scroll != 0) {
            setState(Math.abs(scroll) >= loadingViewHeight
                    ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
        }
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        LoadingView loading = currentDirection == Mode.PULL_FROM_START ? header : footer;
        loading.show(newState);
        switch (newState) {
            case RESET:
                smoothScrollTo(0);
                break;
            case REFRESHING:
                smoothScrollTo(currentDirection == Mode.PULL_FROM_START
                        ? -loadingViewHeight : loadingViewHeight);
                callRefreshListener();
                break;
            default:
                break;
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, newState, currentDirection);
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            if (currentDirection == Mode.PULL_FROM_START) {
                onRefreshListener.onRefresh(this);
            } else {
                onRefreshListener.onLoadMore(this);
            }
        } else if (onRefreshListener2 != null) {
            if (currentDirection == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(200);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    /** A spinner and a label that says what letting go will do. */
    private static final class LoadingView extends LinearLayout {
        private final ProgressBar progress;
        private final TextView label;
        private final String pullText;
        private final String releaseText;
        private final String refreshingText;

        LoadingView(Context context, String pullText, String releaseText, String refreshingText) {
            super(context);
            this.pullText = pullText;
            this.releaseText = releaseText;
            this.refreshingText = refreshingText;
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setVisibility(GONE);
            label = new TextView(context);
            label.setText(pullText);
            label.setPadding(16, 0, 0, 0);
            addView(progress);
            addView(label);
        }

        void show(State state) {
            progress.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
            switch (state) {
                case RELEASE_TO_REFRESH:
                    label.setText(releaseText);
                    break;
                case REFRESHING:
                    label.setText(refreshingText);
                    break;
                default:
                    label.setText(pullText);
                    break;
            }
        }
    }
}
