/*
 * Unpacks a Dna's packed color, with alpha in the top byte and red in the low byte, into a reused
 * Color.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.graphics.Color;
import com.pridanix.core.api.dna.Dna;

public class DnaUtils {

	public static Color color(Dna dna, Color rgba) {
		int alpha = (dna.color >> 24) & 0xff;
		int b = (dna.color >> 16) & 0xff;
		int g = (dna.color >> 8) & 0xff;
		int r = (dna.color ) & 0xff;
		rgba.set(r/255f, g/255f, b/255f, alpha/255f);
		return rgba;
	}
	
}
