package com.fr.stable.fun;

/**
 * Plug-in that prepares a report before it is computed.
 */
public interface ReportPretreatment {
}
