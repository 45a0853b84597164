package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos2d-x JavaScript bridge (the engine can't be had here): evalString keeps
 * the scripts it was given, in order, so that a run can read them.
 */
public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<>();

    public static synchronized int evalString(String script) {
        scripts.add(script);
        return 0;
    }

    public static synchronized List<String> getEvaluatedScripts() {
        return new ArrayList<>(scripts);
    }
}
