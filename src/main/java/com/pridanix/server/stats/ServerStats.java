/*
 * Writes world statistics to files under the stats folder of S.directoryBase: a terrain image, a
 * density image from the path finder's nodes, an entity position image, two scrolling line graphs
 * of each Dna's share of entity slots, and an HTML table of counts. The constructor copies the
 * stats page and stylesheet from classpath resources. generate is the entry point: when S.world is
 * a different instance it rebuilds the per-Dna Stat map and redraws the terrain, and every call
 * runs dnas and then densityMap. The image buffers persist between calls, so each call scrolls the
 * graphs left and appends one segment per Dna.
 */
package com.pridanix.server.stats;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Node;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.world.World;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ServerStats {

	private final File dnasFile = new File(S.directoryBase + "stats/dnas.htm");
	private final File densityFile = new File(S.directoryBase + "stats/density.png");
	private final File terrainFile = new File(S.directoryBase + "stats/terrain.png");
	private final File graphFile = new File(S.directoryBase + "stats/graph.png");
	private final File graphZoomFile = new File(S.directoryBase + "stats/graphZoom.png");
	private final File entitiesFile = new File(S.directoryBase + "stats/entities.png");

	private final File statsFile = new File(S.directoryBase + "stats/stats.htm");
	private final File statsCssFile = new File(S.directoryBase + "stats/stats.css");

	/**
	 * The three map images are fixed at 256 pixels; anything drawn beyond that is clipped.
	 */
	private int mapSize = 256;
	private int graphWidth = 512;
	private int graphHeight = 1024;

	/**
	 * Six grey levels from black to white, picked by node density scaled to an index from 0 to 5.
	 */
	private final Color[] densityColors = new Color[] { new Color(0f, 0f, 0f), new Color(0.2f, 0.2f, 0.2f), new Color(0.4f, 0.4f, 0.4f), new Color(0.6f, 0.6f, 0.6f), new Color(0.8f, 0.8f, 0.8f),
			new Color(1f, 1f, 1f) };

	/**
	 * Per-Dna tally for one dnas pass: amount and percent are reset after each pass, and
	 * lastPercent keeps the previous share as the start of the next graph segment.
	 */
	class Stat {
		Dna dna;
		Color color;

		int amount;
		float percent;

		public float lastPercent;
	}

	Map<Dna, Stat> map = new HashMap<Dna, Stat>();

	/**
	 * Flips on each dnas call so the elapsed-time label alternates between the bottom and the top
	 * of the graphs.
	 */
	boolean alt;

	private final BufferedImage densityBI = new BufferedImage(mapSize, mapSize, BufferedImage.TYPE_INT_ARGB);
	private final Graphics2D densityG = densityBI.createGraphics();

	private final BufferedImage terrainBI = new BufferedImage(mapSize, mapSize, BufferedImage.TYPE_INT_ARGB);
	private final Graphics2D terrainG = terrainBI.createGraphics();

	private final BufferedImage entitiesBI = new BufferedImage(mapSize, mapSize, BufferedImage.TYPE_INT_ARGB);
	private final Graphics2D entitiesG = entitiesBI.createGraphics();

	private final BufferedImage graphBI = new BufferedImage(graphWidth, graphHeight, BufferedImage.TYPE_INT_ARGB);
	private final Graphics2D graphG;

	private final BufferedImage graphZoomBI;
	private final Graphics2D graphZoomG;

	private World lastWorld;
	/**
	 * World totalTime at the previous dnas call; it starts at 0, so the first step spans the whole
	 * elapsed time.
	 */
	long lastTime;

	public ServerStats() {
		Font font = new Font("Arial", Font.PLAIN, 9);

		graphG = graphBI.createGraphics();
		graphG.setFont(font);
		graphZoomBI = new BufferedImage(graphWidth, graphHeight, BufferedImage.TYPE_INT_ARGB);
		graphZoomG = graphZoomBI.createGraphics();
		graphZoomG.setFont(font);

		copy("stats.htm", statsFile);
		copy("stats.css", statsCssFile);
	}

	/**
	 * The resource name has no leading slash, so Class.getResourceAsStream resolves it inside this
	 * class's package.
	 */
	private void copy(String src, File file) {
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		try {
			InputStream in = getClass().getResourceAsStream(src);
			OutputStream out = new FileOutputStream(file);

			int len;
			byte[] buf = new byte[1024];
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void generate() {
		// Reference comparison: only a new World instance resets the tallies and redraws the
		// terrain.
		if (lastWorld != S.world) {
			map.clear();

			for (Dna dna : DnaMap.listAll()) {
				Stat stat = new Stat();

				int rgba = dna.color;
				// dna.color keeps red in the low byte and alpha in the high byte; for example
				// 0xFF0000FF gives r=255, g=0, b=0, a=255, opaque red.
				int a = rgba >> 24 & 0xff;
				int b = rgba >> 16 & 0xff;
				int g = rgba >> 8 & 0xff;
				int r = rgba & 0xff;
				stat.color = new Color(r, g, b, a);
				stat.dna = dna;

				map.put(dna, stat);
			}
			lastWorld = S.world;

			terrainMap(S.world);
		}

		dnas();

		densityMap(S.pathFinder);
	}

	private void save(BufferedImage bi, File file) throws IOException {
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		ImageIO.write(bi, "PNG", file);
	}

	public void densityMap(PathFinder pathFinder) {
		for (int x = 0; x < pathFinder.size; x++) {
			for (int y = 0; y < S.pathFinder.size; y++) {
				// Nodes are indexed by row, then column.
				Node node = pathFinder.nodes[y][x];

				Color color;
				int bounds;
				if (node == null) {
					color = Color.red;
					// missing nodes are marked with a single red pixel
					bounds = 1;
				} else {
					// Density 0 to 100 maps to an index from 0 to 5: density 50 gives
					// (int)(0.5*5)=2, density 100 gives 5, and anything above 100 is capped at 5.
					int colorIndex = (int) (node.dna.density/100f * (densityColors.length - 1));
					if (colorIndex >= densityColors.length) {
						colorIndex = densityColors.length - 1;
					}
					if (colorIndex < 0) {
						colorIndex = 1;
					}
					color = densityColors[colorIndex];
					// Each node paints a square the size of its Dna's bounds, and nodes drawn
					// later paint over the overlap.
					bounds = node.dna.bounds;
				}
				densityG.setColor(color);
				densityG.fillRect(x, y, bounds, bounds);
			}
		}

		try {
			save(densityBI, densityFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void terrainMap(World world) {
		// The cache lives for one call and avoids building a Color for every cell of the same
		// terrain byte.
		Map<Byte, Color> colors = new HashMap<Byte, Color>();

		for (int x = 0; x < world.size; x++) {
			for (int y = 0; y < world.size; y++) {
				Byte dnaId = world.terrain.data[y][x];
				Color color = colors.get(dnaId);
				if (color == null) {
					int rgba = DnaMap.get(dnaId).color;
					int a = rgba >> 24 & 0xff;
					int b = rgba >> 16 & 0xff;
					int g = rgba >> 8 & 0xff;
					int r = rgba & 0xff;
					color = new Color(r, g, b, a);
					colors.put(dnaId, color);
				}
				terrainG.setColor(color);
				terrainG.fillRect(x, y, 1, 1);
			}
		}

		try {
			save(terrainBI, terrainFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void dnas() {
		entitiesG.setColor(Color.white);
		// Cleared to white on each call so positions from the previous pass do not remain.
		entitiesG.fillRect(0, 0, mapSize, mapSize);

		Entity e;
		int size = S.world.entities.size;
		int freed = 0;
		int inactive = 0;
		// Walks every slot up to entities.size: uncreated slots count as unused ids, created but
		// inactive ones as inactive, and only active ones are tallied per Dna.
		for (int i = 0; i < size; i++) {
			e = S.world.entities.items[i];

			if (!e.created) {
				freed++;
			} else if (!e.active) {
				inactive++;
			} else {
				Stat stat = map.get(e.dnaState.dna);
				if (stat == null) {
					stat = new Stat();
					map.put(e.dnaState.dna, stat);

					int rgba = e.dnaState.dna.color;
					int a = rgba >> 24 & 0xff;
					int b = rgba >> 16 & 0xff;
					int g = rgba >> 8 & 0xff;
					int r = rgba & 0xff;
					stat.color = new Color(r, g, b, a);
				}
				stat.dna = e.dnaState.dna;
				stat.amount++;
				// The share is relative to size, which includes unused and inactive slots; 50
				// entities of one Dna among 200 slots gives 25.
				stat.percent = stat.amount * 100f / size;
				
				// Entities inside a container are counted but not drawn.
				if (!e.pickState.isInsideContainer()) {
					// draw on the entities map
					entitiesG.setColor(stat.color);
					entitiesG.fillRect(e.posX, e.posY, stat.dna.bounds, stat.dna.bounds);
				}
			}
		}

		List<Stat> list = new ArrayList<Stat>(map.values());
		// Sorted by share, largest first, which orders both the table and the graph labels.
		Collections.sort(list, new Comparator<Stat>() {
			@Override
			public int compare(Stat o1, Stat o2) {
				return Float.compare(o2.percent, o1.percent);
			}
		});

		WorldState ws = S.world.worldState;

		int dt = (int) (ws.totalTime - lastTime);
		lastTime = ws.totalTime;
		// The graphs scroll by the elapsed world time plus 4 pixels; an elapsed time of 6 shifts
		// them 10 pixels.
		int step = (dt + 4);

		// Redraws the image onto itself shifted left by step, then blanks the freed strip together
		// with the 100-pixel label column on the right, whose edge the grey line marks.
		graphG.drawImage(graphBI, -step, 0, Color.white, null);
		graphG.setColor(Color.white);
		graphG.fillRect(graphWidth - 100 - step, 0, graphWidth, graphHeight);
		graphG.setColor(Color.lightGray);
		graphG.drawLine(graphWidth - 101, 0, graphWidth - 101, graphHeight);

		graphZoomG.drawImage(graphZoomBI, -step, 0, Color.white, null);
		graphZoomG.setColor(Color.white);
		graphZoomG.fillRect(graphWidth - 100 - step, 0, graphWidth, graphHeight);
		graphZoomG.setColor(Color.lightGray);
		graphZoomG.drawLine(graphWidth - 101, 0, graphWidth - 101, graphHeight);

		int col = 0;
		StringBuilder sb = new StringBuilder("<div id=\"dnas\">");
		sb.append("<table>");
		sb.append("<tr>");
		for (Stat stat : list) {
			Dna dna = stat.dna;

			sb.append("<td class=\"dna\">");
			sb.append(dna.name);
			sb.append("</td>");
			sb.append("<td>");
			sb.append(String.format("%.2f", stat.percent));
			sb.append("%</td><td>");
			sb.append(stat.amount);
			sb.append("</td>");

			// Two Dna entries per table row.
			if (++col >= 2) {
				sb.append("</tr>");
				sb.append("<tr>");
				col = 0;
			}

			// A segment needs a start point, so a Dna appearing for the first time only gets a
			// line from the next call on.
			if (stat.lastPercent > 0f) {
				// 55 pixels per percent on the main graph, so shares up to about 18.6% fit its
				// 1024-pixel height; the zoomed graph uses 800 per percent and tops out near
				// 1.28%.
				int y1 = (int) (55 * stat.lastPercent);
				int y2 = (int) (55 * stat.percent);
				graphG.setColor(stat.color);
				graphG.drawLine(graphWidth - 100 - step, graphHeight - y1, graphWidth - 100, graphHeight - y2);
				graphG.drawString(String.format("%.2f %s", stat.percent, stat.dna.name), graphWidth - 95, graphHeight - y2);

				y1 = (int) (800 * stat.lastPercent);
				y2 = (int) (800 * stat.percent);
				graphZoomG.setColor(stat.color);
				graphZoomG.drawLine(graphWidth - 100 - step, graphHeight - y1, graphWidth - 100, graphHeight - y2);
				graphZoomG.drawString(String.format("%.2f %s", stat.percent, stat.dna.name), graphWidth - 95, graphHeight - y2);
			}
			// The current share is kept as the start point of the next call's segment, while the
			// count and share restart at zero.
			stat.lastPercent = stat.percent;

			// Counts and shares restart at zero for the next call, while lastPercent keeps the start
			// point of the next segment.
			stat.amount = 0;
			stat.percent = 0;
		}
		sb.append("</tr>");
		sb.append("</table>");

		// Share of slots that are unused ids, on the same slot-based scale as the Dna shares.
		float p = freed * 100f / size;
		sb.append(String.format("<p>Total entities: %d | Inactive %d | Unused ids %d (%.2f", size, inactive, freed, p) + "%)</p>");

		alt = !alt;
		int h = alt ? graphHeight - 8 : 8;
		String dts = String.format("%d", dt);
		graphG.setColor(Color.gray);
		graphG.drawString(dts, graphWidth - 108, h);
		graphZoomG.setColor(Color.gray);
		graphZoomG.drawString(dts, graphWidth - 108, h);

		sb.append(String.format("<p>Total time in %d min | Time of the day %d:%d", ws.totalTime, ws.getHours(), ws.getMinutes()) + "</p>");

		sb.append("</div>");

		try {
			save(graphBI, graphFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			save(graphZoomBI, graphZoomFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			save(entitiesBI, entitiesFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			// Written last, wrapping the table in a page that links the stats.css copied by the
			// constructor.
			FileWriter fileWriter = new FileWriter(dnasFile);
			fileWriter.write("<html><head><link rel=\"stylesheet\" href=\"stats.css\" type=\"text/css\" /></head><body>");
			fileWriter.write(sb.toString());
			fileWriter.write("</body></html>");
			fileWriter.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
