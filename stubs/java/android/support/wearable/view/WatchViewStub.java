/*
 * Stands in for the wearable UI library's WatchViewStub (not served by any registry): it inflates
 * the layout named by its android:layout attribute at once (one layout for round and square
 * screens) and tells the listener when it is set.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layout = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout", 0);
        LayoutInflater.from(context).inflate(layout, this, true);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        listener.onLayoutInflated(this);
    }
}
