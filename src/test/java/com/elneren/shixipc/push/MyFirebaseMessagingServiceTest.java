package com.elneren.shixipc.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.elneren.shixipc.activity.SplashActivity;
import com.elneren.shixipc.system.ContentCommon;
import com.elneren.shixipc.utils.CommonUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private String storedToken() {
        return CommonUtil.GetCommonShareStringValue(service, ContentCommon.FCM_TOKEN_PUSH, "");
    }

    @Test
    public void tokenIsStoredAndMessageBecomesNotification() {
        service.onNewToken("token-from-server");
        assertEquals("token-from-server", storedToken());

        service.onMessageReceived(new RemoteMessage.Builder("push-server")
                .setNotification("Alarm", "Motion at the door").addData("title", "unused").build());

        Notification notification = posted();
        assertEquals("Alarm", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion at the door", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Each message stores the instance's token again.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), storedToken());
    }

    @Test
    public void messageWithoutNotificationBodyTakesTitleAndBodyFromItsData() {
        service.onMessageReceived(new RemoteMessage.Builder("push-server")
                .setNotification("No body", null).addData("title", "Doorbell").addData("body", "Someone rang").build());

        Notification notification = posted();
        assertEquals("Doorbell", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone rang", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
