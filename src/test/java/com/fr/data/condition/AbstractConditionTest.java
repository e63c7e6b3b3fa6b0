/*
 * Checks that AbstractCondition.getFilterRows passes row indexes to a plug-in row filter
 * registered through extra.xml, and leaves them alone when none is set. register writes the file,
 * points the environment at the temporary folder and registers the ExtraClassManager singleton.
 * unregister undoes both after each test, so one test never sees another's registry.
 */
package com.fr.data.condition;

import com.fr.base.LocalEnv;
import com.fr.general.EnvProvider;
import com.fr.general.GeneralContext;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;

public class AbstractConditionTest {

    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    /**
     * Taken when JUnit creates the instance, before a test changes the environment, so unregister
     * can put it back.
     */
    private final EnvProvider oldEnv = GeneralContext.getEnvProvider();

    // A plug-in row filter that keeps the even rows.
    public static class EvenRows implements DataModelFilterProcessor {
        /**
         * Keeps even row indexes in their given order. The array is sized for every row, then cut
         * to the n kept; for example 0..4 gives 0, 2, 4 with n = 3.
         */
        public int[] getFilterRowsByIndex(Condition condition, DataModel model, int[] rows, CalculatorProvider calculator) {
            int n = 0;
            int[] kept = new int[rows.length];
            for (int row : rows) {
                if (row % 2 == 0) {
                    kept[n++] = row;
                }
            }
            return Arrays.copyOf(kept, n);
        }
    }

    private static int[] filter(int[] rows) {
        // An empty anonymous subclass is enough, because only the inherited getFilterRows is
        // called; condition, model and calculator are all null.
        return new AbstractCondition() {
        }.getFilterRows(null, 0, rows, null);
    }

    private void register(String extra) throws Exception {
        File resources = env.newFolder("resources");
        Files.write(new File(resources, "extra.xml").toPath(), extra.getBytes(StandardCharsets.UTF_8));
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
    }

    @After
    public void unregister() {
        StableFactory.registerMarkedObject("ExtraClassManager", null);
        GeneralContext.setEnvProvider(oldEnv);
    }

    // The rows go to the plug-in row filter of extra.xml.
    @Test
    public void rowsGoToThePluginFilter() throws Exception {
        register("<ExtraClassManager><DataModelFilterProcessor class=\"" + EvenRows.class.getName() + "\"/></ExtraClassManager>");
        assertArrayEquals(new int[]{0, 2, 4}, filter(new int[]{0, 1, 2, 3, 4}));
    }

    // Without a registry, or with one that has no row filter, the rows stay as they are.
    @Test
    public void rowsStayWithoutAPluginFilter() throws Exception {
        // The first call runs before any registry exists. Since 3, 1 comes back unchanged, the
        // rows are not sorted either.
        assertArrayEquals(new int[]{3, 1}, filter(new int[]{3, 1}));
        register("<ExtraClassManager/>");
        assertArrayEquals(new int[]{3, 1}, filter(new int[]{3, 1}));
    }
}
