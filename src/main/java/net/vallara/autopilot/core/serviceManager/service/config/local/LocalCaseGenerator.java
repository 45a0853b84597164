/*
 * Builds topic cases for local-lifetime topics from the bundled config's "local_testsets" and
 * delivers them to the listener in a single ServiceConfig. generate does nothing in test mode, or
 * when "topics" or "local_testsets" is absent. Otherwise it picks a filter for each
 * LOCAL_LIFE_TIME topic. Debuggable builds use AudienceTargeting.selectCase with the
 * "local_testsets_order" list and a sequence number from PrefsStore; other builds match the test
 * sets against device parameters with resolveCases. A non-empty filter becomes a TopicCase through
 * CaseFactory only if TopicRegistry knows the topic and ProviderRegistry lets the case start.
 */
package net.vallara.autopilot.core.serviceManager.service.config.local;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.core.serviceManager.service.property.ClientInfo;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.CaseFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider.ProviderRegistry;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.AudienceTargeting;
import net.vallara.autopilot.utils.Logger;

// Used to generate life cycle and debug local filters
final class LocalCaseGenerator {

    @NonNull
    private final Context context;

    @NonNull
    private final DeviceSession deviceInfo;

    @NonNull
    private final PrefsStore sdkStatus;

    @NonNull
    private final TopicRegistry configSource;

    @NonNull
    private final AccountInfo appInfo;

    @NonNull
    private final JsonObject config;

    @NonNull
    private final ProviderRegistry caseFilter;

    @NonNull
    private final ConfigCallback listener;

    LocalCaseGenerator(@NonNull Context context, @NonNull DeviceSession deviceInfo, @NonNull PrefsStore sdkStatus, @NonNull ConfigCallback listener,
        @NonNull TopicRegistry configSource, @NonNull AccountInfo appInfo, @NonNull JsonObject config,
        @NonNull ProviderRegistry caseFilter) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.sdkStatus = sdkStatus;
        this.configSource = configSource;
        this.appInfo = appInfo;
        this.config = config;
        this.caseFilter = caseFilter;
        this.listener = listener;
    }

    /**
     * Packs client properties into the flat object that resolveCases matches against. The region
     * uses the network operator value whenever the SIM country is null or empty. ap_segment is
     * added as a number with addProperty, while the other values go through JsonUtils.put.
     */
    private JsonObject buildDeviceParams(ClientInfo clientInfo) {
        JsonObject param = new JsonObject();
        JsonUtils.put(param, "time_zone", clientInfo.getTimeZoneOffset());
        JsonUtils.put(param, "bundle_id", clientInfo.getDeviceId());
        String region = clientInfo.getSimCountry();
        if (TextUtils.isEmpty(region)) {
            region = clientInfo.getNetworkOperator();
        }
        JsonUtils.put(param, "region", region);
        JsonUtils.put(param, "platform", clientInfo.getUserAgent());
        JsonUtils.put(param, "os_version", clientInfo.getDeviceBrand());
        JsonUtils.put(param, "app_version", clientInfo.getDeviceModel());
        JsonUtils.put(param, "device_brand", clientInfo.getLocale());
        JsonUtils.put(param, "device_model", clientInfo.getTimeZoneId());
        param.addProperty("ap_segment", clientInfo.getScreenWidth());
        return param;
    }

    void generate() {
        Logger.debug("LocalConfigUpdateMgr ", "Start to generate local cases");

        // In test mode no filters are built and the listener is never called.
        if (deviceInfo.getClientInfo().isTestMode()) {
            return;
        }
        JsonObject localTestSets = JsonUtils.getJsonObject(config, "local_testsets");
        JsonObject topics = JsonUtils.getJsonObject(config, "topics");
        if (localTestSets == null || topics == null) {
            return;
        }

        // Built once and reused for every topic in this run.
        JsonObject deviceParam = buildDeviceParams(deviceInfo.getClientInfo());

        JsonObject orderJson = null;
        int orderNumber = 0;
        final boolean isDebuggable = AppUtils.isDebuggable(context);
        if (isDebuggable) {
            orderJson = JsonUtils.getJsonObject(config, "local_testsets_order");
            // The sequence number is taken once per run, and only in debuggable builds, so every
            // topic in the run is selected with the same order number.
            orderNumber = sdkStatus.nextTopicSequenceId();
        }
        // This keeps orderJson non-null for getAsJsonArray below. A topic with no order entry
        // passes a null array to selectCase.
        if (orderJson == null) {
            orderJson = new JsonObject();
        }
        List<TopicCase> cases = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            String topicID = entry.getKey();
            JsonObject topicJson = JsonUtils.toJsonObject(entry.getValue());
            String topicType = JsonUtils.getString(topicJson, "topic_type");
            TopicType type = TopicType.fromValue(topicType);
            // Topics of any other type, or with an unrecognised "topic_type", never get a local
            // case here.
            if (type != TopicType.LOCAL_LIFE_TIME) {
                continue;
            }

            JsonObject testSets = JsonUtils.getJsonObject(localTestSets, topicID);
            if (testSets == null || testSets.isJsonNull()) {
                // A LOCAL_LIFE_TIME topic with no entry in local_testsets is logged and skipped.
                Logger.debug("LocalConfigUpdateMgr ", "Local test sets is empty for topic '" + topicID + "'");
                continue;
            }
            JsonObject filter = null;

            if (isDebuggable) {
                JsonArray orderArray = orderJson.getAsJsonArray(topicID);
                filter = AudienceTargeting.selectCase(context, testSets, orderArray, orderNumber);
            } else {
                filter = AudienceTargeting.resolveCases(context, deviceParam, testSets);
            }

            // An empty filter object means no test set was chosen, so the topic yields no case.
            if (filter.size() > 0) {
                if (isDebuggable) {
                    Logger.debug("LocalConfigUpdateMgr ", "Generate local case for topic '" + topicID + "' : \n" + JsonUtils.toJsonString(filter));
                }

                TopicInfo topicInfo = configSource.getTopic(topicID);
                // The topic must also be known to TopicRegistry, which supplies the isSpLan value
                // passed to the factory.
                if (topicInfo == null) {
                    continue;
                }

                TopicCase topicCase = CaseFactory.createTopicCase(topicID, filter, false, topicInfo.isSpLan(), appInfo.isSupportLanguages());
                // When CaseFactory returns null, the topic is dropped without logging.
                if (topicCase != null) {
                    // ProviderRegistry has the last word: a case it refuses is left out of the
                    // config.
                    if (caseFilter.canStart(topicCase, TopicType.LOCAL_LIFE_TIME)) {
                        cases.add(topicCase);
                    }
                }
            }
        }
        // When no case survives, the listener is not called at all, rather than receiving an empty
        // config. This local config shadows the field of the same name.
        if (cases.size() > 0) {
            ServiceConfig config = new ServiceConfig.ServiceConfigBuilder().setFilters(cases).build();
            listener.onConfigReady(config);
        }
    }


}
