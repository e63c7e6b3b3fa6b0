package com.fr.general.process;

/**
 * Runs an operating system command on this machine.
 */
public interface LocalCommandExecutorService {

    /**
     * Runs the command and waits at most timeout milliseconds for it to end.
     */
    ExecuteResult executeCommand(String[] command, long timeout);
}
