/*
 * Holds ten optional service settings, made up of seven integers, two strings and one flag. All
 * are set once in the constructor and returned unchanged by one getter each. Every field uses a
 * boxed type, so each can hold null.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.model;

import androidx.annotation.Nullable;

public final class ServiceSettings {
    /**
     * Boxed Integer: assigning a null result from its getter to an int throws
     * NullPointerException, so callers must check for null first.
     */
    @Nullable
    private final Integer maxEvents;
    @Nullable
    private final Integer maxTopics;
    @Nullable
    private final Integer retryCount;
    @Nullable
    private final Integer timeout;
    @Nullable
    private final Integer batchSize;
    @Nullable
    private final Integer interval;
    @Nullable
    private final Integer limit;
    @Nullable
    private final String endpoint;
    @Nullable
    private final String token;
    @Nullable
    private final Boolean enabled;


    /**
     * Arguments are positional and seven of them are Integer, so swapping two, such as timeout and
     * batchSize, compiles without error. limit is the seventh argument, after interval, although
     * its getter comes last.
     */
    public ServiceSettings(@Nullable Integer maxEvents, @Nullable Integer maxTopics, @Nullable Integer retryCount, @Nullable Integer timeout,
                           @Nullable Integer batchSize, @Nullable Integer interval, @Nullable Integer limit, @Nullable String endpoint,
                           @Nullable String token, @Nullable Boolean enabled) {
        this.maxEvents = maxEvents;
        this.maxTopics = maxTopics;
        this.retryCount = retryCount;
        this.timeout = timeout;
        this.batchSize = batchSize;
        this.interval = interval;
        this.limit = limit;
        this.endpoint = endpoint;
        this.token = token;
        this.enabled = enabled;
    }

    @Nullable
    public Integer getMaxEvents() {
        return maxEvents;
    }

    @Nullable
    public Integer getMaxTopics() {
        return maxTopics;
    }

    @Nullable
    public Integer getRetryCount() {
        return retryCount;
    }

    @Nullable
    public Integer getTimeout() {
        return timeout;
    }

    @Nullable
    public Integer getBatchSize() {
        return batchSize;
    }

    @Nullable
    public Integer getInterval() {
        return interval;
    }

    @Nullable
    public String getEndpoint() {
        return endpoint;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    /**
     * May return null. Using the result directly as an if condition unboxes it and throws
     * NullPointerException when it is null.
     */
    @Nullable
    public Boolean getEnabled() {
        return enabled;
    }

    @Nullable
    public Integer getLimit() {
        return limit;
    }
}
