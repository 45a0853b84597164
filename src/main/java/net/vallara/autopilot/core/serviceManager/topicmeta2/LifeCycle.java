/*
 * Four lifecycle kinds, whose ordinals follow declaration order from LIFE_TIME to RTOT_POPUP.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta2;

public enum LifeCycle {
    LIFE_TIME,
    ONE_DAY,
    ONE_TIME,
    RTOT_POPUP;
}
