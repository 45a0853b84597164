package net.vallara.autopilot.core.serviceManager.service.main.settings;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.ManagedService;

/**
 * Settings of the SDK that the remote config may change: intervals in seconds, the session end
 * delay, the language support flag and the server URLs.
 */
public abstract class AccountInfo extends ManagedService {

    public abstract int getCustomAudienceChangedInterval();

    public abstract int getConnectivityStatusChangedInterval();

    public abstract int getTimerInterval();

    public abstract int getSessionEndDelay();

    public abstract boolean isSupportLanguages();

    public abstract int getRtotPopupInterval();

    public abstract int getOneTimeInterval();

    public abstract int getObjectsInterval();

    @NonNull
    public abstract String getRemoteConfigDownloadUrl();

    @NonNull
    public abstract String getRemoteConfigUploadUrl();

    @NonNull
    public abstract String getObjectsDownloadUrl();

    @NonNull
    public abstract String getObjectsUploadUrl();
}
