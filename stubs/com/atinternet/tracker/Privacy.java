/*
 * Stand-in for AT Internet's tracker SDK, which the registries here do not serve: only the members
 * that TWAnalyticsXiti calls. The visitor mode and its added keys are written into each hit.
 */
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Privacy {

    public enum VisitorMode {
        OptIn,
        Exempt
    }

    static VisitorMode sVisitorMode;
    static final Map<String, List<String>> sIncludeBuffers = new HashMap<>();

    public static void setVisitorMode(VisitorMode visitorMode) {
        sVisitorMode = visitorMode;
    }

    public static void extendIncludeBufferForVisitorMode(String visitorMode, String... keys) {
        List<String> buffer = sIncludeBuffers.computeIfAbsent(visitorMode, mode -> new ArrayList<>());
        for (String key : keys) {
            if (!buffer.contains(key)) {
                buffer.add(key);
            }
        }
    }
}
