package com.fr.report.core.cal.elementcase;

import com.fr.form.FormProvider;
import com.fr.main.workbook.ResultWorkBook;

import java.util.Map;

/**
 * Computes the grids of a form into a result book, one sheet per grid, named after it. The
 * computation runs on the cell-expansion engine (SE) and comes with it; until then execute fails.
 */
public class FormECSequenceExecuter {

    private final FormProvider form;
    private final Map parameterMap;

    public FormECSequenceExecuter(FormProvider form, Map parameterMap) {
        this.form = form;
        this.parameterMap = parameterMap;
    }

    public ResultWorkBook execute() {
        throw new UnsupportedOperationException("The grids of forms are computed by the cell-expansion engine");
    }
}
