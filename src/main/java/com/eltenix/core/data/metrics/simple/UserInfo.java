/*
 * Builds the user metric with code "ui" from the device locale, carrier, network operator, the
 * http.agent system property and, when given, a user id and registration time. The one-argument
 * constructor takes the user id from SDKClient and passes 0 for registered, so that path never
 * adds "registered".
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.TelephonyUtils;

import java.util.Locale;

@SuppressWarnings("all")
public final class UserInfo extends Metric {
    private static final long serialVersionUID = 3534202138558134410l;

    public UserInfo(Context context) {
        this(context, SDKClient.getInstance().getUserUdid(), 0);
    }

    public UserInfo(Context context, String userId, long registered) {
        super("User Info", "ui");

        Locale locale = context.getResources().getConfiguration().locale;
        // A null locale is recorded as an empty string rather than skipped.
        addParameter("locale", locale == null ? "" : locale.toString());

        String carrier = TelephonyUtils.getCarrier(context);
        if (!carrier.equals("")) {
            addParameter("carrier", carrier);
        }

        int networkOperatorValue = TelephonyUtils.getNetworkOperator(context);
        // An operator value of 0 counts as none and is left out.
        if (networkOperatorValue != 0) {
            addParameter("networkOperator", networkOperatorValue);
        }

        addParameter("userAgent", System.getProperty("http.agent"));

        if (userId != null && !userId.equals("")) {
            addParameter("crossUid", userId);
        }
        // Only positive registration times are added; 0 or negative means none.
        if (registered > 0) {
            addParameter("registered", registered);
        }
    }
}
