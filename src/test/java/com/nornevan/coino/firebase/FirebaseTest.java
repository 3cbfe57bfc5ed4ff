/*
 * Starts the push-message and token services under Robolectric with the intents that carry a push
 * or a new token. It checks the notification that gets posted and the token that reaches app
 * events. push starts MyFirebaseMessagingService with the message intent, then reads the
 * notification posted under id 123 from the shadow NotificationManager. Both pushes in the first
 * test use that id, so the second notification replaces the first.
 */
package com.nornevan.coino.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nornevan.coino.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    Notification push(Intent message) {
        // Runs create, then one start with flags 0 and start id 1, the same path a delivered
        // message intent would take.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Context context = RuntimeEnvironment.getApplication();
        // This gives null if nothing was posted under id 123, and the assertions that follow would
        // then fail on it.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
    }

    @Test
    public void pushDataBecomesANotificationThatOpensMainActivity() {
        Notification notification = push(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Bonus").putExtra("body", "Spin now"));
        assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spin now", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The push's data travels in the open intent as a "push" bundle, so the activity can read
        // it when opened.
        assertEquals("Spin now", opens.getBundleExtra("push").getString("body"));

        notification = push(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("id", "7"));
        // A push with no title or body is expected to show an empty title and the text "Hello
        // world".
        assertEquals("", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello world", notification.extras.getString(Notification.EXTRA_TEXT));
        Bundle bare = shadowOf(notification.contentIntent).getSavedIntent().getBundleExtra("push");
        assertEquals("7", bare.getString("id"));
        // The bundle carries only the keys the push had, so body is absent here rather than the
        // shown default text.
        assertNull(bare.getString("body"));
    }

    @Test
    public void newTokenReachesAppEvents() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The instance is a singleton, so this is the same token the service handed on.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream()
                .anyMatch(item -> item.msg.equals("setPushNotificationsRegistrationId " + token)));
    }
}
