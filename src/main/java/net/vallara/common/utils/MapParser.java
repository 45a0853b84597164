package net.vallara.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the block form of YAML that config files (.ya, .yaml, .yml) use: nested "key: value"
 * mappings by indentation, "- item" lists of scalars or mappings, "#" comments. Scalars become
 * Boolean, Integer, Double or String, as in EncryptedJsonParser.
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
    public static Map<String, Object> parse(InputStream inputStream, boolean supported) throws IOException {
        if (!supported) {
            return new LinkedHashMap<>();
        }
        List<Line> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String text;
        while ((text = reader.readLine()) != null) {
            String content = stripComment(text);
            if (content.trim().isEmpty() || content.trim().equals("---")) {
                continue;
            }
            int indent = 0;
            while (indent < content.length() && content.charAt(indent) == ' ') {
                indent++;
            }
            lines.add(new Line(indent, content.trim()));
        }
        int[] position = {0};
        Object root = lines.isEmpty() ? null : readBlock(lines, position, lines.get(0).indent);
        if (root instanceof Map) {
            return (Map<String, Object>) root;
        }
        return new LinkedHashMap<>();
    }

    private static class Line {
        final int indent;
        final String text;

        Line(int indent, String text) {
            this.indent = indent;
            this.text = text;
        }
    }

    private static Object readBlock(List<Line> lines, int[] position, int indent) {
        if (lines.get(position[0]).text.startsWith("- ") || lines.get(position[0]).text.equals("-")) {
            return readList(lines, position, indent);
        }
        return readMap(lines, position, indent);
    }

    private static Map<String, Object> readMap(List<Line> lines, int[] position, int indent) {
        Map<String, Object> map = new LinkedHashMap<>();
        while (position[0] < lines.size() && lines.get(position[0]).indent == indent) {
            Line line = lines.get(position[0]);
            int colon = findColon(line.text);
            if (colon < 0) {
                break;
            }
            String key = unquote(line.text.substring(0, colon).trim());
            String rest = line.text.substring(colon + 1).trim();
            position[0]++;
            map.put(key, readValue(lines, position, indent, rest));
        }
        return map;
    }

    private static List<Object> readList(List<Line> lines, int[] position, int indent) {
        List<Object> list = new ArrayList<>();
        while (position[0] < lines.size() && lines.get(position[0]).indent == indent
                && (lines.get(position[0]).text.startsWith("- ") || lines.get(position[0]).text.equals("-"))) {
            Line line = lines.get(position[0]);
            String rest = line.text.substring(1).trim();
            if (findColon(rest) >= 0) {
                // "- key: value" opens a mapping whose keys stand two columns in
                List<Line> copy = new ArrayList<>(lines);
                copy.set(position[0], new Line(indent + 2, rest));
                list.add(readMap(copy, position, indent + 2));
                continue;
            }
            position[0]++;
            list.add(readValue(lines, position, indent, rest));
        }
        return list;
    }

    private static Object readValue(List<Line> lines, int[] position, int indent, String rest) {
        if (!rest.isEmpty()) {
            return scalar(rest);
        }
        if (position[0] < lines.size() && lines.get(position[0]).indent > indent) {
            return readBlock(lines, position, lines.get(position[0]).indent);
        }
        // a list may stand at the indent of its key
        if (position[0] < lines.size() && lines.get(position[0]).indent == indent && lines.get(position[0]).text.startsWith("- ")) {
            return readList(lines, position, indent);
        }
        return null;
    }

    private static int findColon(String text) {
        boolean quoted = false;
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == quote) {
                    quoted = false;
                }
            } else if (c == '"' || c == '\'') {
                quoted = true;
                quote = c;
            } else if (c == ':' && (i + 1 == text.length() || text.charAt(i + 1) == ' ')) {
                return i;
            }
        }
        return -1;
    }

    private static String stripComment(String text) {
        boolean quoted = false;
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == quote) {
                    quoted = false;
                }
            } else if (c == '"' || c == '\'') {
                quoted = true;
                quote = c;
            } else if (c == '#' && (i == 0 || text.charAt(i - 1) == ' ')) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"))) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    private static Object scalar(String text) {
        if (text.startsWith("\"") || text.startsWith("'")) {
            return unquote(text);
        }
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        if (text.equals("~") || text.equals("null")) {
            return null;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // not an int
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
