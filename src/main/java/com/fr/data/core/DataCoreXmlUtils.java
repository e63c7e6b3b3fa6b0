package com.fr.data.core;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Conditions in XML: a Condition element whose class attribute names the condition's class, its
 * own XML inside.
 */
public class DataCoreXmlUtils {

    private DataCoreXmlUtils() {
    }

    /**
     * The condition of the Condition element the reader is at; null when its class can't be had.
     */
    public static Condition readCondition(XMLableReader reader) {
        try {
            Condition condition = (Condition) GeneralUtils.classForName(reader.getAttrAsString("class", null)).newInstance();
            reader.readXMLObject(condition);
            return condition;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        writer.startTAG("Condition").attr("class", condition.getClass().getName());
        condition.writeXML(writer);
        writer.end();
    }
}
