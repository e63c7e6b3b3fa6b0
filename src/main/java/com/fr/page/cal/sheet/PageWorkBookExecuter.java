package com.fr.page.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.cal.layer.LayerPageReport;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;

import java.util.Map;

/**
 * Computes a workbook for the page view. A layer sheet is not computed with the others (the page
 * actor computes on demand): its result is a layer report over a copy of the sheet, which computes
 * each page when it is asked for, so many rows a page as the sheet's layer attribute says.
 */
public class PageWorkBookExecuter extends WorkBookExecuter {

    public PageWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        super(workBook, parameterMap, new PageActor());
    }

    public ResultWorkBook result() {
        for (int i = 0; i < workBook.getReportCount(); i++) {
            TemplateReport report = workBook.getTemplateReport(i);
            LayerReportAttr layer = report instanceof WorkSheet ? ((WorkSheet) report).getLayerReportAttr() : null;
            // Only a layer sheet the base left without a result gets one. Results already there
            // are kept.
            if (layer != null && getResultByIndex(i) == null) {
                try {
                    // The layer report computes over a copy of the sheet, not the template's own
                    // sheet.
                    addResult(i, new LayerPageReport((WorkSheet) report.clone(), parameterMap, layer.getCountPerPage()));
                } catch (CloneNotSupportedException e) {
                    // Rethrown unchecked, as result() declares no exceptions.
                    throw new RuntimeException(e);
                }
            }
        }
        // The base result takes in the layer results added above.
        return super.result();
    }
}
