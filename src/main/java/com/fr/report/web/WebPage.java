package com.fr.report.web;

import com.fr.form.event.Listener;
import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the page view of a template: its toolbars (none: the default ones), whether it
 * scales to fit an iframe, and the scripts run on its events. In XML a Widget element (naming its
 * class) per widget of its toolbar.
 */
public class WebPage implements XMLable {

    /**
     * null means the default toolbars; readXML creates it only when a widget is read.
     */
    private ToolBarManager[] toolBarManagers;
    private boolean autoScaleWhenEmbeddedInIframe;
    private final List<Listener> listeners = new ArrayList<Listener>();

    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    public boolean isAutoScaleWhenEmbeddedInIframe() {
        return autoScaleWhenEmbeddedInIframe;
    }

    /**
     * The event listeners for the browser, each its event name, target and script; null when
     * there are none.
     */
    public JSONArray createJSONListener(Repository repo) {
        // null rather than an empty array when there are no listeners.
        if (listeners.isEmpty()) {
            return null;
        }
        JSONArray ja = new JSONArray();
        for (Listener listener : listeners) {
            ja.put(listener.createJSONConfig(repo));
        }
        return ja;
    }

    /**
     * A Widget element read adds its widget to the toolbar (one, made at the first widget); a
     * widget of an unknown class is left out.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Widget".equals(reader.getTagName())) {
            Widget widget = ReportXMLUtils.readWidget(reader);
            if (widget != null) {
                // Every widget read goes to one toolbar, created at the first widget; later
                // widgets are appended after it.
                if (toolBarManagers == null) {
                    toolBarManagers = new ToolBarManager[]{ToolBarManager.createToolBarManager(new Widget[0])};
                }
                toolBarManagers[0].getToolBar().addWidget(widget);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The widgets of all toolbars are written as one flat list, so reading back puts them all
        // in a single toolbar.
        for (Widget widget : ToolBarManager.getWidgets(toolBarManagers)) {
            ReportXMLUtils.writeWidget(writer, widget);
        }
    }
}
