/*
 * Keeps a mapping from variation name to topic id in a private SharedPreferences file, with the
 * variation name as key and the topic id as the string value. applyConfig first removes every
 * entry whose topic id is listed in the config names, then writes the config labels map, whose
 * keys are topic ids and whose values are variation names. getTopicIdByName reads the mapping
 * back.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Assertions;

class SensitivityTopicIdStore {
    @NonNull
    private final Context context;

    SensitivityTopicIdStore(@NonNull Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("PREFS_AUTOPILOT_SENSITIVITY_TOPIC_ID", Context.MODE_PRIVATE);
    }

    /**
     * @param topicIds 待删除的主题数据标识构成的list
     */
    private void removeTopics(@NonNull List<String> topicIds) {
        SharedPreferences.Editor editor = getPrefs().edit();
        Iterator<? extends Map.Entry<String, ?>> iterator = getPrefs().getAll().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> item = iterator.next();
            Object v = item.getValue();
            if (v instanceof String) {
                // Matching is on the stored value, the topic id, not on the key, so every
                // variation name pointing at a listed topic is removed.
                if (topicIds.contains(v)) {
                    editor.remove(item.getKey());
                }
            }
        }
        editor.apply();
    }

    /**
     * 以 variation 名称为键保存主题 ID，调试模式下检查重名
     */
    private void saveVariations(@NonNull Map<String, String> variations) {
        SharedPreferences.Editor editingEdit = getPrefs().edit();
        for (Map.Entry<String, String> variation : variations.entrySet()) {
            // Debug builds only: if the variation name already maps to a different topic id, both
            // ids are reported, e.g. stored v1 to t1 with the new pair t2 to v1 reports t1 and t2,
            // and the write below then replaces t1 with t2.
            if (AppUtils.isDebuggable(context)) {
                String variationName = getPrefs().getString(variation.getValue(), "");
                if (!TextUtils.isEmpty(variationName) && !variationName.equals(variation.getKey())) {
                    Assertions.reportAssertion(context, "SensitivityTopicIdMgrSensitivityTopic " + variationName + " and " + variation.getKey() + " have the same variation name.");
                }
            }
            editingEdit.putString(variation.getValue(), variation.getKey());
        }
        editingEdit.apply();
    }


    /**
     * 根据 variation 名称查找主题 ID，没有时返回空字符串
     *
     * @param variationName variation 名称
     */
    String getTopicIdByName(String variationName) {
        return getPrefs().getString(variationName, "");
    }

    /**
     * Removal runs before saving, so a topic both listed in names and labelled again keeps its new
     * entry; null or empty lists and maps are skipped.
     */
    void applyConfig(ServiceConfig configuration) {
        List<String> names = configuration.getNames();
        //删除 names 中列出的主题
        if (names != null && names.size() > 0) {
            removeTopics(names);
        }
        Map<String, String> labels = configuration.getLabels();
        if (labels != null && labels.size() > 0) {
            //保存 sensitivityVariationNames 与 sensitivityTopicIds 之间的映射关系
            saveVariations(labels);
        }
    }
}
