/*
 * Builds plain TextViews with a size, colour and text; the two public methods differ only in the
 * unit the size is read in.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class ViewUtils {

    public static TextView createTextView(Context context, int sizePx, int color, String text) {
        // Raw pixels, not scaled by density or the user's font size.
        return createTextView(context, TypedValue.COMPLEX_UNIT_PX, sizePx, color, text);
    }

    public static TextView createTextViewSP(Context context, int sizeSp, int color, String text) {
        // Scaled pixels: 14 at density 3 with font scale 1 gives text 42 pixels in size.
        return createTextView(context, TypedValue.COMPLEX_UNIT_SP, sizeSp, color, text);
    }

    private static TextView createTextView(Context context, int unit, int size, int color, String text) {
        TextView textView = new TextView(context);
        textView.setTextSize(unit, size);
        textView.setTextColor(color);
        textView.setText(text);
        return textView;
    }
}
