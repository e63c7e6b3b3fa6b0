/*
 * Resolves Browser objects from fake requests and checks the name, version and capability flags
 * taken from common user agents, along with how a download file name is encoded and the JSON of
 * toString.
 */
package com.fr.web;

import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BrowserTest {


    /**
     * The user agent goes in as a header and the box model as a parameter. A null box model gives
     * standards mode and "false" gives quirks mode, as the asserts below show.
     */
    private static Browser resolve(String userAgent, String boxModel) {
        final Map<String, String> values = new HashMap<String, String>();
        values.put("user-agent", userAgent);
        values.put("__boxModel__", boxModel);
        return Browser.resolve(TestRequest.of(values));
    }

    @Test
    public void internetExplorer8() {
        Browser ie8 = resolve("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)", null);
        assertEquals("msie", ie8.getBrowser());
        assertEquals("8.0", ie8.getVersion());
        assertTrue(ie8.isIE());
        assertTrue(ie8.isLowIEVersion());
        assertFalse(ie8.supportGzip());
        assertTrue(ie8.supportTransparentImage());
        assertFalse(ie8.isQuirksModel());
        // Versions of beta releases, with letters
        assertFalse(resolve("Mozilla/4.0 (compatible; MSIE 9.0b; Windows NT 6.1)", null).isLowIEVersion());
        assertTrue(resolve("Mozilla/5.0 (X11; rv:2.0.1b2) Gecko/20100101 Firefox/4.0.1b2", null).supportCanvas());
    }

    @Test
    public void oldInternetExplorerInQuirksMode() {
        Browser ie6 = resolve("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)", "false");
        assertFalse(ie6.supportTransparentImage());
        assertTrue(ie6.isQuirksModel());
        assertTrue(ie6.isLowIEVersionQuicksModel());
    }

    @Test
    public void webkitGeckoAndIE11() throws Exception {
        // Chrome is reported as webkit, with the AppleWebKit version rather than the Chrome one.
        Browser chrome = resolve("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", null);
        assertEquals("webkit", chrome.getBrowser());
        assertEquals("537.36", chrome.getVersion());
        assertTrue(chrome.supportGzip());
        assertTrue(chrome.supportCanvas());
        assertFalse(chrome.isIE());

        Browser safari = resolve("Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1", null);
        assertTrue(safari.isMobile());
        assertTrue(safari.isIOSBrowser());

        Browser firefox = resolve("Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0", null);
        // Gecko browsers are reported as mozilla, with the version taken from rv:.
        assertEquals("mozilla", firefox.getBrowser());
        assertEquals("120.0", firefox.getVersion());
        assertTrue(firefox.isFireFox());
        // Firefox gets the name's UTF-8 bytes read as ISO-8859-1 characters, while IE11 gets the
        // percent-encoded UTF-8.
        assertEquals(new String("\u62a5\u8868".getBytes("UTF-8"), "ISO8859-1"), firefox.getEncodedFileName4Download("\u62a5\u8868"));

        Browser ie11 = resolve("Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:11.0) like Gecko", null);
        // IE11 has no MSIE token and is recognised from Trident and rv:11.0.
        assertTrue(ie11.isIE());
        assertEquals("11.0", ie11.getVersion());
        assertEquals("%E6%8A%A5%E8%A1%A8", ie11.getEncodedFileName4Download("\u62a5\u8868"));

        JSONObject json = new JSONObject(firefox.toString());
        assertEquals("mozilla", json.get("Browser"));
        // BoxModel is true when no __boxModel__ value is given.
        assertEquals(Boolean.TRUE, json.get("BoxModel"));
    }
}
