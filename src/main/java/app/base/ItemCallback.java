package app.base;

/**
 * Told when a list item is selected or unselected.
 */
public interface ItemCallback<T> {
    /**
     * Called in both directions; selected says which, and item is the one that changed.
     */
    void onSelectionChanged(boolean selected, T item);
}
