// Stand-in for JPush's Android SDK entry point (cn.jpush.android.api.JPushInterface; the SDK is not on
// Maven). No push cloud here: init hands a registration id made on the device, tags and alias are kept on
// the device, and each operation is answered later through the app's JPushMessageReceiver (action
// RECEIVE_MESSAGE), as JPush does. Local notifications are scheduled with AlarmManager (see PushReceiver,
// which shows them). Remote pushes never come.
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.PushReceiver;

public class JPushInterface {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    /**
     * The flag is ignored here; in JPush's SDK it turns the SDK's debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    /**
     * Ignored here; JPush's SDK uses this switch to allow or stop its location reporting.
     */
    public static void setLbsEnable(Context context, boolean enable) {
    }

    /** Registers once: the id is kept, and the receiver hears onRegister and onConnected. */
    public static void init(Context context) {
        if (getRegistrationID(context).isEmpty()) {
            prefs(context).edit().putString("rid", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply();
        }
        Bundle answer = new Bundle();
        answer.putString("op", "register");
        answer.putString("rid", getRegistrationID(context));
        send(context, answer);
    }

    /** Empty until init has registered. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("rid", "");
    }

    /**
     * JPush's SDK checks the count and format of tags and can answer with an error code; here the
     * set is stored unchecked and every answer reads as success.
     */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        keepTags(context, sequence, new LinkedHashSet<>(tags), tags);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = tags(context);
        kept.addAll(tags);
        keepTags(context, sequence, kept, tags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = tags(context);
        kept.removeAll(tags);
        keepTags(context, sequence, kept, tags);
    }

    public static void cleanTags(Context context, int sequence) {
        keepTags(context, sequence, new HashSet<>(), new HashSet<>());
    }

    public static void getAllTags(Context context, int sequence) {
        Set<String> kept = tags(context);
        keepTags(context, sequence, kept, kept);
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        Bundle answer = answer("check", sequence);
        answer.putString("tag", tag);
        answer.putBoolean("state", tags(context).contains(tag));
        send(context, answer);
    }

    /**
     * The alias is likewise stored without JPush's format checks, and no error ever comes back.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        Bundle answer = answer("alias", sequence);
        answer.putString("alias", alias);
        send(context, answer);
    }

    /** Shown by PushReceiver at broadcastTime; the same id replaces an earlier one. */
    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        Intent show = new Intent(context, PushReceiver.class)
                .putExtra("id", notification.getNotificationId())
                .putExtra("title", notification.getTitle())
                .putExtra("content", notification.getContent())
                .putExtra("extras", notification.getExtras());
        alarms(context).set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(), pending(context, notification.getNotificationId(), show));
        Set<String> ids = new HashSet<>(prefs(context).getStringSet("local", new HashSet<>()));
        ids.add(String.valueOf(notification.getNotificationId()));
        prefs(context).edit().putStringSet("local", ids).apply();
    }

    /** Cancels it if still waiting, removes it if shown. */
    public static void removeLocalNotification(Context context, long id) {
        alarms(context).cancel(pending(context, id, new Intent(context, PushReceiver.class)));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) id);
        Set<String> ids = new HashSet<>(prefs(context).getStringSet("local", new HashSet<>()));
        ids.remove(String.valueOf(id));
        prefs(context).edit().putStringSet("local", ids).apply();
    }

    public static void clearLocalNotifications(Context context) {
        for (String id : new HashSet<>(prefs(context).getStringSet("local", new HashSet<>()))) {
            removeLocalNotification(context, Long.parseLong(id));
        }
    }

    /** Answers the app's receiver, as the JPush service does. */
    private static void send(Context context, Bundle answer) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtras(answer));
    }

    private static void keepTags(Context context, int sequence, Set<String> kept, Set<String> answered) {
        prefs(context).edit().putStringSet("tags", kept).apply();
        Bundle answer = answer("tags", sequence);
        answer.putStringArrayList("tags", new ArrayList<>(answered));
        send(context, answer);
    }

    private static Bundle answer(String op, int sequence) {
        Bundle answer = new Bundle();
        answer.putString("op", op);
        answer.putInt("sequence", sequence);
        return answer;
    }

    private static Set<String> tags(Context context) {
        return new LinkedHashSet<>(prefs(context).getStringSet("tags", new HashSet<>()));
    }

    private static PendingIntent pending(Context context, long id, Intent intent) {
        return PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
