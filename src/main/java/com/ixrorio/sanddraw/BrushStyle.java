/*
 * The fields are static, so every instance and every caller reads and writes one shared style.
 */
package com.ixrorio.sanddraw;

import android.content.Context;

/**
 * The chosen pattern's outline color, brush texture and sand texture, set by DrawActivity.
 */
public class BrushStyle {

    public static int color;
    public static int brushRes;
    public static int sandRes;

    public BrushStyle(Context context) {
    }
}
