/*
 * Reads the display width in pixels from the context's display metrics on every call; nothing is
 * cached.
 */
package com.fenvofen.Utils;

import android.content.Context;

public class ScreenUtils {
    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
