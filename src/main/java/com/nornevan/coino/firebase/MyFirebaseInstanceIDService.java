/*
 * Forwards each refreshed Firebase registration token to Facebook app events as the push
 * registration id.
 */
package com.nornevan.coino.firebase;

import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        // An exception is only logged under the tag test, so it never propagates out of the
        // callback.
        try
        {
            AppEventsLogger.setPushNotificationsRegistrationId(FirebaseInstanceId.getInstance().getToken());
        }
       catch (Exception e)
        {
            Log.e("test", "Failed to complete token refresh", e);
        }
    }
}
