/*
 * Stands in for the wearable UI library's CardScrollView (not served by any registry): a frame
 * holding a card.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardScrollView extends FrameLayout {

    public CardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
