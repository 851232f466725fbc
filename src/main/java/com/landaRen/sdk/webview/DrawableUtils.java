/*
 * Turns images in the app's assets folder and color ints into Android drawables, and combines them
 * into state-list drawables for buttons and checkboxes. Asset loaders open a stream from the
 * AssetManager, decode it and close it; most return null when the file cannot be opened, so
 * callers must check the result. The newSelector overloads funnel into the four-Drawable one, with
 * -1 colors or empty paths meaning no drawable for that state. Nothing is kept between calls.
 */
package com.landaRen.sdk.webview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DrawableUtils {


    // Builds the drawable from the asset stream, passing the path as the source name; an
    // IOException from open yields null, and finally closes any opened stream, only printing close
    // errors.
    public static Drawable getDrawable(Context context, String assetImage) {
        final AssetManager am = context.getAssets();
        InputStream source = null;
        Drawable drawable;
        try {
            source = am.open(assetImage);
            drawable = Drawable.createFromResourceStream(context.getResources(), null, source, assetImage);
        } catch (IOException e) {
            e.printStackTrace();
            drawable = null;
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    public static StateListDrawable newSelector(int normal, int pressed) {
        return newSelector(normal, pressed, -1, -1);
    }

    // Height -1 makes the four-argument overload keep the asset's aspect ratio.
    public static Drawable getDrawable(Context context, String assetImage, float width) throws IOException {
        return getDrawable(context, assetImage, width, -1);
    }

    // Decodes the asset at full size, then scales it by a matrix to the width in pixels; returns
    // null only if the asset cannot be opened.
    public static Drawable getDrawable(Context context, String assetImage, float width, float height) {
        final AssetManager am = context.getAssets();
        InputStream source;
        try {
            source = am.open(assetImage);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(source);
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float finalHeight;
        // Height -1 keeps the aspect ratio: srcHeight/srcWidth*width/srcHeight reduces to
        // width/srcWidth, so a 200x100 asset at width 50 scales by 0.25 both ways into 50x25.
        if (height == -1) {
            finalHeight = srcHeight / (float) srcWidth * width / (float) srcHeight;
        } else {
            // Otherwise the vertical factor is target over source, e.g. height 40 on a
            // 100-pixel-tall asset gives 0.4.
            finalHeight = height / srcHeight;
        }
        float scaleWidth = width / (float) srcWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, finalHeight);
        final Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
        try {
            source.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(context.getResources(), finalBitmap);
    }


    // Decodes the asset at its natural size with no scaling; returns null when it cannot be
    // opened.
    public static BitmapDrawable getBitmapDrawable(Context context, String assetImage) {
        final AssetManager am = context.getAssets();
        InputStream source;
        try {
            source = am.open(assetImage);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(source);
        try {
            source.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static final String NEED_PRINT_KEY = "normal";

    // -1 is the no-drawable sentinel and equals 0xffffffff, so opaque white passed here leaves
    // that state without a drawable.
    public static StateListDrawable newSelector(int normal, int pressed, int focused, int disable) {
        return newSelector(normal != -1 ? new ColorDrawable(normal) : null,
                pressed != -1 ? new ColorDrawable(pressed) : null,
                focused != -1 ? new ColorDrawable(focused) : null,
                disable != -1 ? new ColorDrawable(disable) : null);
    }

    public static StateListDrawable newSelector(Context context, String normal, String pressed) {
        return newSelector(context, normal, pressed, "", "");
    }

    // Null or empty paths skip their state; a path whose asset cannot be opened also becomes null
    // through getDrawable, so its state is skipped too.
    public static StateListDrawable newSelector(Context context, String normal, String pressed, String focused, String disable) {
        return newSelector(!TextUtils.isEmpty(normal) ? getDrawable(context, normal) : null,
                !TextUtils.isEmpty(pressed) ? getDrawable(context, pressed) : null,
                !TextUtils.isEmpty(focused) ? getDrawable(context, focused) : null,
                !TextUtils.isEmpty(disable) ? getDrawable(context, disable) : null);
    }

    public static StateListDrawable newSelector(Drawable normal, Drawable pressed) {
        return newSelector(normal, pressed, null, null);
    }

    // StateListDrawable shows the first added entry whose states all match, so order sets
    // priority: a focused, pressed view shows focused, and a disabled view that is neither shows
    // disable. Null arguments just leave their state out.
    public static StateListDrawable newSelector(Drawable normal, Drawable pressed, Drawable focused, Drawable disable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (focused != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        if (pressed != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (disable != null) {
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disable);
        }
        if (normal != null) {
            // The empty state set matches any view, so it must come after every specific state; a
            // state added below it would never be shown.
            stateListDrawable.addState(new int[]{}, normal);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        }

        return stateListDrawable;
    }

    // Selected is added before the catch-all normal entry, so a selected view shows selected and
    // any other view shows normal.
    public static StateListDrawable newSelectedDrawable(Drawable normal, Drawable selected) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (selected != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);
        }

        if (normal != null) {
            stateListDrawable.addState(new int[]{}, normal);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        }

        return stateListDrawable;
    }

    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable pressed) {
        return newClickedDrawable(normal, pressed, null);
    }

    // Priority runs pressed, selected, normal; a view both pressed and selected shows pressed.
    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable pressed, Drawable selected) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (pressed != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            stateListDrawable.addState(new int[]{}, normal);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        }

        return stateListDrawable;
    }

    // Scales both images to the same width and height, where height -1 keeps each aspect ratio;
    // the negative attribute id matches views that are not checked, and a missing asset just
    // leaves its state out.
    public static StateListDrawable newCheckDrawable(Context context, String checked, String unchecked, int width, int height) throws IOException {
        Drawable checkedDrawable = getDrawable(context, checked, width, height);
        Drawable uncheckedDrawable = getDrawable(context, unchecked, width, height);
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (checkedDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        }
        if (uncheckedDrawable != null) {
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        }

        return stateListDrawable;
    }

    // Returns a NinePatchDrawable only when the decoded bitmap carries a valid nine-patch chunk,
    // else null; that chunk is generally present only in nine-patch images compiled by the build
    // tools, so a raw .9.png in assets yields null.
    public static Drawable getNineDrawable(Context context, String path) {
        final AssetManager am = context.getAssets();
        NinePatchDrawable drawable = null;
        InputStream source = null;
        try {
            source = am.open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(source);
            byte[] chunk = bitmap.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }
}
