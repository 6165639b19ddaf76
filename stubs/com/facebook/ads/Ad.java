// Stand-in for the Audience Network SDK's com.facebook.ads.Ad: the ad handed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
