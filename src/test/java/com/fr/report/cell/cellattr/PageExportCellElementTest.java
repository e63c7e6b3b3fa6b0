/*
 * Tests a page cell that stands in for a covered template cell on a page. covered() builds a 2x2
 * cell at column 2, row 3 with a value, a centred style and a page-before-row attribute. The first
 * test checks placement, fallback, derivation, cloning and the null guard. The second test writes
 * the page cell inside a PE tag and reads it into a fresh instance, checking the own parts and the
 * covered cell survive.
 */
package com.fr.report.cell.cellattr;

import com.fr.base.Style;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PageExportCellElementTest {

    /**
     * Every value set here is checked again later, directly or after the XML round trip: row 3,
     * the value v, and the page-before-row flag.
     */
    private static DefaultPageCellElement covered() {
        DefaultPageCellElement cell = new DefaultPageCellElement();
        cell.setColumn(2);
        cell.setRow(3);
        cell.setColumnSpan(2);
        cell.setRowSpan(2);
        cell.setValue("v");
        cell.setStyle(Style.getInstance().deriveHorizontalAlignment(0));
        CellPageAttr attr = new CellPageAttr();
        attr.setPageBeforeRow(true);
        cell.setCellPageAttr(attr);
        return cell;
    }

    // A covered cell stands on a page at its own place and span and
    // gives its value, style and page attribute until the page cell has its own.
    @Test
    public void standsForTheCoveredCell() throws Exception {
        DefaultPageCellElement cell = covered();
        // The four numbers are column, row, column span and row span, as the string compared next
        // shows.
        PageExportCellElement pe = new PageExportCellElement(cell, 0, 1, 1, 2);
        assertEquals("0 1 1 2", pe.getColumn() + " " + pe.getRow() + " " + pe.getColumnSpan() + " " + pe.getRowSpan());
        assertEquals("v", pe.getValue());
        assertSame(cell.getStyle(), pe.getStyle());
        assertSame(cell.getCellPageAttr(), pe.getCellPageAttr());
        // The one-argument form takes the covered cell's place and spans, 2 3 2 2.
        PageExportCellElement whole = new PageExportCellElement(cell);
        assertEquals("2 3 2 2", whole.getColumn() + " " + whole.getRow() + " " + whole.getColumnSpan() + " " + whole.getRowSpan());

        pe.setValue("own");
        assertEquals("own", pe.getShowValue());
        // Deriving moves the cell to column 5, row 6 and carries the own value along.
        PageExportCellElement derived = (PageExportCellElement) pe.deriveCellElement(5, 6);
        assertEquals("own 5 6", derived.getValue() + " " + derived.getColumn() + " " + derived.getRow());
        // Once the value has been set and then cleared, getValue returns null rather than going
        // back to the covered cell's v.
        pe.setValue(null);
        assertNull(pe.getValue());

        CellPageAttr own = new CellPageAttr();
        pe.setCellPageAttr(own);
        // The clone's page attribute is equal to the original but is a distinct object.
        PageExportCellElement copy = (PageExportCellElement) pe.clone(1, 1, 1, 1);
        assertEquals(own, copy.getCellPageAttr());
        assertNotSame(own, copy.getCellPageAttr());
        try {
            // A null covered cell is rejected at once, with the exact message checked below.
            new PageExportCellElement(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Covered cell can not be null", e.getMessage());
        }
    }

    // Through XML an own null value comes back as the empty text, with the own page attribute,
    // the broken cell's place and the covered cell.
    @Test
    public void keepsItsPartsThroughXml() throws Exception {
        PageExportCellElement pe = new PageExportCellElement(covered(), 0, 0, 1, 1);
        pe.setValue(null);
        CellPageAttr own = new CellPageAttr();
        own.setRepeat(true);
        pe.setCellPageAttr(own);
        // The arguments are left, top, width and height, all in FU, read back in that order below.
        pe.setBrokenCellInfo(new BrokenCellInfo(FU.getInstance(1), FU.getInstance(2), FU.getInstance(3), FU.getInstance(4)));
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // Wrapping the output in a single PE element gives the reader one root to parse. It must
        // be ended and flushed before the text is taken from the StringWriter.
        writer.startTAG("PE");
        pe.writeXML(writer);
        writer.end();
        writer.flush();

        PageExportCellElement back = new PageExportCellElement();
        // The text is turned into UTF-8 bytes to match the encoding passed to the reader.
        XMLTools.readInputStreamXML(back, new ByteArrayInputStream(out.toString().getBytes("UTF-8")));
        assertEquals("", back.getValue());
        assertTrue(back.getCellPageAttr().isRepeat());
        BrokenCellInfo info = back.getBrokenCellInfo();
        assertEquals("1 2 3 4", info.getLeft().toFU() + " " + info.getTop().toFU() + " " + info.getWidth().toFU() + " " + info.getHeight().toFU());
        // The covered cell is written out with the page cell, so its value, row and page attribute
        // come back too.
        assertEquals("v", back.getOldCell().getValue());
        assertEquals(3, back.getOldCell().getRow());
        assertTrue(back.getOldCell().getCellPageAttr().isPageBeforeRow());
    }
}
