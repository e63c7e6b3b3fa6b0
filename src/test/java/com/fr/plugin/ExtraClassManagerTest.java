/*
 * Loads plug-in classes through ExtraClassManager from a resources/extra.xml file placed in a
 * temporary local environment. Each tag's class attribute names a nested class, as the binary name
 * with "$". The test checks which getter returns which instance, and that a custom encode
 * processor sets the charset in which LocalCommandExecutorServiceImpl reads command output. load
 * writes the file before switching the environment, and getInstance then reads it. After each test
 * the marked ExtraClassManager registration is cleared.
 */
package com.fr.plugin;

import com.fr.base.LocalEnv;
import com.fr.general.GeneralContext;
import com.fr.general.process.LocalCommandExecutorServiceImpl;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.stable.fun.SessionManageProcessor;
import com.fr.stable.fun.TableDataProcessor;
import com.fr.stable.fun.impl.AbstractCustomEncodeProcessor;
import com.fr.stable.fun.impl.AbstractTableDataProcessor;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ExtraClassManagerTest {

    /**
     * A fresh folder for each test, so each load reads only the file that test wrote.
     */
    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    /**
     * Two processors of one type let the test see that the later loadable tag wins.
     */
    public static class FirstProcessor extends AbstractTableDataProcessor {
    }

    public static class SecondProcessor extends AbstractTableDataProcessor {
    }

    /**
     * Also listed under the TableDataProcessor tag, where it is not of that type and is skipped.
     */
    public static class Utf8 extends AbstractCustomEncodeProcessor {
        public String getCommandLineEncode() {
            return "UTF-8";
        }
    }

    /**
     * Looked up by this file name, so other names find no changer.
     */
    public static class Changer implements JavaScriptChanger {
        public String getFileName() {
            return "page.js";
        }
    }

    public static class Sessions implements SessionManageProcessor {
        public void registSessionCreate(String sessionID) {
        }

        public void registSesssionDestroy(String sessionID) {
        }

        public String getServerState() {
            return "ok";
        }
    }

    /**
     * The file must exist before the environment switch, because getInstance reads the file of the
     * environment current at that time.
     */
    private ExtraClassManager load(String body) throws Exception {
        File resources = env.newFolder("resources");
        Files.write(new File(resources, "extra.xml").toPath(),
                ("<ExtraClassManager>" + body + "</ExtraClassManager>").getBytes(StandardCharsets.UTF_8));
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
        return ExtraClassManager.getInstance();
    }

    @After
    public void unregister() {
        // Cleared so a manager registered by one test does not change command output in the next.
        StableFactory.registerMarkedObject("ExtraClassManager", null);
    }

    @Test
    public void tagsBecomePluginInstances() throws Exception {
        String name = ExtraClassManagerTest.class.getName();
        ExtraClassManager manager = load(
                "<TableDataProcessor class=\"" + name + "$FirstProcessor\"/>"
                + "<TableDataProcessor class=\"" + name + "$SecondProcessor\"/>"
                // unloadable, or not of the tag's type: logged and skipped, the last loadable stays
                + "<TableDataProcessor class=\"no.such.Processor\"/>"
                + "<TableDataProcessor class=\"" + name + "$Utf8\"/>"
                + "<JavaScriptChanger class=\"" + name + "$Changer\"/>"
                + "<SessionManageProcessor class=\"" + name + "$Sessions\"/>"
                + "<CustomEncodeProcessor class=\"\"/>"
                + "<Unknown class=\"" + name + "$Changer\"/>");
        TableDataProcessor processor = manager.getTableDataProcessor();
        // The unloadable class and Utf8, which is not a TableDataProcessor, are skipped, so the
        // second processor remains.
        assertTrue(processor instanceof SecondProcessor);
        assertTrue(manager.getJSChanger("page.js") instanceof Changer);
        assertNull(manager.getJSChanger("write.js"));
        assertEquals("ok", manager.getSessionManageProcessor().getServerState());
        // An empty class attribute yields no encode processor.
        assertNull(manager.getEncodeProcessor());
        assertEquals(0, manager.getServices().length);
        // While the environment is unchanged the same manager is returned.
        assertSame(manager, ExtraClassManager.getInstance());

        // a new environment rereads its own file
        GeneralContext.setEnvProvider(new LocalEnv(env.newFolder("empty").getAbsolutePath()));
        assertNotSame(manager, ExtraClassManager.getInstance());
        assertNull(ExtraClassManager.getInstance().getTableDataProcessor());

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        manager.writeXML(writer);
        writer.flush();
        // Writing the loaded manager gives an empty element, so the loaded classes are not written
        // back.
        assertEquals("<ExtraClassManager/>", out.toString());
    }

    @Test
    public void encodeProcessorSetsTheCommandOutputCharset() throws Exception {
        String text = "\u62a5\u8868";
        // the UTF-8 bytes of the text, written by printf from octal escapes
        String[] command = {"printf", "\\346\\212\\245\\350\\241\\250\\n"};
        LocalCommandExecutorServiceImpl executor = new LocalCommandExecutorServiceImpl();
        // Registering the manager under this mark is what lets the executor apply its UTF-8
        // encoding.
        StableFactory.registerMarkedObject("ExtraClassManager", load("<CustomEncodeProcessor class=\"" + ExtraClassManagerTest.class.getName() + "$Utf8\"/>"));
        assertEquals(text + "\n", executor.executeCommand(command, 5000).getExecuteOut());
        // without the plug-in the output is read as GBK
        StableFactory.registerMarkedObject("ExtraClassManager", null);
        // The expected value decodes the same UTF-8 bytes as GBK, matching what the executor does
        // without the plug-in.
        assertEquals(new String((text + "\n").getBytes(StandardCharsets.UTF_8), "GBK"), executor.executeCommand(command, 5000).getExecuteOut());
    }
}
