package com.banking.callbacks;

/**
 * A list row that shows when the touch helper picks it up for a drag or swipe, and when it lets
 * it go again.
 */
public interface DragViewHolder {

    /** The row was picked up. */
    void onItemSelected();

    /** The row was let go: it goes back to its idle look. */
    void onItemClear();
}
