package com.obvadex.view;

/**
 * Stand-in for the ad SDK's native ad, which no registry serves. Ads are not rebuilt: no ad is
 * served, so the app never gets one and every getter answers null.
 */
public class NativeAd {
    public String getClickUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getText() {
        return null;
    }

    public String getPicUrl() {
        return null;
    }
}
