package com.fr.general.data;

import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLable;

import java.io.InputStream;

/**
 * A source of a body of data read as a stream, its address filled from parameters.
 */
public interface DataSource extends XMLable {

    InputStream getSourceStream(ParameterProvider[] parameters) throws Exception;
}
