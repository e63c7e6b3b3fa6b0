/*
 * Runs an external command with a time limit and returns its exit code together with everything it
 * wrote to standard output. executeCommand starts the process and closes its stdin. It then drains
 * stdout and stderr on two StreamWrapperThread readers and waits for the exit on a thread from the
 * shared pool, so the wait can be bounded by the timeout. Whatever happens, closeAll then cancels
 * the wait, closes both streams, interrupts the readers and destroys the process.
 */
package com.fr.general.process;

import com.fr.stable.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalCommandExecutorServiceImpl implements LocalCommandExecutorService {

	/**
	 * With a core size of 0 and a SynchronousQueue, each submission goes to an idle thread or a
	 * new one rather than into a queue; idle threads end after 3 seconds.
	 */
	static ExecutorService pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 
				3L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

	/**
	 * 执行命令
	 */
	public ExecuteResult executeCommand(final String[] command, long timeout) {

		// A command of length 0 (by ArrayUtils.getLength) or a negative timeout gives exit code -1
		// and empty output without starting anything.
		if (ArrayUtils.getLength(command) == 0 || timeout < 0) {
			return new ExecuteResult(-1, "");
		}
		Process process = null;
		InputStream pIn = null;
		InputStream pErr = null;
		StreamWrapperThread outputGobbler = null;
		StreamWrapperThread errorGobbler = null;
		Future<Integer> executeFuture = null;
		try {

			process = Runtime.getRuntime().exec(command);
			final Process p = process;
			// Closing stdin at once lets the child read end-of-input instead of waiting for data
			// that is never sent.
			p.getOutputStream().close();

			pIn = process.getInputStream();
			outputGobbler = new StreamWrapperThread(pIn);
			outputGobbler.start();

			// stderr is drained as well, though its text is not returned, so the child does not
			// stall writing to a full pipe.
			pErr = process.getErrorStream();
			errorGobbler = new StreamWrapperThread(pErr);
			errorGobbler.start();

			Callable<Integer> call = new Callable<Integer>() {
				public Integer call() throws Exception {
					p.waitFor();
					return p.exitValue();
				}
			};
			executeFuture = pool.submit(call);
			
			// If the process has not finished within timeout milliseconds, get throws
			// TimeoutException and the catch returns -1 with empty output.
			int exitCode = executeFuture.get(timeout, TimeUnit.MILLISECONDS);
			// getContent runs before the finally block and waits until the stdout reader has
			// finished, so the returned text is complete.
			return new ExecuteResult(exitCode, outputGobbler.getContent());
			
		} catch (Throwable ex) {
			return new ExecuteResult(-1, "");
		} finally {
			closeAll(executeFuture, errorGobbler, outputGobbler, pIn, pErr, process);
		}

	}

	private void closeAll(Future<Integer> executeFuture,
			StreamWrapperThread errorGobbler,
			StreamWrapperThread outputGobbler, InputStream pIn,
			InputStream pErr, Process process) {
		// cancel(true) interrupts the pool thread if it is still inside waitFor.
		if (executeFuture != null) {
			try {
				executeFuture.cancel(true);
			} catch (Exception ignore) {
			}
		}
		closeThread(pIn, outputGobbler);
		closeThread(pErr, errorGobbler);
				
		if (process != null) {
			process.destroy();
		}
	}

	private void closeThread(InputStream in, StreamWrapperThread thread) {
		// Closing the stream ends the reader's readLine; the interrupt is sent only when a stream
		// existed.
		if (in != null) {
			
			try {
				in.close();
			} catch (IOException ignore) {
			} 
			if (thread != null && !thread.isInterrupted()) {
				thread.interrupt();
			}

		}
	}

}
