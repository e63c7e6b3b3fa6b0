package com.fr.stable;

import com.fr.report.ExtraReportClassManager;

/**
 * The actors by the op that asks for them (their panelType): those of the plug-ins in report.xml
 * first, then the built-in ones.
 */
public class ActorFactory {

    /**
     * Consulted only after the plug-ins, so a plug-in with the same panelType takes their place.
     */
    private static final Actor[] BUILT_IN = {new PageActor(), new WriteActor()};

    private ActorFactory() {
    }

    /**
     * The actor of the op (ignoring case); null when none answers it.
     */
    public static Actor getActor(String op) {
        // equalsIgnoreCase(null) is false, so a null op finds no actor and gives null.
        for (Actor actor : ExtraReportClassManager.getInstance().getActors()) {
            if (actor.panelType().equalsIgnoreCase(op)) {
                return actor;
            }
        }
        for (Actor actor : BUILT_IN) {
            if (actor.panelType().equalsIgnoreCase(op)) {
                return actor;
            }
        }
        return null;
    }
}
