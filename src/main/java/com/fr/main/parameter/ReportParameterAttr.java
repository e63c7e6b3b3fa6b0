package com.fr.main.parameter;

import com.fr.base.parameter.ParameterUI;
import com.fr.general.Background;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * The parameter panel of a template as the report view shows it: whether it shows, the place of
 * its window (0: a window of its own, with a title), its alignment, whether the report waits for
 * the parameters before it is computed, and its background. In XML a ReportParameterAttr element
 * (showWindow, windowPosition, align, delayPlaying attributes) holding a Title and a Background.
 */
public class ReportParameterAttr implements XMLable {

    /**
     * Shown unless the file says otherwise, matching the default used when reading.
     */
    private boolean showWindow = true;
    private int windowPosition;
    private int align;
    private boolean delayPlaying;
    private String parameterWindowTitle;
    private Background background;

    public boolean isShowWindow() {
        return showWindow;
    }

    /**
     * The form of the panel. The parameter forms (their widgets) are not part of this server, so
     * a template's panel has none.
     */
    public ParameterUI getParameterUI() {
        return null;
    }

    public int getWindowPosition() {
        return windowPosition;
    }

    public int getAlign() {
        return align;
    }

    public String getParameterWindowTitle() {
        return parameterWindowTitle;
    }

    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public Background getBackground() {
        return background;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute takes the same value as the field's initial value, so an element
            // without attributes reads like a new object.
            showWindow = reader.getAttrAsBoolean("showWindow", true);
            windowPosition = reader.getAttrAsInt("windowPosition", 0);
            align = reader.getAttrAsInt("align", 0);
            delayPlaying = reader.getAttrAsBoolean("delayPlaying", false);
        } else if ("Title".equals(reader.getTagName())) {
            parameterWindowTitle = reader.getElementValue();
        } else if ("Background".equals(reader.getTagName())) {
            background = ReportXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Attributes go first: the caller has just opened the element, and no child element may
        // come before them.
        writer.attr("showWindow", showWindow).attr("windowPosition", windowPosition).attr("align", align)
                .attr("delayPlaying", delayPlaying);
        // A null title writes no Title element; reading such XML leaves the title null.
        if (parameterWindowTitle != null) {
            writer.startTAG("Title").textNode(parameterWindowTitle).end();
        }
        ReportXMLUtils.writeBackground(writer, background);
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the Background object.
        return super.clone();
    }
}
