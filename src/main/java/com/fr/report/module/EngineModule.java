package com.fr.report.module;

import com.fr.base.Formula;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.module.BaseModule;
import com.fr.report.stable.PaperSetting;
import com.fr.report.stable.ReportPageAttr;
import com.fr.stable.bridge.StableFactory;

import java.util.logging.Level;

/**
 * The report engine: registers in StableFactory the parts of the model the lower layers make by
 * name. The page generator of computed sheets is registered by its class name, as the paging
 * part of the engine may not be in the program.
 */
public class EngineModule extends BaseModule {

    public void start() {
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        StableFactory.registerXMLDescription("Formula", new Formula());
        StableFactory.registerObDescription("PaperSetting", PaperSetting.class);
        registerByName("PaginateReportPageGenerator", "com.fr.page.generator.PaginateReportPageGenerator");
    }

    private static void registerByName(String key, String className) {
        try {
            StableFactory.registerObDescription(key, GeneralUtils.classForName(className));
        } catch (ClassNotFoundException e) {
            FRLogger.getLogger().log(Level.FINE, "No " + className + ": nothing is registered as " + key);
        }
    }
}
