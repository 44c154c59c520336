/*
 * Builds vertex data for a 64 by 64 tile window of terrain centred on the viewer. update reads
 * per-tile terrain from C.vision into a 65 by 65 grid of four-float vertices, adds a fixed random
 * jitter per world tile, and places a flat water quad over the same window. The index buffer is
 * built once in the constructor. update is synchronized, so a reader locking this object sees
 * arrays from one complete update.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.C;
import com.pridanix.core.api.dna.Dna;

public class TerrainRendererData {
	private final static int CHUNK_SIZE = 64;
	private final static float SCALE = 0.01f;
	private final static float WATER_HEIGHT = -0.16f;

	public final int worldSize;

	public final short size;

	// Culling area
	int originX;
	int originY;
	boolean hasData;

	// Resources
	private final byte[][] heights;
	/**
	 * Four floats per vertex: x, height, z and a value from the tile's bounds plus jitter; size 64
	 * gives 65 * 65 = 4225 vertices, 16900 floats.
	 */
	final float[] vertices;
	final short[] indices;
	final float[] waterVertices;
	final short[] waterIndices;

	public TerrainRendererData() {
		worldSize = C.vision.size;
		size = CHUNK_SIZE;

		// Per-tile jitter in -10..30 inclusive, filled once at construction and fixed for the life
		// of this object.
		this.heights = new byte[worldSize][worldSize];

		final int totalVertices = (size + 1) * (size + 1);
		vertices = new float[totalVertices * 4];
		indices = new short[size * size * 6];

		waterVertices = new float[4 * 3];
		waterIndices = new short[] {0, 1, 2, 2, 3, 0};

		buildIndices();
		buildHeights();
	}

	public void buildHeights() {
		for (int z = 0; z < worldSize; z++) {
			for (int x = 0; x < worldSize; x++) {
				heights[x][z] = (byte) MathUtils.random(-10, 30);
			}
		}
	}

	public synchronized void update() {

		hasData = false;

		// While vision is loading, hasData stays false and the arrays keep their previous
		// contents.
		if (C.vision.isLoading) return;

		hasData = true;

		// A view position of (100, 40) gives origin (68, 8), so the grid covers world x 68..132
		// and y 8..72.
		originX = C.vision.viewPositionX - size / 2;
		originY = C.vision.viewPositionY - size / 2;

		int idx = 0;
		for (int y = 0; y <= CHUNK_SIZE; y++) {
			for (int x = 0; x <= CHUNK_SIZE; x++) {

				int wx = originX + x;
				int wy = originY + y;

				Dna dna = null;
				// Vertices outside the world have no terrain and are dropped to -0.91 with a zero
				// fourth value.
				if (wx >= 0 && wy >= 0 && wx < worldSize && wy < worldSize) {
					dna = C.vision.terrainAt(wx, wy);
				}

				float vx = wx + 0.5f;
				float vy = wy - 0.5f;

				if (dna == null) {
					vertices[idx++] = vx;
					vertices[idx++] = -0.75f - 0.16f;
					vertices[idx++] = vy;
					vertices[idx++] = 0f;
				} else {
					vertices[idx++] = vx;
					// Tiles above 45 end up nearly flat: height 50 with jitter 10 gives 60 / 100 *
					// 0.01 = 0.006; lower tiles sit below zero, e.g. height 20 with jitter 10
					// gives -0.75 + 0.30 = -0.45.
					if (dna.height > 45) {
						vertices[idx++] = (dna.height + heights[wy][wx]) / 100f * SCALE;
					} else {
						vertices[idx++] = -0.75f + (dna.height + heights[wy][wx]) / 100f;
					}
					vertices[idx++] = vy;
					vertices[idx++] = dna.bounds / 100f + heights[wy][wx] / 200f;
				}
			}
		}

		// Water corners span the window without the half-tile offset of the terrain vertices, all
		// at WATER_HEIGHT.
		waterVertices[0] = originX;
		waterVertices[1] = WATER_HEIGHT;
		waterVertices[2] = originY;
		waterVertices[3] = originX;
		waterVertices[4] = WATER_HEIGHT;
		waterVertices[5] = originY + size;
		waterVertices[6] = originX + size;
		waterVertices[7] = WATER_HEIGHT;
		waterVertices[8] = originY + size;
		waterVertices[9] = originX + size;
		waterVertices[10] = WATER_HEIGHT;
		waterVertices[11] = originY;
	}

	/**
	 * Each cell becomes triangles (i1, i2, i3) and (i3, i4, i1): i1 its first corner, i2 the next
	 * in the row, i4 the one a row below, i3 diagonal; the first cell gives 0, 1, 66, 66, 65, 0.
	 */
	private void buildIndices() {
		short row;
		int idx = 0;
		short i1 = 0;
		short i2 = 1;
		short v = (short) (size + 1);
		short i3 = (short) (v + 1);
		short i4 = v;

		row = 0;
		for (int z = 0; z < size; z++) {
			for (int x = 0; x < size; x++) {
				indices[idx++] = i1;
				indices[idx++] = i2;
				indices[idx++] = i3;
				indices[idx++] = i3;
				indices[idx++] = i4;
				indices[idx++] = i1;
				i1++;
				i2++;
				i3++;
				i4++;
			}

			// A row of 64 cells advances the corners by 64, but a vertex row holds 65, so the
			// starts are reset from row to skip the last column; the largest index, 4224, fits in
			// a short.
			row += v;
			i1 = row;
			i2 = (short) (row + 1);
			i3 = (short) (i2 + v);
			i4 = (short) (row + v);
		}
	}
}
