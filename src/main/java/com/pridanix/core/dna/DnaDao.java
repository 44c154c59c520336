/*
 * Points the generic Dao at dna.dat inside baseDir, paired with a DnaSerializer, so baseDir must
 * end with a path separator.
 */
package com.pridanix.core.dna;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.serializer.game.DnaSerializer;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;

public class DnaDao extends Dao<Dna>
{
	public DnaDao(String baseDir)
	{
		super(Ge.files.internal(baseDir + "dna.dat"), new DnaSerializer());
	}
}
