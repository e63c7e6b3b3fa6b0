package com.fr.general;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;

import javax.imageio.ImageIO;

/**
 * Class loading and image output.
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * Loads a class through the thread's context class loader (a web application's own), falling
     * back to this class's loader.
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        // The context loader comes first, since it can see the web application's classes.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                // true runs the class's static initializers on loading.
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // tried below
            }
        }
        // Uses this class's loader. A ClassNotFoundException from here reaches the caller.
        return Class.forName(className);
    }

    /**
     * Encodes the image in the given format ("png", "jpg", "gif"...); failures are logged.
     */
    public static void writeImage(Image image, String format, OutputStream out) {
        RenderedImage rendered;
        if (image instanceof RenderedImage) {
            rendered = (RenderedImage) image;
        } else {
            // getWidth and getHeight return -1 while unknown, and BufferedImage refuses sizes
            // below 1, hence at least 1 x 1.
            BufferedImage buffered = new BufferedImage(Math.max(image.getWidth(null), 1),
                    Math.max(image.getHeight(null), 1), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            rendered = buffered;
        }
        try {
            ImageIO.write(rendered, format, out);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The text of a value: "" for null.
     */
    public static String objectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Reads the stream to its end and decodes it in the given charset; the stream is closed.
     */
    public static String inputStream2String(InputStream in, String charsetName) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
        } catch (IOException e) {
            // Read failures are wrapped unchecked, so the method declares only the charset
            // failure.
            throw new UncheckedIOException(e);
        }
        // An unknown charset name throws only here, after the whole stream has been read.
        return new String(out.toByteArray(), charsetName);
    }

    /**
     * Copies the stream into a file of the given name in the folder, made when missing. The
     * stream is closed.
     */
    public static void copy(InputStream in, String fileName, File folder) throws IOException {
        // A folder that cannot be made shows up as a FileNotFoundException on the next line.
        folder.mkdirs();
        // A file of that name already in the folder is replaced.
        OutputStream out = new FileOutputStream(new File(folder, fileName));
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } finally {
            // Both streams are closed whether the copy ends normally or fails.
            out.close();
            in.close();
        }
    }

    /**
     * The value as a number: a Number as it is, a text parsed as a decimal (null when it is not
     * one, or, unless returnNull, zero); a boolean as 1 or 0.
     */
    public static Number objectToNumber(Object value, boolean returnNull) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (value != null) {
            try {
                // Trimmed first. BigDecimal accepts "1e3" and "-0.5" but not "1,000"; an empty or
                // blank text is not a number.
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        return returnNull ? null : Integer.valueOf(0);
    }
}
