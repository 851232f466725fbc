/*
 * OkHttp interceptor that rewrites requests whose encoded path contains any listed keyword. The
 * game biz from SDKInfo is prepended as a first path segment. When a domain prefix is set, one of
 * three known API hosts is also swapped for its prefixed variant. Requests whose needed_change_url
 * header equals "false" pass through untouched, and the header itself is never removed.
 */
package com.torvinor.framework.http

import android.text.TextUtils

import com.torvinor.framework.utils.ComboLog
import okhttp3.Interceptor
import okhttp3.Response
import com.torvinor.support.base.info.SDKInfo

class ChangeUrlInterceptor : Interceptor {
    /**
     * Matched as substrings, so a path containing any of these anywhere triggers the rewrite.
     */
    private val needSign = arrayOf(
        "guest",
        "shield",
        "launcher",
        "granter",
        "panda",
        "guard",
        "postman",
        "shopwindow",
        "luckycat",
        "tally",
        "cashier",
        "agreement"
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (TextUtils.equals(request.header("needed_change_url"), "false")) {
            return chain.proceed(request)
        }
        val newBuilder = request.newBuilder()
        val httpUrl = request.url()
        val path = httpUrl.encodedPath()
        ComboLog.d("changeUrlInterceptor:$path")
        if (!TextUtils.isEmpty(path)) {
            for (need in needSign) {
                if (path.contains(need)) {
                    // For example "/guest/login" with game biz "abc" becomes "/abc/guest/login".
                    val newPath = "/${SDKInfo.gameBiz()}$path"
                    var host = httpUrl.host()
                    if (!TextUtils.isEmpty(SDKInfo.domainPrefix())) {
                        // Hosts other than the three listed keep their original name.
                        host = when {
                            TextUtils.equals(
                                httpUrl.host(),
                                "api-sdk.vendor.example"
                            ) -> "${SDKInfo.domainPrefix()}-sdk.vendor.example"
                            TextUtils.equals(
                                httpUrl.host(),
                                "api-sdk-os.vendor.example"
                            ) -> "${SDKInfo.domainPrefix()}-sdk-os.vendor.example"
                            TextUtils.equals(
                                httpUrl.host(),
                                "api-sdk-pts.vendor.example"
                            ) -> "${SDKInfo.domainPrefix()}-sdk-pts.vendor.example"
                            else -> host
                        }
                    }
                    request = newBuilder.url(
                        httpUrl.newBuilder()
                            .host(host)
                            .encodedPath(newPath)
                            .build()
                    ).build()
                    // Only the first matching keyword applies, so the path is prefixed once.
                    break
                }
            }
        }
        return chain.proceed(request)
    }
}
