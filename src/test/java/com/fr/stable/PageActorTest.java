/*
 * Checks the page actor's result cache and how ActorFactory finds actors by op. The cache test
 * asks one actor for results of small one-cell workbooks through the helper. The second test puts
 * a report.xml in a temporary environment, switches the environment provider to it and restores
 * the old one afterwards.
 */
package com.fr.stable;

import com.fr.base.Formula;
import com.fr.base.LocalEnv;
import com.fr.general.EnvProvider;
import com.fr.general.GeneralContext;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.fun.ActorProvider;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PageActorTest {

    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    public static class Custom extends PageActor {
        /**
         * Loaded from report.xml by its class name, and found under the op it returns here.
         */
        public String panelType() {
            return "custom";
        }
    }

    public static class Provider implements ActorProvider {
        public Actor[] createActor() {
            // An actor with op "view" that report.xml's provider supplies; the lookup of "VIEW"
            // returns it rather than the built-in one.
            return new Actor[]{new PageActor() {
                public String panelType() {
                    return "view";
                }
            }};
        }
    }

    /**
     * One cell computing twice the parameter p, with the given cache time set in the web
     * attributes; a time of 0 keeps no results.
     */
    private static WorkBook book(long cacheSeconds) {
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0);
        cell.setValue(new Formula("=$p*2"));
        sheet.addCellElement(cell);
        WorkBook book = new WorkBook(sheet);
        ReportWebAttr attr = new ReportWebAttr();
        attr.setCacheValidateTime(cacheSeconds);
        book.setReportWebAttr(attr);
        return book;
    }

    /**
     * The cache is made for the template, entry and parameters, then asked for the result under
     * the name c.cpt, which computes it if needed.
     */
    private static ResultWorkBook request(Actor actor, WorkBook tpl, ReportEntry entry, Map params, boolean useCache) {
        ReportCache cache = actor.createReportCache(tpl, entry, params, useCache);
        return actor.getResultBookFromCacheIfNeed(tpl, "c.cpt", cache, params);
    }

    // The page actor's cache: the same template and parameters within the cache time give the
    // cached result; other parameters, a request that skips the cache, or no cache time, a new one.
    @Test
    public void secondRequestWithinTheCacheTimeIsCached() {
        Actor actor = ActorFactory.getActor("page");
        WorkBook tpl = book(60);
        ReportEntry entry = new ReportEntry("c.cpt", actor);
        Map one = Collections.singletonMap("p", 1);
        ResultWorkBook first = request(actor, tpl, entry, one, true);
        assertEquals(2, ((Formula) first.getElementCaseReport(0).getCellValue(0, 0)).getResult());
        // A new map with equal content finds the same result, so the parameters are compared by
        // value.
        assertSame(first, request(actor, tpl, entry, Collections.singletonMap("p", 1), true));

        ResultWorkBook two = request(actor, tpl, entry, Collections.singletonMap("p", 2), true);
        assertEquals(4, ((Formula) two.getElementCaseReport(0).getCellValue(0, 0)).getResult());
        // Same parameters as the first request, but with the cache skipped, so a new result is
        // made.
        assertNotSame(first, request(actor, tpl, entry, one, false));

        WorkBook uncached = book(0);
        ReportEntry other = new ReportEntry("u.cpt", actor);
        // With a cache time of 0, two equal requests give two separate results.
        assertNotSame(request(actor, uncached, other, one, true), request(actor, uncached, other, one, true));
    }

    // report.xml adds the plug-ins' actors, found by their op before the built-in ones.
    @Test
    public void actorsOfReportXmlAreFoundByTheirOp() throws Exception {
        File resources = env.newFolder("resources");
        Files.write(new File(resources, "report.xml").toPath(), ("<ExtraReportClassManager>"
                + "<ActorProvider class=\"" + Provider.class.getName() + "\"/>"
                + "<WebActor class=\"" + Custom.class.getName() + "\"/>"
                + "<WebActor class=\"no.such.Actor\"/></ExtraReportClassManager>").getBytes(StandardCharsets.UTF_8));
        EnvProvider old = GeneralContext.getEnvProvider();
        // A local environment on the temporary root, so ActorFactory reads the report.xml written
        // above; the entry naming a class that doesn't exist leaves the other entries usable.
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
        try {
            assertTrue(ActorFactory.getActor("custom") instanceof Custom);
            assertEquals("view", ActorFactory.getActor("VIEW").panelType());
            assertTrue(ActorFactory.getActor("page") instanceof PageActor);
            assertNull(ActorFactory.getActor("nothing"));
        } finally {
            GeneralContext.setEnvProvider(old);
        }
        // Once the old provider is back, the plug-in op is no longer found.
        assertNull(ActorFactory.getActor("custom"));
    }
}
