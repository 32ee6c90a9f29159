/*
 * Maps a style name to the default typeface in that style.
 */
package com.zennolix.navigationspeedometer;

import android.graphics.Typeface;

public class TypefaceFactory {
    public static Typeface typefaceForStyle(String style) {
        switch (style) {
            case "normal":
                return Typeface.defaultFromStyle(Typeface.NORMAL);
            case "bold":
                return Typeface.defaultFromStyle(Typeface.BOLD);
            case "italic":
                return Typeface.defaultFromStyle(Typeface.ITALIC);
            case "bold_italic":
                return Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
            default:
                // Unknown names fall back to normal. A null name throws NullPointerException, as
                // any switch on a string does.
                return Typeface.defaultFromStyle(Typeface.NORMAL);
        }
    }
}
