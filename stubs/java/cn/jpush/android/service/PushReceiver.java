// Stand-in for JPush's own receiver (cn.jpush.android.service.PushReceiver, part of JPush's Android SDK,
// not on Maven). It shows a local notification when its alarm goes off; opening it tells the app's
// JPushMessageReceiver, as JPush does.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = (int) intent.getLongExtra("id", 0);
        Intent opened = new Intent(JPushInterface.ACTION).setPackage(context.getPackageName()).putExtras(intent).putExtra("op", "opened");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("jpush_local", "JPush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "jpush_local");
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(id, builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
        context.sendBroadcast(new Intent(opened).putExtra("op", "arrived"));
    }
}
