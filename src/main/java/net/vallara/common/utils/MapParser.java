package net.vallara.common.utils;

import org.yaml.snakeyaml.Yaml;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the YAML config files (.ya, .yaml, .yml) into a map, through SnakeYAML: scalars become
 * Boolean, Integer, Long, Double or String.
 */
public class MapParser {

    public static boolean isSupported(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase();
        return lower.endsWith(".ya") || lower.endsWith(".yaml") || lower.endsWith(".yml");
    }

    /**
     * An unsupported source gives an empty map.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parse(InputStream inputStream, boolean supported) throws IOException {
        if (!supported) {
            return new LinkedHashMap<>();
        }
        Object root = new Yaml().load(inputStream);
        if (root instanceof Map) {
            return (Map<String, Object>) root;
        }
        return new LinkedHashMap<>();
    }
}
