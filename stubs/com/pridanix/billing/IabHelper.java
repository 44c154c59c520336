package com.pridanix.billing;

/**
 * Stand-in for the in-app billing helper of the Android store's billing library, which no
 * registry serves. It keeps only what IabResult uses: the text for a billing response code.
 */
public class IabHelper {

	private static final String[] DESCRIPTIONS = {
		"0: done",
		"1: the user backed out",
		"2: the network or the billing service is down",
		"3: billing is not supported here",
		"4: the product is not for sale",
		"5: the app called billing wrongly",
		"6: billing failed",
		"7: the product is owned already",
		"8: the product is not owned"
	};

	public static String getResponseDesc(int code) {
		if (code >= 0 && code < DESCRIPTIONS.length) return DESCRIPTIONS[code];
		return code + ": unknown response";
	}
}
