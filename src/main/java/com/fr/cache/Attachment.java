package com.fr.cache;

import java.io.Serializable;

/**
 * A file kept by the server for the browser to fetch by its id: an image, an upload...
 */
public class Attachment implements Serializable {

    private final String id;
    private final String type;
    private final String filename;
    /**
     * The array is kept as given and getBytes hands back the same one, so a change to it shows in
     * the attachment.
     */
    private final byte[] bytes;

    public Attachment(String id, String type, String filename, byte[] bytes) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
