/*
 * Turns horizontal flings over a ListView into per-row swipe callbacks. Every touch event goes to
 * a GestureDetector. The fling must be mostly horizontal, longer than 100 px and faster than the
 * system minimum. When it qualifies, the row under the gesture's starting point is located from
 * screen coordinates. If canSwipe allows that row, it is reported as a left or right swipe.
 */
package com.banking.components;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A {@link View.OnTouchListener} that detects horizontal flings on list view items
 * and reports them to a {@link SwipeCallbacks}.
 */
public final class SwipeTouchListener implements View.OnTouchListener
{

    private final ListView listView;
    private final SwipeCallbacks callback;
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(ListView listView, SwipeCallbacks callback)
    {
        Context context = listView.getContext();
        gestureDetector = new GestureDetector(context, new FlingGestureListener(context));
        this.listView = listView;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // The detector's result is returned as-is. Because onDown returns true, down events count
        // as consumed and the rest of the gesture keeps arriving here.
        return gestureDetector.onTouchEvent(motionEvent);
    }

    private View findChildAt(float x, float y)
    {
        View targetView = null;
        Rect rect = new Rect();
        int childCount = listView.getChildCount();

        int[] listViewCoords = new int[2];
        listView.getLocationOnScreen(listViewCoords);

        // Raw screen coordinates are shifted into the list's own frame to match getHitRect, which
        // is relative to the list. Example: a touch at screen y 500 over a list whose top is at
        // 200 is tested as y 300.
        int resultX = (int) x - listViewCoords[0];
        int resultY = (int) y - listViewCoords[1];

        // Only attached children are searched. Null means the point fell outside every visible
        // row.
        for (int i = 0; i < childCount; i++)
        {
            targetView = listView.getChildAt(i);
            targetView.getHitRect(rect);
            if (rect.contains(resultX, resultY))
            {
                return targetView;
            }
        }
        return null;
    }

    /**
     * The callback for swipe touch listener
     * Useful if there are some row that may not be eligible for swipe.
     */
    public interface SwipeCallbacks
    {

        boolean canSwipe(View view);

        void onSwipeRight(View view);

        void onSwipeLeft(View view);

    }

    private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        private final int minFlingVelocity;

        public FlingGestureListener(Context context)
        {
            // This is the system's minimum fling speed in pixels per second, scaled for the screen
            // density.
            minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Without claiming the down event, onTouch would return false and later move and up
            // events would not reach the detector.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY)
        {
            boolean consumed = false;
            float deltaX = currentEvent.getX() - downEvent.getX();
            float deltaY = currentEvent.getY() - downEvent.getY();
            // Example: moving 200 px sideways and 40 px vertically passes, since 200/4 = 50 > 40
            // and 200 > 100. Moving 200 px and 60 px fails the ratio test.
            if (Math.abs(deltaX) / 4 > Math.abs(deltaY) && Math.abs(deltaX) > 100 && Math.abs(velocityX) > minFlingVelocity)
            {
                // A leftward fling (deltaX < 0) is reported through onSwipeLeft and a rightward
                // one through onSwipeRight.
                if (deltaX < 0)
                {
                    View view = findChildAt(downEvent.getRawX(), downEvent.getRawY());
                    if (view != null && callback.canSwipe(view))
                    {
                        callback.onSwipeLeft(view);
                    }
                }
                else
                {
                    View view = findChildAt(downEvent.getRawX(), downEvent.getRawY());
                    if (view != null && callback.canSwipe(view))
                    {
                        callback.onSwipeRight(view);
                    }
                }
                // Any qualifying fling is consumed, even when no row is found or canSwipe refuses
                // it.
                consumed = true;
            }
            return consumed;
        }
    }
}
