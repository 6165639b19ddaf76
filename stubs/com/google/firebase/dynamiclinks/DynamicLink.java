// Stand-in for Firebase Dynamic Links' DynamicLink with its Builder and the Android / iOS parameter
// builders: buildDynamicLink() makes the long link locally, <domain prefix>?link=<link>&apn=<package>&ibi=<bundle id>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Builds links offline: buildDynamicLink only joins the prefix with the link, apn and ibi query
 * parameters and checks none of them, and this stub has no buildShortDynamicLink, which in the
 * Firebase client asks the Firebase server for a short link.
 */
public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) { this.uri = uri; }

    public Uri getUri() { return uri; }

    public static class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) { this.packageName = packageName; }

        public static class Builder {
            private final String packageName;

            public Builder(String packageName) { this.packageName = packageName; }

            public AndroidParameters build() { return new AndroidParameters(packageName); }
        }
    }

    public static class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) { this.bundleId = bundleId; }

        public static class Builder {
            private final String bundleId;

            public Builder(String bundleId) { this.bundleId = bundleId; }

            public IosParameters build() { return new IosParameters(bundleId); }
        }
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters android;
        private IosParameters ios;

        Builder() { }

        public Builder setLink(Uri link) { this.link = link; return this; }
        public Builder setDomainUriPrefix(String prefix) { this.domainUriPrefix = prefix; return this; }
        public Builder setAndroidParameters(AndroidParameters parameters) { this.android = parameters; return this; }
        public Builder setIosParameters(IosParameters parameters) { this.ios = parameters; return this; }

        public DynamicLink buildDynamicLink() {
            Uri.Builder b = Uri.parse(domainUriPrefix).buildUpon();
            if (link != null) b.appendQueryParameter("link", link.toString());
            if (android != null) b.appendQueryParameter("apn", android.packageName);
            if (ios != null) b.appendQueryParameter("ibi", ios.bundleId);
            return new DynamicLink(b.build());
        }
    }
}
