/*
 * Builds a terrain grid from a bitmap by matching each pixel's color to a terrain dna's color.
 * main compiles the dnas into ./data/ and loads them with DnaMap.init. setupDnas then indexes
 * terrain dnas by color as "#rrggbb", generateFromBitmap looks up each pixel in that index and
 * stores the dna id, and save writes the grid through TerrainDao. setupDnas must run first, since
 * generateFromBitmap reads colorToDnaMap.
 */
package com.pridanix.core.compiler;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.world.TerrainDao;

import fabrica.ge.Ge;
import fabrica.ge.utils.DefaultLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class MapCompiler {
	Map<String, Dna> colorToDnaMap;

	public static void main(String[] args) throws IOException {
		// Log and file access are set first, because the compile step logs through Ge.log and save
		// resolves its path through Ge.files.
		Ge.log = new DefaultLog();
		Ge.files = new LocalFiles();
		
		MapCompiler mapTool = new MapCompiler();

		DnaCompiler.compileIfNeeded(new File("../../dnas/dna/"), "./data/");
		DnaMap.init(true, "./data/");
		
		mapTool.setupDnas();
		
		File src = new File("../../dnas/map.bmp");
		Terrain terrain = mapTool.generateFromBitmap(src);
		
		mapTool.save("map", terrain);
	}

	private void setupDnas() {
		colorToDnaMap = new HashMap<String, Dna>();

		Collection<Dna> dnas = DnaMap.listAll();
	
		for (Dna dna : dnas) {
			// Only dnas with terrainLevel -1 or above 0 are keyed; two dnas sharing a color leave
			// the later one in the map.
			if (dna.terrainLevel == -1 || dna.terrainLevel > 0) {
				String hex = toHexRGB(dna.color);
				
				colorToDnaMap.put(hex, dna);
				
				Ge.log.v(dna.name + " = " + hex);
			}
		}
	}
	
	private Terrain generateFromBitmap(File file) throws IOException {
		Ge.log.v("Source map file: " + file.getCanonicalPath());
		
		BufferedImage image = ImageIO.read(file);		
		Terrain terrain = new Terrain();
		
		// The grid side comes from the image width, and rows are indexed by y, so data[y][x] holds
		// pixel (x, y).
		terrain.size = image.getWidth();
		terrain.data = new byte[terrain.size][terrain.size];
		
		String name = file.getName().substring(0, file.getName().indexOf("."));
		
		Ge.log.v("Generating terrain " + name + " " + terrain.size + " from " + file);
		
		Dna previous = null;
		
		for (int x = 0; x < terrain.size; x++) {
			for (int y = 0; y < terrain.size; y++) {
				int rgb = image.getRGB(x, y);
				// getRGB returns 0xAARRGGBB, which toHexBGR turns into the same "#rrggbb" form
				// setupDnas used, so pixel 0xFFFF8000 matches dna color 0x400080FF; alpha is
				// ignored on both sides.
				String hex = toHexBGR(rgb);
				Dna dna = colorToDnaMap.get(hex);
				
				// An unknown color repeats the last matched dna in scan order, which runs column
				// by column. Unknown colors before the first match take that first match.
				if (dna == null) {
					Ge.log.e("Invalid terrain color @ " + x + ":" + y + " " + hex);
					if (previous != null) {
						terrain.data[y][x] = (byte)previous.id;
					}
				} else {
					// The first match fills every cell; the scan then writes over the cells after it.
					for (int i = 0; previous == null && i < terrain.size; i++) {
						Arrays.fill(terrain.data[i], (byte)dna.id);
					}
					terrain.data[y][x] = (byte)dna.id;
					previous = dna;
				}
			}
		}
		
		return terrain;
	}

	private void save(String name, Terrain terrain) throws IOException {
		// The path is relative to the working directory, placing the file beside the dna sources.
		String output = "../../dnas/" + name + ".terrain";
		TerrainDao terrainDao = new TerrainDao(Ge.files.internal(output));
		
		Ge.log.v("Saving world...");
		terrainDao.add(terrain);
		terrainDao.save();
		terrainDao.close();
		
		
		Ge.log.v("World saved: " + output);
	}
    
    // input is packed as 0xAABBGGRR
    protected String toHexRGB(int rgb) {
    	int b = ((rgb >> 16) & 0xFF);
    	int g = ((rgb >> 8) & 0xFF);
    	int r = (rgb & 0xFF);

    	String rs = pad(Integer.toHexString(r));
    	String gs = pad(Integer.toHexString(g));
        String bs = pad(Integer.toHexString(b));    
        
        // Hex is lowercase with two digits per channel, e.g. 0x400080FF gives "#ff8000".
        return "#" + rs + gs + bs;
    }
    
    // input is packed as 0xAARRGGBB
    protected String toHexBGR(int rgb) {
    	int r = ((rgb >> 16) & 0xFF);
    	int g = ((rgb >> 8) & 0xFF);
    	int b = (rgb & 0xFF);

    	String rs = pad(Integer.toHexString(r));
    	String gs = pad(Integer.toHexString(g));
        String bs = pad(Integer.toHexString(b));    
        
        return "#" + rs + gs + bs;
    }

    private final static String pad(String string) {
        // Pads a single hex digit so 0x5 becomes "05", keeping every channel two characters wide.
        return string.length() == 1 ? "0" + string : string;
    }
}
