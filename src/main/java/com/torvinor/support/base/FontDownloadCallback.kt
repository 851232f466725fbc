/*
 * Handles the font-list reply by starting one download per font into the font directory, skipping
 * any name that would resolve outside it. A successful download adds the name to
 * BaseInfo.readyFont and records its md5 through updateFontDownload. A failed request and failed
 * downloads are ignored.
 */
package com.torvinor.support.base

import android.content.Context
import com.torvinor.support.base.entity.FontRootEntity
import com.torvinor.support.base.entity.FontsEntity
import com.landaRen.support.http.SimpleCallback
import java.io.File
import java.io.IOException

class FontDownloadCallback(
    private val info: BaseInfo,
    private val context: Context
) : SimpleCallback<FontRootEntity>() {
    override fun onUiSuccess(entity: FontRootEntity?) {
        if (entity == null) {
            return
        }
        val fonts: List<FontsEntity>? = entity.fonts
        fonts?.let {
            for (font in fonts) {
                val parentPath = context.getFontParentPath()
                val savePath = parentPath + font.name
                if (!isInsideFontDir(parentPath, savePath)) {
                    continue
                }

                DownloadHelper.instance.start(
                    font.url, savePath, font.md5
                ) { success: Boolean, dealMd5: String? ->
                    if (success) {
                        info.readyFont.add(font.name)
                        info.updateFontDownload(context, font.name, dealMd5)
                    }
                }

            }
        }
    }

    override fun onUiFailure(code: Int, msg: String?) {}

    /**
     * Resolves both paths to canonical form, which removes "..", and then requires the target to
     * lie under the base. Example: with parent "/f/", the name "../x.ttf" resolves to "/x.ttf" and
     * is rejected. A parent without a trailing separator falls back to its parent directory. An
     * IOException counts as outside, so that font is skipped.
     */
    private fun isInsideFontDir(parentPath: String, path: String): Boolean {
        return try {
            val baseDir = if (parentPath.isEmpty() || parentPath.endsWith(File.separator)) {
                File(parentPath)
            } else {
                File(parentPath).parentFile ?: File("")
            }
            val base = baseDir.canonicalPath
            val target = File(path).canonicalPath
            target.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }
}
