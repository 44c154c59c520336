/*
 * Collects log messages through the Log interface, tags each by level, echoes it to standard
 * output and keeps a short recent history with a changed flag for a display to poll.
 */
package com.pridanix.client.console;

import fabrica.ge.utils.Log;

import java.util.ArrayList;

public class Console implements Log {
    public boolean changed;
    public final ArrayList<String> log = new ArrayList<String>();

    @Override
	public void i(String msg) {
		print("[I] "+msg);
	}

	@Override
	public void v(String msg) {
		print("[V] "+msg);
	}

	@Override
	public void s(String statusMsg) {
		print(statusMsg);
	}

	@Override
	public void e(String msg) {
		print("[E] "+msg);
	}

	@Override
	public void e(String msg, Throwable e) {
		print("[E] "+msg+" "+e.getClass().getSimpleName()+": "+e.getMessage());
	}

	public void print(String text) {
        // Keep only the most recent lines
        while (log.size() > 20)
            log.remove(0);
        // Trimming happens before the add, so up to 21 lines are held at once.
        log.add(text);
        changed = true;
        System.out.println(text);
    }



}
