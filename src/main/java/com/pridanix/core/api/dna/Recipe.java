/*
 * For example, ingredients {2, 7} asks for two of dna 7.
 */
package com.pridanix.core.api.dna;

/**
 * Ingredients as (amount, dna id) pairs; price in credits buys it without them.
 */
public class Recipe {
	public short[] ingredients;
	public short price;
}
