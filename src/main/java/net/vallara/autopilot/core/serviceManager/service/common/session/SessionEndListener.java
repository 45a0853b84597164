package net.vallara.autopilot.core.serviceManager.service.common.session;

/**
 * 提供 App Session 结束时的回调。
 */
public interface SessionEndListener {

    /**
     * Session 结束回调。
     *
     * @param endTimeInMills 结束的时间（毫秒）
     */
    void onSessionEnd(long endTimeInMills);
}
