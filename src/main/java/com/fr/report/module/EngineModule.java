package com.fr.report.module;

import com.fr.base.Formula;
import com.fr.module.BaseModule;
import com.fr.report.stable.PaperSetting;
import com.fr.report.stable.ReportPageAttr;
import com.fr.stable.bridge.StableFactory;

/**
 * The report engine: registers in StableFactory the parts of the model the lower layers make by
 * name.
 */
public class EngineModule extends BaseModule {

    public void start() {
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        StableFactory.registerXMLDescription("Formula", new Formula());
        StableFactory.registerObDescription("PaperSetting", PaperSetting.class);
    }
}
