package com.landaRen.support.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Notch ("liu hai") screens.
 */
public class LiuHaiScreenUtils {

    /**
     * From Android 9: useNotch lets the window extend into the cutout on the short edges, otherwise
     * it stays clear of it.
     */
    public static void deal(Activity activity, boolean useNotch) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = useNotch
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        activity.getWindow().setAttributes(lp);
    }
}
