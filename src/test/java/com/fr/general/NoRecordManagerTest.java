/*
 * Checks that NoRecordManager reports itself not usable and that each record call made here runs
 * without error and creates nothing under the environment root. The global environment provider
 * points at an empty temporary folder during the test and is restored afterwards.
 */
package com.fr.general;

import com.fr.base.LocalEnv;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NoRecordManagerTest {

    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    @Test
    public void writesNothing() throws Exception {
        EnvProvider old = GeneralContext.getEnvProvider();
        // An empty temporary root lets the final check catch any file or database a record call
        // creates.
        GeneralContext.setEnvProvider(new LocalEnv(env.getRoot().getAbsolutePath()));
        try {
            RecordManager manager = new NoRecordManager();
            assertFalse(manager.isOK());
            ExecuteInfo info = new ExecuteInfo("{}", 1, "select 1");
            manager.recordErrorInfo("a.cpt", (short) 1, "s", "m", "t");
            manager.recordScheduleInfo("a.cpt", (short) 1, "s", "m", "t", "d");
            manager.recordFSInfo("127.0.0.1", "u", "r");
            manager.recordExecuteInfo("a.cpt", DeclareRecordType.EXECUTE_TYPE_PAGE, info);
            manager.recordAccessNoExecuteInfo("a.cpt", DeclareRecordType.EXECUTE_TYPE_PAGE, info);
            manager.recordExportInfo("a.cpt", "{}", DeclareRecordType.EXECUTE_TYPE_PAGE, 1, "select 1");
            manager.recordPrintInfo("a.cpt", "{}", DeclareRecordType.EXECUTE_TYPE_PAGE);
            // no log database under the environment
            assertEquals(0, env.getRoot().list().length);
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests using a
            // deleted temporary folder.
            GeneralContext.setEnvProvider(old);
        }
    }
}
