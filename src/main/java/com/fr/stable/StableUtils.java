package com.fr.stable;

import com.fr.general.FRLogger;

import java.lang.reflect.Method;

/**
 * Path and reflection helpers.
 */
public class StableUtils {

    private StableUtils() {
    }

    /**
     * Joins path parts with "/", turning back slashes into slashes and dropping repeated
     * separators: pathJoin("/", "a/b.cpt") is "/a/b.cpt".
     */
    public static String pathJoin(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(paths[i].replace('\\', '/'));
        }
        return sb.toString().replaceAll("/{2,}", "/");
    }

    /**
     * Calls a static method by name; null when the class or method can't be had or the call fails.
     */
    public static Object invokeMethod(String className, String methodName, Class[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
