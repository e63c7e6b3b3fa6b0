/*
 * Extends the common cell with what only a template cell carries: expansion, insert policy,
 * widget, present and highlight group. readXML lets the superclass read the attributes and the
 * shared child elements first, then reads the child elements of its own; writeXML likewise writes
 * the common parts first, then its own. clone copies each extra field through cloneObject, and
 * equals adds them to the superclass comparison, while hashCode keeps the superclass's place-based
 * hash.
 */
package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * The cell of a template. In XML its expansion is an Expand element, its insert policy a
 * CellInsertPolicy element, its widget a Widget element naming the widget's class and its present
 * a Present element naming the present's class, its own XML inside.
 */
public class DefaultTemplateCellElement extends AbstractCellElement implements TemplateCellElement {

    private CellExpandAttr cellExpandAttr;
    private CellInsertPolicyAttr cellInsertPolicyAttr;
    private Widget widget;
    private Present present;
    private HighlightGroup highlightGroup;

    public DefaultTemplateCellElement() {
    }

    public DefaultTemplateCellElement(int column, int row) {
        super(column, row, 1, 1, null);
    }

    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }

    public void setCellExpandAttr(CellExpandAttr attr) {
        this.cellExpandAttr = attr;
    }

    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return cellInsertPolicyAttr;
    }

    public void setCellInsertPolicyAttr(CellInsertPolicyAttr attr) {
        this.cellInsertPolicyAttr = attr;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public HighlightGroup getHighlightGroup() {
        return highlightGroup;
    }

    public void setHighlightGroup(HighlightGroup group) {
        this.highlightGroup = group;
    }

    public void readXML(XMLableReader reader) {
        // The superclass handles the attribute pass and the O, CellGUIAttr, CellPageAttr and
        // NameJavaScriptGroup children; none of the branches below match those tags, so nothing is
        // read twice.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("Expand".equals(reader.getTagName())) {
                cellExpandAttr = new CellExpandAttr();
                reader.readXMLObject(cellExpandAttr);
            } else if ("CellInsertPolicy".equals(reader.getTagName())) {
                cellInsertPolicyAttr = new CellInsertPolicyAttr();
                reader.readXMLObject(cellInsertPolicyAttr);
            } else if ("Widget".equals(reader.getTagName())) {
                widget = ReportXMLUtils.readWidget(reader);
            } else if ("Present".equals(reader.getTagName())) {
                // The content is turned into an object by GeneralXMLTools and cast, so content
                // that is not a Present fails with a ClassCastException.
                present = (Present) GeneralXMLTools.readXMLable(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writeAttr(writer, "Expand", cellExpandAttr);
        writeAttr(writer, "CellInsertPolicy", cellInsertPolicyAttr);
        // Called even when widget is null; whether an element is then written rests with
        // ReportXMLUtils.
        ReportXMLUtils.writeWidget(writer, widget);
        // Only an XMLable present is written; null or any other present leaves no Present element.
        if (present instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, "Present", (XMLable) present);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultTemplateCellElement cloned = (DefaultTemplateCellElement) super.clone();
        // A field whose object has a public clone gets its own copy; any other object is shared
        // with the original.
        cloned.cellExpandAttr = (CellExpandAttr) cloneObject(cellExpandAttr);
        cloned.cellInsertPolicyAttr = (CellInsertPolicyAttr) cloneObject(cellInsertPolicyAttr);
        cloned.widget = (Widget) cloneObject(widget);
        cloned.present = (Present) cloneObject(present);
        cloned.highlightGroup = (HighlightGroup) cloneObject(highlightGroup);
        return cloned;
    }

    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        // The cast cannot fail, since super.equals has already checked that o has exactly this
        // class.
        DefaultTemplateCellElement c = (DefaultTemplateCellElement) o;
        return ComparatorUtils.equals(cellExpandAttr, c.cellExpandAttr) && ComparatorUtils.equals(cellInsertPolicyAttr, c.cellInsertPolicyAttr)
                && ComparatorUtils.equals(widget, c.widget) && ComparatorUtils.equals(present, c.present)
                && ComparatorUtils.equals(highlightGroup, c.highlightGroup);
    }

    public int hashCode() {
        // Equal cells share column and row, so the place-based hash stays consistent with equals.
        return super.hashCode();
    }
}
