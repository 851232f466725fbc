package com.torvinor.support.basewebview

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject
import java.util.Collections
import java.util.WeakHashMap

/**
 * Volume (0 to 1) of the sound and video in the SDK's web pages. A web view applies it each time a
 * page finishes; setting it applies it at once to the pages already open.
 */
object WebViewVolume {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val webViews: MutableSet<WebView> = Collections.newSetFromMap(WeakHashMap())
    private var volume = 1.0

    /**
     * params: {"volume": 0.5}. Bad input keeps the volume as it was.
     */
    @JvmStatic
    fun setWebViewVolume(params: String?) {
        try {
            val value = JSONObject(params ?: "").getDouble("volume")
            mainHandler.post {
                volume = value.coerceIn(0.0, 1.0)
                webViews.toList().forEach { apply(it) }
            }
        } catch (e: Exception) {
            ComboLog.e("set web view volume failed: $params", e)
        }
    }

    @JvmStatic
    fun apply(webView: WebView) {
        webViews.add(webView)
        webView.evaluateJavascript(
            "document.querySelectorAll('audio,video').forEach(function(m){m.volume=$volume})", null
        )
    }
}
