/*
 * Tests the push service: token storage and turning incoming messages into notifications. The
 * service is built and created fresh for each test through Robolectric. Messages are built from
 * bundles with the keys the push server sends: gcm.n.* keys for the notification part and plain
 * title and body keys for the data part. Each test then reads back the single notification posted
 * to the shadow NotificationManager and checks its title, text, target and channel.
 */
package com.elneren.shixipc.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.elneren.shixipc.Wait;
import com.elneren.shixipc.activity.SplashActivity;
import com.elneren.shixipc.system.ContentCommon;
import com.elneren.shixipc.utils.CommonUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, so an extra or missing one fails before its
        // contents are read.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private String storedToken() {
        // An empty default means a missing token reads back as "".
        return CommonUtil.GetCommonShareStringValue(service, ContentCommon.FCM_TOKEN_PUSH, "");
    }

    /** A message as the push server sends it; a notification message carries gcm.n.e=1. */
    private static RemoteMessage message(String title, String body, String dataTitle, String dataBody) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "push-server");
        // Without this key the message is treated as a data message, as in the last test.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        // A null body leaves the key out entirely, so the message has a notification title but no
        // notification body.
        if (body != null) {
            bundle.putString("gcm.n.body", body);
        }
        bundle.putString("title", dataTitle);
        bundle.putString("body", dataBody);
        return new RemoteMessage(bundle);
    }

    @Test
    public void tokenIsStoredAndMessageBecomesNotification() throws InterruptedException {
        service.onNewToken("token-from-server");
        assertEquals("token-from-server", storedToken());

        // The data title is not used here because the notification part has both a title and a
        // body.
        service.onMessageReceived(message("Alarm", "Motion at the door", "unused", null));

        Notification notification = posted();
        assertEquals("Alarm", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion at the door", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the splash screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // With no network and no Play services the token request fails; the stored token stays.
        Wait.until(() -> ShadowLog.getLogsForTag("FCM_PUSH").stream()
                .anyMatch(log -> log.msg.equals("getInstanceId failed")));
        assertEquals("token-from-server", storedToken());
    }

    @Test
    public void messageWithoutNotificationBodyTakesTitleAndBodyFromItsData() {
        // When the notification body is missing, both title and body come from the data part, and
        // the notification title is dropped as well.
        service.onMessageReceived(message("No body", null, "Doorbell", "Someone rang"));

        Notification notification = posted();
        assertEquals("Doorbell", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone rang", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void dataMessageWithoutTitleIsShownInTheAppsChannel() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "push-server");
        bundle.putString("body", "Battery low");
        // No gcm.n.e key and no title, so only the data body reaches the notification.
        service.onMessageReceived(new RemoteMessage(bundle));

        assertEquals("Battery low", posted().extras.getString(Notification.EXTRA_TEXT));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted on the camera_push channel, which the service creates with
        // the name IP Camera.
        assertEquals("IP Camera", manager.getNotificationChannel("camera_push").getName().toString());
    }
}
