/*
 * Checks that every registered message serializer writes a message and reads it back with the same
 * field values. Each message is filled through reflection, and all frames are written one after
 * another into a single buffer. The frames are then read back in the same order. Before each frame
 * is read, the test checks that canRead refuses a buffer whose position stops one byte short of
 * that serializer's requiredSize.
 */
package com.pridanix.core.serializer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Step;

import fabrica.ge.data.Serializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * Each registered message is filled field by field with distinct small values, framed one after
 * another into one buffer the way a messenger sends them, then read back frame by frame.
 */
public class GameSerializersTest {

	/**
	 * Frames are written and read back in this order. Every code here must have a serializer in
	 * GameSerializers, or the test stops at assertNotNull.
	 */
	private static final int[] CODES = {
			M.ACCESS_DENIED, M.JOIN, M.LEAVE, M.JOIN_RESPONSE, M.PAUSE,
			M.CHAT, M.SUDO, M.QUERY_ENTITY, M.WORLD_STATE,
			M.DNA_STATE, M.CHAR_STATE, M.POSITION_STATE, M.MOTION_STATE, M.LIFE_STATE, M.PICK_STATE,
			M.MOVE, M.ACT, M.RECIPES, M.CRAFT, M.EQUIP, M.DROP, M.DRAG, M.TRANSFER, M.EXTRACT, M.MODIFY, M.CREDIT };

	private Dna dna;

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void everyMessageComesBackWithItsFields() throws Exception {
		// The Dna given to every Dna field and to every motion step is registered in DnaMap before
		// anything is written. Reading back is expected to return that same instance for the
		// steps.
		DnaMap.init(false, null);
		dna = new Dna();
		dna.id = 7;
		dna.name = "Rock";
		DnaMap.put(dna);

		GameSerializers serializers = new GameSerializers();
		// All frames share this one buffer, and each write advances its position past the frame it
		// wrote.
		ByteBuffer buffer = ByteBuffer.allocate(Serializer.BUFFER_SIZE);
		Object[] sent = new Object[CODES.length];
		for (int i = 0; i < CODES.length; i++) {
			Serializer s = serializers.get(CODES[i]);
			assertNotNull("code " + CODES[i], s);
			sent[i] = fill(s.alloc());
			s.write(sent[i], buffer);
		}

		for (int i = 0; i < CODES.length; i++) {
			// The code is read at absolute index 0 for every frame. This only works because each
			// read removes its frame and brings the next one to the front, and the final check
			// expects the buffer to be empty afterwards.
			assertEquals(CODES[i], buffer.get(0));
			Serializer s = serializers.get(buffer.get(0));
			// a frame one byte short is not read yet
			int end = buffer.position();
			assertTrue(s.canRead(buffer));
			((Buffer) buffer).position(s.requiredSize - 1);
			assertFalse(s.canRead(buffer));
			((Buffer) buffer).position(end);

			Object got = s.alloc();
			s.read(got, buffer, Serializer.CURRENT_VERSION);
			assertSameFields("code " + CODES[i], sent[i], got);
		}
		assertEquals(0, buffer.position());
	}

	/**
	 * k is increased once for each non-static, non-final public field, whatever its type, so the
	 * n-th such field gets k = n+1. For example, if the second field is a long it gets
	 * 30000000000, and if it is a short it gets -3. A string gets a non-ASCII character, and -300
	 * does not fit in a byte.
	 */
	private Object fill(Object o) throws Exception {
		int k = 1;
		for (Field f : o.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
				continue;
			Class<?> t = f.getType();
			k++;
			if (t == int.class) f.setInt(o, k);
			else if (t == short.class) f.setShort(o, (short) -k);
			else if (t == byte.class) f.setByte(o, (byte) k);
			else if (t == long.class) f.setLong(o, k * 10000000000L);
			else if (t == float.class) f.setFloat(o, k + 0.5f);
			else if (t == boolean.class) f.setBoolean(o, true);
			else if (t == String.class) f.set(o, "é" + k);
			else if (t == short[].class) f.set(o, new short[] { (short) k, -300 });
			else if (t == Dna.class) f.set(o, dna);
		}
		// The reflective loop above may have put an arbitrary number into count. Resetting it to 0
		// lets add append exactly two steps.
		if (o instanceof MotionState) {
			MotionState m = (MotionState) o;
			m.count = 0;
			for (int i = 0; i < 2; i++) {
				Step step = new Step();
				step.x = i + 0.25f;
				step.y = -i;
				step.dna = dna;
				m.add(step);
			}
		}
		return o;
	}

	/**
	 * Public non-static fields are compared. short[] fields are compared by content, and a Step[]
	 * is compared only up to the sender's count. Any other array is skipped, and everything else
	 * is compared with equals on the boxed values.
	 */
	private static void assertSameFields(String what, Object sent, Object got) throws Exception {
		for (Field f : sent.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			Object a = f.get(sent), b = f.get(got);
			if (a instanceof short[]) assertArrayEquals(what + " " + f.getName(), (short[]) a, (short[]) b);
			else if (a instanceof Step[]) {
				MotionState m = (MotionState) sent, n = (MotionState) got;
				for (int i = 0; i < m.count; i++) {
					assertEquals(what, m.steps[i].x, n.steps[i].x, 0);
					assertEquals(what, m.steps[i].y, n.steps[i].y, 0);
					assertSame(what, m.steps[i].dna, n.steps[i].dna);
				}
			}
			else if (!(a instanceof Object[])) assertEquals(what + " " + f.getName(), a, b);
		}
	}
}
