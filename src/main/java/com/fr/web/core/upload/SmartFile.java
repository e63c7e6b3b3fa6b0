package com.fr.web.core.upload;

/**
 * A file of an upload: the name it was sent with, its content type (null when none was sent) and
 * its bytes.
 */
public class SmartFile {

    private final String fileName;
    private final String contentType;
    private final byte[] bytes;

    /**
     * Package-private: only the upload code of this package makes files.
     */
    SmartFile(String fileName, String contentType, byte[] bytes) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the array itself, so a change to it changes the file.
     */
    public byte[] getBytes() {
        return bytes;
    }
}
