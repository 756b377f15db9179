/*
 * Stands in for the wearable UI library's CardFrame (not served by any registry): the frame of a
 * card.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardFrame extends FrameLayout {

    public CardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
