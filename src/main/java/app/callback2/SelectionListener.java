/*
 * Callbacks reporting that an item at a position was selected or deselected.
 */
package app.callback2;

public interface SelectionListener {
	void onItemSelected(Selectable item, int position);

	void onItemDeselected(Selectable item, int position);

}
