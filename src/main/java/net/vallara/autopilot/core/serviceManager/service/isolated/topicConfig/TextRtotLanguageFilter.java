/*
 * Accepts every case except those of type text_rtot, which pass only when their case language
 * equals the app's current language tag.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig;

import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.utils.AppUtils;

public final class TextRtotLanguageFilter implements TopicCaseFilter {
    @Override
    public boolean accept(TopicCase topicCase) {
        if ("text_rtot".equals(topicCase.getCaseType())) {
            return AppUtils.getLanguageTag().equals(topicCase.getCaseLan());
        }
        return true;
    }
}
