/*
 * Describes one custom user property: its field name, its content type and an optional set of
 * allowed values, each value name mapped to a key. parse reads a meta from JSON, and toString
 * writes the same field names back. The editor in IsolatedUserPropertyService checks typed puts
 * against the content type and the value names.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.property;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public final class UserPropertyMeta {
    /**
     * Maps allowed value names to their keys. When the map is empty, the editor accepts any value.
     */
    private final Map<String, String> valueMap;
    private final String field, displayName, contentType, attributes, type;
    public UserPropertyMeta(Map<String, String> valueNameKeyPair, String displayName, String field, String contentType, String attributes, String type) {
        this.valueMap = valueNameKeyPair;
        this.displayName = displayName;
        this.field = field;
        this.contentType = contentType;
        this.attributes = attributes;
        this.type = type;
    }

    public static UserPropertyMeta parse(JsonObject jsonObject) {
        Map<String, String> valueNameKeyPair = new HashMap<>();
        String displayName = JsonUtils.getString(jsonObject, "displayName");
        String field = JsonUtils.getString(jsonObject, "field");
        String contentType = JsonUtils.getString(jsonObject, "content_type");
        String attributes = JsonUtils.getString(jsonObject, "attributes");
        String type = JsonUtils.getString(jsonObject, "type");
        JsonArray valuesJsonArray = JsonUtils.getJsonArray(jsonObject, "select_value");
        // A missing select_value array leaves the map empty.
        if (valuesJsonArray != null) {
            for (JsonElement valueObject : valuesJsonArray) {
                JsonObject keyNameValueObject = JsonUtils.asJsonObject(valueObject);
                String valueName;
                // The comparison here is case-sensitive, while the editor compares content types
                // ignoring case. For number metas, the name is read as a double and kept in its
                // Double.toString form, so a name of 5 becomes "5.0", the same text putDouble
                // looks up. Entries without a numeric name are skipped.
                if ("number".equals(contentType)) {
                    Double valueNumber = JsonUtils.getDouble(keyNameValueObject, "name");
                    if (valueNumber == null) {
                        continue;
                    }
                    valueName = valueNumber.toString();
                } else {
                    valueName = JsonUtils.getString(keyNameValueObject, "name");
                }
                String valueKey = JsonUtils.getString(keyNameValueObject, "key");
                // A repeated name keeps the last key seen.
                valueNameKeyPair.put(valueName, valueKey);
            }
        }
        return new UserPropertyMeta(valueNameKeyPair, displayName, field, contentType, attributes, type);
    }

    public Map<String, String> getValueMap() {
        return valueMap;
    }

    public String getField() {
        return field;
    }
    public String getContentType() {
        return contentType;
    }

    @Override
    public String toString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("displayName", displayName);
        jsonObject.addProperty("field", field);
        jsonObject.addProperty("content_type", contentType);
        jsonObject.addProperty("attributes", attributes);
        jsonObject.addProperty("type", type);
        JsonArray valuesJsonArray = new JsonArray();
        // Iterates in HashMap order, so the array order may differ from the parsed input.
        for (Map.Entry<String, String> pair : valueMap.entrySet()) {
            JsonObject pairObject = new JsonObject();
            pairObject.addProperty("name", pair.getKey());
            pairObject.addProperty("key", pair.getValue());
            valuesJsonArray.add(pairObject);
        }
        jsonObject.add("select_value", valuesJsonArray);
        return jsonObject.toString();
    }
}
