package com.fr.js;

import com.fr.stable.ParameterProvider;

/**
 * A script run in the browser.
 */
public interface JavaScript {

    /**
     * The parameters handed to the script; null when none.
     */
    ParameterProvider[] getParameters();
}
