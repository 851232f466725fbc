// Stand-in for JPush's local notification (cn.jpush.android.data.JPushLocalNotification, JPush's
// Android SDK, not on Maven): what JPushInterface.addLocalNotification shows and when (ms since epoch).
package cn.jpush.android.data;

public class JPushLocalNotification {
    /**
     * addLocalNotification never reads this, so every notification gets the default look; in JPush
     * it picks a custom notification builder.
     */
    private long builderId;
    private String content;
    private String title;
    private long notificationId;
    private long broadcastTime;
    private String extras;

    public long getBuilderId() {
        return builderId;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
