/*
 * Shows a full-screen WebView whose start URL is built from attribution values, and hands over to
 * GameFragment when the page navigates to a marker URL. onCreateView sets up the WebView and calls
 * loadUrl. loadUrl waits for deferred app link data, stores its query parameters in the activity's
 * private preferences and then fills still-default keys from the inbound intent's app link. On the
 * UI thread it then builds the landing URL from either a stored referrer string or the nine stored
 * keys, plus the SIM country. The preferences persist across launches, so values saved once keep
 * feeding later URLs, and onBackPressed steps back through WebView history before finishing the
 * activity.
 */
package com.nornevan.coino.webView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import bolts.AppLinks;

import com.nornevan.coino.R;
import com.nornevan.coino.Receiver;
import com.nornevan.coino.game.GameFragment;
import com.facebook.applinks.AppLinkData;

public class WebViewFragment extends Fragment {

    /**
     * Set in onCreateView and used later by the UI-thread callback in loadUrl and by
     * onBackPressed, so both rely on onCreateView having run first.
     */
    WebView webView;
    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    /**
     * JavaScript is switched on below, so the lint warning about it is suppressed here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lets the screen follow the device sensor in any orientation while this page is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        View view = inflater.inflate(R.layout.fragment_web_view,container,false);


        // Cookies are accepted process-wide, so pages loaded in the WebView can keep their cookies
        // between requests.
        CookieManager.getInstance().setAcceptCookie(true);

        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client intercepts navigation so that one marker URL ends the web page and starts the
        // game instead of loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the page navigates to this marker URL to switch over to the game
                if (url.equals("http://goout/")){
                    // Replaces whatever fragment sits in R.id.container with a new GameFragment;
                    // returning true keeps the WebView from trying to fetch the marker URL itself.
                    getFragmentManager().beginTransaction().replace(R.id.container,GameFragment.newInstance()).commit();
                    return true;
                }
                // Any other URL falls through to the default handling and is loaded inside this
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Starts the asynchronous fetch; the WebView shows nothing until the callback in loadUrl
        // posts a URL back on the UI thread.
        loadUrl();
        return view;
    }
    /**
     * Gathers attribution values in three sources of decreasing priority: deferred link data, then
     * the inbound intent's app link, then Receiver.referrer, which replaces the whole set when it
     * mentions pid.
     */
    void loadUrl(){
        // the answer comes on a background thread, maybe after the user has left this screen
        final Activity activity = getActivity();
        AppLinkData.fetchDeferredAppLinkData(getContext(), new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData deferredAppLinkData) {
                // One editor is shared by both try blocks and the UI-thread runnable, and
                // preferences is read again later, so every write below is visible to the later
                // checks.
                final SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = preferences.edit();
                // Each key is stored only when the parameter is present and non-empty, so an empty
                // value never overwrites one saved earlier. If the link data or its target URI is
                // null, the first getQueryParameter call throws and the catch skips all nine keys.
                try {
                    if (deferredAppLinkData.getTargetUri().getQueryParameter("source") != null && !deferredAppLinkData.getTargetUri().getQueryParameter("source").isEmpty()){
                        editor.putString("source",deferredAppLinkData.getTargetUri().getQueryParameter("source"));
                        editor.apply();
                        editor.commit();
                    }
                    if (deferredAppLinkData.getTargetUri().getQueryParameter("campaign") != null && !deferredAppLinkData.getTargetUri().getQueryParameter("campaign").isEmpty()){
                        editor.putString("campaign",deferredAppLinkData.getTargetUri().getQueryParameter("campaign"));
                        editor.apply();
                        editor.commit();
                    }
                    if (deferredAppLinkData.getTargetUri().getQueryParameter("ad") != null && !deferredAppLinkData.getTargetUri().getQueryParameter("ad").isEmpty()){
                        editor.putString("ad",deferredAppLinkData.getTargetUri().getQueryParameter("ad"));
                        editor.apply();
                        editor.commit();
                    }
                    if (deferredAppLinkData.getTargetUri().getQueryParameter("pid") != null && !deferredAppLinkData.getTargetUri().getQueryParameter("pid").isEmpty()){
                        editor.putString("pid",deferredAppLinkData.getTargetUri().getQueryParameter("pid"));
                        editor.apply();
                        editor.commit();
                    }
                    if (deferredAppLinkData.getTargetUri().getQueryParameter("sub1") != null && !deferredAppLinkData.getTargetUri().getQueryParameter("sub1").isEmpty()){
                        editor.putString("sub1",deferredAppLinkData.getTargetUri().getQueryParameter("sub1"));
                        editor.apply();
                        editor.commit();
                    }
                    if (deferredAppLinkData.getTargetUri().getQueryParameter("sub2") != null && !deferredAppLinkData.getTargetUri().getQueryParameter("sub2").isEmpty()){
                        editor.putString("sub2",deferredAppLinkData.getTargetUri().getQueryParameter("sub2"));
                        editor.apply();
                        editor.commit();
                    }
                    if (deferredAppLinkData.getTargetUri().getQueryParameter("sub3") != null && !deferredAppLinkData.getTargetUri().getQueryParameter("sub3").isEmpty()){
                        editor.putString("sub3",deferredAppLinkData.getTargetUri().getQueryParameter("sub3"));
                        editor.apply();
                        editor.commit();
                    }
                    if (deferredAppLinkData.getTargetUri().getQueryParameter("sub4") != null && !deferredAppLinkData.getTargetUri().getQueryParameter("sub4").isEmpty()){
                        editor.putString("sub4",deferredAppLinkData.getTargetUri().getQueryParameter("sub4"));
                        editor.apply();
                        editor.commit();
                    }
                    if (deferredAppLinkData.getTargetUri().getQueryParameter("sub5") != null && !deferredAppLinkData.getTargetUri().getQueryParameter("sub5").isEmpty()){
                        editor.putString("sub5",deferredAppLinkData.getTargetUri().getQueryParameter("sub5"));
                        editor.apply();
                        editor.commit();
                    }
                }catch(Exception e){e.printStackTrace();}

                // Second pass over the same nine keys, from the app link in the intent that
                // launched the activity. A key is filled only while it still holds its default
                // ("organic" for source, "1" for pid, empty for the rest), so values from the
                // first pass or an earlier launch take priority.
                try{
                    // Example: nothing stored and the intent link carries source=abc, so getString
                    // returns "organic" and the stored source becomes "abc". With source=xyz
                    // already stored from deferred data, the check fails and abc is ignored.
                    if (preferences.getString("source","organic").equals("organic")){
                        if (AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("source") != null && !AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("source").isEmpty()){
                            editor.putString("source",AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("source"));
                            editor.apply();
                            editor.commit();
                        }
                    }
                    if (preferences.getString("campaign","").isEmpty()){
                        if (AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("campaign") != null && !AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("campaign").isEmpty()){
                            editor.putString("campaign",AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("campaign"));
                            editor.apply();
                            editor.commit();
                        }
                    }
                    if (preferences.getString("ad","").isEmpty()){
                        if (AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("ad") != null && !AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("ad").isEmpty()){
                            editor.putString("ad",AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("ad"));
                            editor.apply();
                            editor.commit();
                        }
                    }
                    if (preferences.getString("pid","1").equals("1")){
                        if (AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("pid") != null && !AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("pid").isEmpty()){
                            editor.putString("pid",AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("pid"));
                            editor.apply();
                            editor.commit();
                        }
                    }
                    if (preferences.getString("sub1","").isEmpty()){
                        if (AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub1") != null && !AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub1").isEmpty()){
                            editor.putString("sub1",AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub1"));
                            editor.apply();
                            editor.commit();
                        }
                    }
                    if (preferences.getString("sub2","").isEmpty()){
                        if (AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub2") != null && !AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub2").isEmpty()){
                            editor.putString("sub2",AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub2"));
                            editor.apply();
                            editor.commit();
                        }
                    }
                    if (preferences.getString("sub3","").isEmpty()){
                        if (AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub3") != null && !AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub3").isEmpty()){
                            editor.putString("sub3",AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub3"));
                            editor.apply();
                            editor.commit();
                        }
                    }
                    if (preferences.getString("sub4","").isEmpty()){
                        if (AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub4") != null && !AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub4").isEmpty()){
                            editor.putString("sub4",AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub4"));
                            editor.apply();
                            editor.commit();
                        }
                    }
                    if (preferences.getString("sub5","").isEmpty()){
                        if (AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub5") != null && !AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub5").isEmpty()){
                            editor.putString("sub5",AppLinks.getTargetUrlFromInboundIntent(activity,activity.getIntent()).getQueryParameter("sub5"));
                            editor.apply();
                            editor.commit();
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    System.out.println("NOOOO");}
                // WebView must be driven from the UI thread, while this callback may run
                // elsewhere.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The referrer is stored even if the fragment is gone. '-' becomes '&' and
                        // "%3D" becomes '=', so "pid%3D7-c%3D9" is saved as "pid=7&c=9", ready to
                        // splice into a query string.
                        if(!Receiver.referrer.isEmpty()){
                            editor.putString("referrer", Receiver.referrer.replaceAll("-","&").replaceAll("%3D","="));
                            editor.apply();
                            editor.commit();
                        }
                        // After the fragment is detached, getContext returns null and the view is
                        // stale, so loading stops here.
                        if (!isAdded()) return;
                        // A stored referrer is used as the query only when it contains "pid";
                        // otherwise the URL is built from the nine individual keys with the same
                        // defaults used above.
                        if(preferences.getString("referrer","").isEmpty() || !preferences.getString("referrer","").contains("pid")){
                            // Values are concatenated without URL encoding, so a stored value
                            // containing '&' or '=' adds or alters query parameters.
                            webView.loadUrl("http://landing.example/index.php?os=android&bundle="+getContext().getPackageName()+
                                    "&source="+preferences.getString("source","organic")+
                                    "&campaign="+preferences.getString("campaign","")+
                                    "&ad="+preferences.getString("ad","")+
                                    "&pid="+preferences.getString("pid","1")+
                                    "&sub1="+preferences.getString("sub1","")+
                                    "&sub2="+preferences.getString("sub2","")+
                                    "&sub3="+preferences.getString("sub3","")+
                                    "&sub4="+preferences.getString("sub4","")+
                                    "&sub5="+preferences.getString("sub5","")+
                                    "&country="+getUserCountry());
                            // Logs exactly the URL just requested; it must be kept in step with
                            // the string above by hand.
                            Log.i("loadUrl","http://landing.example/index.php?os=android&bundle="+getContext().getPackageName()+
                                    "&source="+preferences.getString("source","organic")+
                                    "&campaign="+preferences.getString("campaign","")+
                                    "&ad="+preferences.getString("ad","")+
                                    "&pid="+preferences.getString("pid","1")+
                                    "&sub1="+preferences.getString("sub1","")+
                                    "&sub2="+preferences.getString("sub2","")+
                                    "&sub3="+preferences.getString("sub3","")+
                                    "&sub4="+preferences.getString("sub4","")+
                                    "&sub5="+preferences.getString("sub5","")+
                                    "&country="+getUserCountry());
                        }
                        else {
                            // The stored referrer, already in key=value&key=value form, follows
                            // the fixed os and bundle parameters verbatim.
                            webView.loadUrl("http://landing.example/index.php?os=android&bundle="+getContext().getApplicationContext().getPackageName()+"&"+
                                    preferences.getString("referrer","")+"&country="+getUserCountry());
                            Log.i("loadUrl","http://landing.example/index.php?os=android&bundle="+getContext().getApplicationContext().getPackageName()+"&"+
                                    preferences.getString("referrer","")+"&country="+getUserCountry());
                        }
                    }
                });
                }
        });
    }
    /**
     * Returns the ISO country code of the SIM in upper case; Locale.ROOT keeps the casing the same
     * on devices whose default locale has special case rules.
     */
    private String getUserCountry() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso().toUpperCase(Locale.ROOT);
    }



    /**
     * Goes back one page in the WebView history when there is one and otherwise finishes the
     * hosting activity. Fragment has no back callback of its own, so this runs only when the
     * activity calls it.
     */
    public void onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack();
        }
        else{
            getActivity().finish();
        }
    }
}
