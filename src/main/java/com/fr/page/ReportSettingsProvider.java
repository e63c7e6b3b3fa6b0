package com.fr.page;

import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLable;

/**
 * The print settings of a sheet.
 */
public interface ReportSettingsProvider extends XMLable {

    /**
     * The size, margins and orientation of the paper the sheet is printed on.
     */
    PaperSettingProvider getPaperSetting();

    void setHeaderHeight(UNIT height);

    void setFooterHeight(UNIT height);

    /**
     * The order the pages are printed in: 0 down then across, 1 across then down.
     */
    void setPageOrder(int pageOrder);

    /**
     * How the cells of a computed sheet fit their contents: 0 not at all, 1 the row heights, 2
     * the column widths.
     */
    int getShrinkToFitMode();

    /**
     * A copy of the settings, separate from this object.
     */
    Object clone() throws CloneNotSupportedException;
}
