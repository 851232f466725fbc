package com.landaRen.support.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes. Designs are drawn for a 750-unit short screen edge; getDesignPx maps such a size
 * onto the real short edge, so it is the same in portrait and landscape.
 */
public class ScreenUtils {

    private static final float DESIGN_SHORT_EDGE = 750f;
    /** The SDK dialog in design units: 540 of content plus 40 each side, 530 high. */
    private static final int LAYOUT_WIDTH = 620;
    private static final int LAYOUT_HEIGHT = 530;
    private static final int SMALL_HEIGHT = 444;

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static int getDesignPx(Context context, float designPx) {
        DisplayMetrics dm = realMetrics(context);
        return (int) (designPx / DESIGN_SHORT_EDGE * Math.min(dm.widthPixels, dm.heightPixels));
    }

    public static int getDesignPx(Context context, int designPx) {
        return getDesignPx(context, (float) designPx);
    }

    public static int getLayoutWidth(Context context) {
        return getDesignPx(context, LAYOUT_WIDTH);
    }

    public static int getLayoutHeight(Context context) {
        return getDesignPx(context, LAYOUT_HEIGHT);
    }

    public static int getSmallHeight(Context context) {
        return getDesignPx(context, SMALL_HEIGHT);
    }
}
