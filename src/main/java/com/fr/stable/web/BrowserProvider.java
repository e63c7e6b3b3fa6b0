package com.fr.stable.web;

/**
 * What the layers below the web layer ask of the client's browser.
 */
public interface BrowserProvider {

    /**
     * Whether PNG transparency shows; otherwise images need an AlphaImageLoader filter.
     */
    boolean supportTransparentImage();

    boolean isIE();

    /**
     * Whether the page renders in quirks mode rather than standards mode.
     */
    boolean isQuirksModel();

    boolean shouldConsiderVML();

    boolean shouldRelativePosition4ZoomCSS();
}
