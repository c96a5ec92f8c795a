/*
 * Reads the display size in pixels from the context's resources and returns it as a two-element
 * array, width first and height second.
 */
package com.elroria.facelock.free.helper;

import android.content.Context;
import android.util.DisplayMetrics;

public class Helper {

    /**
     * Get the display size in pixels
     *
     * @return {width, height}
     */
    public static int[] getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
