/*
 * Runs MapCompiler.main, which writes data/dna.dat and the terrain from the map image. The test
 * then copies the terrain as the build does, loads it through SharedAssets and checks its size,
 * sample cells, and that every cell holds a terrain dna. It then calls the private
 * generateFromBitmap by reflection on a 2 by 2 image to check the colour fallback for the first
 * pixel.
 */
package com.pridanix.core.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.assets.SharedAssets;
import com.pridanix.core.dna.DnaMap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Runs with the working directory desktop/assets, where MapCompiler's paths lead. It writes only
 * the files the build generates anyway: data/dna.dat, ../../dnas/map.terrain and its copy
 * data/maps/map.terrain.
 */
public class MapCompilerTest {

	@Test
	public void compilesDnaAndTurnsTheMapImageIntoTheTerrain() throws Exception {
		MapCompiler.main(new String[0]);
		// the build's copy step
		Files.copy(new File("../../dnas/map.terrain").toPath(), new File("data/maps/map.terrain").toPath(),
				StandardCopyOption.REPLACE_EXISTING);

		SharedAssets.loadTerrain("map");
		Terrain terrain = SharedAssets.terrains.get("map");

		// The terrain has 512 cells per side, so 256, 256 is the centre.
		assertEquals(512, terrain.size);
		// the image: sea at the edge, grass in the middle, a pond north-east of the centre
		assertEquals(DnaMap.get("Sea").id, terrain.data[0][0]);
		assertEquals(DnaMap.get("Grass").id, terrain.data[256][256]);
		// Rows come first: row 180 lies north of the centre and column 340 east of it.
		assertEquals(DnaMap.get("Pond").id, terrain.data[180][340]);
		for (byte[] row : terrain.data) {
			for (byte cell : row) {
				// Every byte must map to a dna with a terrain level.
				assertTrue(DnaMap.get(cell).terrainLevel != 0);
			}
		}

		// a first pixel of no terrain color takes the first terrain color found
		MapCompiler compiler = new MapCompiler();
		// Only one colour is known to this compiler.
		compiler.colorToDnaMap = Collections.singletonMap("#50a03c", DnaMap.get("Grass"));
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		// An INT_RGB image starts all zero; only pixel (0, 1) gets the known colour, so pixel (0,
		// 0) matches nothing.
		image.setRGB(0, 1, 0x50A03C);
		File bmp = File.createTempFile("first", ".bmp");
		bmp.deleteOnExit();
		ImageIO.write(image, "bmp", bmp);
		// generateFromBitmap is private, so it is reached by reflection.
		Method generate = MapCompiler.class.getDeclaredMethod("generateFromBitmap", File.class);
		generate.setAccessible(true);
		assertEquals(DnaMap.get("Grass").id, ((Terrain) generate.invoke(compiler, bmp)).data[0][0]);
	}
}
