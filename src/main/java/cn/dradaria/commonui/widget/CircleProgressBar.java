/*
 * Draws a circular progress indicator: a full ring in the unreached colour, an arc in the reached
 * colour that starts at the top and sweeps in proportion to progress over max, and the progress
 * value with a percent sign centred inside. The constructor reads sizes and colours once from
 * styled attributes and builds the paints from them. setProgress clamps the value and triggers a
 * redraw, and measuring sizes the view from the radius and stroke width.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.commonui.R;

public class CircleProgressBar extends View {

    private Paint textPaint;
    private Paint unreachedPaint;
    private Paint reachedPaint;

    private float centerX;
    private float centerY;

    private int progress = 0;
    private int max = 100;

    private float radius;
    private int reachedColor;
    private int unreachedColor;
    private int textColor;
    private float textSize;
    private int strokeWidth;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circleProgressBarStyle);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values come from the XML attributes first, then from the theme's circleProgressBarStyle
        // through defStyleAttr, then from the resource default given for each attribute.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar,
                defStyleAttr, 0);
        max = array.getInt(R.styleable.CircleProgressBar_maxProgressNubia, 100);
        radius = array.getDimensionPixelSize(R.styleable.CircleProgressBar_progressCircleRadius,
                getResources().getDimensionPixelSize(R.dimen.nubia_circle_progress_radius_default));
        reachedColor = array.getInt(R.styleable.CircleProgressBar_progressReachedColor,
                getResources().getColor(R.color.nubia_circle_progress_reached_color));
        unreachedColor = array.getInt(R.styleable.CircleProgressBar_progressUnreachedColor,
                getResources().getColor(R.color.nubia_circle_progress_unreached_color));
        textColor = array.getInt(R.styleable.CircleProgressBar_progressTextColor,
                getResources().getColor(R.color.nubia_circle_progress_reached_color));
        textSize = array.getDimensionPixelSize(R.styleable.CircleProgressBar_progressTextSize,
                getResources().getDimensionPixelSize(R.dimen.nubia_text_size_extrasmall));
        strokeWidth = array.getDimensionPixelSize(R.styleable.CircleProgressBar_progressCircleSize,
                getResources().getDimensionPixelSize(R.dimen.nubia_circle_progress_width_default));

        array.recycle();

        // Must run after the attributes are read, because each paint copies the colour, text size
        // and stroke width fields at this point; later changes to those fields would not reach the
        // paints.
        initPaints();
    }

    /**
     * Finds the centre of the padded content box, e.g. width 200 with left padding 10 and right
     * padding 30 gives 10 + 160 / 2 = 90.
     */
    private void updateCenter() {
        centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f;
        centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setStrokeWidth(strokeWidth);
        unreachedPaint.setColor(unreachedColor);
        unreachedPaint.setStyle(Paint.Style.STROKE);

        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setStrokeWidth(strokeWidth);
        reachedPaint.setStyle(Paint.Style.STROKE);
        reachedPaint.setColor(reachedColor);
    }

    /**
     * Only an EXACTLY spec keeps its size; AT_MOST and UNSPECIFIED both get the diameter plus one
     * stroke width, leaving half a stroke outside the circle on each side. The cast applies to
     * radius before doubling, so radius 40.7 with stroke 6 gives 40 * 2 + 6 = 86 px. The isWidth
     * flag does not change the result.
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = strokeWidth;
        if (mode != MeasureSpec.EXACTLY) {
            size = (int) radius * 2 + padding;
        }
        return size;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Recomputed on every draw so the centre follows size and padding changes.
        updateCenter();
        canvas.drawCircle(centerX, centerY, radius, unreachedPaint);
        // drawText positions text by its baseline, so the baseline is moved down by 0.4 of the
        // text size to put the glyphs roughly on the circle's centre.
        canvas.drawText(getProgress() + "%", centerX, centerY + (int) (textSize * 0.4f), textPaint);

        final int left = (int) (centerX - radius);
        final int right = (int) (centerX + radius);
        final int top = (int) (centerY - radius);
        final int bottom = (int) (centerY + radius);
        final RectF rectF = new RectF(left, top, right, bottom);
        // Starts at -90 degrees, the top of the circle, and sweeps clockwise. The sweep uses
        // integer division, so progress 33 of 100 gives 11880 / 100 = 118 degrees.
        canvas.drawArc(rectF, -90.0f, 360 * getProgress() / getMax(), false, reachedPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureDimension(widthMeasureSpec, true),
                measureDimension(heightMeasureSpec, false));
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * The value is clamped to [0, max] first, so -5 becomes 0 and 150 with max 100 becomes 100. An
     * unchanged value returns without invalidating, so repeated calls cause no redraw.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }

        if (progress == this.progress) {
            return;
        } else {
            this.progress = progress;
            invalidate();
        }
    }

}
