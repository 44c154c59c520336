/*
 * Serializers for the messenger tests. Type 1 carries a Text of id, string and shorts with a
 * dynamic size, and type 2 a one-element int array with a fixed int size. Each serializer writes
 * its fields in the order it reads them back. alloc always makes a new object, and free does
 * nothing.
 */
package fabrica.ge.data;

import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

/**
 * Test messages: 1 is a dynamic Text frame, 2 a fixed int frame.
 */
public class TestSerializers extends Serializers {

    public TestSerializers() {
        add(1, new TextSerializer());
        add(2, new NumberSerializer());
    }

    public static class Text {
        public int id;
        public String text;
        /**
         * An empty default means values is never null after the no-arg constructor, and the
         * varargs constructor gives an empty array when no values are passed.
         */
        public short[] values = {};

        public Text() {
        }

        public Text(int id, String text, short... values) {
            this.id = id;
            this.text = text;
            this.values = values;
        }
    }

    public static class TextSerializer extends Serializer<Text> {
        @Override
        protected void writeContent(Text data, MessageOutputStream out) throws IOException {
            out.writeInt(data.id);
            out.writeUTF(data.text);
            // readContent reads id, text and values in this same order; changing one side alone
            // breaks every round trip.
            out.writeShorts(data.values);
        }

        @Override
        protected int size() {
            return DYNAMIC;
        }

        /**
         * version is not used, so every frame is read the same way.
         */
        @Override
        protected void readContent(Text data, MessageInputStream in, int version) throws IOException {
            data.id = in.readInt();
            data.text = in.readUTF();
            data.values = in.readShorts();
        }

        @Override
        public Text alloc() {
            return new Text();
        }

        @Override
        public void free(Text data) {
        }
    }

    public static class NumberSerializer extends Serializer<int[]> {
        @Override
        protected void writeContent(int[] data, MessageOutputStream out) throws IOException {
            // Only data[0] is written; any further elements are not sent.
            out.writeInt(data[0]);
        }

        @Override
        protected int size() {
            return INT;
        }

        @Override
        protected void readContent(int[] data, MessageInputStream in, int version) throws IOException {
            data[0] = in.readInt();
        }

        @Override
        public int[] alloc() {
            return new int[1];
        }

        @Override
        public void free(int[] data) {
        }
    }
}
