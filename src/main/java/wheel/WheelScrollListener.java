/*
 * Notified when a wheel's scrolling starts and again when it finishes.
 */
package wheel;

import cn.dradaria.nubiashop.view.wheel.WheelView;

public interface WheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
