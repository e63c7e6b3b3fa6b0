/*
 * Checks that NoCheckHyperLinkSessionAttribute records reportlet paths per user and op. checkAlive
 * returns a time no earlier than creation for a matching user, op and path, and -1 otherwise. A
 * blank user or a null reportlet is not recorded.
 */
package com.fr.general.privilege;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NoCheckHyperLinkSessionAttributeTest {

    @Test
    public void recordsHyperlinkedReportletsPerUserAndOp() {
        long before = System.currentTimeMillis();
        NoCheckHyperLinkSessionAttribute attribute = new NoCheckHyperLinkSessionAttribute("u", "a/b.cpt", "view");
        // A null op is stored as well, and a null op matches it in the lookup below.
        attribute.putHyperLinkInfo("u", "c.cpt", null);
        // The path was stored as "a/b.cpt"; lookups with and without a leading slash both match
        // it.
        assertTrue(attribute.checkAlive("u", "view", "/a/b.cpt") >= before);
        assertTrue(attribute.checkAlive("u", null, "/c.cpt") >= before);
        assertEquals(-1, attribute.checkAlive("u", "write", "/a/b.cpt"));
        assertEquals(-1, attribute.checkAlive("other", "view", "/a/b.cpt"));
        // An empty user matches nothing, even for a recorded path and op.
        assertEquals(-1, attribute.checkAlive("", "view", "/a/b.cpt"));
        assertTrue(attribute.isOneOfTheHyperlinks("/a/b.cpt"));
        assertFalse(attribute.isOneOfTheHyperlinks("/x.cpt"));
        // asked for as it was stored, without the leading slash
        assertTrue(attribute.checkAlive("u", "view", "a/b.cpt") >= before);
        assertTrue(attribute.isOneOfTheHyperlinks("c.cpt"));
    }

    @Test
    public void blankUserOrReportletIsNotRecorded() {
        // A whitespace-only user in the constructor and a null reportlet in putHyperLinkInfo both
        // leave nothing recorded.
        NoCheckHyperLinkSessionAttribute attribute = new NoCheckHyperLinkSessionAttribute(" ", "a.cpt", "view");
        attribute.putHyperLinkInfo("u", null, "view");
        assertFalse(attribute.isOneOfTheHyperlinks("/a.cpt"));
        assertEquals(-1, attribute.checkAlive("u", "view", "/a.cpt"));
    }
}
