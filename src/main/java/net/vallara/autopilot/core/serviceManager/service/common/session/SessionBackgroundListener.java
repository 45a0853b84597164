package net.vallara.autopilot.core.serviceManager.service.common.session;

/**
 * 提供 App Session 进入后台时的回调。
 */
public interface SessionBackgroundListener {

    /**
     * Session 进入后台回调。
     *
     * @param backgroundTimeInMills 进入后台的时间（毫秒）
     */
    void onSessionBackground(long backgroundTimeInMills);
}
