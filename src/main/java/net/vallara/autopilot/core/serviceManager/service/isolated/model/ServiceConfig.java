/*
 * Bundles the parsed parts of a service's configuration into one object whose fields are set once
 * in the constructor. These parts are topic rules, topic and app event metadata, names, three
 * lists of topic cases, settings, sampling, routing, labels and metadata. Callers fill a
 * ServiceConfigBuilder through its chainable setters and then call build, which passes every field
 * straight to the constructor, so any field never set stays null. Most list fields are wrapped in
 * read-only views over the caller's lists, while the other fields keep the references they were
 * given. Getters return the stored values as they are, including null.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.model;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.appevent.meta.AppEventMeta;
import net.vallara.autopilot.core.serviceManager.topicmeta.TopicEventMeta;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;

public final class ServiceConfig {
    @Nullable
    private final List<TopicInfo> rules;
    @Nullable
    private final List<TopicEventMeta> events;
    @Nullable
    private final List<AppEventMeta> bindings;
    @Nullable
    private final List<String> names;
    @Nullable
    private final List<TopicCase> filters;
    @Nullable
    private final List<TopicCase> overrides;
    @Nullable
    private final List<TopicCase> extras;
    @Nullable
    private final ServiceSettings settings;
    @Nullable
    private final EventSettings sampling;
    @Nullable
    private final ServiceSection routing;
    @Nullable
    private final Map<String, String> labels;
    @Nullable
    private final OccasionConfig metadata;

    /**
     * The parameter order differs from the field order: extras comes before filters and overrides.
     * Positional callers must follow this parameter list rather than the field declarations.
     */
    public ServiceConfig(@Nullable List<TopicInfo> rules, @Nullable List<TopicEventMeta> events, @Nullable List<AppEventMeta> bindings, @Nullable List<String> names,
                         @Nullable List<TopicCase> extras, @Nullable List<TopicCase> filters, @Nullable List<TopicCase> overrides,
                         @Nullable ServiceSettings settings, @Nullable EventSettings sampling,
                         @Nullable ServiceSection routing, @Nullable Map<String, String> labels,
                         @Nullable OccasionConfig metadata) {
        // A null list stays null rather than becoming empty, so the matching getter can return
        // null.
        this.rules = unmodifiableCopy(rules);
        this.events = unmodifiableCopy(events);
        this.bindings = unmodifiableCopy(bindings);
        this.names = unmodifiableCopy(names);
        this.filters = filters;
        this.overrides = unmodifiableCopy(overrides);
        this.extras = unmodifiableCopy(extras);
        this.settings = settings;
        this.sampling = sampling;
        this.routing = routing;
        this.labels = labels;
        this.metadata = metadata;
    }


    /**
     * Returns a read-only view backed by the given list, not a copy. Later changes made through
     * another reference to that list still show up, and add or remove calls on the view throw
     * UnsupportedOperationException. The wildcard lets a list of a subtype be stored as List<T>.
     */
    @Nullable
    private static <T> List<T> unmodifiableCopy(@Nullable List<? extends T> list) {
        if (list == null) {
            return null;
        }
        return Collections.unmodifiableList(list);
    }

    @Nullable
    public List<TopicInfo> getRules() {
        return rules;
    }

    @Nullable
    public List<TopicEventMeta> getEvents() {
        return events;
    }

    @Nullable
    public List<AppEventMeta> getBindings() {
        return bindings;
    }

    @Nullable
    public List<String> getNames() {
        return names;
    }

    @Nullable
    public List<TopicCase> getExtras() {
        return extras;
    }

    @Nullable
    public List<TopicCase> getFilters() {
        return filters;
    }

    @Nullable
    public List<TopicCase> getOverrides() {
        return overrides;
    }

    @Nullable
    public ServiceSettings getSettings() {
        return settings;
    }

    @Nullable
    public EventSettings getSampling() {
        return sampling;
    }

    @Nullable
    public ServiceSection getRouting() {
        return routing;
    }

    @Nullable
    public Map<String, String> getLabels() {
        return labels;
    }

    /**
     * A mutable builder that does no validation. Each setter stores the reference it is given and
     * returns this so calls can be chained. One builder can be built more than once, and every
     * resulting config then wraps the same list instances.
     */
    public static final class ServiceConfigBuilder {
        @Nullable
        List<TopicInfo> rules;

        @Nullable
        List<TopicEventMeta> events;

        @Nullable
        List<AppEventMeta> bindings;

        @Nullable
        List<String> names;

        @Nullable
        List<TopicCase> filters;

        @Nullable
        List<TopicCase> overrides;

        @Nullable
        List<TopicCase> extras;
        @Nullable
        ServiceSettings settings;
        @Nullable
        EventSettings sampling;
        @Nullable
        ServiceSection routing;
        @Nullable
        Map<String, String> labels;
        /**
         * Set only through setMetadata and passed to the constructor as its last argument.
         */
        @Nullable
        private OccasionConfig metadata;


        /**
         * Setters can be called in any order. Calling one again replaces the earlier value, and
         * passing null clears it.
         */
        public ServiceConfigBuilder setRules(@Nullable List<TopicInfo> rules) {
            this.rules = rules;
            return this;
        }


        public ServiceConfigBuilder setLabels(@Nullable Map<String, String> labels) {
            this.labels = labels;
            return this;
        }

        public ServiceConfigBuilder setSettings(@Nullable ServiceSettings settings) {
            this.settings = settings;
            return this;
        }

        public ServiceConfigBuilder setMetadata(@Nullable OccasionConfig metadata) {
            this.metadata = metadata;
            return this;
        }

        public ServiceConfigBuilder setSampling(@Nullable EventSettings sampling) {
            this.sampling = sampling;
            return this;
        }

        public ServiceConfigBuilder setRouting(@Nullable ServiceSection routing) {
            this.routing = routing;
            return this;
        }

        /**
         * Passes extras, filters and overrides in the constructor's order, not in the order the
         * fields are declared. All three are List<TopicCase>, so reordering them would compile and
         * silently swap the lists.
         */
        public ServiceConfig build() {
            return new ServiceConfig(rules, events, bindings, names, extras, filters, overrides, settings, sampling, routing, labels, metadata);
        }

        public ServiceConfigBuilder setEvents(@Nullable List<TopicEventMeta> events) {
            this.events = events;
            return this;
        }

        public ServiceConfigBuilder setBindings(@Nullable List<AppEventMeta> bindings) {
            this.bindings = bindings;
            return this;
        }

        public ServiceConfigBuilder setNames(@Nullable List<String> names) {
            this.names = names;
            return this;
        }

        public ServiceConfigBuilder setExtras(@Nullable List<TopicCase> extras) {
            this.extras = extras;
            return this;
        }

        public ServiceConfigBuilder setFilters(@Nullable List<TopicCase> filters) {
            this.filters = filters;
            return this;
        }

        public ServiceConfigBuilder setOverrides(@Nullable List<TopicCase> overrides) {
            this.overrides = overrides;
            return this;
        }
    }

}
