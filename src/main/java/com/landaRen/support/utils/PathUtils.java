package com.landaRen.support.utils;

import android.content.Context;

import java.io.File;

public class PathUtils {

    /**
     * The app's private files folder, ending with a separator.
     */
    public static String getDataFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
