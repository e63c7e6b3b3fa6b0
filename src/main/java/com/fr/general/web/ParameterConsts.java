package com.fr.general.web;

/**
 * The request parameters that the server itself reads: they steer a request and are never
 * parameters of a template.
 */
public class ParameterConsts {

    /**
     * The array can be written to; changing an entry changes it for every reader.
     */
    public static final String[] ALL = {"op", "cmd", "id", "sessionID", "reportlet", "__pi__", "__boxModel__",
            "__bypagesize__", "__quirksie__", "__processtaskid__", "__allprocesstaskid__"};

    private ParameterConsts() {
    }
}
