/*
 * Turns targeting values from a StartAppSettingsProvider into the three preference objects the
 * StartApp SDK takes: SDK-wide, per-request and native. Each create method reads the provider
 * again on every call and maps the gender string through a fixed lookup. The per-request and
 * native builders share the keyword and location helpers. The native builder sets only values that
 * are present, while the other two pass age, gender and minimum CPM through as read, nulls
 * included.
 */
package com.yandex.mobile.ads.mediation.base;

import android.location.Location;
import android.text.TextUtils;

import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.SDKAdPreferences;
import com.startapp.sdk.adsbase.model.AdPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StartAppAdPreferencesFactory {
    public StartAppAdPreferencesFactory(StartAppSettingsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    public final SDKAdPreferences createSdkPreferences() {
        String ageStr = paramsProvider.getAge();
        String genderStr = paramsProvider.getGender();

        SDKAdPreferences sdkPreferences = new SDKAdPreferences();
        sdkPreferences.setAge(ageStr);
        // Only the exact lowercase strings "female" and "male" map to a gender; any other value,
        // null included, yields null here.
        sdkPreferences.setGender(genderMap.get(genderStr));

        return sdkPreferences;
    }

    public final AdPreferences createAdPreferences() {
        String ageStr = paramsProvider.getAge();
        String genderStr = paramsProvider.getGender();
        Double minCpm = paramsProvider.getMinCpm();

        AdPreferences adPreferences = new AdPreferences();
        adPreferences.setAge(ageStr);
        adPreferences.setGender(genderMap.get(genderStr));
        adPreferences.setMinCpm(minCpm);

        applyKeywords(adPreferences);
        applyLocation(adPreferences);

        return adPreferences;
    }

    public final NativeAdPreferences createNativePreferences() {
        final NativeAdPreferences preferences = new NativeAdPreferences();

        // Native requests always ask for one ad of non-video type, with the SDK downloading the
        // bitmaps.
        preferences.setAdsNumber(1);
        preferences.setAutoBitmapDownload(true);
        preferences.setType(Ad.AdType.NON_VIDEO);

        String age = paramsProvider.getAge();
        if (!TextUtils.isEmpty(age)) {
            preferences.setAge(age);
        }

        if (!paramsProvider.shouldUseNonVideo()) {
            preferences.setType(Ad.AdType.NON_VIDEO);
        }

        // Unmapped or missing gender strings give null, and the gender is then left unset rather
        // than passed on.
        SDKAdPreferences.Gender gender = genderMap.get(paramsProvider.getGender());
        if (gender != null) {
            preferences.setGender(gender);
        }

        Double minCpm = paramsProvider.getMinCpm();
        if (minCpm != null) {
            preferences.setMinCpm(minCpm);
        }

        applyKeywords(preferences);
        applyLocation(preferences);

        Integer primaryImageSize = paramsProvider.getPrimaryImageSize();
        if (primaryImageSize != null) {
            preferences.setPrimaryImageSize(primaryImageSize);
        }

        return preferences;
    }

    /**
     * Latitude and longitude are set together, and only when the provider has a location;
     * otherwise the preferences are left untouched.
     */
    private void applyLocation(AdPreferences preferences) {
        Location location = paramsProvider.getLocation();
        if (location != null) {
            preferences.setLatitude(location.getLatitude());
            preferences.setLongitude(location.getLongitude());
        }
    }

    /**
     * Joins the keywords with commas and no spaces, so ["news", "sport"] becomes "news,sport". An
     * empty list sets an empty string, and a null list leaves keywords unset.
     */
    private void applyKeywords(AdPreferences preferences) {
        List<String> keywords = paramsProvider.getKeywords();
        if (keywords != null) {
            StringBuilder builder = new StringBuilder();

            // Starts empty so that the first keyword gets no leading comma; every later keyword is
            // preceded by one.
            String delimiter = "";
            for (String keyword : keywords) {
                builder.append(delimiter);
                builder.append(keyword);
                delimiter = ",";
            }

            preferences.setKeywords(builder.toString());
        }
    }

    /**
     * Keys are case-sensitive, so "Male" finds no entry.
     */
    private final Map<String, SDKAdPreferences.Gender> genderMap = new HashMap<String, SDKAdPreferences.Gender>() {{
        put("female", SDKAdPreferences.Gender.FEMALE);
        put("male", SDKAdPreferences.Gender.MALE);
    }};

    private final StartAppSettingsProvider paramsProvider;
}
