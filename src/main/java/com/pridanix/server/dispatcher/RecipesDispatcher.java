/*
 * Forwards a recipes request to the TaskManager of the entity in data.id once S.isSigned accepts
 * the sender; requests that fail the check are dropped.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * signed=true
 *
 */
public class RecipesDispatcher implements Dispatcher<Recipes> {
	List<Dna> availableRecipes = new ArrayList<Dna>();
	Map<Integer, Integer> inventory = new HashMap<Integer, Integer>();

	@Override
	public void dispatch(Messenger messenger, int dataType, Recipes data) {
		if (!S.isSigned(messenger, data.id, "RecipesDispatcher")) {
			return;
		}
		S.entityTasks(data.id).recipes(data);
	}

}
