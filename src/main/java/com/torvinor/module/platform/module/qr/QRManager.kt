/*
 * Runs a QR-code login flow. open checks for a logged-in user and launches the scanner, whose
 * result callback passes the decoded text to deal. deal reads the text as a URI, requires a
 * matching app_id and a non-empty ticket, and posts a signed scan request. On success it marks the
 * code valid and asks the user to confirm in a dialog. Confirming calls login, which posts a
 * signed confirm request with a payload built from rawData.
 */
package com.torvinor.module.platform.module.qr

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.H
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformModule
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.data.UserData
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.module.platform.zxing.android.CaptureActivity
import com.torvinor.module.platform.zxing.bean.UINoticeWords
import com.torvinor.module.platform.zxing.bean.ZxingConfig
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools
import org.json.JSONObject
import java.io.Serializable

/**
 * Single shared instance reached through instance; the private constructor keeps other code from
 * building more.
 */
class QRManager private constructor() : Serializable {
    /**
     * ext is not read here; it is only carried through to login when the user confirms.
     */
    fun open(ext: String?) {
        val userData: UserData? = SDKData.instance.userData
        // Without logged-in user data, only a toast is shown and no scanner starts.
        if (userData == null) {
            ToastUtils.show(SDKConfig.instance.activity, PlatformTools.getString("combo_login_first"))
            return
        }
        // Guest accounts are rejected only when channelId is 1; on other channels guests may scan.
        if (InfoModuleHandler.instance.channelId == 1) {
            if (userData.getDataByKey("guest") == true) {
                ToastUtils.show(SDKConfig.instance.activity, PlatformTools.getString("combo_guest_scan_invalid"))
                return
            }
        }
        val intent = Intent(SDKConfig.instance.activity, CaptureActivity::class.java)
        //ZxingConfig是配置类
        val zxingConfig = ZxingConfig()
        zxingConfig.setFullScreenScan(false) //是否全屏扫描
        // The callback captures ext, so each scan result is handled with the ext given to this
        // open call.
        zxingConfig.setScanResult(object : ZxingConfig.ScanResult {
            override fun onResult(data: String?, scanFinish: ZxingConfig.ScanFinish) {
                deal(data, ext, scanFinish)
            }
        })
        val uiWords: UINoticeWords = UINoticeWords(
            PlatformTools.getString("combo_qrcode_title"),
            PlatformTools.getString("combo_go_setting"),
            PlatformTools.getString("combo_qrcode_notice_scan"),
            PlatformTools.getString("combo_qrcode_notice_permission"),
            PlatformTools.getString("combo_platform_cancel")
        )
        zxingConfig.setNoticeWords(uiWords)
        // The config travels as a Serializable extra under "zxingConfig", so the scanner must read
        // that same key.
        intent.putExtra("zxingConfig", zxingConfig as Serializable?)
        SDKConfig.instance.activity?.startActivity(intent)
        // Reported right after the activity starts, so it counts launches, not successful scans.
        PlatformTools.analysisReport("qrcode")
    }

    private fun deal(data: String?, ext: String?, scanFinish: ZxingConfig.ScanFinish?) {
        val uri: Uri = Uri.parse(data)
        val app_id = if (uri.isHierarchical) uri.getQueryParameter("app_id") else null
        val ticket = if (uri.isHierarchical) uri.getQueryParameter("ticket") else null
        val app_name = if (uri.isHierarchical) uri.getQueryParameter("app_name") else null
        // app_id must equal appId as text, so appId 7 matches "7" but not "07".
        if (!TextUtils.isEmpty(app_id) && app_id == java.lang.String.valueOf(InfoModuleHandler.instance.appId) &&
            !TextUtils.isEmpty(ticket)
        ) {
            val device: String = InfoModuleHandler.instance.deviceId!!
            val params: MutableMap<String, Any?> = HashMap()
            params["app_id"] = app_id.toInt()
            params["ticket"] = ticket
            params["device"] = device
            // Time in whole seconds, so 12345 ms becomes 12.
            params["ts"] = System.currentTimeMillis() / 1000
            // The signature covers the four fields set so far; sign is added only afterwards.
            val sign: String = Tools.signNew(params, InfoModuleHandler.instance.appKey)
            params["sign"] = sign
            OkhttpHelper.post(H.base + "combo/panda/qrcode/scan", params, object : SimpleCallback<Any?>() {
                override fun onUiSuccess(t: Any?) {
                    // The code is marked valid before the dialog opens; the login happens only if
                    // the right button is pressed.
                    scanFinish?.onValid()
                    PlatformTools.analysisReport("qrcode_verify")
                    val twoButtonDialog: EnsureTwoBtnDialog = EnsureTwoBtnDialog(
                        SDKConfig.instance.activity,
                        String.format(PlatformTools.getString("combo_ensure_login_tips"), app_name),
                        PlatformTools.getString("combo_platform_cancel"),
                        PlatformTools.getString("combo_ensure_login")
                    )
                    // The right button reports, then logs in with the app_id and ticket that were
                    // just verified, then closes the dialog.
                    twoButtonDialog.rightCallback = {
                        PlatformTools.analysisReport("qrcode_verify_enter")
                        login(app_id.toInt(), ticket!!, ext)
                        twoButtonDialog.dismiss()
                    }
                    twoButtonDialog.leftCallback = {
                        twoButtonDialog.dismiss()
                    }
                    twoButtonDialog.show()
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    // Every failure code from the scan request shows the same expired-code
                    // message.
                    ToastUtils.show(SDKConfig.instance.activity, PlatformTools.getString("combo_expired_qrcode"))
                    scanFinish?.onInvalid()
                }
            })
        } else {
            // Reached for a non-hierarchical URI, a missing or mismatched app_id, or an empty
            // ticket.
            ToastUtils.show(SDKConfig.instance.activity, PlatformTools.getString("combo_invalid_qrcode"))
            scanFinish?.onInvalid()
        }
    }

    private fun login(app_id: Int, ticket: String, ext: String?) {
        var ext: String? = ext
        // A null or empty ext becomes "", so the payload always has a non-null "ext" entry.
        if (TextUtils.isEmpty(ext)) {
            ext = ""
        }
        val payload: MutableMap<String, Any> = HashMap()
        payload["proto"] = "Combo"
        // rawData is read at confirm time, so it reflects the user data and extra values present
        // at that moment.
        payload["raw"] = rawData
        payload["ext"] = ext!!
        val device: String = InfoModuleHandler.instance.deviceId!!
        val params: MutableMap<String, Any?> = HashMap()
        params["app_id"] = app_id
        params["ticket"] = ticket
        params["device"] = device
        params["payload"] = payload
        params["ts"] = System.currentTimeMillis() / 1000

        // sign over a flat copy of the params, with payload entries spelled out as "payload.<key>"
        val map: MutableMap<String, Any?> = HashMap(params)
        // The nested payload is swapped for flat keys such as "payload.proto" = "Combo" only in
        // this copy; the posted params keep the nested map.
        map.remove("payload")
        map["payload.proto"] = payload["proto"]
        map["payload.raw"] = payload["raw"]
        map["payload.ext"] = payload["ext"]

        // The signature covers the flattened copy, while the body actually sent is params with the
        // nested payload plus sign.
        val sign: String? = Tools.signNew(map, InfoModuleHandler.instance.appKey)
        params["sign"] = sign
        OkhttpHelper.post(H.base + "combo/panda/qrcode/confirm", params, object : SimpleCallback<Any?>() {
            override fun onUiSuccess(t: Any?) {
                ToastUtils.show(SDKConfig.instance.activity, PlatformTools.getString("combo_qrcode_success"))
            }

            override fun onUiFailure(code: Int, msg: String?) {
                ToastUtils.show(SDKConfig.instance.activity, PlatformTools.getString("combo_qrcode_failed"))
            }
        })
    }

    /**
     * Returns the user data as JSON, merged with any extra QR raw values.
     */
    private val rawData: String
        get() {
            val qrRawData = PlatformModule.instance.mTemp?.getQrRawData()!!
            // With no extra values, the plain user JSON is returned, or "" if building it throws.
            if (qrRawData.isEmpty()) {
                return try {
                    val dataJSON = SDKData.instance.userData!!.toDataJSON()
                    JSONObject(dataJSON).toString()
                } catch (e: Exception) {
                    ComboLog.e("get raw data error", e)
                    ""
                }
            }
            val dataJSON = SDKData.instance.userData!!.toDataJSON().toMutableMap()
            // The extra values are put in after the copy, so on a shared key they win: user {a:1}
            // plus extra {a:2} gives {"a":2}.
            dataJSON.putAll(PlatformModule.instance.mTemp?.getQrRawData()!!)
            return JSONObject(dataJSON).toString()
        }

    /**
     * The instance is created only when Holder is first used.
     */
    private object Holder {
        val holder: QRManager = QRManager()
    }

    companion object {
        val instance: QRManager = Holder.holder
    }
}
