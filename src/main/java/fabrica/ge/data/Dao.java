/*
 * Keeps an in-memory list of records and loads or stores it as a file: an int version, an int
 * count, then each record written by the Serializer. open() clears the list, then reads the file
 * through this Dao's own visit, which appends each record. open(visitor) hands the records to
 * another Visitor instead. save() rewrites the whole file from the list.
 */
package fabrica.ge.data;

import fabrica.ge.Ge;
import fabrica.ge.data.io.DataMessageInputStream;
import fabrica.ge.data.io.DataMessageOutputStream;
import fabrica.ge.files.File;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Dao<T> implements Visitor<T> {
	private static final int BUFFER_SIZE = 1024;
	private File file;
	private Serializer<T> serializer;
	private ByteBuffer buffer;
	private ArrayList<T> list;

	public Dao(File file, Serializer<T> serializer) {
		this.buffer = ByteBuffer.allocate(BUFFER_SIZE * BUFFER_SIZE);
		this.file = file;
		this.serializer = serializer;
		this.list = new ArrayList<T>();
	}

	public void open() throws IOException {
		list.clear();
		open(this);
	}

	public void open(Visitor<T> visitor) throws IOException {
		if (!file.exists()) {
			// A missing file is only logged, so open returns normally and reads nothing.
			Ge.log.e("Unable to open file: " + file + " (does not exists)");
		} else {
			DataMessageInputStream in = new DataMessageInputStream(file.read());
			try {
				int version = in.readInt();
				int size = in.readInt();

				for (int i = 0; i < size; i++) {
					T data = serializer.alloc();
					serializer.read(data, in, version);
					visitor.visit(data);
				}
			} finally {
				in.close();
			}
		}
	}

	public void save() throws IOException {
		DataMessageOutputStream out = new DataMessageOutputStream(file.write(false));
		try {
			// The value of getVersion() is stored here, and open later passes that version to the
			// serializer when reading each record.
			out.writeInt(getVersion());
			out.writeInt(list.size());

			for (T element : list) {
				serializer.write(element, out);
			}
		} finally {
			out.close();
		}
	}

	protected int getVersion() {
		return 0;
	}

	public void close() {
		list.clear();
	}

	public List<T> listAll() {
		return list;
	}

	public void add(T element) {
		list.add(element);
	}

	public boolean exists() {
		return file.exists();
	}

	@Override
	public void visit(T item) {
		list.add(item);
	}
}
