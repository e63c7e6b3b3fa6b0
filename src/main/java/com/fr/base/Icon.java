/*
 * Holds an icon's name, class path and image, and moves them to and from one XML element. The name
 * and path go in attributes, and the image, when set, goes as base64 PNG text in the element body.
 */
package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * A named toolbar icon: a built-in one read from its class path, or one added with its image.
 * In XML the image is carried as base64 PNG text.
 */
public class Icon implements XMLable {

    public static final String XML_TAG = "Icon";

    private String name;
    private String path;
    private Image image;

    public Icon() {
    }

    public Icon(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Both attributes are overwritten on every read, so one missing from the element
            // becomes null rather than keeping its earlier value.
            name = reader.getAttrAsString("name", null);
            path = reader.getAttrAsString("path", null);
            String data = reader.getElementValue();
            if (StringUtils.isNotBlank(data)) {
                try {
                    // The MIME decoder accepts base64 split over lines. ImageIO.read gives null
                    // for bytes it cannot read as an image, and that null replaces the image.
                    image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data.trim())));
                } catch (Exception e) {
                    // A decoding or reading failure is only logged, and the image keeps what it
                    // held before.
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", name).attr("path", path);
        // With no image, the element holds only the attributes, so reading it back leaves the
        // image unchanged.
        if (image != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The image is always written as PNG, whatever format it was read from.
            GeneralUtils.writeImage(image, "png", out);
            writer.textNode(Base64.getEncoder().encodeToString(out.toByteArray()));
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy shares the same Image object as the original.
        return super.clone();
    }
}
