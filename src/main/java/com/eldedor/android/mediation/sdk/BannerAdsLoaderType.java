/*
 * Enumerates banner loader kinds as IAdsLoaderType values; its one constant is mopub_banner.
 */
package com.eldedor.android.mediation.sdk;

public enum BannerAdsLoaderType implements IAdsLoaderType {
    mopub_banner
}
