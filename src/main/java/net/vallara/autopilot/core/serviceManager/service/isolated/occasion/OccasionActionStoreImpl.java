package net.vallara.autopilot.core.serviceManager.service.isolated.occasion;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.ActionRecord;
import net.vallara.autopilot.core.OccasionActionImpl;
import net.vallara.autopilot.core.constraint.Constraint;
import net.vallara.autopilot.core.constraint.ConstraintFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;

/**
 * Keeps, per account, the occasion actions performed (type, id, last value and time, by action
 * key) and answers which of them the trigger topic's constraint lets through now: the
 * constraint of the trigger's topic type (one_day, one_time, life_time, occasion_value_mgt, ...)
 * judges each action by the time it was last performed.
 */
public final class OccasionActionStoreImpl extends OccasionActionStore {
    private TopicRegistry topicRegistry;
    private AccountInfo accountInfo;
    private SharedPreferences actions;

    @Override
    protected boolean shouldInit() {
        topicRegistry = getModule(TopicRegistry.class);
        accountInfo = getService(AccountInfo.class);
        actions = context.getSharedPreferences("autopilot_occasion_actions" + getTopic().getName(), Context.MODE_PRIVATE);
        return topicRegistry != null && accountInfo != null;
    }

    @Override
    public List<OccasionActionImpl> getOccasionActions(String occasionId, int count) {
        List<OccasionActionImpl> passed = new ArrayList<>();
        TopicInfo trigger = topicRegistry.getTopic(occasionId);
        if (trigger == null) {
            return passed;
        }
        for (Map.Entry<String, ?> entry : actions.getAll().entrySet()) {
            JsonObject action = JsonParser.parseString((String) entry.getValue()).getAsJsonObject();
            if (action.get("type").getAsInt() != count) {
                continue;
            }
            TopicUpdateInfo performed = new TopicUpdateInfo(occasionId, entry.getKey(), action.get("time").getAsLong(), false);
            Constraint constraint = ConstraintFactory.createConstraint(context, accountInfo, trigger, performed);
            if (constraint != null && constraint.isAllowed(false)) {
                passed.add(new OccasionActionImpl(count, action.get("id").getAsString(), entry.getKey(),
                        action.get("value").getAsDouble()));
            }
        }
        return passed;
    }

    @Override
    public void registerOccasionListener(ActionRecord occasionActiveRecord) {
        JsonObject action = new JsonObject();
        action.addProperty("type", occasionActiveRecord.getOccasionType());
        action.addProperty("id", occasionActiveRecord instanceof OccasionActionImpl
                ? ((OccasionActionImpl) occasionActiveRecord).getActionId() : occasionActiveRecord.getActionKey());
        action.addProperty("value", occasionActiveRecord.getValue());
        action.addProperty("time", System.currentTimeMillis());
        actions.edit().putString(occasionActiveRecord.getActionKey(), action.toString()).apply();
    }
}
