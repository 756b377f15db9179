package com.banking.tab.components;

import android.graphics.Typeface;
import android.util.AttributeSet;

import com.banking.utils.AppUtils;

/**
 * Loads the app's text font from its assets once and hands it out.
 */
public final class FontLoader {
    /** The one face the app ships; every font id the screens ask for is drawn in it. */
    private static final String FONT_PATH = "fonts/Roboto-Regular.ttf";
    private static Typeface typeface;

    private FontLoader() {
    }

    /**
     * The typeface for a font id of the screens (for example 13 for body text and 11 for
     * headings); null when the font asset cannot be read, so the view keeps its own font.
     */
    public static synchronized Typeface getTypeface(int fontId) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(AppUtils.getContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                AppUtils.vibrateOnError();
                return null;
            }
        }
        return typeface;
    }

    /** The typeface of a view inflated with these attributes: the one face the app ships. */
    public static Typeface getTypeface(AttributeSet attrs) {
        return getTypeface(13);
    }
}
