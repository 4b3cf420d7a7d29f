/*
 * Receives Firebase Cloud Messaging events, keeps the device's push token in local storage, and
 * shows a system notification for each incoming message. A token reaches sendRegistrationToServer
 * from two routes: the SDK's onNewToken callback, and getGoogleToken's asynchronous fetch, which
 * onMessageReceived starts for every message. onMessageReceived logs the message, takes the title
 * and body from the notification payload or else from the data map, and hands them to
 * sendNotification. sendNotification builds a notification that opens SplashActivity on the
 * channel named by default_notification_channel_id, creating that channel first on Android 8 and
 * later.
 */
package com.elneren.shixipc.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elneren.shixipc.CrashApplication;
import com.elneren.shixipc.R;
import com.elneren.shixipc.activity.SplashActivity;
import com.elneren.shixipc.system.ContentCommon;
import com.elneren.shixipc.utils.CommonUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static String TAG = "FCM_PUSH";

    /**
     * Last token handed to sendRegistrationToServer; each new token overwrites it.
     */
    private String  mToken;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "消息服务已开启");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    /**
     * 当获取到Token时回调
     *
     * @param s
     */
    @Override
    public void onNewToken(String s) {
        // A token refreshed by the SDK goes down the same save path as one fetched by
        // getGoogleToken, so the stored value is always the most recent one delivered.
        super.onNewToken(s);

        Log.e(TAG, "Refreshed token");
        sendRegistrationToServer(s);
    }

    /**
     * 保存Token到本地
     *
     * @param token
     */
    private void sendRegistrationToServer(String token) {
        mToken = token;
        Log.d(TAG, "sendRegistrationToServer");

        // Stored under the ContentCommon.FCM_TOKEN_PUSH key and then read back below with an
        // empty-string default, so the following log prints true only when a non-empty token can
        // be read again.
        CommonUtil.SaveCommonShare(getApplicationContext(), ContentCommon.FCM_TOKEN_PUSH, token, 0);

        String savedToken = CommonUtil.GetCommonShareStringValue(CrashApplication.getContext(), ContentCommon.FCM_TOKEN_PUSH, "");
        Log.d(TAG, "ContentCommon.FCM_TOKEN_PUSH saved: " + (savedToken != null && !savedToken.isEmpty()));
    }

    /**
     * Asks the instance-ID API for the current token without blocking; the listener runs after
     * this method has returned. On failure it logs the exception and saves nothing; on success the
     * token goes through sendRegistrationToServer like a refreshed one.
     */
    public void getGoogleToken() {

            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();

                    // Log
                    Log.e(TAG, "getInstanceId succeeded");

                    sendRegistrationToServer(token);

                }
            });

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (message.getNotification() != null) {
            Log.e(TAG, "APP处于前台消息标题"+message.getNotification().getTitle());
            Log.e(TAG, "APP处于前台消息内容"+message.getNotification().getBody());
        }
        Log.e(TAG, "Data消息（为空）"+ message.getData());
        Log.e(TAG, "服务器"+ message.getFrom());


        // Runs for every received message, so each message also triggers a token fetch and save.
        getGoogleToken();

        // The notification payload is used only when both it and its body are non-null. Otherwise
        // the data map's "title" and "body" entries are used, and each is null when its key is
        // missing; for example, a notification with a title but no body falls through to the data
        // map.
        if (message.getNotification() != null && message.getNotification().getBody()!=null) {
            sendNotification(this.getApplicationContext(), message.getNotification().getTitle(), message.getNotification().getBody());
        } else {
            sendNotification(this.getApplicationContext(), (message.getData().get("title")), message.getData().get("body"));
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }


    /**
     * 弹窗通知
     *
     * @param context
     * @param title
     * @param body
     */
    private void sendNotification(Context context, String title, String body) {

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // On Android 12 and later a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is used there; older versions get FLAG_UPDATE_CURRENT instead. Request code 0 is shared
        // by every notification built here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = getString(R.string.default_notification_channel_id); //渠道ID
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setTicker(title)
                        .setSmallIcon(R.mipmap.appvi) //设置通知小ICON
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8 (O). The channel's user-visible name is
        // the app's name, as a message may come without a title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every notification. Re-creating a channel with an existing ID keeps any
            // importance the user has changed.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Every notification uses ID 0, so a new message replaces the one already shown instead of
        // adding a second.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }

}
