/*
 * Adapts ItemTouchHelper gestures to an ItemTouchListener, which receives every move and swipe.
 * Drag and swipe each stay off until their public flag is set. Grid layouts allow drag only; other
 * layouts allow vertical drag and horizontal swipe. During a swipe, an optional SwipeListener
 * takes over the drawing; without one, the row fades as it slides. DragViewHolder rows are told
 * when a gesture picks them up and when it ends.
 */
package com.banking.components;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.banking.callbacks.DragViewHolder;
import com.banking.callbacks.ItemTouchListener;

public final class SwipeItemTouchCallback extends ItemTouchHelper.Callback
{

    private final ItemTouchListener touchAdapter;
    private final SwipeListener swipeListener;

    /**
     * Both flags start false, so long-press drag and swipe do nothing until a caller sets them,
     * whatever getMovementFlags reports.
     */
    public boolean longPressDragEnabled;

    public boolean swipeEnabled;

    public SwipeItemTouchCallback(ItemTouchListener touchListener)
    {
        // With no SwipeListener, onChildDraw uses the built-in fade during swipes.
        this(touchListener, null);
    }

    public SwipeItemTouchCallback(ItemTouchListener touchListener, SwipeListener swipeListener)
    {
        this.touchAdapter = touchListener;
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // The layout manager is checked on every call, so swapping it changes the allowed
        // directions from the next gesture on.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
        {
            // Drag in all four directions, no swiping
            int dragFlags = 15;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        // Drag up and down, swipe towards start and end
        int dragFlags = 3;
        int swipeFlags = 48;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // A move between holders whose view types differ is refused without telling the adapter.
        if (viewHolder.getItemViewType() != target.getItemViewType())
        {
            return false;
        }

        // Notify the adapter of the move
        return touchAdapter.onItemMove(viewHolder, target);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i)
    {
        // The swipe direction is passed through unchanged. This method does not remove or rebind
        // the item itself.
        touchAdapter.onItemSwiped(viewHolder, i);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        // 1 is the swipe action state
        if (1 == actionState)
        {
            // With a listener set, this method neither moves nor fades the view, so any visible
            // motion is up to the listener. Its boolean result is ignored.
            if (swipeListener != null)
            {
                swipeListener.onSwipeProgress(viewHolder, dX, actionState);
            }
            else
            {
                // Fade out the view as it is swiped out of the parent's bounds
                final float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
                // Example: a 400 px wide row swiped 100 px gets alpha 1 - 100/400 = 0.75, and it
                // reaches 0 at a full 400 px.
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            }
        }
        else
        {
            // Drag and idle states use the default drawing, which translates the view by dX and
            // dY.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        // 0 is the idle action state
        if (actionState != 0)
        {
            // A DragViewHolder is notified for both drag and swipe selection. Other holders get no
            // callback.
            if (viewHolder instanceof DragViewHolder)
            {
                DragViewHolder itemViewHolder = (DragViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // The fade applied during a swipe is undone here; otherwise a reused view would keep its
        // last alpha.
        super.clearView(recyclerView, viewHolder);

        // Fully visible the view again
        viewHolder.itemView.setAlpha(1.0f);

        // Tell the view holder it's time to restore the idle state
        if (viewHolder instanceof DragViewHolder)
        {
            DragViewHolder itemViewHolder = (DragViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    public interface SwipeListener
    {

        /**
         * Called on each draw frame while a row is being swiped, with the current horizontal
         * offset.
         */
        boolean onSwipeProgress(RecyclerView.ViewHolder viewHolder, float dX, int actionState);

    }
}
