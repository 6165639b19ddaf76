// Stand-in for Firebase Dynamic Links' client (com.google.firebase.dynamiclinks.FirebaseDynamicLinks),
// working offline: it builds long links locally and reads the deep link from the `link` parameter
// of an intent's data URI.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() { return instance; }

    public DynamicLink.Builder createDynamicLink() { return new DynamicLink.Builder(); }

    /** Completes with the intent's dynamic link, with null when it carries none, or fails. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        try {
            Uri data = intent.getData();
            String link = data != null && data.isHierarchical() ? data.getQueryParameter("link") : null;
            return new Task<>(link != null ? new PendingDynamicLinkData(Uri.parse(link)) : null, null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }
}
