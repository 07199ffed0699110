/*
 * A custom view that draws a page indicator. It paints a faint horizontal track, a brighter fill
 * up to the current position, one dot per page, and a larger selected dot with a faint halo.
 * setParam stores the page count, the selected index and a pair of scroll positions, turns the
 * pair into a fractional progress, and invalidates the view so onDraw repaints it.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PointLineView extends View {
    private Context context;
    private int pointCount;//轮播图片个数
    private int selectedIndex = 0;//当前位置
    private int startPosition = 0;//ViewPager开始位置
    private int endPosition = 0;//ViewPager结束位置
    /**
     * The fraction of the way from the selected dot toward the next one; onDraw adds it to
     * selectedIndex when sizing the fill.
     */
    private float progress = 0;

    /**
     * Both margins are used as raw pixels, while the radii and lineLength are dp values converted
     * in onDraw.
     */
    private int marginLeft = 15;//marginLeft
    private int marginTop = 15;//marginTop
    private int dotRadius = 2;
    private int selectedRadius = 3;
    private int haloRadius = 5;
    private int lineLength = 215;

    private Paint paint;

    public PointLineView(Context context) {
        super(context);
        this.initPaint(context);
    }

    public PointLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint(context);
    }

    /**
     * Returns the share of length that remains, (length - value) / length, or 0 once value reaches
     * length. For example, value 30 and length 120 give 0.75, and value 0 with length 0 gives 0.
     */
    private float computeRatio(float value, float length) {
        if(value >= length) {
            return 0f;
        }
        return (length - value) / length;
    }

    private void initPaint(Context context) {
        this.context = context;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    /**
     * 绘制图形
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int lineLength = CommonUtils.dpToPx(context, this.lineLength);
        // Spacing between neighbouring dots. If lineLength converts to 430 px and there are 5
        // points, the dots sit 107.5 px apart.
        final float percent = (float) lineLength / (float) (this.pointCount - 1);
        final int size = CommonUtils.dpToPx(context, 1.0F);

        //绘制未选中状块
        this.paint.setColor(Color.WHITE);
        this.paint.setAlpha(20);
        paint.setStrokeWidth(size);
        canvas.drawLine(marginLeft, marginTop, marginLeft + lineLength, marginTop, paint);

        // 滚动块
        this.paint.setAlpha(80);
        // Fill length in pixels. With index 1, progress 0.5 and a spacing of 107.5 px, it is
        // round(161.25) = 161.
        int increase = Math.round((selectedIndex + progress) * percent);
        canvas.drawLine(marginLeft, marginTop, marginLeft + increase, marginTop, paint);

        //绘制所有圆点
        this.paint.setAlpha(100);
        int dotSize = CommonUtils.dpToPx(context, dotRadius);
        for (int i = 0; i < pointCount; i++) {
            canvas.drawCircle(marginLeft + (i * percent), marginTop, dotSize, this.paint);
        }
        //绘制选中实体圆点
        dotSize = CommonUtils.dpToPx(context, selectedRadius);
        canvas.drawCircle(marginLeft + (selectedIndex * percent), marginTop, dotSize, this.paint);
        //绘制选中圆点外圈
        this.paint.setAlpha(30);
        dotSize = CommonUtils.dpToPx(context, haloRadius);
        // Drawn last, at alpha 30 over the selected dot, so the larger halo stays faint.
        canvas.drawCircle(marginLeft + (selectedIndex * percent), marginTop, dotSize, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setParam(int pointCount, int selectedIndex, int startPosition, int endPosition) {
        this.pointCount = pointCount;
        this.selectedIndex = selectedIndex;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        try {
            this.progress = computeRatio(this.startPosition, this.endPosition);
            // An index past the last dot is clamped to that dot, and on the last dot progress is
            // forced to 0 so the fill ends exactly there.
            if(this.selectedIndex > (this.pointCount - 1)) {
                this.selectedIndex = this.pointCount - 1;
                this.progress = 0;// 已到最后一个点，进度归零
            } else if(this.selectedIndex == this.pointCount - 1) {
                this.progress = 0;// 已到最后一个点，进度归零
            }
        } catch(Exception e) {
        }

        this.invalidate();
    }

}
