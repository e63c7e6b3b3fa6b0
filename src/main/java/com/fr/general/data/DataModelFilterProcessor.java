package com.fr.general.data;

import com.fr.stable.fun.FilterProcessor;

/**
 * Plug-in that filters the rows of a data model.
 */
public interface DataModelFilterProcessor extends FilterProcessor {
}
