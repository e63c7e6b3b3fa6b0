package com.fr.data;

import com.fr.web.utils.WebUtils;

import com.fr.general.FRLogger;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

/**
 * Request helpers for the data layer.
 */
public class DataUtils {

    private DataUtils() {
    }

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return WebUtils.getHTTPRequestParameter(req, name);
    }

    /**
     * The address of the report servlet: the context path and the servlet path.
     */
    public static String createServletURL(HttpServletRequest req) {
        // Holds no scheme, host or port: context /app and servlet /report give /app/report.
        return req.getContextPath() + req.getServletPath();
    }

    /**
     * The text of a CLOB; null when it can't be read.
     */
    public static String clob2String(Clob clob) {
        try {
            StringBuilder sb = new StringBuilder();
            Reader reader = clob.getCharacterStream();
            char[] buf = new char[4096];
            // Stops at -1, the end of the stream. read returns 0 only for an empty buffer, and
            // this one never is.
            for (int n; (n = reader.read(buf)) > 0; ) {
                sb.append(buf, 0, n);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // Gives null rather than partial text when any read fails.
            return null;
        }
    }

    /**
     * A value of a data set as a cell shows it: a CLOB as its text (when resolveClob); bytes or a
     * BLOB as an image when isShowAsImage (the bytes as they are when they are no image, or for
     * download); anything else as it is. The file name names a download and is not used here.
     */
    public static Object resolveOtherValue(Object value, boolean isShowAsImage, boolean isShowAsDownload,
                                           String fileName, boolean resolveClob) {
        try {
            // With resolveClob false, a CLOB falls through and is returned unchanged.
            if (value instanceof Clob && resolveClob) {
                return clob2String((Clob) value);
            }
            if (value instanceof Blob) {
                // A BLOB is turned into bytes even when it is not shown as an image. Positions are
                // 1-based and the whole BLOB is read into one array.
                value = ((Blob) value).getBytes(1, (int) ((Blob) value).length());
            }
            if (value instanceof byte[] && isShowAsImage && !isShowAsDownload) {
                Object image = ImageIO.read(new ByteArrayInputStream((byte[]) value));
                // ImageIO.read gives null when no reader knows the format, and then the bytes are
                // returned as they are.
                return image == null ? value : image;
            }
        } catch (Exception e) {
            // Any failure is logged and the value is returned as far as it was converted, so a
            // BLOB already read comes back as bytes.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return value;
    }
}
