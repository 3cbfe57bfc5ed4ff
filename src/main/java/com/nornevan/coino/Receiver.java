package com.nornevan.coino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the install referrer that the store broadcasts; WebViewFragment puts it into the landing
 * address.
 */
public class Receiver extends BroadcastReceiver {
    public static String referrer = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra("referrer");
        if (value != null) {
            referrer = value;
        }
    }
}
