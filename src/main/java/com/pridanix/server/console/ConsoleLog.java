/*
 * Writes log lines to standard output with a level prefix for info, verbose and error messages and
 * none for status, and keeps a "> " input prompt on screen. Every write sets showInputLine; a
 * background thread started by the constructor clears it and prints a fresh prompt.
 */
package com.pridanix.server.console;

import fabrica.ge.Ge;
import fabrica.ge.utils.Log;

public class ConsoleLog implements Log {
	/**
	 * Volatile because it is written by whichever thread logs and read by the prompt thread.
	 */
	volatile boolean showInputLine;
	
	private long threadId;

	public ConsoleLog() {
		threadId = Thread.currentThread().getId();
		// Redraws the input prompt after output was printed
		new Thread() {
			@Override
			public void run() {
				// Polls every 500 ms while Ge.running holds, so the prompt follows output by up to
				// half a second and a burst of lines gets one prompt.
				while (Ge.running) {
					if (showInputLine) {
						showInputLine = false;
						System.out.println();
						System.out.print("> ");
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			};
		}.start();
	}
	
	private void println(String msg) {
		System.out.println(msg);
		showInputLine = true;
		if (Thread.currentThread().getId() != threadId) {
		}
	}

	@Override
	public void i(String msg) {
		println("[I]: " + msg);
	}

	@Override
	public void v(String msg) {
		println("[V]: " + msg);
	}

	@Override
	public void s(String statusMsg) {
		println(statusMsg);
	}

	@Override
	public void e(String msg) {
		println("[E]:" + msg);
	}

	@Override
	public void e(String msg, Throwable e) {
		println("[E]:" + msg + " (" + e.getClass() + " " + e.getMessage() + ")");
	}

}
