package com.fr.form.ui;

import com.fr.stable.ParameterProvider;

/**
 * A frame showing another page, with the parameters handed to it.
 */
public class IframeEditor extends Widget {

    /**
     * Starts empty rather than null.
     */
    private ParameterProvider[] parameters = new ParameterProvider[0];

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        // Null becomes an empty array, so getParameters never returns null.
        this.parameters = parameters == null ? new ParameterProvider[0] : parameters;
    }
}
