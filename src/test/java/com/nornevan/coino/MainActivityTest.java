/*
 * Drives MainActivity under Robolectric and checks the address its landing WebView loads, built
 * from a deferred app link, an inbound app link, the install referrer and the SIM country, and
 * where the "goout" address and the back key lead. launch makes the deferred-link fetch wait in a
 * list instead of running on a thread, and answerLinkFetches runs the queued fetches and then
 * drains the main looper, so a test decides when the answer lands. start chains the two.
 * GameFragmentTest reuses launch, answerLinkFetches and goToGame. Receiver.referrer and the
 * deferred target are static, so each test resets them afterwards.
 */
package com.nornevan.coino;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.facebook.applinks.AppLinkData;
import com.nornevan.coino.game.GameFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every expected address starts with this prefix, and the tests expect the attribution pairs
     * to follow its trailing '&' with country always last.
     */
    static final String LANDING = "http://landing.example/index.php?os=android&bundle=com.nornevan.coino&";

    @Before
    public void setSimCountry() {
        Context context = RuntimeEnvironment.getApplication();
        // The test expects this lowercase SIM country to reach the address as country=DE.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
    }

    @After
    public void forgetAttribution() {
        // Both values are static and outlive a test; left set, a referrer or link from one test
        // would change the next test's address.
        Receiver.referrer = "";
        AppLinkData.setDeferredTargetUri(null);
    }

    /**
     * Fetches handed to the executor land here unrun, so no link answer arrives until
     * answerLinkFetches drains the list.
     */
    static final List<Runnable> LINK_FETCHES = new ArrayList<>();

    /** Starts the app; the deferred link's answer waits for {@link #answerLinkFetches}. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // The method reference serves as the Executor, so each fetch Runnable is appended to
        // LINK_FETCHES rather than run.
        AppLinkData.setExecutor(LINK_FETCHES::add);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static void answerLinkFetches() {
        while (!LINK_FETCHES.isEmpty()) {
            // Taking index 0 runs the fetches in the order they were queued. The loop re-checks
            // emptiness, so a fetch that queues another also gets run.
            LINK_FETCHES.remove(0).run();
        }
        // Idling afterwards runs the main-thread work that the answers posted, such as the page
        // load, before a caller reads the loaded address.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = launch(intent);
        answerLinkFetches();
        return controller.get();
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    static String loadedUrl(MainActivity activity) {
        // Gives null if the WebView has loaded nothing yet.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void appStartSetsUpBothSdks() {
        // The startup logs checked below come from the application class declared for the app, so
        // that class must be the one in use.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppClass);
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log += item.tag + ": " + item.msg + "\n";
        }
        assertTrue(log, log.contains("FacebookSdk: sdkInitialize com.nornevan.coino"));
        assertTrue(log, log.contains("AppEventsLogger: activateApp com.nornevan.coino"));
        // The three lines must appear back to back and in this order, so each SDK call's order is
        // part of the check.
        assertTrue(log, log.contains("YandexMetrica: activate YOUR_APPMETRICA_API_KEY\n"
                + "YandexMetrica: enableActivityAutoTracking com.nornevan.coino\n"
                + "YandexMetricaPush: init com.nornevan.coino"));
    }

    @Test
    public void organicInstallLoadsLandingWithDefaultsAndSimCountry() {
        String url = loadedUrl(start(null));
        // With no link and no referrer, source falls back to organic and pid to 1, the other keys
        // stay empty, and country comes last.
        assertEquals(LANDING + "source=organic&campaign=&ad=&pid=1&sub1=&sub2=&sub3=&sub4=&sub5=&country=DE", url);
        // The address is also logged under the loadUrl tag, and that first log entry must match
        // the address actually loaded.
        assertEquals(url, ShadowLog.getLogsForTag("loadUrl").get(0).msg);
    }

    @Test
    public void deferredAppLinkValuesAreKeptAndLoaded() {
        AppLinkData.setDeferredTargetUri(Uri.parse("http://ad.example/?source=fb&campaign=c1&ad=a1&pid=9"
                + "&sub1=s1&sub2=s2&sub3=s3&sub4=s4&sub5=s5"));
        MainActivity activity = start(null);
        // Every key from the link's query carries over unchanged, and the values are also saved in
        // the activity's preferences.
        assertEquals(LANDING + "source=fb&campaign=c1&ad=a1&pid=9&sub1=s1&sub2=s2&sub3=s3&sub4=s4&sub5=s5&country=DE",
                loadedUrl(activity));
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals("fb", preferences.getString("source", null));
        assertEquals("s5", preferences.getString("sub5", null));
    }

    @Test
    public void inboundAppLinkFillsValuesNotSetYet() {
        AppLinkData.setDeferredTargetUri(Uri.parse("http://ad.example/?campaign=deferred"));
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "http://ad.example/?source=fb&campaign=inbound&pid=7&sub2=x");
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink);
        // Trace: the deferred link gives campaign=deferred, and the inbound link adds source=fb,
        // pid=7 and sub2=x. Its own campaign=inbound does not replace the deferred value. Keys
        // neither link names, such as ad, keep their defaults.
        assertEquals(LANDING + "source=fb&campaign=deferred&ad=&pid=7&sub1=&sub2=x&sub3=&sub4=&sub5=&country=DE",
                loadedUrl(start(intent)));
    }

    @Test
    public void linkValuesAnsweredAfterLeavingAreKept() {
        AppLinkData.setDeferredTargetUri(Uri.parse("http://ad.example/?source=fb"));
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "http://ad.example/?campaign=inbound");
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink));
        controller.get().onBackPressed();
        // The activity is left and destroyed before any fetch answers, so the answer arrives after
        // the page is gone.
        controller.pause().stop().destroy();
        answerLinkFetches();
        // The destroyed activity still opens its preferences. The deferred source and the inbound
        // campaign must both have been saved.
        SharedPreferences preferences = controller.get().getPreferences(Context.MODE_PRIVATE);
        assertEquals("fb", preferences.getString("source", null));
        assertEquals("inbound", preferences.getString("campaign", null));
    }

    @Test
    public void installReferrerNamingPidBecomesTheQuery() {
        Context context = RuntimeEnvironment.getApplication();
        // The broadcast is addressed to this package so that it reaches Receiver. Idling the
        // looper then delivers it before the app starts.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "pid%3D5-sub1%3Dabc"));
        shadowOf(Looper.getMainLooper()).idle();
        // Trace: the referrer pid%3D5-sub1%3Dabc is expected to become pid=5&sub1=abc in place of
        // the default pairs, with country still appended.
        assertEquals(LANDING + "pid=5&sub1=abc&country=DE", loadedUrl(start(null)));
    }

    @Test
    public void referrerWithoutPidKeepsTheDefaults() {
        // Set directly on the static field, skipping the broadcast. A referrer with no pid key
        // leaves the default pairs.
        Receiver.referrer = "utm_source%3Dgoogle-utm_medium%3Dorganic";
        assertTrue(loadedUrl(start(null)).startsWith(LANDING + "source=organic&"));
    }

    public static GameFragment goToGame(MainActivity activity) {
        WebView webView = webView(activity);
        // Stands in for the page navigating to the goout address. The test expects the WebView
        // client to react by swapping in the game.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://goout/");
        shadowOf(Looper.getMainLooper()).idle();
        // The cast throws if some other fragment fills the container, and gives null if none does.
        return (GameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void gooutOpensTheGame() {
        MainActivity activity = start(null);
        assertTrue(goToGame(activity) != null);
        // Finding the spin button shows that the game's layout is attached to the activity.
        assertTrue(activity.findViewById(R.id.buttonSpin) != null);
    }

    @Test
    public void backGoesBackInTheWebViewThenCloses() {
        MainActivity activity = start(null);
        shadowOf(webView(activity)).pushEntryToHistory("http://landing.example/a");
        // Two history entries make goBack possible for exactly one step.
        shadowOf(webView(activity)).pushEntryToHistory("http://landing.example/b");
        activity.onBackPressed();
        // The first back moves the WebView back once instead of closing the activity.
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // No earlier entry is left, so this back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backInTheGameCloses() {
        MainActivity activity = start(null);
        goToGame(activity);
        activity.onBackPressed();
        // Back in the game finishes the activity rather than returning to the landing page.
        assertTrue(activity.isFinishing());
    }
}
