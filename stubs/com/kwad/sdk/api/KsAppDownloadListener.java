package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's app download listener (see KsAdSDK); the stand-in's ads are
 * no app downloads, so it is never called.
 */
public interface KsAppDownloadListener {
    void onIdle();

    void onDownloadStarted();

    void onProgressUpdate(int progress);

    void onDownloadFinished();

    void onDownloadFailed();

    void onInstalled();
}
