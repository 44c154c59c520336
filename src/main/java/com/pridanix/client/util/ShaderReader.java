/*
 * The name is appended as given, so it must include any subfolder and the extension.
 */
package com.pridanix.client.util;

import com.pridanix.client.C;

/**
 * Reads shader sources from data/shaders/ under the assets directory.
 */
public class ShaderReader {

	public static String readFromAssets(String name) {
		return C.internal("data/shaders/" + name).readString();
	}
}
