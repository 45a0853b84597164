package net.vallara.autopilot.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * A case id is empty when it is empty or names a rule case ("rule-..."): such cases come from
     * the topic's rules, not from a test set.
     */
    public static boolean isEmptyCaseId(String caseId) {
        return TextUtils.isEmpty(caseId) || caseId.startsWith("rule-");
    }

    /**
     * Case ids that are not reported for one-time topics: the empty ones.
     */
    public static boolean isIgnored(String caseId) {
        return isEmptyCaseId(caseId);
    }

    /**
     * Case ids that an event does not carry: the empty ones.
     */
    public static boolean isInvalid(String caseId) {
        return isEmptyCaseId(caseId);
    }
}
