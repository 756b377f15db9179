package com.banking.callbacks;

import android.support.v7.widget.RecyclerView;

/**
 * Interface for the touch helper to communicate with the Adapter
 */
public interface ItemTouchListener {

    /**
     * The returned boolean tells the touch helper whether the move between the two holders took
     * place.
     */
    boolean onItemMove(RecyclerView.ViewHolder viewHolder1, RecyclerView.ViewHolder viewHolder2);

    /**
     * Called when an item has been dismissed by the user.
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int i);
}
