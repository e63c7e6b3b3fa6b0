package com.fr.stable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CodeUtilsTest {

    @Test
    public void decodeTextUndoesTheCodesAndKeepsOtherBrackets() {
        assertEquals("\u4e2d\u6587a[b].bi", CodeUtils.decodeText("[4e2d,6587]a[5b]b[5d].bi"));
        assertEquals("[x1][][-1][110000]", CodeUtils.decodeText("[x1][][-1][110000]"));
        assertEquals("a[", CodeUtils.decodeText("a["));
        assertNull(CodeUtils.decodeText(null));
    }
}
