// Stand-in for the Facebook SDK's CallbackManager: activity results of the SDK's screens are handed
// to it, and it passes each to the callback registered for the result's request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
