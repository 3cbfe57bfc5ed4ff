// Stand-in for AppMetrica's push module (a service that can't be had here): it only logs that the
// app started it.
package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

public final class YandexMetricaPush {
    public static void init(Context context) {
        Log.i("YandexMetricaPush", "init " + context.getPackageName());
    }
}
