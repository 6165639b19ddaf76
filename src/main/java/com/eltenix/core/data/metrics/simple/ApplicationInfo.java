/*
 * Builds an application metric from the package name plus the installed package's version name and
 * version code.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.eltenix.core.data.metrics.Metric;

/** Application snapshot metric, code "ai": package, version name and code. */
@SuppressWarnings("deprecation")
public final class ApplicationInfo extends Metric {
    private static final long serialVersionUID = 1L;

    public ApplicationInfo(Context context) {
        super("Application Info", "ai");
        addParameter("packageName", context.getPackageName());
        // If the package lookup throws, the metric carries only the package name and the
        // timestamp.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            addParameter("appVersion", info.versionName);
            addParameter("codeVersion", info.versionCode);
        } catch (Exception ignored) {
        }
    }
}
