package com.fr.stable.web;

/**
 * The kind of device a request comes from.
 */
public interface Device {

    boolean isMobile();
}
