/*
 * Maps integer codes to resource states. fromCode turns any code other than 0, 1 or 2, including
 * UNKNOWN's own -1, into UNKNOWN.
 */
package net.vallara.autopilot.core.serviceManager.topiccase;

public enum ResourceStatus {
    UNKNOWN(-1),
    NOT_INCLUDE(0),
    COMPLETE(1),
    NOT_COMPLETE(2);

    private final int code;

    ResourceStatus(int code) {
        this.code = code;
    }

    public static ResourceStatus fromCode(int code) {
        switch (code) {
            case 0:
                return NOT_INCLUDE;
            case 1:
                return COMPLETE;
            case 2:
                return NOT_COMPLETE;
            default:
                return UNKNOWN;
        }
    }

    /**
     * True only for COMPLETE and NOT_INCLUDE, so a case whose resources are missing or unknown
     * counts as unavailable.
     */
    public boolean isAvailable()
    {
        return this.code == 1 || this.code == 0;
    }
}
