package com.banking.components;

import android.content.Context;

import com.banking.utils.ContextUtils;

/**
 * A sheet that slides up from the bottom of the screen, in the app's theme.
 */
public class BottomSheetDialog extends android.support.design.widget.BottomSheetDialog {

    public BottomSheetDialog(Context context) {
        super(ContextUtils.getThemedContext(context));
    }
}
