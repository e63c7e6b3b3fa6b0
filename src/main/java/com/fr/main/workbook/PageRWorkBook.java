package com.fr.main.workbook;

import java.util.Map;

/**
 * The result of computing a template for the page view: its sheets are PageRWorkSheets.
 */
public class PageRWorkBook extends AbstractResultWorkBook implements PageWorkBook {

    /**
     * The parameter map is kept as given; sheets are added afterwards.
     */
    public PageRWorkBook(Map parameterMap) {
        super(parameterMap);
    }
}
