/*
 * Runs once per process at app start and sets up analytics: the Facebook SDK and its app-event
 * logging first, then AppMetrica with the key below, automatic activity tracking and AppMetrica
 * push.
 */
package com.nornevan.coino;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

public class AppClass extends Application {
    private static final String APP_METRICA_KEY = "YOUR_APPMETRICA_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK is initialised before activateApp and the later calls use it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        YandexMetricaConfig.Builder configBuilder =
                YandexMetricaConfig.newConfigBuilder(APP_METRICA_KEY);
        YandexMetrica.activate(getApplicationContext(), configBuilder.build());
        YandexMetrica.enableActivityAutoTracking(this);
        YandexMetricaPush.init(getApplicationContext());
    }
}
