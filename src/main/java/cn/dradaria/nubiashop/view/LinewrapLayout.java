/*
 * Lays children out left to right and wraps them onto a new line when a child would reach the
 * measured width. onMeasure measures every child unconstrained, computes its rectangle and stores
 * it in the positions table keyed by the child view. onLayout then only applies those rectangles,
 * so a layout pass relies on an earlier measure of the same children. The horizontal and vertical
 * gaps come from the two margin setters.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class LinewrapLayout extends LinearLayout {

	/**
	 * Filled by onMeasure and read by onLayout; a child with no entry is not positioned.
	 */
	private Hashtable<View, Position> positions = new Hashtable<View, Position>();
	private int verticalMargin;
	private int horizontalMargin;

	public LinewrapLayout(Context context) {
		super(context);
	}

	public LinewrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	int totalHeight = 0;
	int lineTop = 0;
	int curLeft = 0;
	int curRight = 0;

	/**
	 * Gives the left edge of the child at startIndex when i children precede it on its line. It
	 * recurses back one child at a time and adds padding plus each preceding width and gap.
	 * Example: padding 10, widths 50 and 60 and gap 5 give 10+50+5+60+5 = 130 for the third child.
	 */
	public int getChildLeft(int i, int startIndex) {
		if (i > 0) {
			return getChildLeft(i - 1, startIndex - 1) + getChildAt(startIndex - 1).getMeasuredWidth() + horizontalMargin;
		} else {
			return getPaddingLeft();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = getChildCount();
		curLeft = 0;
		curRight = 0;
		lineTop = 0;
		totalHeight = 0;

		int newLine = 0;
		int lineBottom = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Zero specs mean UNSPECIFIED, so each child takes its own preferred size whatever its
			// layout params say.
			child.measure(0, 0);
			int measuredWidth = child.getMeasuredWidth();
			int measuredHeight = child.getMeasuredHeight();
			curRight += measuredWidth;
			Position p = new Position();
			curLeft = getChildLeft(i - newLine, i);
			curRight = curLeft + child.getMeasuredWidth();
			// Wrap to a new line when the child does not fit
			if (curRight >= screenWidth) {
				// Later children on the new line count their offset from this index.
				newLine = i;

				curLeft = getPaddingLeft();
				curRight = curLeft + child.getMeasuredWidth();
				// The next line starts below the tallest child of the current line.
				lineTop = lineBottom + verticalMargin;
			}
			int curBottom = lineTop + measuredHeight;
			lineBottom = Math.max(lineBottom, curBottom);
			totalHeight = Math.max(totalHeight, curBottom);
			p.left = curLeft;
			p.top = lineTop;
			p.right = curRight;
			p.bottom = curBottom;
			positions.put(child, p);
		}

		// The height is the lowest child bottom plus the bottom padding; the first line starts at
		// top 0.
		setMeasuredDimension(screenWidth, totalHeight + getPaddingBottom());

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		for (int j = 0; j < count; j++) {
			View v = getChildAt(j);
			Position p = positions.get(v);
			if (null != p) {
				v.layout(p.left, p.top, p.right, p.bottom);
			}
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params get a 1x1 pixel default, which onMeasure does not use
		// because it measures with UNSPECIFIED specs.
		return new LayoutParams(1, 1);
	}

	private class Position {
		int left;// 子视图左侧距
		int top;// 子视图顶部距
		int right;// 子视图右侧距
		int bottom;// 子视图底边距

		@Override
		public String toString() {
			return "Position [left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "]";
		}

	}

	public void setHorizontalMargin(int horizontalMargin) {
		this.horizontalMargin = horizontalMargin;
	}

	public void setVerticalMargin(int verticalMargin) {
		this.verticalMargin = verticalMargin;
	}

}
