/*
 * Makes a list report the full height of all its rows instead of a scrolling viewport, so it can
 * sit inside another scrolling container.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NeoScrollListView extends ListView {

	public NeoScrollListView(Context context) {
		super(context);
	}

	public NeoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NeoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry; with AT_MOST the
		// list measures its rows and takes their total height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
