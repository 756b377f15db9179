/*
 * Stands in for the wearable UI library's GridPagerAdapter (not served by any registry): the pages
 * of a GridViewPager, by row and column. Only what the watch app uses.
 */
package android.support.wearable.view;

import android.view.ViewGroup;

public abstract class GridPagerAdapter {

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** Makes the page of that row and column and adds its view to the container. */
    public abstract Object instantiateItem(ViewGroup container, int row, int column);
}
