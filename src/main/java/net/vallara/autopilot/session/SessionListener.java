package net.vallara.autopilot.session;

/**
 * Implemented by SessionReporter, which forwards each event to AutopilotProvider.
 */
public interface SessionListener {

    /**
     * 会话开始
     */
    void onSessionStart();

    /**
     * 会话结束
     *
     * @param duration 会话时长
     */
    void onSessionEnd(long duration);

    /**
     * 在回话过程中进入背景
     */
    void onEnterBackground();

    /**
     * 在会话过程中进入前台
     */
    void onEnterForeground();
}
