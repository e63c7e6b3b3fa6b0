/*
 * Runs real commands through LocalCommandExecutorServiceImpl and checks standard-output capture,
 * exit codes, and the -1 or empty results for empty, null, missing, negative-timeout and timed-out
 * commands. The commands echo, sh and sleep must be on the path.
 */
package com.fr.general.process;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LocalCommandExecutorServiceImplTest {

    private final LocalCommandExecutorService service = new LocalCommandExecutorServiceImpl();

    @Test
    public void commandOutputAndExitCode() {
        ExecuteResult result = service.executeCommand(new String[]{"echo", "hi"}, 5000);
        assertEquals(0, result.getExitCode());
        assertEquals("hi\n", result.getExecuteOut());
        assertEquals(3, service.executeCommand(new String[]{"sh", "-c", "exit 3"}, 5000).getExitCode());
    }

    @Test
    public void refusedAndTimedOutCommands() {
        assertEquals(-1, service.executeCommand(new String[0], 5000).getExitCode());
        // With a negative timeout, even echo gives no output.
        assertEquals("", service.executeCommand(new String[]{"echo", "hi"}, -1).getExecuteOut());
        assertEquals(-1, service.executeCommand(null, 5000).getExitCode());
        long start = System.currentTimeMillis();
        ExecuteResult slow = service.executeCommand(new String[]{"sleep", "5"}, 200);
        assertEquals(-1, slow.getExitCode());
        assertEquals("", slow.getExecuteOut());
        // The timeout is 200 ms; finishing well under the 5 s sleep shows the process is not
        // waited on to completion.
        assertEquals(true, System.currentTimeMillis() - start < 4000);
        assertEquals(-1, service.executeCommand(new String[]{"/no/such/command"}, 5000).getExitCode());
    }
}
