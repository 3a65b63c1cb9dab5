// Stand-in for Firebase Realtime Database: the in-memory tree behind every DatabaseReference,
// maps (TreeMap, so children are in key order) with String, number and Boolean leaves.
package com.google.firebase.database;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class MemoryStore {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .addMixIn(Parcelable.class, IgnoreParcelableStability.class);

    // Robolectric's Parcelable has a getStability() that the app's devices lack: it is not data.
    @JsonIgnoreProperties({"stability"})
    private interface IgnoreParcelableStability {
    }

    private static Object root;
    private static long lastPushId;

    private MemoryStore() {
    }

    static synchronized void clear() {
        root = null;
    }

    static synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return deepCopy(node);
    }

    static synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, toTree(value));
    }

    /**
     * Applies entries in map order; Firebase throws when one update path is an ancestor of
     * another, which this stub allows.
     */
    static synchronized void update(List<String> path, Map<String, Object> values) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> trees = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            List<String> fullPath = new ArrayList<>(path);
            fullPath.addAll(split(entry.getKey()));
            paths.add(fullPath);
            trees.add(toTree(entry.getValue()));
        }
        for (int i = 0; i < paths.size(); i++) {
            root = put(root, paths.get(i), 0, trees.get(i));
        }
    }

    /**
     * Gives 16 decimal digits from the clock in microseconds; Firebase push keys are 20
     * characters, though both sort in creation order.
     */
    static synchronized String newPushKey() {
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return String.format(Locale.US, "%016d", lastPushId);
    }

    /**
     * Accepts any characters, where Firebase rejects keys containing '.', '#', '$', '[' or ']'.
     */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static <T> T convert(Object value, Class<T> type) {
        return MAPPER.convertValue(value, type);
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = asTreeMap(node);
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asTreeMap(Object node) {
        if (node instanceof Map) {
            return (Map<String, Object>) node;
        }
        return new TreeMap<>();
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Jackson, not Firebase's class mapper, turns objects into maps, so Firebase annotations
        // such as @Exclude are ignored.
        Map<?, ?> source = value instanceof Map ? (Map<?, ?>) value : MAPPER.convertValue(value, Map.class);
        Map<String, Object> tree = new TreeMap<>();
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            Object child = toTree(entry.getValue());
            if (child != null) {
                tree.put(String.valueOf(entry.getKey()), child);
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    private static Object deepCopy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), deepCopy(entry.getValue()));
        }
        return copy;
    }
}
