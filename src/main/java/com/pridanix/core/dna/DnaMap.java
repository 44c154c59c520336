/*
 * Keeps every known Dna in static tables by numeric id and by lower-cased name, plus a set of
 * those that carry recipes. init must run before any lookup, since it creates the tables. With
 * load set, init fills the tables from DnaDao and then locks them, so put calls are ignored until
 * init runs again.
 */
package com.pridanix.core.dna;

import com.pridanix.core.api.dna.Dna;

import fabrica.ge.Ge;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DnaMap
{
	/**
	 * Ids must lie in 0..1999; any other id makes get and put throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static int MAX_ID = 2000;

	private static Dna[] mapById;
	private static HashMap<String, Dna> mapByName;
	private static Set<Dna> recipes;

	private static boolean loaded = false;

	public static Dna get(int id)
	{
		Dna dna = mapById[id];
		if (dna == null)
			throw new IllegalStateException("Unable to find DNA with id " + id);
		return dna;
	}

	public static Dna get(String name)
	{
		// Names match case-insensitively, so get("Stone") finds an entry that was put as stone.
		Dna dna = mapByName.get(name.toLowerCase());
		if (dna == null)
			throw new IllegalStateException("Unable to find DNA with name " + name);
		return dna;
	}

	public static boolean contains(String name)
	{
		return mapByName.containsKey(name.toLowerCase());
	}

	public static void init(boolean load, String baseDir)
	{
		loaded = false;
		recipes = new HashSet<>();
		mapById = new Dna[MAX_ID];
		mapByName = new HashMap<>();

		// Load dna from file if requested
		if (load)
		{
			try
			{
				DnaDao dao = new DnaDao(baseDir);
				dao.open();
				List<Dna> list = dao.listAll();
				for (Dna dna : list)
				{
					put(dna);
				}
				Ge.log.v("Loaded " + list.size() + " DNAs");
				dao.close();

				loaded = true;
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Unable to load DNA data", e);
			}
		}
	}

	/**
	 * This is a live view of the name table, so a Dna whose lower-cased name was reused by a later
	 * put does not appear here.
	 */
	public static Collection<Dna> listAll()
	{
		return mapByName.values();
	}

	public static Set<Dna> getRecipes()
	{
		return recipes;
	}

	public static void put(Dna dna)
	{
		if (!loaded)
		{
			mapById[dna.id] = dna;
			mapByName.put(dna.name.toLowerCase(), dna);
			if (dna.recipes != null)
				recipes.add(dna);
		}
	}
}
