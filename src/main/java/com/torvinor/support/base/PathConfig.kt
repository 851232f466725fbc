/*
 * Builds and creates the directory used for font files under the app's external files directory.
 */
package com.torvinor.support.base

import android.content.Context
import java.io.File

//用于存放字体文件
fun getFontParentPath(context: Context): String {
    // Resolves to <external files dir>/sdk/font and creates any missing parent directories; the
    // returned path always ends with a separator.
    val file = File(getFontDownloadPath(context) + File.separator + "sdk" + File.separator + "font/")

    if (!file.exists()) {
        file.mkdirs()
    }
    return file.getAbsolutePath() + File.separator
}

fun getFontDownloadPath(context: Context): String {
    // getExternalFilesDir returns null when shared storage is unavailable, and the !! then throws
    // a NullPointerException.
    return context.getExternalFilesDir("")!!.absolutePath
}

/**
 * Both functions compile to a static getFontParentPath(Context) in the same file class, so this
 * JVM name avoids the signature clash.
 */
@JvmName("fontParentPathOf")
fun Context.getFontParentPath(): String = getFontParentPath(this)
