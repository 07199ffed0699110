/*
 * A GridView that can draw grid lines between its cells and can refuse drag moves so its parent
 * scrolls instead. onMeasure asks for enough height to lay out every row. dispatchDraw draws the
 * children first and then lines along each child's bounds. The column count is the grid width
 * divided by the first child's width.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import cn.dradaria.nubiashop.R;

public class CanMoveGridView extends GridView {

    /**
     * While false, dispatchDraw draws only the children; setHasDivider changes it.
     */
    private boolean hasDivider = false;

    public CanMoveGridView(Context context) {
        super(context);
    }

    public CanMoveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanMoveGridView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 先绘制物品,再通过getChildAt(int i)获取该行/列的View,调用其getBottom函数和getRight函数来获取该赢的右下角的坐标,然后在坐标处绘制横竖线即可(横坐标假如y时,竖着画一条[y,y+height]的竖线,纵坐标x同理).
        super.dispatchDraw(canvas);
        if (hasDivider) {
            View firstChild = getChildAt(0);
            if ((firstChild != null)) {
                int mColumnWidth = firstChild.getWidth();
                // Column count, assuming every cell is as wide as the first child.
                int m = getWidth() / mColumnWidth;
                int n = getChildCount();
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getContext().getResources().getColor(R.color.nubia_double_cardview_divider_color));
                for (int j = 0; j < n; j++) {
                    View childView = getChildAt(j);
                    int i = j + 1;
                    // Cells in the last column get only a bottom line, cells in complete rows get
                    // right and bottom lines, and cells in a final partial row get only a right
                    // line. With 4 columns and 6 children, cells 1 to 3 get right and bottom
                    // lines, cell 4 a bottom line, and cells 5 and 6 a right line only.
                    if (i % m == 0) {
                        float lx = childView.getLeft();
                        float ly = childView.getBottom();
                        float rx = childView.getRight();
                        float ry = childView.getBottom();
                        canvas.drawLine(lx, ly, rx, ry, paint);
                    } else if (i <= n - n % m) {
                        float lx1 = childView.getRight();
                        float ly1 = childView.getTop();
                        float ry1 = childView.getBottom();
                        canvas.drawLine(lx1, ly1, lx1, ry1, paint);

                        float lx = childView.getLeft();
                        float ly = childView.getBottom();
                        float rx = childView.getRight();
                        float ry = childView.getBottom();
                        canvas.drawLine(lx, ly, rx, ry, paint);
                    } else {
                        float lx = childView.getRight();
                        float ly = childView.getTop();
                        float rx = childView.getRight();
                        float ry = childView.getBottom();
                        canvas.drawLine(lx, ly, rx, ry, paint);
                    }
                }
                // k counts the filled cells in the partial last row. The m - k empty cells still
                // get vertical lines, spaced one cell width apart starting from the last child's
                // right edge. In the 6-child example k is 2, so two lines are drawn: at the right
                // of cell 6 and one width further.
                int k = n % m;
                if (k != 0) {
                    for (int p = 0; p < (m - k); p++) {
                        View movedView = getChildAt(n - 1);
                        int movedViewWidth = movedView.getWidth();
                        float left = movedView.getRight() + movedViewWidth * p;
                        float top = movedView.getTop();
                        float right = movedView.getRight() + movedViewWidth * p;
                        float bottom = movedView.getBottom();
                        canvas.drawLine(left, top, right, bottom, paint);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //这里是改GridView在Scrollview中显示item不完整的方法
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * setCanMove clears this to hand drag moves to the parent.
     */
    private boolean canMove = true;

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_MOVE is dropped, so downs and ups still reach the GridView and taps keep
        // working. The parent is allowed to intercept the drag.
        if (!canMove && ev.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }
}
