package com.fr.io.importer;

import com.fr.stable.ColumnRow;
import org.apache.poi.ddf.EscherClientAnchorRecord;

/**
 * A picture of an Excel sheet: its image bytes and the anchor that places it over the cells.
 */
public abstract class AbstractExcelPicture {

    protected EscherClientAnchorRecord clientAnchor;

    /**
     * The cell of the picture's top left corner; (-1, -1) when it has no anchor.
     */
    public ColumnRow getLeftTopColumnRow() {
        // With no anchor there is no cell, so (-1, -1) is returned rather than null.
        if (clientAnchor == null) {
            return ColumnRow.valueOf(-1, -1);
        }
        // Col1 and Row1 are the anchor's starting cell, counted from zero.
        return ColumnRow.valueOf(clientAnchor.getCol1(), clientAnchor.getRow1());
    }

    /**
     * The cell the picture belongs to: that of its top left corner.
     */
    public ColumnRow getColumnRow() {
        return getLeftTopColumnRow();
    }

    /**
     * The bytes of the image (PNG, JPEG...).
     */
    public abstract byte[] getData();
}
