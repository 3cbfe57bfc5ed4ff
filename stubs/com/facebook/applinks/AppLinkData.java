// Stand-in for Facebook's deferred app links (an ad service that can't be had here). An install
// came from no ad, so the handler gets null, unless a test's own call has set the link's target.
// The answer comes on a background thread, as the app expects.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class AppLinkData {
    private static Uri deferredTargetUri;
    private static Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** For tests only: the target address of the ad that the next fetch reports. */
    public static void setDeferredTargetUri(Uri uri) {
        deferredTargetUri = uri;
    }

    /** For tests only: what runs the fetch, so that a test can choose when it answers. */
    public static void setExecutor(Executor fetchExecutor) {
        executor = fetchExecutor;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        final Uri uri = deferredTargetUri;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri));
            }
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
