/*
 * Compiles dna XML trees into a dna.dat and loads the result into DnaMap. Errors are caught by
 * swapping Ge.log for a DefaultLog whose e appends to errors; the previous log is restored after
 * each test. The first test compiles the shipped tree into a temporary folder. It expects no
 * errors and one dna per XML file, checks single fields, and checks rules over the whole set. The
 * second compiles a two-file tree whose recipe names an unknown dna and expects an error naming it
 * and no output file.
 */
package com.pridanix.core.compiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.core.types.Surface;
import com.pridanix.server.files.LocalFiles;

import fabrica.ge.Ge;
import fabrica.ge.utils.DefaultLog;
import fabrica.ge.utils.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs with the working directory desktop/assets, so the shipped tree is ../../dnas/dna.
 */
public class DnaCompilerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Empty after a compile means no error was logged.
	 */
	private final StringBuilder errors = new StringBuilder();

	private Log log;

	@Before
	public void setUp() {
		log = Ge.log;
		// Compiling and loading read files through Ge.files, so it must be set first.
		Ge.files = new LocalFiles();
		Ge.log = new DefaultLog() {
			@Override
			public void e(String msg) {
				errors.append(msg).append('\n');
			}
		};
	}

	@After
	public void tearDown() {
		Ge.log = log;
	}

	/**
	 * Cast to short to compare with the short arrays the dnas hold.
	 */
	private static short id(String name) {
		return (short) DnaMap.get(name).id;
	}

	private static int countXml(File dir) {
		int n = 0;
		// Counts files whose names end in xml, recursing into directories.
		for (File f : dir.listFiles()) {
			n += f.isDirectory() ? countXml(f) : f.getName().endsWith("xml") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void compilesShippedTreeAndLoadsEveryDnaWithItsParts() throws Exception {
		File source = new File("../../dnas/dna");
		File out = tmp.newFolder();
		new DnaCompiler().compile(source, new File(out, "dna.dat"));
		// The trailing slash matters: the folder path is joined with the file name.
		DnaMap.init(true, out.getPath() + "/");

		// Passing the errors as the message shows them when the compile logged any.
		assertEquals(errors.toString(), "", errors.toString());
		assertEquals(countXml(source), DnaMap.listAll().size());

		for (int i = 1; i <= 4; i++) {
			Dna player = DnaMap.get("player" + i);
			assertEquals(16, player.container.size);
			// Each player dna respawns at exactly one dna, Tent.
			assertArrayEquals(new short[] { id("Tent") }, player.respawn.dnas);
			assertTrue(player.speed > 0 && player.mobility == (Surface.LAND | Surface.SAND));
		}

		Dna chest = DnaMap.get("Chest");
		assertTrue(chest.container.stash);
		// Ingredients are amount and dna pairs: 4 Logs.
		assertArrayEquals(new short[] { 4, id("Log") }, chest.recipes[0].ingredients);
		Dna campfire = DnaMap.get("Campfire");
		assertEquals(6, campfire.recipes[0].price);
		assertEquals(10, campfire.recipes[1].price);
		assertEquals(0, campfire.morph.dnas.length);
		assertEquals(8f, campfire.light.range, 0);
		assertEquals(18, campfire.activeHours.start);
		Dna bucket = DnaMap.get("Bucket");
		assertEquals(id("FreshWater"), bucket.extract.dna);
		assertEquals(Surface.WATER, bucket.extract.surfaces);
		assertArrayEquals(new short[] { id("FreshWater") }, bucket.container.dnas);
		assertEquals(0, DnaMap.get("FreshWater").splash);
		assertArrayEquals(new short[] { 2, id("Log") }, DnaMap.get("Tree").split.amountsAndDnas);
		assertEquals(id("Tree"), DnaMap.get("Sapling").morph.dnas[0]);
		assertEquals(id("Rabbit"), DnaMap.get("Burrow").spawn.dnas[0]);
		assertEquals(id("Meat"), DnaMap.get("Rabbit").drop);
		assertTrue(DnaMap.get("Bow").cast.spawn);
		assertEquals(id("Totem"), DnaMap.get("TotemActive").switchTo);
		assertEquals(1, DnaMap.get("TotemActive").wave);
		assertTrue(DnaMap.get("Portal").spawnWave);
		// Sign must allow both LABEL and ROTATE.
		assertTrue(Action.match(DnaMap.get("Sign").actions, Action.LABEL | Action.ROTATE));
		assertTrue(DnaMap.get("Bandage").modifyHealth > 0 && DnaMap.get("Axe").modifyHealth < 0);
		assertEquals(2, DnaMap.get("Spear").level);
		assertEquals(-1, DnaMap.get("Pond").terrainLevel);
		assertEquals(0xFF3CA050, DnaMap.get("Grass").color);

		// Rules the server relies on, over the whole shipped set.
		Set<Integer> slots = new HashSet<>();
		Set<Integer> colors = new HashSet<>();
		// Equip slots are gathered over every dna for the check below.
		for (Dna dna : DnaMap.listAll()) {
			slots.add(dna.equip);
			if (dna.terrainLevel != 0) {
				// Terrain grids store dna ids as bytes, so terrain ids must fit a signed byte, at
				// most 127.
				assertTrue(dna.name, dna.id <= 127);
				// Only the low 24 bits are compared, so two terrain dnas differing only in alpha
				// still clash.
				assertTrue(dna.name, colors.add(dna.color & 0xFFFFFF));
			}
			// The dna extracted must be pickable, and the extracting dna needs a container to hold
			// it.
			if (dna.extract != null) {
				assertTrue(dna.name, Action.match(DnaMap.get(dna.extract.dna).actions, Action.PICK));
				assertNotNull(dna.name, dna.container);
			}
			if (dna.generate != null && dna.terrainLevel == 0) {
				assertNotNull(dna.name, dna.container);
			}
		}
		// Each of the five equip slots is used by at least one dna.
		for (int slot : new int[] { EquipSlot.HEAD, EquipSlot.BODY, EquipSlot.FEET, EquipSlot.LEFT_HAND, EquipSlot.RIGHT_HAND }) {
			assertTrue(EquipSlot.toString(slot), slots.contains(slot));
		}
	}

	@Test
	public void unknownNameIsReportedAndNothingIsWritten() throws Exception {
		File source = tmp.newFolder("dna");
		// Log is valid; Axe's recipe asks for 2 Wood, a name no file defines.
		Files.write(new File(source, "Log.xml").toPath(), "<dna id=\"1\" name=\"Log\"/>".getBytes());
		Files.write(new File(source, "Axe.xml").toPath(),
				"<dna id=\"2\" name=\"Axe\"><recipe>2 Wood</recipe></dna>".getBytes());
		File target = new File(tmp.getRoot(), "dna.dat");

		new DnaCompiler().compile(source, target);

		assertTrue(errors.toString(), errors.toString().contains("Wood"));
		// One unknown name stops the whole output from being written.
		assertFalse(target.exists());
	}
}
