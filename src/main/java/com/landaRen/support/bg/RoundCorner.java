package com.landaRen.support.bg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * A rectangle with rounded corners: a fill colour, an optional border, sizes in pixels.
 */
public class RoundCorner extends GradientDrawable {

    public RoundCorner(int bgColor, int radius) {
        setColor(bgColor);
        setCornerRadius(radius);
    }

    /**
     * Border only, on a transparent fill.
     */
    public RoundCorner(int radius, int strokeWidth, int strokeColor) {
        this(Color.TRANSPARENT, radius);
        setStroke(strokeWidth, strokeColor);
    }

    public RoundCorner(Context context, int bgColor, int radius, int strokeWidth, int strokeColor) {
        this(bgColor, radius);
        setStroke(strokeWidth, strokeColor);
    }
}
