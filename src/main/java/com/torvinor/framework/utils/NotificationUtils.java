/*
 * Posts and cancels local notifications. show sends the call to a channel-based builder when both
 * the app's target SDK and the device are at API 26 or higher, and to a legacy builder otherwise.
 * Both builders resolve the small icon from a drawable name, the large icon from an assets file
 * and the sound from a raw resource, falling back to the app icon or the default notification
 * sound. The channel id and name are both the app label, so every notification goes through one
 * channel. delNotification and clearNotification remove posted notifications by id or all at once.
 */
package com.torvinor.framework.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;

public class NotificationUtils {
    /**
     * Posting again with an id that is already shown replaces that notification instead of adding
     * a second one.
     */
    public static void show(Context cxt, int notificationId, String title, String text, boolean isShowSound, String soundFileName, String smallIconName, String largeIconName, PendingIntent pi) throws Exception {
        if (isChannelSupported(cxt)) {
            showNotificationV26(cxt,  title, text, isShowSound, soundFileName, smallIconName, largeIconName, pi,notificationId);
        } else {
            showNotification(cxt,  title, text, isShowSound, soundFileName, smallIconName, largeIconName, pi,notificationId);
        }
    }


    /**
     * On this path sound and importance are set on the channel rather than the builder. The
     * channel is recreated on every call with the same id, and the platform keeps an existing
     * channel's sound. A later call with a different isShowSound or sound file therefore won't
     * change how the channel sounds.
     */
    @RequiresApi(26)
    private static void showNotificationV26(Context cxt,String title, String text, boolean isShowSound, String soundFileName, String smallIconName, String largeIconName, PendingIntent pi,int notificationId) throws Exception {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(cxt, getChannelId(cxt))
                        .setSmallIcon(getSmallIconId(smallIconName, cxt))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_VIBRATE);

        // The content intent is attached only when one is given.
        if (pi != null) {
            mBuilder.setContentIntent(pi);
        }

        Bitmap largeIcon = getLargeIcon(cxt, largeIconName);
        if (largeIcon != null) {
            mBuilder.setLargeIcon(largeIcon);
        }
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setFullScreenIntent(null, true);

        ComboLog.d("send Notification and id is" + notificationId);
        NotificationManager nm = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            ComboLog.e("NotificationManager is null");
            return;
        }
        NotificationChannel channel = new NotificationChannel(getChannelId(cxt), getChannelName(cxt), NotificationManager.IMPORTANCE_HIGH);
        if (isShowSound) {
            Uri sound = getSound(cxt, soundFileName);
            if (sound != null) {
                channel.setSound(sound, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build());
            } else {
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build());
            }
        } else {
            // A null sound keeps the channel silent, leaving vibration as its only alert.
            channel.setSound(null, null);
        }

        channel.enableVibration(true);
        nm.createNotificationChannel(channel);
        mBuilder.setChannelId(getChannelId(cxt));

        // Failures while building or posting are logged and swallowed, so show's caller sees no
        // exception from this step.
        try {
            nm.notify(notificationId, mBuilder.build());
        } catch (Exception e) {
            ComboLog.e("show notification error!!,maybe icon is large", e);
        }
    }

    /**
     * Marked ongoing as well as auto-cancel, so on this path the user can't swipe the notification
     * away; it goes away when tapped or through delNotification. Sound is set on the builder, and
     * only when isShowSound is true.
     */
    private static void showNotification(Context cxt,String title, String text, boolean isShowSound, String soundFileName, String smallIconName, String largeIconName, PendingIntent pi,int notificationId) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(cxt)
                        .setSmallIcon(getSmallIconId(smallIconName, cxt))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setContentIntent(pi);

        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        Bitmap largeIcon = getLargeIcon(cxt, largeIconName);
        if (largeIcon != null) {
            mBuilder.setLargeIcon(largeIcon);
        }
        // Visibility, priority and category are applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setFullScreenIntent(null, true);
        }

        if (isShowSound) {
            Uri sound = getSound(cxt, soundFileName);
            if (sound != null) {
                ComboLog.i("There is a sound named " + soundFileName);
                mBuilder.setSound(sound);
            } else {
                ComboLog.i("There is not sound");
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        ComboLog.d("send Notification and id is" + notificationId);
        NotificationManager nm = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            ComboLog.e("NotificationManager is null");
            return;
        }

        try {
            nm.notify(notificationId, mBuilder.build());
        } catch (Exception e) {
            ComboLog.w("show notification error!!,maybe icon is large", e);
        }
    }


    /**
     * Below API 21 the app icon is always used. Otherwise the name is looked up among drawables,
     * and an unknown name gives id 0, which also falls back to the app icon. For example, a
     * missing "ic_push" drawable yields the app icon.
     */
    private static int getSmallIconId(String smallIcon, Context context) {
        if (android.os.Build.VERSION.SDK_INT <= 20) {
            return context.getApplicationInfo().icon ;
        }
        int id = 0;
        try {
            id = context.getResources().getIdentifier(smallIcon, "drawable", context.getApplicationInfo().packageName);

        } catch (Exception e) {
            ComboLog.w("getSmallIconId error", e);
        }
        return id == 0 ? context.getApplicationInfo().icon : id;
    }

    /**
     * The name is a path under the assets folder. An IOException, such as a missing file, returns
     * null, and the callers then skip setLargeIcon.
     */
    private static Bitmap getLargeIcon(Context context, String largeIcon) {
        InputStream is = null;
        try {
            is = context.getAssets().open(largeIcon);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    private static Uri getSound(Context context, String soundFileName) {
        if (android.os.Build.VERSION.SDK_INT <= 20) {
            return null;
        }
        int id = 0;
        try {
            id = context.getResources().getIdentifier(soundFileName, "raw", context.getApplicationInfo().packageName);

        } catch (Exception e) {
            ComboLog.w("getSound error", e);
        }
        ComboLog.i("soundName " + soundFileName + " id " + id);
        return id != 0 ? Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getPackageName() + "/raw/" + soundFileName) : null;
    }

    /**
     * Derived from the app label, so renaming the app makes later notifications use a new channel
     * id.
     */
    public static String getChannelId(Context context) {

        return getApplicationName(context);
    }

    public static String getChannelName(Context context) {
        return getApplicationName(context);
    }

    /**
     * Both conditions must hold: an app targeting API 25 on an API 30 device still takes the
     * legacy path.
     */
    private static boolean isChannelSupported(Context context) {
        Integer targetSdk = context.getApplicationInfo().targetSdkVersion;
        return targetSdk.compareTo(26) >= 0 && android.os.Build.VERSION.SDK_INT >= 26;
    }


    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * The id must match the one passed to show; an unknown id does nothing.
     */
    public static void delNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notificationId);
        }
    }

    /**
     * Clears every notification this app has posted, not only those posted through show.
     */
    public static void clearNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
