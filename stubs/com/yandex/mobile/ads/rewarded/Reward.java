// Stand-in for the Yandex Mobile Ads SDK's reward (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads.rewarded;

public class Reward {
    private final int amount;
    private final String type;

    Reward(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
