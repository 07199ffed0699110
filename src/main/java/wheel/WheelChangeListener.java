/*
 * Notified with the wheel and its old and new values when its value changes.
 */
package wheel;

import cn.dradaria.nubiashop.view.wheel.WheelView;

public interface WheelChangeListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
