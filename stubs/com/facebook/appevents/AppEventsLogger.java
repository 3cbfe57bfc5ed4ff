// Stand-in for Facebook's app events (an ad service that can't be had here): it only logs what
// the app hands it.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        Log.i("AppEventsLogger", "setPushNotificationsRegistrationId " + registrationId);
    }
}
