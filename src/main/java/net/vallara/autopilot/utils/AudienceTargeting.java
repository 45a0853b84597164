/*
 * Decides which experiment case a user gets from JSON configuration. resolveCases walks each test
 * entry and drops those whose max_test_user_ratio is not above the user's ap_segment. It then
 * checks the entry's audience constraints against the user's segment values through a
 * key-to-matcher table built in the static block, and picks one case at random from the pooled
 * cases of all passing entries. selectCase instead pools cases from named buckets and chooses one
 * by a caller-supplied number. Malformed configuration in either path is reported through
 * Assertions and gives an empty JsonObject.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudienceTargeting {

    /**
     * Pairs how to read the user's value for one audience key with how to test it against a single
     * constraint object, so matchesAudience can stay generic over the value type.
     */
    private interface AudienceMatcher<T> {
        T parseValue(JsonElement element);
        boolean matches(T value, JsonObject constraint);
    }

    private static final List<String> timeZoneKeys = Collections.singletonList("time_zone");
    private static final List<String> deviceKeys = Arrays.asList("bundle_id", "region", "platform", "device_type", "device_brand", "device_model");
    private static final List<String> versionKeys;

    /**
     * Raw-typed map from audience key to matcher. The LinkedHashMap keeps evaluation order as time
     * zone, then device keys, then version keys.
     */
    private static final Map<String, AudienceMatcher> audienceMatchers;

    static {
        versionKeys = Arrays.asList("app_version", "os_version");
        audienceMatchers = new LinkedHashMap<>();

        AudienceMatcher<Integer> audienceIntegerMatcher = new AudienceMatcher<Integer>() {
            @Override
            public Integer parseValue(JsonElement element) {
                return element.getAsInt();
            }

            @Override
            public boolean matches(Integer value, JsonObject constraint) {
                return matchInteger(value, constraint);
            }
        };

        AudienceMatcher<String> audienceStringMatcher = new AudienceMatcher<String>() {
            @Override
            public String parseValue(JsonElement element) {
                return element.getAsString();
            }

            @Override
            public boolean matches(String value, JsonObject constraint) {
                return matchString(value, constraint);
            }
        };

        AudienceMatcher<String> audienceVersionMatcher = new AudienceMatcher<String>() {
            @Override
            public String parseValue(JsonElement element) {
                return element.getAsString();
            }

            @Override
            public boolean matches(String value, JsonObject constraint) {
                return matchVersion(value, constraint);
            }
        };

        // Only keys listed here are ever checked, so an audience constraint on any other key is
        // ignored.
        for (String key : timeZoneKeys) {
            audienceMatchers.put(key, audienceIntegerMatcher);
        }
        for (String key : deviceKeys) {
            audienceMatchers.put(key, audienceStringMatcher);
        }
        for (String key : versionKeys) {
            audienceMatchers.put(key, audienceVersionMatcher);
        }
    }

    /**
     * Missing trailing parts count as 0, so "1.2" equals "1.2.0". Only the sign of the result
     * gives the order, e.g. "1.10" vs "1.9" returns 10 - 9 = 1. A non-numeric part throws
     * NumberFormatException.
     */
    public static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");

        int partCount = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < partCount; i++) {
            int n1 = (i < parts1.length) ? Integer.parseInt(parts1[i]) : 0;
            int n2 = (i < parts2.length) ? Integer.parseInt(parts2[i]) : 0;

            if (n1 != n2) {
                return n1 - n2;
            }
        }

        return 0;
    }

    /**
     * Cases from every named bucket are concatenated in bucketNames order, and the one at random %
     * total is returned; with 3 pooled cases and random 7 it picks index 1. An unknown bucket name
     * raises a NullPointerException that is reported and turns into an empty object.
     */
    @NonNull
    public static JsonObject selectCase(Context context, @NonNull JsonObject buckets, @Nullable JsonArray bucketNames, int random) {
        // 如果 bucketNames 是 null，返回空的 jsonObject
        if (bucketNames == null) {
            return new JsonObject();
        }

        try {
            JsonArray jsonArray = new JsonArray();
            for (JsonElement bucketName : bucketNames) {
                final JsonArray cases = buckets.getAsJsonObject(bucketName.getAsString()).getAsJsonArray("cases");
                jsonArray.addAll(cases);
            }
            // Zero pooled cases gives an empty object rather than a modulo by zero.
            return jsonArray.size() == 0 ? new JsonObject() : jsonArray.get(random % jsonArray.size()).getAsJsonObject();
        } catch (NullPointerException | IllegalStateException | ClassCastException e) {
            if (Logger.isEnabled()) {
                e.printStackTrace();
            }

            Assertions.reportAssertion(context, e.toString());
            return new JsonObject();
        }
    }

    /**
     * Each value in cases must be an object with max_test_user_ratio, and segments must hold
     * ap_segment plus a value for every audience key the case constrains. Any parsing failure, or
     * an unknown op inside a constraint (AssertionError), aborts the whole resolution and returns
     * an empty object rather than skipping just the bad case.
     */
    @NonNull
    public static JsonObject resolveCases(Context context, @NonNull JsonObject segments, @NonNull JsonObject cases) {
        try {
            JsonArray filteredCases = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : cases.entrySet()) {
                JsonObject testCase = entry.getValue().getAsJsonObject();

                int testSize = testCase.get("max_test_user_ratio").getAsInt();
                // Entries whose ratio is at or below the user's segment are skipped; e.g. ratio 30
                // admits segments 0 to 29.
                if (segments.get("ap_segment").getAsInt() >= testSize) {
                    continue;
                }

                JsonObject audience = testCase.getAsJsonObject("audience");

                boolean matches = true;

                // Once one key fails, the && short-circuits so later matchers are not evaluated,
                // though the loop still runs to its end.
                for (Map.Entry<String, AudienceMatcher> matcherEntry : audienceMatchers.entrySet()) {
                    if (matches && matchesAudience(matcherEntry.getKey(), segments, audience, matcherEntry.getValue())) {
                        // matches
                    } else {
                        matches = false;
                    }
                }

                // A passing entry without a nested "cases" array contributes nothing.
                if (matches) {
                    final JsonArray array = testCase.getAsJsonArray("cases");
                    if (array != null) {
                        filteredCases.addAll(array);
                    }
                }

            }

            // The choice uses Math.random, so it is not repeatable across calls even for the same
            // segments.
            return pickRandom(filteredCases);

        } catch (NullPointerException | IllegalStateException | ClassCastException | AssertionError | NumberFormatException e) {
            if (Logger.isEnabled()) {
                e.printStackTrace();
            }

            Assertions.reportAssertion(context, e.toString());
            return new JsonObject();
        }

    }

    /**
     * The index is floor(random * size), which stays within 0 to size-1.
     */
    private static JsonObject pickRandom(JsonArray jsonArray) {
        if (jsonArray == null || jsonArray.size() == 0) {
            return new JsonObject();
        }
        return jsonArray.get((int) (Math.random() * jsonArray.size())).getAsJsonObject();
    }

    /**
     * An entry without an audience, or without a constraint for this key, matches. Otherwise the
     * user's value for the key is parsed and tested against every constraint in "values". Results
     * are combined by "operation": "and" (the default when absent) needs all to match, and any
     * other string needs at least one.
     */
    private static <T> boolean matchesAudience(String key, JsonObject segments, JsonObject audience, AudienceMatcher<T> audienceMatcher) {
        if (audience == null || audience.isJsonNull()) {
            return true;
        }

        final JsonObject userAudience = audience.getAsJsonObject(key);
        if (userAudience == null) {
            return true;
        }

        T value = audienceMatcher.parseValue(segments.get(key));
        final JsonArray target = userAudience.getAsJsonArray("values");
        final JsonElement operation = userAudience.get("operation");

        boolean matched;
        String op = operation == null ? "and" : operation.getAsString();
        for (int i = 0; i < target.size(); i++) {
            matched = audienceMatcher.matches(value, target.get(i).getAsJsonObject());
            if (TextUtils.equals(op, "and")) {
                if (!matched) {
                    return false;
                }
            } else {
                if (matched) {
                    return true;
                }
            }
        }
        // Reached only when no early return fired. It is true for "and", including an empty values
        // list, and false for any other operation, so an empty list under a non-"and" operation
        // never matches.
        return TextUtils.equals(op, "and");
    }

    /**
     * Supports eq, ne, ge, gt, le and lt on int values; any other op throws AssertionError, which
     * resolveCases catches.
     */
    private static boolean matchInteger(final Integer value, final JsonObject target) {
        String op = target.get("op").getAsString();
        Integer targetValue = target.get("value").getAsInt();
        switch (op) {
            case "eq":
                return value.compareTo(targetValue) == 0;
            case "ne":
                return value.compareTo(targetValue) != 0;
            case "ge":
                return value.compareTo(targetValue) >= 0;
            case "gt":
                return value.compareTo(targetValue) > 0;
            case "le":
                return value.compareTo(targetValue) <= 0;
            case "lt":
                return value.compareTo(targetValue) < 0;
            default:
                throw new AssertionError("Invalid op : " + op);
        }
    }

    /**
     * Both sides are lower-cased, so "Pixel" eq "pixel" matches. "in" and "ni" expect the
     * constraint value to be an array and test membership or its absence.
     */
    private static boolean matchString(String value_origin, final JsonObject target) {
        String value = value_origin.toLowerCase();
        String op = target.get("op").getAsString();
        JsonElement element = target.get("value");
        switch (op) {
            case "eq":
                return TextUtils.equals(element.getAsString().toLowerCase(), value);
            case "ne":
                return !TextUtils.equals(element.getAsString().toLowerCase(), value);
            case "in":
                final JsonArray array = element.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    if (TextUtils.equals(value, array.get(i).getAsString().toLowerCase())) {
                        return true;
                    }
                }
                return false;
            case "ni":
                final JsonArray array1 = element.getAsJsonArray();
                for (int i = 0; i < array1.size(); i++) {
                    if (TextUtils.equals(value, array1.get(i).getAsString().toLowerCase())) {
                        return false;
                    }
                }
                return true;
            default:
                throw new AssertionError("Invalid op : " + op);
        }
    }

    /**
     * Same comparison ops as matchInteger plus in and ni, all through compareVersions, so "2.0" in
     * ["2"] is true.
     */
    private static boolean matchVersion(String value, final JsonObject target) {
        String op = target.get("op").getAsString();
        JsonElement element = target.get("value");
        switch (op) {
            case "eq":
                return compareVersions(value, element.getAsString()) == 0;
            case "ne":
                return compareVersions(value, element.getAsString()) != 0;
            case "ge":
                return compareVersions(value, element.getAsString()) >= 0;
            case "gt":
                return compareVersions(value, element.getAsString()) > 0;
            case "le":
                return compareVersions(value, element.getAsString()) <= 0;
            case "lt":
                return compareVersions(value, element.getAsString()) < 0;
            case "in":
                final JsonArray array = element.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    if (compareVersions(value, array.get(i).getAsString()) == 0) {
                        return true;
                    }
                }
                return false;
            case "ni":
                final JsonArray array1 = element.getAsJsonArray();
                for (int i = 0; i < array1.size(); i++) {
                    if (compareVersions(value, array1.get(i).getAsString()) == 0) {
                        return false;
                    }
                }
                return true;
            default:
                throw new AssertionError("Invalid op : " + op);
        }
    }

}
