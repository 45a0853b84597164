package com.bytedance.msdk.api;

/**
 * Stand-in for the Toutiao mediation SDK's config callback (see TTAdsSdk): told once the SDK's
 * config is there.
 */
public interface TTSettingConfigCallback {
    void configLoad();
}
