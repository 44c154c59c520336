/*
 * For example, start 22 and end 6 span the night across midnight.
 */
package com.pridanix.core.api.dna;

/**
 * Hours of the day, 0 to 23, when the entity is awake. A start after the end wraps past midnight.
 */
public class ActiveHours {
	public byte start;
	public byte end;
}
