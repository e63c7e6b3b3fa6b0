/*
 * Checks that decodeText turns bracketed hex code points, comma-separated within one pair of
 * brackets, into characters, and that cjkEncode writes that form, with a supplementary character
 * written as one code point.
 */
package com.fr.stable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CodeUtilsTest {

    @Test
    public void decodeTextUndoesTheCodesAndKeepsOtherBrackets() {
        assertEquals("\u4e2d\u6587a[b].bi", CodeUtils.decodeText("[4e2d,6587]a[5b]b[5d].bi"));
        // A bracket holding no valid code point, such as 110000 above the Unicode maximum, is kept
        // as written.
        assertEquals("[x1][][-1][110000]", CodeUtils.decodeText("[x1][][-1][110000]"));
        assertEquals("a[", CodeUtils.decodeText("a["));
        assertNull(CodeUtils.decodeText(null));
    }

    @Test
    public void cjkEncodeWritesWhatDecodeTextUndoes() {
        assertEquals("[4e2d,6587]a[5b]b[5d].bi", CodeUtils.cjkEncode("\u4e2d\u6587a[b].bi"));
        assertEquals("x[1f600]", CodeUtils.cjkEncode("x\ud83d\ude00"));
        assertEquals("x\ud83d\ude00", CodeUtils.decodeText(CodeUtils.cjkEncode("x\ud83d\ude00")));
        assertNull(CodeUtils.cjkEncode(null));
    }
}
