package net.vallara.autopilot.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Null-safe reads and writes on Gson trees. Getters return null for a null object, a missing key,
 * JSON null or a value of another type; parsers return null for text that is no JSON object.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

    private static JsonElement element(JsonObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return null;
        }
        JsonElement element = jsonObject.get(key);
        return element == null || element.isJsonNull() ? null : element;
    }

    private static JsonPrimitive primitive(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive() : null;
    }

    // ---- parse ----

    public static JsonObject parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static JsonObject parseJsonObject(String json) {
        return parseObject(json);
    }

    public static JsonObject toJsonObject(String json) {
        return parseObject(json);
    }

    /**
     * An object is returned as it is; a string is parsed as JSON text.
     */
    public static JsonObject toJsonObject(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        JsonPrimitive primitive = primitive(element);
        if (primitive != null && primitive.isString()) {
            return parseObject(primitive.getAsString());
        }
        return null;
    }

    public static JsonObject readJsonFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readJson(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static JsonObject readJsonFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readJson(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject readJson(InputStream in) {
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            JsonElement element = JsonParser.parseReader(reader);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    // ---- read by key ----

    /**
     * The value under key as an object; a string value is parsed as JSON text.
     */
    public static JsonObject get(JsonObject jsonObject, String key) {
        return toJsonObject(element(jsonObject, key));
    }

    public static JsonObject getJsonObject(JsonObject jsonObject, String key) {
        return asJsonObject(element(jsonObject, key));
    }

    public static JsonObject getObject(JsonObject jsonObject, String key) {
        return getJsonObject(jsonObject, key);
    }

    public static JsonArray getJsonArray(JsonObject jsonObject, String key) {
        JsonElement element = element(jsonObject, key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    public static JsonArray getArray(JsonObject jsonObject, String key) {
        return getJsonArray(jsonObject, key);
    }

    public static String getString(JsonObject jsonObject, String key) {
        return getString(element(jsonObject, key));
    }

    public static Integer getInteger(JsonObject jsonObject, String key) {
        Double value = asDouble(element(jsonObject, key));
        return value == null ? null : value.intValue();
    }

    public static Long getLong(JsonObject jsonObject, String key) {
        JsonPrimitive primitive = primitive(element(jsonObject, key));
        if (primitive == null || primitive.isBoolean()) {
            return null;
        }
        try {
            return primitive.getAsLong();
        } catch (NumberFormatException e) {
            Double value = asDouble(primitive);
            return value == null ? null : value.longValue();
        }
    }

    public static Double getDouble(JsonObject jsonObject, String key) {
        return asDouble(element(jsonObject, key));
    }

    public static Boolean getBoolean(JsonObject jsonObject, String key) {
        return asBoolean(element(jsonObject, key));
    }

    public static boolean isEmpty(JsonObject jsonObject) {
        return jsonObject == null || jsonObject.size() == 0;
    }

    // ---- convert one element ----

    public static JsonObject asJsonObject(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonObject asObject(JsonElement element) {
        return asJsonObject(element);
    }

    /**
     * A primitive gives its text, an object or array its JSON text.
     */
    public static String getString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static String getAsString(JsonElement element) {
        return getString(element);
    }

    public static String asString(JsonElement element) {
        return getString(element);
    }

    /**
     * true/false, or the strings "true"/"false".
     */
    public static Boolean asBoolean(JsonElement element) {
        JsonPrimitive primitive = primitive(element);
        if (primitive == null) {
            return null;
        }
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            String value = primitive.getAsString();
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                return Boolean.parseBoolean(value);
            }
        }
        return null;
    }

    public static Boolean toBoolean(JsonElement element) {
        return asBoolean(element);
    }

    /**
     * A number, or a string holding one.
     */
    public static Double asDouble(JsonElement element) {
        JsonPrimitive primitive = primitive(element);
        if (primitive == null || primitive.isBoolean()) {
            return null;
        }
        try {
            return primitive.getAsDouble();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String normalize(String value) {
        return value == null ? "" : value.trim();
    }

    // ---- write ----

    /**
     * Adds value under key: strings, numbers, booleans and JSON elements as they are, other objects
     * as Gson writes them. A null value adds nothing.
     */
    public static void put(JsonObject jsonObject, String key, Object value) {
        if (jsonObject == null || key == null || value == null) {
            return;
        }
        if (value instanceof JsonElement) {
            jsonObject.add(key, (JsonElement) value);
        } else if (value instanceof String) {
            jsonObject.addProperty(key, (String) value);
        } else if (value instanceof Number) {
            jsonObject.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            jsonObject.addProperty(key, (Boolean) value);
        } else if (value instanceof Character) {
            jsonObject.addProperty(key, (Character) value);
        } else {
            jsonObject.add(key, GSON.toJsonTree(value));
        }
    }

    public static JsonArray toJsonArray(Collection<String> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            for (String value : values) {
                array.add(value);
            }
        }
        return array;
    }

    // ---- text ----

    public static String toJsonString(JsonElement element) {
        return element == null ? "null" : element.toString();
    }

    public static String toLogString(JsonElement element) {
        return toJsonString(element);
    }

    public static String toPrettyString(JsonElement element) {
        return element == null ? "null" : PRETTY_GSON.toJson(element);
    }

    /**
     * Indents JSON text for logs; text that is no JSON comes back unchanged.
     */
    public static String formatJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return json;
        }
        try {
            return PRETTY_GSON.toJson(JsonParser.parseString(json));
        } catch (JsonParseException e) {
            return json;
        }
    }
}
