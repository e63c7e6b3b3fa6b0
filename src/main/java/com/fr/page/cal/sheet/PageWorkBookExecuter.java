package com.fr.page.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.stable.PageActor;

import java.util.Map;

/**
 * Computes a workbook for the page view.
 */
public class PageWorkBookExecuter extends WorkBookExecuter {

    public PageWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        super(workBook, parameterMap, new PageActor());
    }
}
