/*
 * Serves as a JUnit resource that sets up the server's globals in Ge and S, points the directories
 * at a fresh temporary folder and collects every log line in a list. On teardown it types exit and
 * checks that the server stopped. It clears the static world and stats so the next test starts
 * clean, and it requires every non-daemon thread started during the test to end.
 */
package com.pridanix.server;

import static org.junit.Assert.assertFalse;

import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.command.ServerCommander;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;

import fabrica.ge.Ge;
import fabrica.ge.utils.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * The console server as CastawayServer prepares it, on the shipped DNA (run directory
 * desktop/assets), with its base and data directories in a temporary folder and its log kept in a
 * list. At the end, exit must end every thread the test started.
 */
public class ConsoleServer extends ExternalResource {
	/**
	 * The folder is created and deleted by hand in before and after, because this class is itself
	 * the rule.
	 */
	private final TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The list can be written by server threads while the test reads or clears it, which is why it
	 * is a copy-on-write list.
	 */
	public final List<String> log = new CopyOnWriteArrayList<String>();
	private Set<Thread> threadsBefore;

	@Override protected void before() throws Throwable {
		tmp.create();
		// This snapshot of live threads is what after compares against to find the threads the
		// test left behind.
		threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
		Ge.files = new LocalFiles();
		Ge.commander = new ServerCommander();
		Ge.log = new Log() {
			@Override public void e(String msg) { log.add(msg); }
			@Override public void e(String msg, Throwable t) { log.add(msg + " " + t); }
			@Override public void i(String msg) { log.add(msg); }
			@Override public void s(String msg) { log.add(msg); }
			@Override public void v(String msg) { log.add(msg); }
		};
		S.directoryInternal = "./srv/";
		S.directoryBase = tmp.getRoot() + "/";
		S.directoryData = tmp.newFolder("data") + "/";
		S.autoSaveInterval = 0;
		S.init(new DaoUserAuthorizer());
		DnaMap.init(true, "data/");
	}

	/**
	 * Ge.running is set back to true after the check, and S.world, S.stats and S.statsInterval are
	 * cleared, so that static state does not leak into the next test. Each leftover thread gets
	 * five seconds to end. Any exception becomes an AssertionError, and the folder is deleted in
	 * every case.
	 */
	@Override protected void after() {
		try {
			Ge.commander.execute("exit");
			assertFalse(Ge.running);
			Ge.running = true;
			S.world = null;
			S.stats = null;
			S.statsInterval = 0;
			// exit ends every thread the commands started: game, TCP server and discovery
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!threadsBefore.contains(t) && !t.isDaemon()) {
					t.join(5000);
					assertFalse(t.getName() + Arrays.toString(t.getStackTrace()), t.isAlive());
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			tmp.delete();
		}
	}
}
