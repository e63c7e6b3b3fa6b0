package com.fr.write.cal.sheet;

import com.fr.base.ModuleContext;
import com.fr.main.impl.WorkBook;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.stable.WriteActor;

import java.util.Map;

/**
 * Computes a workbook in write mode. The write sheets are made by the engine module ("WB"), which
 * is started here when nothing has started it yet.
 */
public class WriteWorkBookExecuter extends WorkBookExecuter {

    public WriteWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        super(workBook, parameterMap, new WriteActor());
        // Java requires super() first, so the module starts only after the base executer is built.
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }
}
