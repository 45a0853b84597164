/*
 * Moves data from an older storage layout into the newer models in one upgrade() call. It reads
 * two legacy JSON files under files/autopilot in turn. current_config.json becomes CurrentCase
 * records. last_config.json becomes TopicCases built by CaseFactory, which are delivered through
 * ConfigCallback, plus TopicUpdateInfo records. Each file is deleted once migrated, so a later
 * call finds nothing to do. Cases left in TopicCaseModel are then split into the available and
 * unavailable stores. Stored events are copied into NewUserEventModel on a background task, and
 * when the last run version is below 6.8.0, local-lifetime cases are handed to LifeCycleManager.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.topiccase2.TopicCaseModel;
import net.vallara.autopilot.core.serviceManager.event.BaseEventStore;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.core.serviceManager.localcase.LifeCycleManager;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.topic.available.AvailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCase;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModel;
import net.vallara.autopilot.core.serviceManager.topic.unavailable.UnavailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.userevent.store.NewUserEventModel;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfoModel;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.utils.AppInfoUtils;
import net.vallara.autopilot.utils.CollectionUtils;
import net.vallara.autopilot.utils.Logger;

final class CompatUpgradeService {
    @NonNull
    private final Context context;
    @NonNull
    private final CurrentCaseModel currentCaseModel;
    @NonNull
    private final TopicUpdateInfoModel topicUpdateInfoModel;
    @NonNull
    private final ConfigCallback configCallback;
    @NonNull
    private final SessionServiceBase sessionService;
    @NonNull
    private final TopicCaseModel topicCaseModel;
    @NonNull
    private final AvailableTopicCaseBase availableTopicCase;
    @NonNull
    private final UnavailableTopicCaseBase unavailableTopicCase;
    @NonNull
    private final BaseEventStore eventStore;
    @NonNull
    private final NewUserEventModel newUserEventModel;
    @NonNull
    private final TopicRegistry topicRegistry;
    @NonNull
    private final LifeCycleManager lifeCycleManager;

    /**
     * Only stores its collaborators; no migration happens until upgrade() is called.
     */
    CompatUpgradeService(@NonNull Context context,
                         @NonNull CurrentCaseModel currentCaseModel,
                         @NonNull TopicUpdateInfoModel topicUpdateInfoModel,
                         @NonNull ConfigCallback configCallback,
                         @NonNull SessionServiceBase sessionService,
                         @NonNull TopicCaseModel topicCaseModel,
                         @NonNull AvailableTopicCaseBase availableTopicCase,
                         @NonNull UnavailableTopicCaseBase unavailableTopicCase,
                         @NonNull BaseEventStore eventStore,
                         @NonNull NewUserEventModel newUserEventModel,
                         @NonNull TopicRegistry topicRegistry,
                         @NonNull LifeCycleManager lifeCycleManager) {
        this.context = context;
        this.currentCaseModel = currentCaseModel;
        this.topicUpdateInfoModel = topicUpdateInfoModel;
        this.configCallback = configCallback;
        this.sessionService = sessionService;
        this.topicCaseModel = topicCaseModel;
        this.availableTopicCase = availableTopicCase;
        this.unavailableTopicCase = unavailableTopicCase;
        this.eventStore = eventStore;
        this.newUserEventModel = newUserEventModel;
        this.topicRegistry = topicRegistry;
        this.lifeCycleManager = lifeCycleManager;
    }

    /**
     * Moves one kind of event, discrete or not, into NewUserEventModel. Every queried event is
     * inserted first, and deleteEvents then receives exactly that list. An empty result returns
     * early without any delete call.
     */
    private void processTasks(boolean isDiscrete) {
        List<AutopilotEventData> events = eventStore.queryEvents(isDiscrete, true, null);
        if (CollectionUtils.isEmpty(events)) {
            return;
        }

        for (AutopilotEventData event : events) {
            newUserEventModel.insertEvent(event);
        }

        eventStore.deleteEvents(isDiscrete, events);
    }

    /**
     * Collects the available case of each LOCAL_LIFE_TIME topic, skipping rule cases, and passes
     * the list to LifeCycleManager.replace. With no such topics there is no call. Topics that have
     * no qualifying case still lead to a call with an empty list.
     */
    private void removeExpiredCases() {
        List<TopicInfo> localLifeTimeTopics = topicRegistry.getTopicsByType(TopicType.LOCAL_LIFE_TIME);
        if (localLifeTimeTopics.size() <= 0) {
            return;
        }

        List<TopicCase> topicCasesToRemove = new ArrayList<>();
        for (TopicInfo topicInfo : localLifeTimeTopics) {
            TopicCase topicCase = availableTopicCase.getTopicCase(topicInfo.getTopicId());
            if (topicCase != null && !topicCase.isRuleCase()) {
                topicCasesToRemove.add(topicCase);
            }
        }

        lifeCycleManager.replace(topicCasesToRemove);
    }

    /**
     * Runs discrete events before non-discrete ones on a TaskRunner background task, so the caller
     * does not wait for the copy.
     */
    private void processAllTasksAsync() {
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                processTasks(true);
                processTasks(false);
            }
        });
    }

    /**
     * Empties the legacy TopicCaseModel into the newer stores, choosing the store by
     * isResAvailable. Default cases are copied to neither store, yet clearTopicCases is still
     * called whenever any case was loaded. A model holding only default cases, for example, gets
     * the clear call with nothing inserted.
     */
    private void migrateCases() {
        List<TopicCase> cases = topicCaseModel.getTopicCases();
        List<TopicCase> availableCases = new ArrayList<>();
        List<TopicCase> unavailableCases = new ArrayList<>();
        for (TopicCase topicCase : cases) {
            // 内置 case 不迁移
            if (topicCase.isDefaultCase()) {
                continue;
            }
            if (topicCase.isResAvailable()) {
                availableCases.add(topicCase);
            } else {
                unavailableCases.add(topicCase);
            }
        }

        // Each insert runs only for a non-empty list.
        if (!availableCases.isEmpty()) {
            availableTopicCase.insert(availableCases);
        }
        if (!unavailableCases.isEmpty()) {
            unavailableTopicCase.insert(unavailableCases);
        }

        if (!cases.isEmpty()) {
            topicCaseModel.clearTopicCases();
        }
    }

    private void migrateCurrentConfig() {
        final String currentConfigPath = context.getFilesDir() + "/autopilot/current_config.json";
        File configFile = new File(currentConfigPath);
        // A missing file returns at once and leaves CurrentCaseModel untouched.
        if (!configFile.exists()) {
            return;
        }

        // 迁移数据
        JsonObject jsonObject = JsonUtils.readJsonFile(currentConfigPath);

        List<CurrentCase> currentCaseList = new ArrayList<>();
        JsonObject topics = JsonUtils.getJsonObject(jsonObject, "topics");
        if (null != topics) {
            for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
                String topicId = entry.getKey();
                JsonObject configJo = JsonUtils.toJsonObject(entry.getValue());
                String caseId = JsonUtils.getString(configJo, "case_id");
                // The flag is true whenever "case_id" is absent or empty, the same test
                // migrateLastConfig uses for isBuiltUp.
                currentCaseList.add(new CurrentCase(topicId, caseId, TextUtils.isEmpty(caseId)));
            }
        }
        // Saved even when "topics" is missing, in which case an empty list is passed.
        currentCaseModel.saveCurrentCases(currentCaseList);

        // 删除旧数据
        try {
            // Deleting only after the save means a failed delete just leaves the file for the next
            // upgrade() to migrate again; failures are logged and never rethrown.
            boolean deleteSuccess = configFile.delete();
            if (!deleteSuccess) {
                Logger.error("CompatUpgradeService", "Delete current config file failed!");
            }
        } catch (Exception e) {
            Logger.error("CompatUpgradeService", "Delete current config file exception! exception = " + e.getMessage());
        }
    }

    private void migrateLastConfig() {
        final String lastConfigPath = context.getFilesDir() + "/autopilot/last_config.json";
        File configFile = new File(lastConfigPath);
        if (!configFile.exists()) {
            return;
        }

        // 迁移数据
        JsonObject jsonObject = JsonUtils.readJsonFile(lastConfigPath);
        JsonObject topics = JsonUtils.getJsonObject(jsonObject, "topics");
        // Without "topics" the method returns before the delete, so the file stays and is read
        // again on the next upgrade().
        if (null == topics) {
            return;
        }

        // App-wide language support defaults to false when app_meta or its flag is missing.
        // Together with each topic's is_sp_lan, which also defaults to false, it decides skipping
        // and stripping in CaseFactory.
        Boolean isSupportLanguages = JsonUtils.getBoolean(JsonUtils.getJsonObject(jsonObject, "app_meta"), "is_support_languages");
        if (isSupportLanguages == null) {
            isSupportLanguages = false;
        }

        List<TopicUpdateInfo> topicUpdateInfos = new ArrayList<>();
        List<TopicCase> topicCases = new ArrayList<>();
        // Read once and used as the fallback time for topics that lack their own remote-config
        // time; a value of -1 is never used as a fallback.
        long lastConfigTime = sessionService.getLastLaunchTime();
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            String topicId = entry.getKey();
            JsonObject configJo = JsonUtils.toJsonObject(entry.getValue());
            if (null == configJo) {
                continue;
            }

            // A topic without a case_id is built as a built-in case.
            boolean isBuiltUp = TextUtils.isEmpty(JsonUtils.getString(configJo, "case_id"));
            Boolean isSpLan = JsonUtils.getBoolean(configJo, "is_sp_lan");
            if (isSpLan == null) {
                isSpLan = false;
            }

            // 构造 Case
            TopicCase topicCase = CaseFactory.createCase(context, topicId, configJo, isBuiltUp, isSpLan, isSupportLanguages);
            // A case rejected by CaseFactory contributes neither a case nor update info.
            if (null == topicCase) {
                continue;
            }
            topicCases.add(topicCase);

            // 构造 TopicUpdateInfo
            Long lastGetRemoteConfigTime = JsonUtils.getLong(configJo, "autopilot_sdk_last_get_remote_config_time");
            // The stored time comes first, then the last launch time unless it is -1, otherwise no
            // TopicUpdateInfo is made. For example, no stored time and a launch time of 1000 gives
            // an entry with time 1000.
            if (lastGetRemoteConfigTime == null) {
                if (lastConfigTime != -1L) {
                    lastGetRemoteConfigTime = lastConfigTime;
                }
            }
            if (null != lastGetRemoteConfigTime) {
                topicUpdateInfos.add(new TopicUpdateInfo(topicId, topicCase.getCaseId(), lastGetRemoteConfigTime, TextUtils.isEmpty(topicCase.getCaseId())));
            }
        }

        // 回调配置
        ServiceConfig serviceConfig = new ServiceConfig.ServiceConfigBuilder().setOverrides(topicCases).build();
        // Overrides reach the callback before update infos are saved, and both happen before the
        // file is deleted.
        configCallback.onConfigReady(serviceConfig);
        topicUpdateInfoModel.updateTopicUpdateInfos(topicUpdateInfos);

        // 删除旧数据
        try {
            boolean deleteSuccess = configFile.delete();
            if (!deleteSuccess) {
                Logger.error("CompatUpgradeService", "Delete remote config file failed!");
            }
        } catch (Exception e) {
            Logger.error("CompatUpgradeService", "Delete remote config file exception! exception = " + e.getMessage());
        }
    }

    /**
     * Runs the three migrations synchronously in this order, then starts the event copy without
     * waiting for it, so removeExpiredCases can run while events are still being copied.
     */
    void upgrade() {
        // 迁移服务模型的数据
        migrateCurrentConfig();
        migrateLastConfig();
        migrateCases();

        processAllTasksAsync();

        // removeExpiredCases runs only when compareVersionPrefix reports the previous version as
        // lower than 6.8.0. It runs after migrateCases has inserted into availableTopicCase.
        if (AppInfoUtils.compareVersionPrefix(sessionService.getLastVersion(), "6.8.0", 3) < 0) {
            removeExpiredCases();
        }
    }
}
