/*
 * Stand-in for the XMPP push library's BWNotifier: posts one Android notification for a push
 * message; tapping it starts the given intent. The icon is the app's own until one is set.
 */
package org.baoxian.xmpp.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BWNotifier {

    private static final String CHANNEL_ID = "bw_push";

    private Context mContext;
    private int mNotificationId;
    private int mIcon;
    private Intent mIntent;
    private String mTitle;
    private String mMessage;

    public BWNotifier(Context context) {
        mContext = context;
        mIcon = context.getApplicationInfo().icon;
    }

    public void setNotificationId(int id) {
        mNotificationId = id;
    }

    public void setNoficationId(int id) {
        mNotificationId = id;
    }

    public void setNoficationIcon(int icon) {
        mIcon = icon;
    }

    public void setPendingIntent(Intent intent) {
        mIntent = intent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void showNotifier() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(mIcon)
                .setContentTitle(mTitle)
                .setContentText(mMessage)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, mNotificationId, mIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(mNotificationId, builder.build());
    }
}
