package com.landaRen.support.utils;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

public class StringUtils {

    /**
     * True when any of the values is null or empty.
     */
    public static boolean isEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Colour text ("#RRGGBB", "#AARRGGBB", "0xAARRGGBB" or bare hex) to its ARGB value; six digits
     * get an opaque alpha. Text that is not hex gives 0.
     */
    public static long str2Hex(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        if (hex.length() == 6) {
            hex = "ff" + hex;
        }
        try {
            return Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            LogUtils.w("bad colour: " + color);
            return 0;
        }
    }

    /**
     * The view's text with a line break wherever a line would pass the view's inner width,
     * breaking between characters. The view must be laid out.
     */
    public static String autoSplitText(TextView tv) {
        String rawText = tv.getText().toString();
        Paint paint = tv.getPaint();
        float width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        if (width <= 0) {
            return rawText;
        }
        StringBuilder sb = new StringBuilder();
        String[] lines = rawText.replace("\r", "").split("\n", -1);
        for (int n = 0; n < lines.length; n++) {
            if (n > 0) {
                sb.append('\n');
            }
            float lineWidth = 0;
            for (char ch : lines[n].toCharArray()) {
                float w = paint.measureText(String.valueOf(ch));
                if (lineWidth > 0 && lineWidth + w > width) {
                    sb.append('\n');
                    lineWidth = 0;
                }
                sb.append(ch);
                lineWidth += w;
            }
        }
        return sb.toString();
    }
}
