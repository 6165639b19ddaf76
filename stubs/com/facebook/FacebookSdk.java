// Stand-in for the Facebook SDK's FacebookSdk. The SDK initializes itself at app start when the
// manifest names the app id (meta-data com.facebook.sdk.ApplicationId); this stand-in reads that
// meta-data from the running application and is initialized when it is present.
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {
    private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    private static String applicationId;

    public static synchronized boolean isInitialized() {
        Application app = ActivityThread.currentApplication();
        if (applicationId == null && app != null) {
            try {
                Bundle meta = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                Object id = meta == null ? null : meta.get(APPLICATION_ID_PROPERTY);
                applicationId = id instanceof String && !((String)id).isEmpty() ? (String)id : null;
            } catch (PackageManager.NameNotFoundException e) {
                applicationId = null;
            }
        }
        return applicationId != null;
    }
}
