package com.fr.stable.bridge;

import com.fr.general.FRLogger;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects registered under a mark, so that lower layers can reach what upper layers provide.
 */
public class StableFactory {

    private static final Map<String, Object> MARKED = new ConcurrentHashMap<String, Object>();
    private static final Map<String, Object> XML_DESCRIPTIONS = new ConcurrentHashMap<String, Object>();
    private static final Map<String, Class> OB_DESCRIPTIONS = new ConcurrentHashMap<String, Class>();

    private StableFactory() {
    }

    public static void registerMarkedObject(String mark, Object object) {
        // ConcurrentHashMap takes no null values, so registering null removes the mark.
        if (object == null) {
            MARKED.remove(mark);
        } else {
            MARKED.put(mark, object);
        }
    }

    /**
     * The object under the mark when it is of the given type, else null.
     */
    public static <T> T getMarkedObject(String mark, Class<T> type) {
        Object object = MARKED.get(mark);
        // isInstance(null) is false, so a missing mark and one of another type both give null.
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /**
     * Registers a sample of the object that createXmlObject gives copies of under the key.
     */
    public static void registerXMLDescription(String key, Object sample) {
        XML_DESCRIPTIONS.put(key, sample);
    }

    /**
     * Registers the class that createNewObject builds under the key.
     */
    public static void registerObDescription(String key, Class clazz) {
        // A later registration under the same key replaces the earlier one.
        OB_DESCRIPTIONS.put(key, clazz);
    }

    /**
     * A fresh copy (clone) of the sample registered under the key; null when none is.
     */
    public static Object createXmlObject(String key) {
        Object sample = XML_DESCRIPTIONS.get(key);
        if (sample == null) {
            return null;
        }
        try {
            // Only a public clone is found; Object.clone is protected, so the sample's class must
            // declare one (as FCloneable does).
            return sample.getClass().getMethod("clone").invoke(sample);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static Object createNewObject(String key) {
        // No arguments: only a public no-argument constructor fits.
        return createNewObject(key, new Object[0]);
    }

    public static Object createNewObject(String key, Object[] args) {
        return createNewObject(key, args, null);
    }

    /**
     * Builds the class registered under the key with the constructor that takes the arguments;
     * types, keyed "0", "1"..., names the parameter type at a position where the argument's own
     * class would not match. Null when nothing is registered or no constructor fits.
     */
    public static Object createNewObject(String key, Object[] args, Map<String, Class> types) {
        Class clazz = OB_DESCRIPTIONS.get(key);
        if (clazz == null) {
            return null;
        }
        try {
            // Only public constructors, in no set order, so arguments that fit two may build
            // either.
            for (Constructor c : clazz.getConstructors()) {
                if (fits(c.getParameterTypes(), args, types)) {
                    // A constructor that throws ends the search: later ones are not tried, and
                    // null comes back.
                    return c.newInstance(args);
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    private static boolean fits(Class[] params, Object[] args, Map<String, Class> types) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class given = types == null ? null : types.get(String.valueOf(i));
            if (given != null) {
                // A given type must match exactly: {"0": Map.class} picks a Map parameter, never
                // one typed HashMap.
                if (!params[i].equals(given)) {
                    return false;
                }
            } else if (args[i] != null && !wrap(params[i]).isInstance(args[i])) {
                return false;
            } else if (args[i] == null && params[i].isPrimitive()) {
                // Null fits any object parameter, never a primitive one.
                return false;
            }
        }
        return true;
    }

    private static Class wrap(Class c) {
        if (!c.isPrimitive()) {
            return c;
        }
        return c == boolean.class ? Boolean.class : c == int.class ? Integer.class : c == long.class ? Long.class
                : c == double.class ? Double.class : c == float.class ? Float.class : c == char.class ? Character.class
                : c == byte.class ? Byte.class : Short.class;
    }
}
