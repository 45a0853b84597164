/*
 * Immutable pair of a key and a count; only this package can create counters or read keys.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta2;

public final class TopicCounter {
    private final String key;
    private final int count;

    TopicCounter(String key, int count) {
        this.key = key;
        this.count = count;
    }

    String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }
}
