package com.banking.components;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.banking.callbacks.DragViewHolder;
import com.banking.callbacks.ItemTouchListener;

public final class SwipeItemTouchCallback extends android.support.v7.widget.a.a_2.a_3
{

    /**
     * Receives moves and swipes. swipeListener may be null, in which case the view is faded in
     * place.
     */
    private final ItemTouchListener touchAdapter;
    private final SwipeListener swipeListener;

    /**
     * Both flags start false, so drag and swipe stay off until a caller sets them.
     */
    public boolean longPressDragEnabled;

    public boolean swipeEnabled;

    public SwipeItemTouchCallback(ItemTouchListener touchListener)
    {
        this(touchListener, null);
    }

    public SwipeItemTouchCallback(ItemTouchListener touchListener, SwipeListener swipeListener)
    {
        this.touchAdapter = touchListener;
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean b()
    {
        return longPressDragEnabled;
    }

    @Override
    public boolean c()
    {
        return swipeEnabled;
    }

    @Override
    public int a(RecyclerView recyclerView)
    {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
        {
            // Drag in all four directions, no swiping
            int dragFlags = 15;
            int swipeFlags = 0;
            return b(dragFlags, swipeFlags);
        }

        // Drag up and down, swipe towards start and end
        int dragFlags = 3;
        int swipeFlags = 48;
        return b(dragFlags, swipeFlags);
    }

    @Override
    public boolean a(RecyclerView.u viewHolder, RecyclerView.u target)
    {
        // A move between holders whose f values differ is refused without telling the adapter.
        if (viewHolder.f != target.f)
        {
            return false;
        }

        // Notify the adapter of the move
        return touchAdapter.onItemMove(viewHolder, target);
    }

    @Override
    public void a(RecyclerView.u viewHolder, int i)
    {
        touchAdapter.onItemSwiped(viewHolder, i);
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.u viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        // 1 is the swipe action state
        if (1 == actionState)
        {
            if (swipeListener != null)
            {
                // The listener takes over all swipe drawing, so no alpha or translation is applied
                // here. Its return value is not used.
                swipeListener.onSwipeProgress(viewHolder, dX, actionState);
            }
            else
            {
                // Fade out the view as it is swiped out of the parent's bounds
                final float alpha = 1.0f - Math.abs(dX) / viewHolder.a.getWidth();
                viewHolder.a.setAlpha(alpha);
                viewHolder.a.setTranslationX(dX);
            }
        }
        else
        {
            super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }


    @Override
    public void b(RecyclerView.u viewHolder, int actionState)
    {
        // 0 is the idle action state
        if (actionState != 0)
        {
            if (viewHolder instanceof DragViewHolder)
            {
                DragViewHolder itemViewHolder = (DragViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.b(viewHolder, actionState);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.u viewHolder)
    {
        // Only alpha is restored here. Translation is left to the super call.
        super.a(recyclerView, viewHolder);

        // Fully visible the view again
        viewHolder.a.setAlpha(1.0f);

        // Tell the view holder it's time to restore the idle state
        if (viewHolder instanceof DragViewHolder)
        {
            DragViewHolder itemViewHolder = (DragViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    public interface SwipeListener
    {

        boolean onSwipeProgress(RecyclerView.u viewHolder, float dX, int actionState);

    }
}
