package com.fr.base;

import com.fr.general.GeneralUtils;

import java.awt.Image;
import java.io.ByteArrayOutputStream;

/**
 * Base 64 text of bytes and images.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Standard base 64 alphabet with padding and no line breaks, so the text is one line.
     */
    public static String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * The image encoded in the format ("png"...), in base 64.
     */
    public static String encode(Image image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GeneralUtils.writeImage(image, format, out);
        return encode(out.toByteArray());
    }
}
