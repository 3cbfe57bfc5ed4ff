/*
 * Turns each incoming push's data payload into a local notification that opens MainActivity with
 * the payload attached under the extra "push". Notification id 123 is fixed, so a new push
 * replaces one still showing.
 */
package com.nornevan.coino.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.nornevan.coino.MainActivity;
import com.nornevan.coino.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Bundle bundle = new Bundle();
        // Only the data map is read. Its title and body keys feed the notification, and every key
        // travels on to the activity.
        for (Map.Entry<String, String> entry : message.getData().entrySet())
        {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class)
        .setAction(Intent.ACTION_VIEW)
        .putExtra("push", bundle);
        String title = bundle.getString("title");
        String body = bundle.getString("body");
        
        // A missing title shows blank and a missing body shows a fixed greeting. Request code 0
        // with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its extras, so a tap
        // opens the activity with the latest payload.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(title == null ? "" : title)
        .setContentText(body == null ? "Hello world" : body)
        .setAutoCancel(true)
        .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
        .notify(123, builder.build());
    }
}
