package com.landaRen.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawables from images in the app's assets, addressed by path, and state lists built from them.
 * A missing or unreadable image gives null.
 */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromResourceStream(context.getResources(), null, in, path);
        } catch (IOException e) {
            LogUtils.w("no asset image " + path);
            return null;
        }
    }

    /**
     * Scaled to width pixels, keeping the aspect ratio.
     */
    public static Drawable getDrawable(Context context, String path, int width) {
        return getDrawable(context, path, (float) width, -1f);
    }

    public static Drawable getDrawable(Context context, String path, int width, int height) {
        return getDrawable(context, path, (float) width, (float) height);
    }

    /**
     * Scaled to width by height pixels; a height of -1 keeps the aspect ratio.
     */
    public static Drawable getDrawable(Context context, String path, float width, float height) {
        Bitmap bitmap = decode(context, path);
        if (bitmap == null) {
            return null;
        }
        int h = Math.round(height == -1 ? bitmap.getHeight() * width / bitmap.getWidth() : height);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width)), Math.max(1, h), true);
        return new BitmapDrawable(context.getResources(), scaled);
    }

    /**
     * A nine-patch from a compiled .9.png asset; null if the image has no nine-patch chunk.
     */
    public static Drawable getNineDrawable(Context context, String path) {
        Bitmap bitmap = decode(context, path);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (!NinePatch.isNinePatchChunk(chunk)) {
            LogUtils.w("not a compiled nine-patch: " + path);
            return null;
        }
        return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), path);
    }

    private static Bitmap decode(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.w("no asset image " + path);
            return null;
        }
    }

    /**
     * pressed while pressed, normal otherwise.
     */
    public static StateListDrawable newSelector(Drawable normal, Drawable pressed) {
        return stateList(android.R.attr.state_pressed, normal, pressed);
    }

    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable pressed) {
        return newSelector(normal, pressed);
    }

    /**
     * selected while the view is selected, normal otherwise.
     */
    public static StateListDrawable newSelectedDrawable(Drawable normal, Drawable selected) {
        return stateList(android.R.attr.state_selected, normal, selected);
    }

    private static StateListDrawable stateList(int state, Drawable normal, Drawable inState) {
        StateListDrawable drawable = new StateListDrawable();
        if (inState != null) {
            drawable.addState(new int[]{state}, inState);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }
}
