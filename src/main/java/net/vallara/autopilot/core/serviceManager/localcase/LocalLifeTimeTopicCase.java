/*
 * A topic case that disallows defaults and answers every creation request with
 * ResourceStatus.NOT_INCLUDE, so it never takes in a topic; it names its table
 * LOCAL_LIFE_TIMETOPIC_CASE and also listens for configuration through ConfigCallback.
 */
package net.vallara.autopilot.core.serviceManager.localcase;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.topiccase.ResourceStatus;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.utils.CollectionUtils;

public final class LocalLifeTimeTopicCase extends LifeCycleManager implements ConfigCallback {

    @Override
    public boolean isDefaultAllowed() {
        return false;
    }

    @Override
    public String getTableName() {
        return "LOCAL_LIFE_TIMETOPIC_CASE";
    }

    private void checkStartNode(@NonNull ServiceConfig config) {
        List<String> names = config.getNames();
        if (CollectionUtils.isEmpty(names)) {
            return;
        }
        checkEndNode(config);
    }

    private void checkEndNode(@NonNull ServiceConfig config) {
        if (CollectionUtils.isEmpty(config.getFilters())) {
            return;
        }
    }

    @Override
    public ResourceStatus createTopicCase(@NonNull final String topicId, @NonNull final JsonObject object) {
        // Both topicId and object are ignored and nothing is stored, so callers always see the
        // topic as not included.
        return ResourceStatus.NOT_INCLUDE;
    }

    /**
     * Runs when configuration arrives; both checks only read the names and filters lists of config
     * and change no state.
     */
    @Override
    public void onConfigReady(@NonNull ServiceConfig config) {
        checkStartNode(config);
        checkEndNode(config);
    }
}
