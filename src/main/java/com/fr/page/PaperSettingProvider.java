package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.xml.XMLable;

/**
 * The paper a sheet is printed on: its size and margins.
 */
public interface PaperSettingProvider extends XMLable {

    PaperSize getPaperSize();

    void setPaperSize(PaperSize paperSize);

    /**
     * A page is painted offset by the left and top margins.
     */
    Margin getMargin();

    void setMargin(Margin margin);

    /**
     * 0 portrait, 1 landscape.
     */
    void setOrientation(int orientation);

    /**
     * A copy of the size, margins and orientation.
     */
    Object clone() throws CloneNotSupportedException;
}
