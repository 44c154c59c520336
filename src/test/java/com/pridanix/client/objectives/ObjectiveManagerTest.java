/*
 * Checks objective progress in the client. The first test plays the current objective's expected
 * reaction through a received Act. The objective completes, the reward waits in pendingRewards,
 * and the HUD's panel pays it into the credits during a stage step. A fresh ObjectiveManager then
 * reads the completion back. The second test builds a manager from inline game XML to show failure
 * events, wave objectives taking and giving back the turn, and rewards summing.
 */
package com.pridanix.client.objectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.client.C;
import com.pridanix.client.HeadlessClient;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Reaction;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ObjectiveManagerTest {
	@Rule
	public HeadlessClient client = new HeadlessClient();

	HeadlessClient.Server server;

	@Before
	public void join() throws Exception {
		server = client.join(5);
	}

	Entity entity(String dna) {
		return C.entities.create(DnaMap.get(dna));
	}

	@Test
	public void theAwaitedReactionCompletesTheObjectiveAndItsRewardIsPaid() {
		// The target is a fresh entity of the objective's first dna, so the Act matches what the
		// objective awaits.
		Objective objective = C.objectives.nextObjective;
		Entity target = entity(objective.dnas[0]);
		DnaState player = new DnaState();
		player.id = 5;
		player.dna = DnaMap.get("Player1");
		// Entity 5 receives its Player1 dna through a DnaState of type 9 before the Act arrives.
		server.receive(9, player);
		int balance = C.credits.balance();

		Act act = new Act();
		act.id = 5;
		act.action = objective.expectedReaction;
		act.targetId = target.id;
		// Receiving the Act is enough to complete the objective; no HUD frame is needed for that.
		server.receive(21, act);
		assertTrue(objective.complete);
		assertNotSame(objective, C.objectives.nextObjective);
		assertEquals(objective.reward, C.objectives.pendingRewards);

		// The HUD's completed objective panel pays the reward into the credits.
		C.hud.stage.act(0.1f);
		// One 0.1 s stage step lets the completed objective panel move the pending reward into the
		// balance.
		assertEquals(balance + objective.reward, C.credits.balance());
		assertEquals(0, C.objectives.pendingRewards);
		// A new manager's init reads the stored progress; indexOf maps the completed objective to
		// the same position in its list.
		ObjectiveManager saved = new ObjectiveManager();
		saved.init();
		assertTrue(saved.objectives.get(C.objectives.objectives.indexOf(objective)).complete);
	}

	@Test
	public void failureWinsAndWavesTakeTheirTurn() {
		// The three objectives are listed in order: rock, then wave, then craft.
		C.gameXML = new XmlReader().parse("<game><objectives>"
				+ "<o id='rock' on='PICK' fail='DEAD' dnas='Rock' reward='2'/>"
				+ "<o id='wave' on='COMPLETED' fail='FAILED' wave='true' reward='5'/>"
				+ "<o id='craft' on='CRAFTED' reward='1'/></objectives></game>");
		ObjectiveManager objectives = new ObjectiveManager();
		objectives.init();
		Entity player = entity("Player1"), rock = entity("Rock");

		// A PICK on a Log does not match dnas='Rock', so rock stays next.
		objectives.event(player, Reaction.PICK, entity("Log"));
		assertEquals("rock", objectives.nextObjective.id);
		// DEAD on the rock is its fail event, so rock completes as failed; the wave is skipped,
		// with no wave running, and craft becomes next.
		objectives.event(player, Reaction.DEAD, rock);
		assertTrue(objectives.lastCompleteObjective.failed);
		assertEquals("craft", objectives.nextObjective.id);

		// With a wave running, the wave objective takes the turn ahead of craft.
		objectives.setWave(true, 2);
		assertEquals("wave", objectives.nextObjective.id);
		// a wave left unfinished, as a new game leaves it, gives the turn back
		objectives.setWave(false, 1);
		// setWave(false, 1) hands the turn back to craft.
		assertEquals("craft", objectives.nextObjective.id);
		objectives.setWave(true, 2);
		objectives.event(player, Reaction.COMPLETED, player);
		assertFalse(objectives.lastCompleteObjective.failed);
		// The COMPLETED event finishes the wave objective, index 1, without failing it, and the
		// turn returns to craft.
		assertSame(objectives.lastCompleteObjective, objectives.objectives.get(1));
		assertEquals("craft", objectives.nextObjective.id);
		objectives.event(player, Reaction.CRAFTED, rock);
		// 6 = the wave's 5 + craft's 1; the failed rock objective added none of its 2.
		assertEquals(6, objectives.pendingRewards);
	}
}
