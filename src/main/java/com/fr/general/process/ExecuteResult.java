package com.fr.general.process;

/**
 * The exit code and standard output of a command.
 */
public class ExecuteResult {

    /**
     * By operating-system convention 0 means the command succeeded.
     */
    private final int exitCode;
    private final String executeOut;

    public ExecuteResult(int exitCode, String executeOut) {
        this.exitCode = exitCode;
        this.executeOut = executeOut;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getExecuteOut() {
        return executeOut;
    }
}
