package app.callback2;

/**
 * An item that a SelectionListener can be told was selected or deselected.
 */
public interface Selectable {
}
