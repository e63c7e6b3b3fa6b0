package com.fr.report.cell.painter.barcode;

/**
 * A text that can't be shown as a barcode.
 */
public class BarcodeException extends Exception {

    /**
     * The message is the reason the encoder gave for rejecting the text.
     */
    public BarcodeException(String message) {
        super(message);
    }
}
