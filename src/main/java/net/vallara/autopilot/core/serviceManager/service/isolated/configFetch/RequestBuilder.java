/*
 * Builds config-fetch requests from a cached map of per-topic Constraint objects, and updates that
 * map when responses arrive. The constructor fills the map through shouldInit from every
 * registered topic and its stored update info. buildRequest filters the map, picks an audience
 * level and assembles the body through RequestJsonBuilder. After the server answers,
 * onConfigUpdated reads the topics listed in the sent body back, stores their new case ids and
 * rebuilds their constraints. It then commits the report version to session state. refreshTopics
 * clears case ids for chosen topics, and every change swaps in a new unmodifiable map instead of
 * editing the old one.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configFetch;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.constraint.Constraint;
import net.vallara.autopilot.core.constraint.ConstraintFactory;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.property.VersionedUserProperty;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfoModel;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.remote.HttpMethod;
import net.vallara.autopilot.utils.AppUtils;

public final class RequestBuilder implements RequestFactory, PilotConfigListener {
    @NonNull
    private final Context appContext;
    @NonNull
    private final Topic environment;
    @NonNull
    private final ServiceManager clientType;
    @NonNull
    private final AccountInfo serverUrls;
    @NonNull
    private final SessionServiceBase syncState;
    @NonNull
    private final SampleServiceBase sdkConfig;
    @NonNull
    private final ConfigService session;
    @NonNull
    private final TopicUpdateInfoModel topicStore;
    @NonNull
    private final TopicRegistry topicRegistry;

    /**
     * Topic id to constraint. It is always an unmodifiable map, replaced whole by shouldInit and
     * mergeTopics and never edited in place.
     */
    private Map<String, Constraint> topics;


    public RequestBuilder(@NonNull Context context, @NonNull Topic environment, @NonNull ServiceManager clientType,
                          @NonNull TopicUpdateInfoModel topicStore, @NonNull TopicRegistry topicRegistry,
                          @NonNull AccountInfo serverUrls,
                          @NonNull ConfigService session, @NonNull SessionServiceBase syncState,
                          @NonNull SampleServiceBase sdkConfig) {
        // Keeps the application context, which lives as long as the process, instead of a caller
        // context that may be short-lived.
        appContext = context.getApplicationContext();
        this.environment = environment;
        this.clientType = clientType;
        this.topicStore = topicStore;
        this.topicRegistry = topicRegistry;
        this.serverUrls = serverUrls;
        this.session = session;
        this.syncState = syncState;
        this.sdkConfig = sdkConfig;
        // Must run last, because shouldInit reads topicRegistry, topicStore, serverUrls and
        // appContext, which are assigned above.
        shouldInit();
    }

    @NonNull
    private JsonObject buildPayload(Map<String, Constraint> topics, JsonObject customAudience, int requestType) {
        JsonArray capacity = new JsonArray();
        JsonObject scene = new JsonObject();
        JsonArray lanTopics = new JsonArray();
        for (Constraint constraint : topics.values()) {
            String topic = constraint.getTopicId();
            String sceneId = constraint.getKey();
            if (constraint.isEnabled()) {
                lanTopics.add(topic);
            } else {
                capacity.add(topic);
            }
            if (!TextUtils.isEmpty(sceneId)) {
                scene.addProperty(topic, sceneId);
            }
        }
        ServiceConfig config = this.session.getConfig();
        JsonObject requestJson = RequestJsonBuilder.buildRequestBody(appContext, environment, clientType, this.sdkConfig, config, customAudience, requestType);
        // Empty arrays are left out, but scene is always added, even when empty; extractTopics
        // reads these two arrays back later.
        if (capacity.size() > 0) {
            requestJson.add("capacity", capacity);
        }
        requestJson.add("scene", scene);
        if (lanTopics.size() > 0) {
            requestJson.add("lan_topics", lanTopics);
        }
        return requestJson;
    }

    /**
     * Returns capacity topics first, then lan_topics, skipping empty strings. A body without
     * either array gives an empty list, so onConfigUpdated handles exactly the topics that were
     * sent.
     */
    private List<String> extractTopics(JsonObject requestJson) {
        List<String> result = new ArrayList<>();
        JsonArray capacity = JsonUtils.getJsonArray(requestJson, "capacity");
        JsonArray lanTopics = JsonUtils.getJsonArray(requestJson, "lan_topics");
        if (capacity != null && capacity.size() > 0) {
            for (JsonElement jsonElement : capacity) {
                String topic = JsonUtils.getString(jsonElement);
                if (!TextUtils.isEmpty(topic)) {
                    result.add(topic);
                }
            }
        }
        if (lanTopics != null && lanTopics.size() > 0) {
            for (JsonElement jsonElement : lanTopics) {
                String topic = JsonUtils.getString(jsonElement);
                if (!TextUtils.isEmpty(topic)) {
                    result.add(topic);
                }
            }
        }
        return result;
    }

    private void shouldInit() {
        // Topics for which ConstraintFactory returns null get no entry, so buildRequest never
        // sends them.
        Map<String, Constraint> constraintMap = new HashMap<>();
        List<TopicInfo> typeMetas = topicRegistry.getAllTopics();
        for (TopicInfo typeMeta : typeMetas) {
            String topicId = typeMeta.getTopicId();
            TopicUpdateInfo topicUpdateInfo = topicStore.getTopicUpdateInfo(topicId);
            Constraint constraint = ConstraintFactory.createConstraint(appContext, serverUrls, typeMeta, topicUpdateInfo);
            if (constraint != null) {
                constraintMap.put(topicId, constraint);
            }
        }
        topics = Collections.unmodifiableMap(constraintMap);
    }

    private Map<String, Constraint> filterTopics(boolean isFull, boolean expLaunch, boolean lifeTimeOnly) {
        Map<String, Constraint> filtered = new HashMap<>();
        for (Map.Entry<String, Constraint> entry : topics.entrySet()) {
            String topicId = entry.getKey();
            Constraint constraint = entry.getValue();
            // Full requests keep only OBJECTS topics, and other requests keep everything except
            // OBJECTS. For example, with isFull true, a non-OBJECTS topic makes the right side
            // true, so it is skipped.
            if (isFull == (constraint.getTopicInfo() != TopicType.OBJECTS)) {
                continue;
            }
            if (lifeTimeOnly && !constraint.getTopicInfo().isLifeTime()) {
                continue;
            }

            // Final gate: the expLaunch flag comes from buildRequest's isDaemon argument.
            if (constraint.isAllowed(expLaunch)) {
                filtered.put(topicId, constraint);
            }
        }
        return filtered;
    }

    private void mergeTopics(List<Constraint> topicConstraints) {
        // Copies the current map and overwrites entries with the same topic id. Topics absent from
        // the list keep their old constraint, and the last duplicate in the list wins.
        Map<String, Constraint> newTopicMap = new HashMap<>(topics);
        for (Constraint topicConstraint : topicConstraints) {
            newTopicMap.put(topicConstraint.getTopicId(), topicConstraint);
        }
        topics = Collections.unmodifiableMap(newTopicMap);
    }

    @Override
    @Nullable
    public PayloadRequest buildRequest(boolean isDaemon, boolean isFull, boolean lifeTimeOnly) {
        // Full requests use the objects URL; all others use the remote-config URL.
        String url = isFull ? serverUrls.getObjectsDownloadUrl() : serverUrls.getRemoteConfigDownloadUrl();
        Map<String, Constraint> constraints = filterTopics(isFull, isDaemon, lifeTimeOnly);

        VersionedUserProperty userProperties = session.getConfig().getOverrides();

        // 1: full audience, 2: custom audience only, 0: neither
        int requestType;
        // If today differs from the day of syncState.getInstallTime(), the level is 1 whatever the
        // event limit is. Otherwise it is 2 only when the config event limit differs from
        // syncState.getUpdateTime(), else 0.
        if (!AppUtils.isSameDay(System.currentTimeMillis(), syncState.getInstallTime())) {
            requestType = 1;
        } else if (session.getConfig().getEventLimit() != syncState.getUpdateTime()) {
            requestType = 2;
        } else {
            requestType = 0;
        }
        // A full request with no OBJECTS topics is skipped. A normal request with no topics still
        // goes out when the level is 1 or 2, because the body then carries audience data.
        if (isFull) {
            if (constraints.size() == 0) {
                return null;
            }
        } else {
            if (constraints.size() == 0 && requestType == 0) {
                return null;
            }
        }

        JsonObject payload = buildPayload(constraints, userProperties.getUserProperty(), requestType);
        // The event limit is read here again, and onConfigUpdated later stores it as the last
        // real-time report version.
        return new PayloadRequest(url, isFull, payload, HttpMethod.POST, requestType, session.getConfig().getEventLimit());
    }

    public void refreshTopics(List<String> topics) {
        List<TopicUpdateInfo> updateInfos = new ArrayList<>();
        List<Constraint> updatedTopicConstraints = new ArrayList<>();
        // This loop runs over the argument, which shadows the topics field; mergeTopics below
        // works on the field.
        for (String topic : topics) {
            TopicUpdateInfo updateInfo = topicStore.getTopicUpdateInfo(topic);
            // Topics with no stored update info or no registry entry are skipped entirely.
            if (updateInfo == null) {
                continue;
            }
            TopicInfo typeMeta = topicRegistry.getTopic(topic);
            if (typeMeta == null) {
                continue;
            }
            // Rewrites the info with a null case id, keeping the last successful fetch time and
            // the default flag.
            TopicUpdateInfo newUpdateInfo = new TopicUpdateInfo(updateInfo.getTopicId(), null, updateInfo.getLastFetchSuccessTime(), updateInfo.isDefault());
            updateInfos.add(newUpdateInfo);
            Constraint constraint = ConstraintFactory.createConstraint(appContext, serverUrls, typeMeta, newUpdateInfo);
            if (constraint != null) {
                updatedTopicConstraints.add(constraint);
            }
        }

        topicStore.updateTopicUpdateInfos(updateInfos);
        mergeTopics(updatedTopicConstraints);
    }

    @Override
    public void onConfigUpdated(PayloadRequest request, Map<String, TopicCase> remoteTopics) {
        List<Constraint> newTopicConstraints = new ArrayList<>();
        List<TopicUpdateInfo> updateInfoList = new ArrayList<>();
        for (String topic : extractTopics(request.getBody())) {
            Constraint oldConstraint = topics.get(topic);
            TopicCase remoteTopic = remoteTopics.get(topic);

            boolean isDefault;
            String caseId;
            // A server case wins and is marked non-default. Without one, the old constraint keeps
            // its key and reports isNew() as the default flag. A topic with neither gets an empty
            // case id and is marked default.
            if (remoteTopic != null) {
                isDefault = false;
                caseId = remoteTopic.getCaseId();
            } else if (oldConstraint != null) {
                isDefault = oldConstraint.isNew();
                caseId = oldConstraint.getKey();
            } else {
                isDefault = true;
                caseId = "";
            }

            // Fetch time is stamped now for every topic that was sent, whether or not the server
            // returned a case for it.
            TopicUpdateInfo updateInfo = new TopicUpdateInfo(topic, caseId, System.currentTimeMillis(), isDefault);
            TopicInfo typeMeta = topicRegistry.getTopic(topic);
            // Topics no longer in the registry are dropped here, so they are neither stored nor
            // merged.
            if (typeMeta == null) {
                continue;
            }
            Constraint newConstraint = ConstraintFactory.createConstraint(appContext, serverUrls, typeMeta, updateInfo);

            // The update info is stored even when the factory gives no constraint for it.
            updateInfoList.add(updateInfo);
            if (newConstraint != null) {
                newTopicConstraints.add(newConstraint);
            }
        }

        mergeTopics(newTopicConstraints);
        topicStore.updateTopicUpdateInfos(updateInfoList);

        SessionServiceBase.SessionEventBuilder builder = syncState.newEventBuilder().setLastRealTimeReportVersion(request.getVersion());

        // Only level-1 requests, which carried the full audience, advance the full user-property
        // report time.
        if (request.getType() == 1) {
            builder.setLastFullUserPropertyReportTime(System.currentTimeMillis());
        }

        builder.commit();
        // Removes the stored sample_random, so the next body built by addSampleRandom no longer
        // includes it.
        RequestJsonBuilder.clearSampleRandom(appContext, environment, session);
    }
}
