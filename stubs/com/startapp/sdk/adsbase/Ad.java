// Stand-in for the StartApp SDK's ad object (not served here); only the member the mediation
// helpers read.
package com.startapp.sdk.adsbase;

public class Ad {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
