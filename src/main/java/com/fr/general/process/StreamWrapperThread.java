/*
 * Reads an input stream line by line on its own thread into a buffer, then hands the collected
 * text to another thread through getContent. In its finally block, run sets the volatile isStopped
 * flag and calls notify under the instance lock. getContent checks that flag under the same lock
 * and waits if reading is not finished, so start must have been called before getContent.
 */
package com.fr.general.process;

import com.fr.general.FRLogger;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取流的线程
 */
public class StreamWrapperThread extends java.lang.Thread {

	private InputStream inputStream;
	private StringBuilder buf;

	private volatile boolean isStopped = false;

	/**
	 * 构造方法
	 * 
	 * @param inputStream
	 *            流
	 */
	public StreamWrapperThread(InputStream inputStream) {
		this.inputStream = inputStream;
		this.buf = new StringBuilder();
		this.isStopped = false;
	}

	public void run() {
		try {
			String charset = getCharSet();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				// readLine strips line endings and one newline is appended per line, so "a\r\nb"
				// becomes "a\nb\n", with a newline after the last line too.
				buf.append(line + "\n");
			}
		} catch (IOException ex) {
			// Only the message is logged; the finally block still marks the reader stopped and
			// wakes a waiting getContent.
			FRLogger.getLogger().error(ex.getMessage());
		} finally {
			isStopped = true;
			synchronized (this) {
				this.notify();
			}
		}
	}

	private String getCharSet() {
		// GBK is used unless an ExtraClassManager with an encode processor is registered; in that
		// case its command-line encoding is used.
		String charset = "GBK";
		ExtraClassManagerProvider classManagerProvider = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
		if (classManagerProvider != null && classManagerProvider.getEncodeProcessor() != null) {
			charset = classManagerProvider.getEncodeProcessor().getCommandLineEncode();
		}
		return charset;
	}

	/**
	 * 获取流的内容
	 * 
	 * @return 流的内容
	 */
	public String getContent() {

		// 在锁内检查，避免读取线程在检查与等待之间通知而导致永久等待
		synchronized (this) {
			if (!isStopped) {
				try {
					// An interrupt ends the wait early and is swallowed, so the buffer can then be
					// returned before reading has finished.
					this.wait();
				} catch (InterruptedException ignore) {
				}
			}
		}
		return buf.toString();

	}

}
