package com.baidu.support;

import com.baidu.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Statistics of one liveness run: device facts, time points and the statuses reported, written to
 * the log on flush.
 */
public final class StatLog {
    private static final Map<String, Object> values = new LinkedHashMap<>();
    private static final List<String> events = new ArrayList<>();

    public static synchronized void start() {
        values.clear();
        events.clear();
    }

    public static synchronized void putInfo(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Writes to the same map as putInfo. A repeated key replaces the value but keeps its first
     * position.
     */
    public static synchronized void record(String key, Object value) {
        values.put(key, value);
    }

    public static synchronized void recordEvent(String event) {
        events.add(event);
    }

    public static synchronized void flush() {
        // Only the events are cleared; values last until the next start.
        Logger.log("stat", values + " events=" + events);
        events.clear();
    }
}
