package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.LogConfig;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server-wide settings: which records are written (read from config.xml in the resources:
 * a LogConfig element with the attributes recordExe4page, recordExe4write, recordExp and
 * recordPrt), and the attributes that hold for every template unless it has its own (the web
 * attributes...), by their class.
 */
public class ConfigManager extends XMLFileManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * ConcurrentHashMap takes no null keys or values. A null value is therefore a removal, and a
     * null class throws in get and put.
     */
    private final Map<Class, Object> globalAttributes = new ConcurrentHashMap<Class, Object>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The shared LogConfig; reading the file changes it for everyone who holds it.
     */
    public LogConfig getLogConfig() {
        return LogConfig.getLogConfig();
    }

    /**
     * The server-wide attribute of the class; null when none is set.
     */
    public Object getGlobalAttribute(Class clazz) {
        return globalAttributes.get(clazz);
    }

    /**
     * Sets the server-wide attribute of the class; null removes it.
     */
    public void setGlobalAttribute(Class clazz, Object attribute) {
        if (attribute == null) {
            globalAttributes.remove(clazz);
        } else {
            globalAttributes.put(clazz, attribute);
        }
    }

    public String fileName() {
        return "config.xml";
    }

    public void readXML(XMLableReader reader) {
        // Other elements are ignored, and the global attributes are never read from or written to
        // the file.
        if (reader.isChildNode() && "LogConfig".equals(reader.getTagName())) {
            LogConfig config = getLogConfig();
            // A missing attribute keeps the current setting.
            config.setRecordExe4page(reader.getAttrAsBoolean("recordExe4page", config.isRecordExe4page()));
            config.setRecordExe4write(reader.getAttrAsBoolean("recordExe4write", config.isRecordExe4write()));
            config.setRecordExp(reader.getAttrAsBoolean("recordExp", config.isRecordExp()));
            config.setRecordPrt(reader.getAttrAsBoolean("recordPrt", config.isRecordPrt()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        LogConfig config = getLogConfig();
        // Only the LogConfig element is written.
        writer.startTAG("LogConfig").attr("recordExe4page", config.isRecordExe4page())
                .attr("recordExe4write", config.isRecordExe4write()).attr("recordExp", config.isRecordExp())
                .attr("recordPrt", config.isRecordPrt()).end();
    }
}
