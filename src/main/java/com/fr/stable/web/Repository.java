package com.fr.stable.web;

/**
 * What the output of a request needs from where it goes: the client's browser and device, the
 * resolution to paint at, and a place to put images and other objects the page links to.
 */
public interface Repository {

    BrowserProvider getBrowser();

    Device getDevice();

    int getResolution();

    /**
     * Keeps the object for the client to fetch and gives the address it is fetched from.
     */
    String checkoutObject(Object object, String type);
}
