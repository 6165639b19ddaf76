// Stand-in for the VK SDK's VKImageParameters: how an uploaded image is encoded.
package com.vk.sdk.api.photo;

public class VKImageParameters {
    public final float quality;

    private VKImageParameters(float quality) {
        this.quality = quality;
    }

    /** JPEG at quality 0 to 1. */
    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters(quality);
    }
}
