/*
 * Runs CastawayServer as a separate JVM in a temporary run directory and drives it through its
 * console input. All output is captured into out.txt, which the test polls and then checks. The
 * tests cover compile mode, a root directory taken from server.properties, and auto-save followed
 * by loading the saved world on the next start.
 */
package com.pridanix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console program itself, run as a user runs it: a separate JVM whose working directory is a
 * temporary run directory with srv/dna (linked to the shipped sources), data/maps/map.terrain and
 * server.properties.
 */
public class CastawayServerTest {
	/**
	 * Each test gets a fresh folder, so saved worlds and properties never carry over from one test
	 * to the next.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	/**
	 * srv/dna and data/maps/map.terrain are resolved against the test's own working directory. The
	 * DNA sources are linked rather than copied, while the terrain file is copied.
	 */
	@Before public void setUp() throws IOException {
		dir = tmp.getRoot();
		new File(dir, "srv").mkdir();
		Files.createSymbolicLink(new File(dir, "srv/dna").toPath(), new File("srv/dna").getCanonicalFile().toPath());
		new File(dir, "data/maps").mkdirs();
		Files.copy(new File("data/maps/map.terrain").toPath(), new File(dir, "data/maps/map.terrain").toPath());
	}

	/**
	 * The child JVM uses the same Java home and classpath as the tests, and any arguments come
	 * after the main class name. stdout and stderr are merged into out.txt inside the run
	 * directory, so output() sees whatever has been written so far.
	 */
	private Process start(String... args) throws IOException {
		// Five fixed entries come before the arguments: the java binary, the system property, -cp,
		// the classpath and the class name.
		String[] command = new String[args.length + 5];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-Ddiscovery.address=127.0.0.1";
		command[2] = "-cp";
		command[3] = System.getProperty("java.class.path");
		command[4] = CastawayServer.class.getName();
		System.arraycopy(args, 0, command, 5, args.length);
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
	}

	private String output() throws IOException {
		return new String(Files.readAllBytes(new File(dir, "out.txt").toPath()), StandardCharsets.UTF_8);
	}

	/** Types the lines, waits until the output shows the text, then ends the input, which exits. */
	private String console(String lines, Predicate<String> awaited) throws Exception {
		Process p = start();
		OutputStream in = p.getOutputStream();
		in.write(lines.getBytes(StandardCharsets.UTF_8));
		in.flush();
		// The output is polled every 100 ms, up to 300 times, which is about 30 seconds. Closing
		// the input afterwards is what makes the console exit. The program must then exit within
		// 30 seconds with code 0, and on failure the full output is shown.
		for (int i = 0; i < 300 && !awaited.test(output()); i++) Thread.sleep(100);
		in.close();
		assertTrue("exits at the end of input", p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		String out = output();
		assertTrue(out, awaited.test(out));
		assertTrue(out, out.contains("Castaway exited"));
		return out;
	}

	/**
	 * Compile mode ends by waiting for a key, which is why a newline is written. The DNA file must
	 * appear under data/ and not in the run directory itself.
	 */
	@Test public void compileModeWritesDnaWhereTheServerReadsIt() throws Exception {
		Process p = start("compile");
		p.getOutputStream().write('\n');
		p.getOutputStream().close();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(output(), output().contains("Any key to close"));
		assertTrue(new File(dir, "data/dna.dat").length() > 0);
		assertFalse(new File(dir, "dna.dat").exists());
	}

	/**
	 * The first run uses root=./base, so its saved world lands under base/data. The second run
	 * uses a different root, so compile writes under other/data.
	 */
	@Test public void aRootElsewhereGetsItsDataDirectory() throws Exception {
		Files.write(new File(dir, "server.properties").toPath(), "root=./base\n".getBytes(StandardCharsets.UTF_8));
		console("start-game\n", o -> o.contains("World generated: map"));
		assertTrue(new File(dir, "base/data/map_state.data").exists());

		Files.write(new File(dir, "server.properties").toPath(), "root=./other\n".getBytes(StandardCharsets.UTF_8));
		Process p = start("compile");
		// Closing the input without sending any key still lets compile mode finish.
		p.getOutputStream().close();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(new File(dir, "other/data/dna.dat").length() > 0);
	}

	/**
	 * With a limit of -1, split keeps every piece, so a length greater than 2 means "World saved:
	 * map" appeared at least twice.
	 */
	@Test public void autoSavesAsServerPropertiesSaysAndLoadsTheWorldAtTheNextStart() throws Exception {
		Files.write(new File(dir, "server.properties").toPath(), "save.interval=1\n".getBytes(StandardCharsets.UTF_8));
		// saved after generation, then again by the auto-save before the input ends
		String out = console("start-game\n", o -> o.split("World saved: map", -1).length > 2);
		assertTrue(out, out.contains("World generated: map"));
		assertTrue(new File(dir, "data/map_state.data").exists());

		// The second start on the same run directory finds the saved state and loads it instead of
		// generating a new world.
		out = console("start-game\n", o -> o.contains("World loaded: map"));
		assertFalse(out, out.contains("World generated"));
	}
}
