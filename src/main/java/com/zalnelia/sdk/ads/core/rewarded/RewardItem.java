/*
 * Holds the reward amount handed to listeners when a reward is earned.
 */
package com.zalnelia.sdk.ads.core.rewarded;

public class RewardItem {

    private int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
