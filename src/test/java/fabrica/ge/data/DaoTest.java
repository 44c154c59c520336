package fabrica.ge.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fabrica.ge.data.TestSerializers.Text;
import fabrica.ge.files.StandardFile;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DaoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesRecordsAndReadsThemBack() throws Exception {
        StandardFile file = new StandardFile(new File(folder.getRoot(), "texts.dat"));
        Dao<Text> dao = new Dao<Text>(file, new TestSerializers.TextSerializer());
        dao.add(new Text(1, "first", (short) 9, (short) -1));
        dao.add(new Text(2, "second"));
        dao.save();

        Dao<Text> loaded = new Dao<Text>(file, new TestSerializers.TextSerializer());
        loaded.open();
        List<Text> texts = loaded.listAll();
        assertEquals(2, texts.size());
        assertEquals("first", texts.get(0).text);
        assertArrayEquals(new short[] {9, -1}, texts.get(0).values);
        assertEquals(2, texts.get(1).id);
        assertEquals("second", texts.get(1).text);
    }
}
