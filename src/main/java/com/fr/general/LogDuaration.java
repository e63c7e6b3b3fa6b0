package com.fr.general;

import java.util.Map;

/**
 * A visit that records are written for (a session): its ip, username, userrole and browser by
 * those names.
 */
public interface LogDuaration {

    Map duarationParameters();
}
