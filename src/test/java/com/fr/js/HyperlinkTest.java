/*
 * Checks WebHyperlink in four respects: the window-feature string it builds from width and height,
 * and the JSON it makes from its parameters. Also its XML round trip, both alone and inside a
 * cell's hyperlink group, and which of a view's parameters putExtendParameters adds. read() parses
 * an XML string into a fresh link; it serves both for round trips and for hand-written input.
 */
package com.fr.js;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.web.TestRequest;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HyperlinkTest {

    private static WebHyperlink read(String xml) throws Exception {
        WebHyperlink link = new WebHyperlink();
        XMLTools.readInputStreamXML(link, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return link;
    }

    // The window features and the parameters as JSON (dates and doubles formatted, '%'
    // escaped, arrays kept; in CJK mode names upper-cased and encoded); an XML round trip, also
    // as the links of a cell.
    @Test
    public void featuresParametersAndXml() throws Exception {
        WebHyperlink link = new WebHyperlink("http://example.org/p?a=1");
        link.setWidth(800);
        // Only the width is set, so only the width appears, with a trailing comma.
        assertEquals("width=800,", link.features4NewWindow());
        FArray<Object> array = new FArray<Object>();
        array.add("a");
        Formula formula = new Formula("=1+1");
        formula.setResult(2.5d);
        link.parameters = new ParameterProvider[]{new Parameter("d", new Date(0)), new Parameter("f", formula),
                new Parameter("p", "50%"), new Parameter("arr", array), new Parameter("n", null)};
        JSONObject jo = new JSONObject();
        link.para2JSON(jo, false);
        // A formula parameter contributes its result, 2.5, not its text.
        assertEquals("2.5", jo.getString("f"));
        // "%" is escaped as "%25".
        assertEquals("50%25", jo.getString("p"));
        // An array value is put in as is and compares equal to the original.
        assertEquals(array, jo.get("arr"));
        // A null value becomes an empty string.
        assertEquals("", jo.getString("n"));
        assertEquals(19, jo.getString("d").length());
        JSONObject cjk = new JSONObject();
        link.parameters = new ParameterProvider[]{new Parameter("name", "\u4e2d")};
        // With the flag true, the name is upper-cased to NAME and the value becomes the bracketed
        // hex code "[4e2d]".
        link.para2JSON(cjk, true);
        assertEquals("[4e2d]", cjk.getString("NAME"));

        link.setTargetFrame("_self");
        link.setHeight(300);
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // writeXML writes the link's content inside an enclosing element, so the JavaScript
        // element is opened here and closed by end(); read() expects that root.
        writer.startTAG("JavaScript");
        link.writeXML(writer);
        writer.end();
        // Flushed before toString so all buffered output reaches the StringWriter.
        writer.flush();
        WebHyperlink back = read(out.toString());
        assertEquals(link, back);
        // The read-back link keeps both sizes, with width listed before height.
        assertEquals("width=800,height=300,", back.features4NewWindow());
        assertFalse(link.equals(new WebHyperlink()));

        // A cell's links through its XML (a C element).
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(1, 2);
        cell.setNameHyperlinkGroup(new NameJavaScriptGroup(new NameJavaScript[]{new NameJavaScript("l", link)}));
        out = new StringWriter();
        writer = XMLPrintWriter.create(out);
        writer.startTAG("C");
        cell.writeXML(writer);
        writer.end();
        writer.flush();
        DefaultTemplateCellElement cellBack = new DefaultTemplateCellElement();
        XMLTools.readInputStreamXML(cellBack, new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals(cell.getNameHyperlinkGroup(), cellBack.getNameHyperlinkGroup());
        assertEquals("http://example.org/p?a=1", ((WebHyperlink) cellBack.getNameHyperlinkGroup().getNameHyperlink(0).getJavaScript()).getURL());

        // The Features element's text wins over its width attribute, and the unreadable token
        // "bad" is dropped.
        WebHyperlink features = read("<JavaScript><TargetFrame>x</TargetFrame><Features width=\"10\">width=600,height=400,bad</Features></JavaScript>");
        assertEquals("width=600,height=400,", features.features4NewWindow());
        assertEquals("x", features.getTargetFrame());
    }

    // The view's parameters go with the link, but not the server's own, over-long names, nor
    // those the link sets itself; the view keeps its parameters.
    @Test
    public void extendParametersLeaveOutTheServersAndTheLinksOwn() throws Exception {
        SessionIDInfor session = new SessionIDInfor("h");
        session.getParameterMap4Execute().put("region", "East");
        session.getParameterMap4Execute().put("year", "2024");
        session.getParameterMap4Execute().put("op", "page");
        session.getParameterMap4Execute().put("a_name_longer_than_twenty", "x");
        Repository repo = new ReportRepositoryDeal(TestRequest.of(Collections.<String, String>emptyMap()), session);
        WebHyperlink link = new WebHyperlink();
        link.parameters = new ParameterProvider[]{new Parameter("YEAR", "2025")};
        JSONObject jo = new JSONObject();
        link.putExtendParameters(repo, jo, false);
        // "year" is left out because the link sets "YEAR", so names match regardless of case. "op"
        // is left out as the server's own, and the long name is left out for its length; only
        // "region" remains.
        assertEquals("{\"region\":\"East\"}", jo.toString());
        // The session still holds all four entries: filtering does not remove anything from it.
        assertEquals(4, session.getParameterMap4Execute().size());
        // A link without parameters of its own carries all of the view's.
        JSONObject all = new JSONObject();
        new WebHyperlink("http://example.org").putExtendParameters(repo, all, false);
        assertEquals("2024", all.getString("year"));
        // An own parameter without a value lets the view's through; a repository without
        // parameters gives none.
        link.parameters = new ParameterProvider[]{new Parameter("region", null)};
        JSONObject unset = new JSONObject();
        link.putExtendParameters(repo, unset, false);
        // The view's "region" passes because the link's own "region" has no value.
        assertEquals("East", unset.getString("region"));
        JSONObject none = new JSONObject();
        link.putExtendParameters(new ReportRepositoryDeal(TestRequest.of(Collections.<String, String>emptyMap()), session) {
            // The overridden map of null makes putExtendParameters add nothing, leaving the object
            // empty rather than failing.
            public Map getReportParameterMap() {
                return null;
            }
        }, none, false);
        assertEquals("{}", none.toString());
    }
}
