/*
 * Stands in for the wearable UI library's GridViewPager (not served by any registry). The stand-in
 * lays every page of its adapter out in one scrolling column, row after row, instead of paging.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GridViewPager extends LinearLayout {

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the adapter's pages; null shows none. */
    public void setAdapter(GridPagerAdapter adapter) {
        removeAllViews();
        if (adapter != null) {
            for (int row = 0; row < adapter.getRowCount(); row++) {
                for (int column = 0; column < adapter.getColumnCount(row); column++) {
                    adapter.instantiateItem(this, row, column);
                }
            }
        }
    }
}
