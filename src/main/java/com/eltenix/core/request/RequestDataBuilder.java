/*
 * Builds the JSON body of the balancer request from the saved config version, the app's package
 * and version name, the OS release and the cached advertiser id.
 */
package com.eltenix.core.request;

import android.content.Context;
import android.os.Build;

import com.eltenix.core.utils.DeviceUtils;

import org.json.JSONObject;

/** The balancer request's body: the saved config version and what the balancer may route by. */
public class RequestDataBuilder {
    private final Context context;
    private final String configVersion;

    public RequestDataBuilder(Context context, String configVersion) {
        this.context = context;
        this.configVersion = configVersion;
    }

    public JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            // A null version is left out rather than written as a key.
            if (configVersion != null) json.put("configVersion", configVersion);
            json.put("packageName", context.getPackageName());
            // getPackageInfo can throw NameNotFoundException; the catch then returns only the keys
            // put before the failure.
            json.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            json.put("deviceOS", "Android");
            json.put("deviceVersion", Build.VERSION.RELEASE);
            // This reads the static cached id, which stays null until
            // DeviceUtils.getAdvertiserID(Context, callback) has run; org.json's put with null
            // drops the key.
            json.put("advertisingId", DeviceUtils.getAdvertiserID());
        } catch (Exception ignored) {
        }
        return json;
    }
}
