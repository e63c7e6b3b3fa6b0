package com.fr.report.fun;

import com.fr.stable.Actor;

/**
 * Plug-in that adds actors (ways of computing and showing templates) to the server.
 */
public interface ActorProvider {

    /**
     * The actors this plug-in adds, all in one array.
     */
    Actor[] createActor();
}
