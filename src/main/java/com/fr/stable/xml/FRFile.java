package com.fr.stable.xml;

import java.io.Serializable;

/**
 * A file kept as the value of a cell: its type, name and bytes.
 */
public class FRFile implements Serializable {

    private final String type;
    private final String fileName;
    private final byte[] bytes;

    public FRFile(String type, String fileName, byte[] bytes) {
        this.type = type;
        this.fileName = fileName;
        // The array is kept as given, not copied; later changes to it show here.
        this.bytes = bytes;
    }
}
