/*
 * Turns JPush SDK callbacks into events for the game through PushImpl.instance. When a
 * notification is opened, its extras JSON is read for an ext string and a local flag. Title,
 * content and ext are then reported as a local or remote push event, and the launcher activity is
 * brought to the front. Tag results are matched to pending requests through
 * PushImpl.instance.tagQueue, which maps a sequence number to the function name that started the
 * request; a matched entry is answered once and then removed. The other callbacks only log.
 */
package com.torvinor.module.push

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.impl.PushImpl
import org.json.JSONException
import org.json.JSONObject

class JPushReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        ComboLog.i("[onNotifyMessageOpened] $message")
        var ext = ""
        var isLocal = false
        // Extras are parsed only when non-empty; a JSON error is logged and leaves ext as "" and
        // isLocal false, so the tap is then reported as a remote push with an empty ext.
        if (!TextUtils.isEmpty(message?.notificationExtras)) {
            try {
                val notification = JSONObject(message?.notificationExtras!!)
                // optString gives "" and optBoolean gives false for an absent key, so extras
                // without these keys count as a remote push.
                ext = notification.optString(PushConst.Keys.REMOTE_EXT)
                isLocal = notification.optBoolean(PushConst.Keys.LOCAL_TAG)
            } catch (e: JSONException) {
                ComboLog.w("onNotifyMessageOpened parse json failed ,maybe the ext key is not mihoyo_ext", e)
            }
        }
        val pushInfo = hashMapOf(
            PushConst.PushInfo.TITLE to message?.notificationTitle,
            PushConst.PushInfo.CONTENT to message?.notificationContent,
            PushConst.PushInfo.EXT to ext
        )
        // The local flag chooses only the event name; both branches send the same payload built by
        // getResultJson.
        if (isLocal) {
            PushImpl.instance.callback(
                PushConst.FuncName.RECEIVE_LOCAL_PUSH,
                PushImpl.instance.getResultJson(data = pushInfo)
            )
        } else {
            PushImpl.instance.callback(
                PushConst.FuncName.RECEIVE_REMOTE_PUSH,
                PushImpl.instance.getResultJson(data = pushInfo)
            )
        }
        // The launcher activity is started after the callback, whether or not the extras parsed.
        startMainActivity(context)
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        ComboLog.d("[onNotifyMessageArrived] ${message!!}")
    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {
        ComboLog.d("[onNotifyMessageDismiss] ${message!!}")
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        ComboLog.d("[onRegister] ${registrationId!!}")
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        ComboLog.d("[onConnected] $isConnected")
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
        ComboLog.d("[onAliasOperatorResult] -> $jPushMessage")
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        ComboLog.d("[onCommandResult] ${cmdMessage!!}")
        // Only command 10000 is handled: its extra bundle carries a token and a platform code, and
        // the code is mapped to a label for the log line. Codes 1 to 6 and 8 have labels; 7 and
        // any other code keep "unkown".
        when (cmdMessage.cmd) {
            10000 -> if (cmdMessage.extra != null) {
                val token = cmdMessage.extra.getString("token")
                val platform = cmdMessage.extra.getInt("platform")
                var type = "unkown"
                when (platform) {
                    1 -> type = "小米"
                    2 -> type = "华为"
                    3 -> type = "魅族"
                    4 -> type = "OPPO"
                    5 -> type = "VIVO"
                    6 -> type = "ASUS"
                    8 -> type = "FCM"
                    else -> {
                    }
                }
                // The token is only logged here; nothing else receives it.
                ComboLog.e("获取到 $type 的token:$token")
            }
        }
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage)
        // A result whose sequence is not a key in tagQueue is ignored.
        val tagQueue = PushImpl.instance.tagQueue
        val sequence = jPushMessage?.sequence
        if (tagQueue.containsKey(sequence)) {
            val function = tagQueue[sequence]
            // CLEAR_TAGS is answered with an empty result; any other queued function gets the
            // message's tags under "tags".
            if (function == PushConst.FuncName.CLEAR_TAGS) {
                PushImpl.instance.callback(
                    function,
                    PushImpl.instance.getResultJson()
                )
            } else {
                PushImpl.instance.callback(
                    function,
                    PushImpl.instance.getResultJson(
                        data = hashMapOf(
                            "tags" to jPushMessage?.tags,
                        )
                    )
                )
            }
            // Removing the entry means a sequence is answered at most once.
            tagQueue.remove(sequence)
        }
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onCheckTagOperatorResult(context, jPushMessage)
        val text: String
        val error: Int
        // A null message or a false check state gives error -201 with the "does not exist" text; a
        // true state gives error 0 with the "exists" text.
        if (jPushMessage != null && jPushMessage.tagCheckStateResult) {
            text = "存在"
            error = 0
        } else {
            text = "不存在"
            error = -201
        }

        val tagQueue = PushImpl.instance.tagQueue
        val sequence = jPushMessage?.sequence
        if (tagQueue.containsKey(sequence)) {
            // The result goes to whichever function name was queued under this sequence.
            PushImpl.instance.callback(
                tagQueue[sequence],
                PushImpl.instance.getResultJson(error, text)
            )
            tagQueue.remove(sequence)
        }
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

    /**
     * Resolves the launcher activity through PushUtils. NEW_TASK lets the start come from a
     * non-activity context, and SINGLE_TOP with CLEAR_TOP reuse an existing instance rather than
     * stacking a new one. With a null context, the safe call skips startActivity.
     */
    private fun startMainActivity(context: Context?) {
        val clazz = PushUtils.getLauncherActivity(context)
        val intent = Intent(context, clazz)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
            Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context?.startActivity(intent)
    }

}
