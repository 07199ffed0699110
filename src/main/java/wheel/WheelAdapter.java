/*
 * Supplies a wheel's item count, item text by index, and maximum item length.
 */
package wheel;

public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
