package net.vallara.autopilot.core.serviceManager.service.common.session;

/**
 * 提供 App Session 开始时的回调。
 */
public interface SessionStartListener {
    /**
     * Session 开始回调。
     */
    public void onSessionStart();
}
