package com.fr.js;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The hyperlinks of a cell or float element. In XML a NameJavaScript element per link (name
 * attribute) holding the link as a JavaScript element naming its class, its own XML inside.
 */
public class NameJavaScriptGroup implements XMLable, Serializable {

    /**
     * Replaced by a longer array for each link read, never resized in place; its order is the
     * order of the links.
     */
    private NameJavaScript[] links;

    public NameJavaScriptGroup() {
        this(new NameJavaScript[0]);
    }

    public NameJavaScriptGroup(NameJavaScript[] links) {
        // The array is copied, so later changes to the caller's array don't reach the group; the
        // NameJavaScript entries themselves are shared.
        this.links = links.clone();
    }

    public int size() {
        return links.length;
    }

    public NameJavaScript getNameHyperlink(int index) {
        return links[index];
    }

    /**
     * The parameters of the links follow the cells they refer to.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (NameJavaScript link : links) {
            ParameterProvider[] parameters = link.getJavaScript().getParameters();
            // A script with null parameters has none to move; the parameter objects are changed in
            // place.
            for (int i = 0; parameters != null && i < parameters.length; i++) {
                parameters[i].setValue(mod.mod_object(parameters[i].getValue()));
            }
        }
    }

    // A link of a class that can't be made is left out.
    public void readXML(XMLableReader reader) {
        // Only NameJavaScript children make links; the name may be null when the attribute is
        // absent.
        if (reader.isChildNode() && "NameJavaScript".equals(reader.getTagName())) {
            final String name = reader.getAttrAsString("name", null);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    // A child other than JavaScript, or a script that can't be read, adds nothing.
                    JavaScript link = r.isChildNode() && "JavaScript".equals(r.getTagName()) ? (JavaScript) GeneralXMLTools.readXMLable(r) : null;
                    if (link != null) {
                        // Grows by one per link read, so the file's order is kept.
                        links = Arrays.copyOf(links, links.length + 1);
                        links[links.length - 1] = new NameJavaScript(name, link);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (NameJavaScript link : links) {
            writer.startTAG("NameJavaScript").attr("name", link.getName());
            // A script that is not XMLable leaves an empty NameJavaScript element, which reading
            // skips, so that link is not read back.
            if (link.getJavaScript() instanceof XMLable) {
                GeneralXMLTools.writeXMLable(writer, "JavaScript", (XMLable) link.getJavaScript());
            }
            writer.end();
        }
    }

    /**
     * The links copied too, so that a copy keeps its own parameter results.
     */
    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
        // A new array, so replacing the entries below leaves the original's array untouched.
        cloned.links = links.clone();
        for (int i = 0; i < links.length; i++) {
            JavaScript link = links[i].getJavaScript();
            // A script that is not an AbstractJavaScript is shared by the original and the copy.
            cloned.links[i] = new NameJavaScript(links[i].getName(),
                    link instanceof AbstractJavaScript ? (JavaScript) ((AbstractJavaScript) link).clone() : link);
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Order counts: the same links in another order are not equal.
        return o instanceof NameJavaScriptGroup && Arrays.equals(((NameJavaScriptGroup) o).links, links);
    }

    public int hashCode() {
        return Arrays.hashCode(links);
    }
}
