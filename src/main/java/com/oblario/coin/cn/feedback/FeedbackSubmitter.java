package com.oblario.coin.cn.feedback;

import com.oblario.coin.cn.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the user's feedback (its "email" and "content") with the app's analytics events.
 */
public final class FeedbackSubmitter {
    private FeedbackSubmitter() {
    }

    public static void submit(Map<String, String> info) {
        EventTracker.trackEvent("Feedback_Submit", new HashMap<String, Object>(info));
    }
}
