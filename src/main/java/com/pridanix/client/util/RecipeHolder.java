/*
 * Lists the recipes a crafter can make from a container. getAllRecipesFrom tallies the container's
 * entities by Dna and counts the crafter itself once more. It then walks every recipe from DnaMap
 * and finds how many times each can be made, taking the smallest quotient of available over
 * required across the ingredients. Each result pairs the product Dna, the recipe, that count and
 * the recipe's index in dna.recipes.
 */
package com.pridanix.client.util;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Recipe;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Action;

import fabrica.ge.Ge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecipeHolder {
	public final Dna dna;
	public final Recipe recipe;
	public final int amount;
	public final int recipeIndex;
	
	public RecipeHolder(Dna dna, Recipe recipe, int amount, int recipeIndex) {
		this.dna = dna;
		this.recipe = recipe;
		this.amount = amount;
		this.recipeIndex = recipeIndex;
	}

	public static ArrayList<RecipeHolder> getAllRecipesFrom(Entity entity, ArrayList<Entity> entities) {
		ArrayList<RecipeHolder> recipes = new ArrayList<RecipeHolder>();
		// A null container is logged, and an empty list is returned.
		if(entities == null) {
			Ge.log.e("Empty container when crafting with "+entity);
		} else {
			Map<Dna,Integer> count = new HashMap<Dna, Integer>();
			for (int i = 0, len=entities.size(); i < len; ++i) {
				Entity consumable = entities.get(i);
				Integer value = count.get(consumable.dna);
				if(value == null)
					value = 1;
				else
					value++;
				count.put(consumable.dna, value);
			}
			// The crafter is itself counted as an available ingredient.
			Integer value = count.get(entity.dna);
			if(value == null)
				value = 0;
			count.put(entity.dna, value+1);
			
			for(Dna dna : DnaMap.getRecipes()) {
				for (int r = 0; r < dna.recipes.length; r++) {
					Recipe recipe = dna.recipes[r];
					short[] ingredients = recipe.ingredients;
					boolean match = false;
					boolean oneFree = false;
					boolean usesCraftingHands = false;
					// min = -1 means no limiting ingredient has been seen yet.
					int min = -1;
					// Ingredients alternate amount then id; the bound length-1 skips a trailing
					// unpaired element.
					for (int j = 0; j < ingredients.length-1; j+=2) {
						short amount = ingredients[j];
						short ingredient = ingredients[j+1];
						if(ingredient == entity.dna.id)
							match = true;
						Dna dnaIngredient = DnaMap.get(ingredient);
						// The CRAFT bit of actions marks an ingredient that needs crafting hands.
						if((dnaIngredient.actions&Action.CRAFT) == Action.CRAFT)
							usesCraftingHands = true;
						if(count.containsKey(dnaIngredient)) {
							int available = count.get(dnaIngredient);
							if(available >= amount) {
								if(amount > 0) {
									// For example, 7 available with 3 required gives 2 crafts, and
									// the smallest such value wins.
									available /= amount;
									if (available < min || min == -1)
										min = available;
								} else if(min == -1)
									oneFree = true;
							} else if(amount > 0)
								min = 0;
						} else
							min = 0;
					}
					// A recipe whose only present ingredients have amount 0 is makeable once; with
					// no ingredients at all, min stays -1. A missing ingredient or a shortfall
					// sets min to 0, which no later ingredient can raise.
					if(min == -1 && oneFree) min = 1;
					// the player sees every recipe that needs no crafter,
					// other crafters only the recipes they take part in
					if(entity == C.player && !usesCraftingHands)
						recipes.add(new RecipeHolder(dna, recipe, min, r));
					else if(match)
						recipes.add(new RecipeHolder(dna, recipe, min, r));
				}
			}
		}
		return recipes;
	}
	
}
