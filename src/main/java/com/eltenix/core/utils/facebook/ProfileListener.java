/*
 * Callback that receives a loaded profile as a JSONObject.
 */
package com.eltenix.core.utils.facebook;

import org.json.JSONObject;

public interface ProfileListener {
    void onProfileLoaded(JSONObject profile);
}
