/*
 * Registers the engine's model types with StableFactory under fixed names when the module starts,
 * so that code in lower layers can reach them by name alone. Two names are paired with a new
 * instance as XML descriptions; every other name is paired with a class as an object description.
 */
package com.fr.report.module;

import com.fr.base.Formula;
import com.fr.module.BaseModule;
import com.fr.page.ArrayPageSet;
import com.fr.page.ClippedECPage;
import com.fr.page.ReportPage;
import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.page.generator.SheetPageGenerator;
import com.fr.report.stable.PaperSetting;
import com.fr.report.stable.ReportPageAttr;
import com.fr.stable.bridge.StableFactory;
import com.fr.write.core.WriteRWorkSheet;

/**
 * The report engine: registers in StableFactory the parts of the model the lower layers make by
 * name.
 */
public class EngineModule extends BaseModule {

    public void start() {
        // A fresh instance is made for each XML description on every start; the classes below are
        // only referenced, not built here.
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        StableFactory.registerXMLDescription("Formula", new Formula());
        StableFactory.registerObDescription("PaperSetting", PaperSetting.class);
        StableFactory.registerObDescription("PaginateReportPageGenerator", PaginateReportPageGenerator.class);
        StableFactory.registerObDescription("SheetPageGenerator", SheetPageGenerator.class);
        StableFactory.registerObDescription("ArrayPageSet", ArrayPageSet.class);
        StableFactory.registerObDescription("ClippedECPage", ClippedECPage.class);
        StableFactory.registerObDescription("ReportPage", ReportPage.class);
        StableFactory.registerObDescription("WB", WriteRWorkSheet.class);
    }
}
