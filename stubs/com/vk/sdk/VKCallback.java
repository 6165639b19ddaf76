// Stand-in for the VK SDK's VKCallback: the answer of an SDK call, a result or an error.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT_TYPE> {
    void onResult(RESULT_TYPE res);

    void onError(VKError error);
}
