/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications that open MainActivity
 * when tapped. onMessageReceived picks one of two builders: a non-empty data map goes to
 * sendGCMNotification, otherwise a notification payload goes to sendNotification. Both builders
 * call ensureEmployerNotificationChannels before posting, use the single EMPLOYEE_CLOCK_IN_OUT
 * channel and post with notification ID 0, so a newer notification replaces one still on screen.
 * The channel helper is public and static, so any code holding a Context can create the channel
 * the same way.
 */
package com.pelmelix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class EzFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "EzFirebaseMessagingSvc";
    /**
     * Channel ID shared by both builders and the channel helper; on Android 8.0 and above a
     * notification posted to a channel that has not been created is not shown, which is why the
     * helper runs before every notify.
     */
    private static final String CHANNEL_ID_EMPLOYEE_CLOCK_IN_OUT = "EMPLOYEE_CLOCK_IN_OUT";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            sendGCMNotification(remoteMessage.getData());
            return;
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() == null) {
            Log.d(TAG, "Message has no notification payload.");

        } else {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            sendNotification(remoteMessage.getNotification());
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(RemoteMessage.Notification notification) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // API 31 and above require a PendingIntent to declare its mutability, so FLAG_IMMUTABLE is
        // used there; older versions get FLAG_ONE_SHOT, which lets the intent fire only once.
        if (Build.VERSION.SDK_INT >= 31)
             pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String messageBody = notification.getBody();
        // Fallback title used when the payload title is null or empty; the body is passed through
        // as given, even when null.
        String messageTitle = "PrisaNix Notification";

        if (!TextUtils.isEmpty(notification.getTitle())) {
            messageTitle = notification.getTitle();
        }

        final Context context = this;
        ensureEmployerNotificationChannels(context);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, EzFirebaseMessagingService.CHANNEL_ID_EMPLOYEE_CLOCK_IN_OUT)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setVibrate(new long[]{1, 1, 1})
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL);

        // For lollipop and above.
        if (Build.VERSION.SDK_INT >= 21) {
            notificationBuilder.setVibrate(new long[] {});
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

            int silhoutteIcon = R.drawable.ic_noticon_silhouette;

            notificationBuilder.setSmallIcon(silhoutteIcon);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }

    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     */
    private void sendGCMNotification(Map<String, String> data) {
        // Returns without posting for a null or empty map, the same test onMessageReceived applies
        // before calling.
        if (data == null || data.size() == 0) return;

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= 31)
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Only the "message" entry is shown; other keys in the data map are ignored, and a missing
        // or empty value posts nothing, though by then the PendingIntent has already been built.
        String messageBody = data.get("message");

        if (messageBody == null || messageBody.length() == 0) return;

        final Context context = this;
        ensureEmployerNotificationChannels(context);

        // Unlike sendNotification, the title is fixed, the full body appears in the expanded view
        // via BigTextStyle, the launcher image is set as the large icon and the notification is
        // removed when tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, EzFirebaseMessagingService.CHANNEL_ID_EMPLOYEE_CLOCK_IN_OUT)
                        .setSmallIcon(R.drawable.ic_noticon_silhouette)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentTitle("PrisaNix Notification")
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL);

        // For lollipop and above.
        if (Build.VERSION.SDK_INT >= 21) {

            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

            int silhoutteIcon = R.drawable.ic_noticon_silhouette;

            notificationBuilder.setSmallIcon(silhoutteIcon);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }

    }

    /**
     * Creates the channel at most once: on API 26 and above it looks the channel up by ID and
     * builds it, with high importance and localized name and description strings, only when it is
     * missing. Below API 26 it does nothing, since channels do not exist there.
     */
    public static void ensureEmployerNotificationChannels(Context context) {
        // Create the notification channels used by the application
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                if (notificationManager.getNotificationChannel(CHANNEL_ID_EMPLOYEE_CLOCK_IN_OUT) == null) {
                    String employeeClockInOutChannelName = context.getString(R.string.channel_employee_clock_in_out_name);
                    String employeeClockInOutChannelDescription = context.getString(R.string.channel_employee_clock_in_out_description);
                    NotificationChannel employeeClockInOutChannel = new NotificationChannel(CHANNEL_ID_EMPLOYEE_CLOCK_IN_OUT,
                            employeeClockInOutChannelName,
                            NotificationManager.IMPORTANCE_HIGH);
                    employeeClockInOutChannel.setDescription(employeeClockInOutChannelDescription);

                    notificationManager.createNotificationChannel(employeeClockInOutChannel);
                }
            }
        }

    }

}
