/*
 * Computes a file's MD5 digest as a lowercase hex string, or "" if reading fails or MD5 is
 * unavailable. It reads the file in 8 KB chunks and maps each digest byte to two characters
 * through hexCode.
 */
@file:JvmName("ToolsKt")

package com.torvinor.support.base

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

private val hexCode = "0123456789ABCDEF".toCharArray()

fun File.getMd5(): String {
    return try {
        FileInputStream(this).use { input ->
            val digest = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(8192)
            var len: Int
            // read returns -1 at end of stream, which ends the loop.
            while (input.read(buffer).also { len = it } > 0) {
                digest.update(buffer, 0, len)
            }

            val bytes = digest.digest()
            val sb = StringBuilder(2 * bytes.size)
            for (b in bytes) {
                // Masking with 15 drops sign extension: byte 0xAB (-85) gives (-85 shr 4) and 15 =
                // 10 → 'A', and -85 and 15 = 11 → 'B'.
                sb.append(hexCode[b.toInt() shr 4 and 15])
                sb.append(hexCode[b.toInt() and 15])
            }
            sb.toString().lowercase()
        }
    } catch (e: IOException) {
        e.printStackTrace()
        ""
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}
