/*
 * Works out once, when the class loads, whether a WebLogic server class can be reached, and
 * answers isWebLogic from that stored flag.
 */
package com.fr.web;

/**
 * The servlet container the server runs in.
 */
public class J2EEContainer {

    private static final boolean WEBLOGIC = isClassPresent("weblogic.Server");

    private J2EEContainer() {
    }

    public static boolean isWebLogic() {
        return WEBLOGIC;
    }

    private static boolean isClassPresent(String className) {
        try {
            // Passing false skips the class's static initialisation, so the probe only looks the
            // class up.
            Class.forName(className, false, J2EEContainer.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
