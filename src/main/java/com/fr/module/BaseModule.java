package com.fr.module;

import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

/**
 * A part of the server that ModuleContext starts; it hands the servlet its services.
 */
public abstract class BaseModule {

    /**
     * Makes the module's parts known to the server.
     */
    public void start() {
    }

    /**
     * The services this module answers requests with.
     */
    public Service[] service4Register() {
        // By default none; a new empty array on each call.
        return new Service[0];
    }

    /**
     * The creators of the weblets (the kinds of web view) this module adds.
     */
    public WebletCreator[] webletCreator4Register() {
        // By default none; a new empty array on each call.
        return new WebletCreator[0];
    }
}
