/*
 * Checks CreditManager's balance through spending, rewards, a reset, a purchase, and a reload from
 * the test's own preferences folder.
 */
package com.pridanix.client.credits;

import static org.junit.Assert.assertEquals;

import com.pridanix.client.HeadlessClient;

import org.junit.Rule;
import org.junit.Test;

public class CreditManagerTest {
	@Rule
	public HeadlessClient client = new HeadlessClient();

	@Test
	public void rewardsAreSpentFirstAndTheBalanceNeverGoesBelowZero() {
		CreditManager credits = new CreditManager();
		credits.load();
		// A manager loaded from the fresh preferences folder starts at 30.
		assertEquals(30, credits.balance());

		// The server sends spending as a negative amount; 30 rewards pay for 20 of it.
		credits.consume(-20);
		// 30 - 20 + 5 leaves 15.
		credits.earn(5);
		assertEquals(15, credits.balance());
		// reset takes the balance from 15 to 35.
		credits.reset();
		assertEquals(35, credits.balance());

		// Spending 50 from 35 stops at 0 instead of going negative, and a reward of 3 still leaves
		// 0.
		credits.consume(50);
		assertEquals(0, credits.balance());
		credits.earnReward(3);
		assertEquals(0, credits.balance());
		credits.confirmPurchase(new Product("gems", Product.Type.IAP, "Gems", "$1", 100), 100);
		assertEquals(88, credits.balance());

		// A second manager loading the same preferences sees the 88 the first one stored.
		CreditManager reloaded = new CreditManager();
		reloaded.load();
		assertEquals(88, reloaded.balance());
	}
}
