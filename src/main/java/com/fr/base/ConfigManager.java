package com.fr.base;

import com.fr.general.LogConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server-wide settings: which records are written, and the attributes that hold for every
 * template unless it has its own (the web attributes...), by their class.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Map<Class, Object> globalAttributes = new ConcurrentHashMap<Class, Object>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public LogConfig getLogConfig() {
        return LogConfig.getLogConfig();
    }

    /**
     * The server-wide attribute of the class; null when none is set.
     */
    public Object getGlobalAttribute(Class clazz) {
        return globalAttributes.get(clazz);
    }

    /**
     * Sets the server-wide attribute of the class; null removes it.
     */
    public void setGlobalAttribute(Class clazz, Object attribute) {
        if (attribute == null) {
            globalAttributes.remove(clazz);
        } else {
            globalAttributes.put(clazz, attribute);
        }
    }
}
