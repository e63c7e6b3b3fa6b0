package com.fr.report.cell.painter.barcode.core;

import com.fr.report.cell.cellattr.BarcodeAttr;
import com.fr.report.cell.painter.barcode.BarcodeException;
import com.fr.report.cell.painter.barcode.BarcodeImpl;

/**
 * Barcodes of texts.
 */
public class BarCodeUtils {

    /**
     * Only static methods, so there are no instances.
     */
    private BarCodeUtils() {
    }

    /**
     * The barcode of a text in the attribute's sizes; a null text gives an empty barcode.
     */
    public static BarcodeImpl getBarcodeImpl(BarcodeAttr attr, String text) throws BarcodeException {
        // The attribute must not be null. The empty text goes to the encoder like any other text.
        return new BarcodeImpl(text == null ? "" : text, attr.getBarWidth(), attr.getBarHeight());
    }
}
