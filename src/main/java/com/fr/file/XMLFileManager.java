package com.fr.file;

import com.fr.base.FRContext;
import com.fr.general.EnvProvider;
import com.fr.general.GeneralContext;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;

import java.io.InputStream;

/**
 * Settings kept in an XML file of the environment's resources folder.
 */
public abstract class XMLFileManager implements XMLable {

    /**
     * The name of the file in the resources folder.
     */
    public abstract String fileName();

    /**
     * Reads the file into this object; a missing environment or file leaves it as it is, and a
     * file that can't be read is logged.
     */
    public void readXMLFile() {
        EnvProvider env = GeneralContext.getEnvProvider();
        if (env == null) {
            return;
        }
        try {
            // The file is looked up in the "resources" folder of the current environment. A null
            // answer means there is no such file, and the object keeps what it holds.
            InputStream in = env.readBean(fileName(), "resources");
            if (in == null) {
                return;
            }
            try {
                XMLTools.readInputStreamXML(this, in);
            } finally {
                // The stream is closed whether or not the parse succeeds.
                in.close();
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so callers go on with whatever the object holds.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
