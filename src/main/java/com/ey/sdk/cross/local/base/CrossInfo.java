/*
 * Holds one entry's text fields and an integer weight as a mutable record with no logic of its
 * own. Every field is public and also has a plain getter and setter, so callers can read or write
 * it either way, and nothing validates or copies the values.
 */
package com.ey.sdk.cross.local.base;

/**
 * A new instance has every String field null and weight zero until it is set, so readers should
 * expect null for any field that was never filled in.
 */
public class CrossInfo {

    public String clickTrackingUrl;

    public String description;

    public String gameName;

    public String impressionTrackingUrl;

    public String packageName;

    public String pictureUrl;

    public String platform;

    public String rewardData;

    public String storeAppUrl;

    /**
     * The only numeric field; setWeight stores any int unchecked, including zero or negative
     * values.
     */
    public int weight;

    /**
     * Each getter returns the stored reference as is, so it may return null.
     */
    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getGameName() {
        return gameName;
    }

    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRewardData() {
        return rewardData;
    }

    public String getStoreAppUrl() {
        return storeAppUrl;
    }

    public int getWeight() {
        return weight;
    }

    public void setClickTrackingUrl(String clickTrackingUrl) {
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setImpressionTrackingUrl(String impressionTrackingUrl) {
        this.impressionTrackingUrl = impressionTrackingUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRewardData(String rewardData) {
        this.rewardData = rewardData;
    }

    public void setStoreAppUrl(String storeAppUrl) {
        this.storeAppUrl = storeAppUrl;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
