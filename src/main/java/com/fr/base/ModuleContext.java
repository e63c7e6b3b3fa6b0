package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.module.BaseModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the server's modules, each once.
 */
public class ModuleContext {

    /**
     * Keyed by class name; insertion order gives the start order.
     */
    private static final Map<String, BaseModule> MODULES = new LinkedHashMap<String, BaseModule>();

    private ModuleContext() {
    }

    /**
     * Starts the module of the given class unless it already runs; false (logged) when it can't
     * be started.
     */
    public static synchronized boolean startModule(String className) {
        if (MODULES.containsKey(className)) {
            return true;
        }
        try {
            BaseModule module = (BaseModule) GeneralUtils.classForName(className).newInstance();
            module.start();
            // Recorded only after start returns, so a module that failed is tried again on the
            // next call.
            MODULES.put(className, module);
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error("Error to start module:" + className, e);
            return false;
        }
    }

    /**
     * The modules started so far, in the order they started.
     */
    public static synchronized Collection<BaseModule> getStartedModules() {
        // A copy, so the caller can iterate while other modules start.
        return new ArrayList<BaseModule>(MODULES.values());
    }
}
