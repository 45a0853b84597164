package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for Umeng's analytics agent (the SDK isn't served): keeps the events and the
 * resumed/paused pages in memory, in order, so that a run can read them; nothing is uploaded.
 */
public class MobclickAgent {
    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    /** One recorded event: its name and parameters. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static final List<String> pages = new ArrayList<>();
    private static PageMode pageMode = PageMode.AUTO;

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> params) {
        events.add(new Event(eventId, params == null ? new HashMap<>() : new HashMap<>(params)));
    }

    public static synchronized void onResume(Context context) {
        pages.add("resume " + context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        pages.add("pause " + context.getClass().getName());
    }

    public static synchronized void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static synchronized PageMode getPageCollectionMode() {
        return pageMode;
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized List<String> getPages() {
        return new ArrayList<>(pages);
    }
}
