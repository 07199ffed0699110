/*
 * A GridView that asks for as much height as its rows need, so it shows every row at full height
 * and has nothing left to scroll.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NeoScrollGridView extends GridView {
	public NeoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NeoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NeoScrollGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with the largest possible height so all rows are shown
		int height = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, height);
	}
}
