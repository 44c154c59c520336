/*
 * Encodes a square Terrain grid as an int side length followed by side × side bytes, written
 * column by column: every y for x = 0, then every y for x = 1, and so on. readContent reads each
 * column into a temporary array before it touches the target. It then transposes those columns
 * into data.data[y][x], so the read order mirrors writeContent's loops.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.world.Terrain;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TerrainSerializer extends Serializer<Terrain> {

    @Override
    public Terrain alloc() {
        return new Terrain();
    }

    @Override
    public void free(Terrain data) {

    }

    @Override
    protected int size() {
        return DYNAMIC;
    }

    @Override
    protected void writeContent(Terrain data, MessageOutputStream out) throws IOException {
        out.writeInt(data.size);

        for (int x = 0; x < data.size; x++) {
            for (int y = 0; y < data.size; y++) {
                out.writeByte(data.data[y][x]);
            }
        }
    }

    @Override
    protected void readContent(Terrain data, MessageInputStream in, int version) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            throw new IOException("Invalid terrain size: " + size);
        }

        List<byte[]> columns = new ArrayList<byte[]>();
        for (int x = 0; x < size; x++) {
            columns.add(readColumn(in, size));
        }

        // The target Terrain is changed only after every column has been read, so a stream that
        // ends early leaves its old size and grid untouched.
        data.size = size;
        data.data = new byte[size][size];

        for (int x = 0; x < size; x++) {
            byte[] column = columns.get(x);
            for (int y = 0; y < size; y++) {
                data.data[y][x] = column[y];
            }
        }
    }

    private static byte[] readColumn(MessageInputStream in, int length) throws IOException {
        // The buffer starts at no more than 1024 bytes and doubles as bytes arrive, so a large
        // declared length costs memory only for bytes actually read. For length 3000 it grows
        // 1024, 2048, then min(3000, 4096) = 3000, and 2L keeps the doubling from overflowing int.
        byte[] column = new byte[Math.min(length, 1024)];
        for (int y = 0; y < length; y++) {
            if (y == column.length) {
                column = Arrays.copyOf(column, (int) Math.min(length, 2L * column.length));
            }
            column[y] = in.readByte();
        }
        return column;
    }
}
