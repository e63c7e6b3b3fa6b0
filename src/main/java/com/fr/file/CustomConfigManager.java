package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The server's own settings in customconfig.xml of the environment's resources, read at the first
 * use in an environment: how an Excel import turns Excel's sizes into the report's, an
 * ExcelAdjust element with height (Excel row heights, in twentieths of a point, are divided by it
 * to give points: 20) and width (Excel column widths, in 256ths of a character, are divided by it
 * to give pixels at 72 dpi: 42.67, so Excel's default column of 2048 gives 48, the 64 pixels
 * Excel shows at 96 dpi).
 */
public class CustomConfigManager extends XMLFileManager {

    private static CustomConfigManager instance;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                synchronized (CustomConfigManager.class) {
                    // This locks the class, the same lock as getInstance, so a change can't land
                    // between its null check and its read. The next getInstance reads the new
                    // environment's file.
                    instance = null;
                }
            }
        });
    }

    private float excelAdjustHeight = 20;
    private float excelAdjustWidth = 2048f / 48;

    public static synchronized CustomConfigManager getInstance() {
        if (instance == null) {
            // The instance starts from the defaults, which stay wherever the file or its
            // attributes are missing.
            instance = new CustomConfigManager();
            instance.readXMLFile();
        }
        return instance;
    }

    public String fileName() {
        return "customconfig.xml";
    }

    public float getExcelAdjustHeight() {
        return excelAdjustHeight;
    }

    public float getExcelAdjustWidth() {
        return excelAdjustWidth;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ExcelAdjust".equals(reader.getTagName())) {
            // A missing attribute keeps the value held now, which is the default on a first read.
            excelAdjustHeight = (float) reader.getAttrAsDouble("height", excelAdjustHeight);
            excelAdjustWidth = (float) reader.getAttrAsDouble("width", excelAdjustWidth);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CustomConfigManager");
        writer.startTAG("ExcelAdjust").attr("height", Float.toString(excelAdjustHeight)).attr("width", Float.toString(excelAdjustWidth)).end();
        writer.end();
    }
}
