package com.fr.stable.fun;

/**
 * Plug-in that describes custom image layouts as CSS.
 */
public interface ImageLayoutDescriptionProcessor {

    /**
     * layout is the image layout constant; the result is CSS text.
     */
    String getCustomLayoutDescription(int layout);
}
