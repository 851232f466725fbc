// Stand-in for JPush's receiver base class (cn.jpush.android.service.JPushMessageReceiver, JPush's
// Android SDK, not on Maven): it turns the stand-in's answers (see JPushInterface) into the callbacks.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String op = String.valueOf(intent.getStringExtra("op"));
        if (op.equals("register")) {
            onRegister(context, intent.getStringExtra("rid"));
            onConnected(context, true);
        } else if (op.equals("opened") || op.equals("arrived")) {
            NotificationMessage message = new NotificationMessage();
            message.notificationId = (int) intent.getLongExtra("id", 0);
            message.notificationTitle = intent.getStringExtra("title");
            message.notificationContent = intent.getStringExtra("content");
            message.notificationExtras = intent.getStringExtra("extras");
            if (op.equals("opened")) {
                onNotifyMessageOpened(context, message);
            } else {
                onNotifyMessageArrived(context, message);
            }
        } else {
            JPushMessage message = new JPushMessage(intent.getIntExtra("sequence", 0));
            if (op.equals("tags")) {
                message.tags = new LinkedHashSet<>(intent.getStringArrayListExtra("tags"));
                onTagOperatorResult(context, message);
            } else if (op.equals("check")) {
                message.checkTag = intent.getStringExtra("tag");
                message.tagCheckStateResult = intent.getBooleanExtra("state", false);
                onCheckTagOperatorResult(context, message);
            } else if (op.equals("alias")) {
                message.alias = intent.getStringExtra("alias");
                onAliasOperatorResult(context, message);
            }
        }
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    /**
     * Never called here; JPush's SDK calls it when the user swipes a notification away.
     */
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    /**
     * Never called here, since no vendor channel answers; JPush's SDK reports command results
     * through it.
     */
    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
