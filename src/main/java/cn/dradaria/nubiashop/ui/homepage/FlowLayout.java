/*
 * A ViewGroup that places children left to right and wraps them into rows. onMeasure measures
 * every visible child and groups the children into FlowRow objects in rows, stopping once maxRows
 * rows are committed. It then sums the row heights plus vertical spacing. onLayout walks the same
 * rows list, and each row places its views using alignMode. rows, currentRow and currentRowWidth
 * are scratch state rebuilt on every measure pass, so layout relies on the preceding measure. The
 * spacing and alignment setters post a relayout to the main looper.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局控件
 * <ul>
 * <li>每一个ChildView与侧方的ChildView保持一个相同的间隔{@link #setHorizontalSpacing(int)}</li>
 * <li>每一行ChildView整体对齐方式可以设置：靠左、居右、居中{@link #setAlignByCenter(int)}</li>
 * </ul>
 *
 */
public class FlowLayout extends ViewGroup {

    //当前正在遍历的行
    private FlowRow currentRow = null;
    //子View在水平上的间隔距离
    private int horizontalSpacing = 20;
    //子View在垂直上的间隔距离
    private int verticalSpacing = 20;
    //当前累计的行宽
    private int currentRowWidth = 0;
    //所有行
    private final List<FlowRow> rows = new ArrayList<>();
    //横向对齐方式
    private int alignMode = 1;//对齐方式 0: 居右 1：居左 2：居中
    //最大行数
    private int maxRows = Integer.MAX_VALUE;
    /**
     * Created only by the ViewCacheHelper constructor, which replaces it with a new SparseArray
     * each time.
     */
    private SparseArray<View> viewCache;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Commits currentRow to rows and starts an empty row unless rows now holds maxRows entries. At
     * the limit it returns false and leaves currentRow pointing at the committed row. Example:
     * with maxRows 2, the second commit makes the size 2, and since 2 is not below 2 it returns
     * false.
     */
    private boolean startNewRow() {

        rows.add(currentRow);
        //如果到达了最大行数，则抛弃掉该行。否则开始新的一行
        if (rows.size() < maxRows) {
            currentRow = new FlowRow();
            currentRowWidth = 0;
            return true;
        } else {
            return false;
        }

    }

    /**
     * Posts requestLayout through a main-looper Handler, so the setters may be called from any
     * thread, and the relayout happens on a later message rather than at once.
     */
    private void postRequestLayout() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Runs at the start of every onMeasure, so rows from an earlier pass are never laid out again.
     */
    private void resetRows() {

        rows.clear();

        currentRow = new FlowRow();
        currentRowWidth = 0;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // curTop starts at the left padding and is passed as each row's left edge. curLeft starts
        // at the top padding and is the running top that moves down row by row.
        int curTop = getPaddingLeft();
        int curLeft = getPaddingTop();

        int rowCount = rows.size();

        for (int i = 0; i < rowCount; i++) {

            FlowRow row = rows.get(i);
            row.layoutViews(curTop, curLeft);

            //下一行view开始的top值 = 当前top + 当前行行高 + 垂直间隔
            curLeft += (row.maxHeight + verticalSpacing);

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Content box is the spec sizes minus padding. Example: an exact width of 1080 with 24
        // padding on each side wraps rows at 1032.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        sizeWidth = sizeWidth - getPaddingRight() - getPaddingLeft();
        sizeHeight = sizeHeight - getPaddingTop() - getPaddingBottom();

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        //重置所有行
        resetRows();

        int height;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Children are measured against the content box. An EXACTLY parent mode is relaxed to
            // AT_MOST so a child can be narrower than the full width. AT_MOST and UNSPECIFIED pass
            // through unchanged.
            child.measure(
                    MeasureSpec.makeMeasureSpec(sizeWidth,
                            modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
                                    : modeWidth),
                    MeasureSpec
                            .makeMeasureSpec(sizeHeight,
                                    modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
                                            : modeHeight)
            );

            if (currentRow == null) {
                currentRow = new FlowRow();
            }

            int childViewMeasuredWidth = child.getMeasuredWidth();

            // The limit is tested with the child's width added but before the gap after it, so a
            // row's trailing gap never blocks a fit. Example: limit 300, spacing 20, two children
            // of 140. The first gives 140, then 160 with the gap. The second gives 300, which
            // fits, then 320, which is at least 300 and starts a new row.
            currentRowWidth += childViewMeasuredWidth;
            //添加后仍然小于最大宽度，则为不换行，继续添加
            if (currentRowWidth <= sizeWidth) {

                currentRow.addChildView(child);

                currentRowWidth += horizontalSpacing;

                //如果当前行宽度大于等于最大宽度,则执行换行操作
                if (currentRowWidth >= sizeWidth) {
                    if (!startNewRow()) {
                        break;
                    }
                }
            } else {//添加这个child的时候到下一排了

                //但是当前排是空的，说明这个child的宽度就已经大于最大宽度了
                if (currentRow.getViewCount() == 0) {

                    //添加到当前行保证不为空行，并根据结果决定是否退出循环
                    currentRow.addChildView(child);
                    if (!startNewRow()) {
                        break;
                    }
                } else {
                    //当前行已经有心得实体了，则开启较新行并追加到新行
                    if (!startNewRow()) {
                        break;
                    }
                    currentRow.addChildView(child);
                    currentRowWidth += (childViewMeasuredWidth + horizontalSpacing);
                }

            }
        }

        //保证行不为空
        if (currentRow != null && currentRow.getViewCount() > 0 && !rows.contains(currentRow)) {
            rows.add(currentRow);
        }

        height = 0;

        // Reloaded from the spec, so the reported width is the full spec size including padding,
        // in every mode.
        sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int rowCount = rows.size();

        for (int i = 0; i < rowCount; i++) {

            FlowRow row = rows.get(i);
            height += row.maxHeight;

        }

        // Gaps go only between rows. Example: three rows of 50 with spacing 20 give 150 + 40 = 190
        // plus the vertical padding, and zero rows add no gap. resolveSize then fits the total to
        // the height spec.
        height += verticalSpacing * Math.max(rowCount - 1, 0);

        height = height + getPaddingTop() + getPaddingBottom();
        //设置父控件的宽高
        setMeasuredDimension(sizeWidth, ViewGroup.resolveSize(height, heightMeasureSpec));

    }

    public static abstract class ItemBinder<T> {

    }

    public class ViewCacheHelper {

        public ViewCacheHelper(View holder) {

            viewCache = new SparseArray<View>();

        }

    }

    /**
     * Scales dp by the display density and truncates toward zero. Example: 8 dp at density 2.75
     * gives 22.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * One wrapped line: its views in order, the sum of their measured widths without gaps, and the
     * tallest measured height. The height both centers the views and moves the next row down.
     */
    class FlowRow {

        int usedWidth = 0;
        int maxHeight = 0;
        List<View> views = new ArrayList<>();

        public void layoutViews(int l, int t) {

            int n = getViewCount();
            // Free space in the row is the content width minus the views' widths minus the gaps
            // between them. Example: a content width of 1032 with two views of 300 and spacing 22
            // gives 1032 − 600 − 22 = 410. A negative value, such as a single over-wide child,
            // leaves the whole row unlaid.
            int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - usedWidth - horizontalSpacing * (n - 1);
            if (w < 0) {
                return;
            }

            for (int i = 0; i < n; i++) {

                View v = views.get(i);

                int vw = v.getMeasuredWidth();
                int vh = v.getMeasuredHeight();

                // Centers each view vertically in the row, rounded to the nearest pixel. Example:
                // a row height of 60 and a view of 45 give 7.5 + 0.5, truncated to 8.
                int topAdd = (int) ((maxHeight - vh) / 2f + 0.5);
                if (topAdd < 0) {
                    topAdd = 0;
                }

                // Only the first view's start is shifted, and later views follow at width plus
                // spacing. Mode 0 adds all the free space (right), mode 2 adds half (center), and
                // any other value resets to the left padding, ignoring the passed edge. With the
                // earlier example, mode 2 shifts by 205.
                if (i == 0) {

                    switch (alignMode) {
                        case 0:
                            l += w;//居右
                            break;
                        case 2:
                            l += (w / 2);//居中
                            break;
                        default:
                            l = getPaddingLeft();
                            break;
                    }

                }

                v.layout(l, t + topAdd, l + vw, t + vh + topAdd);

                l += (vw + horizontalSpacing);

            }

        }

        /**
         * Reads the measured size, so a view must be measured before it is added here, or it
         * counts as zero.
         */
        public void addChildView(View view) {

            views.add(view);

            int childWidth = view.getMeasuredWidth();
            usedWidth += childWidth;

            int childHeight = view.getMeasuredHeight();
            maxHeight = (maxHeight < childHeight ? childHeight : maxHeight);
        }

        public int getViewCount() {

            return views.size();

        }

    }

    public void setAdapter(List<?> data, int view, ItemBinder itemBinder) {

        if (data == null) {
            return;
        }
        // Clears the children and sets both spacings to 8 dp. Null data returns before anything
        // changes.
        removeAllViews();
        int px = dpToPx(getContext(), 8);
        setHorizontalSpacing(px);
        setVerticalSpacing(px);
        int len = data.size();

        //初始化itemView
        View itemView = null;
        ViewCacheHelper holder = null;

        if (len > 0) {

            Object item = data.get(0);

            itemView = LayoutInflater.from(getContext()).inflate(view, null);
            holder = new ViewCacheHelper(itemView);
            throw new NullPointerException();

        }

    }

    /**
     * 设置每一行view整体对齐方式：0 右对齐 1 居左 2 居中
     */
    public void setAlignByCenter(int alignMode) {

        // Unlike the spacing setters, this posts a relayout even when the mode is unchanged.
        this.alignMode = alignMode;
        postRequestLayout();
    }

    /**
     * 水平间隔
     */
    public void setHorizontalSpacing(int horizontalSpacing) {

        // Posts a relayout only when the value actually changes.
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            postRequestLayout();
        }
    }

    /**
     * 垂直间隔
     */
    public void setVerticalSpacing(int verticalSpacing) {

        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            postRequestLayout();
        }
    }

}
