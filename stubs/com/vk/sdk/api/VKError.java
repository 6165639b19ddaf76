// Stand-in for the VK SDK's VKError: error code, message and reason.
package com.vk.sdk.api;

public class VKError {
    public static final int VK_CANCELED = -102;

    public int errorCode;
    public String errorMessage;
    public String errorReason;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "VKError " + errorCode + " " + errorMessage + " (" + errorReason + ")";
    }
}
