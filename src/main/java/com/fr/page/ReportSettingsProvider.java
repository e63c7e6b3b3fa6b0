package com.fr.page;

import com.fr.stable.xml.XMLable;

/**
 * The print settings of a sheet.
 */
public interface ReportSettingsProvider extends XMLable {

    PaperSettingProvider getPaperSetting();

    /**
     * How the cells' sizes follow their content: 1 row heights, 2 column widths, 3 not at all.
     */
    int getShrinkToFitMode();

    Object clone() throws CloneNotSupportedException;
}
