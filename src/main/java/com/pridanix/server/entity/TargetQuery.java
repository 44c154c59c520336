package com.pridanix.server.entity;

/**
 * Parameters of Entities.queryTarget.
 */
public class TargetQuery {
	/** Group mask a target must match */
	public int groups;
	/** Group mask a target must not match; 0 or less excludes nothing */
	public int excludeGroups;
	/** Takes the greater of the source's and the target's range */
	public boolean useGreaterRange;
	/** The target's terrain surface must suit the source's mobility */
	public boolean useTerrain;
	/** Looks only within the source's range; otherwise the whole world */
	public boolean useRange;
	/** 0 closest, 1 first, 2 random */
	public byte resultType;
}
