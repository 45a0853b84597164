package net.vallara.autopilot.core.serviceManager.service.common.session;

/**
 * 提供 App Session 重新回到前台时的回调。
 */
public interface SessionForegroundListener {

    /**
     * Session 重新回到前台时的回调。
     */
    public void onSessionForeground();
}
