package com.pridanix.client.dispatcher;

import com.pridanix.client.dispatcher.action.CreditDispatcher;
import com.pridanix.client.dispatcher.action.ReactDispatcher;
import com.pridanix.client.dispatcher.auth.AccessDeniedDispatcher;
import com.pridanix.client.dispatcher.chat.ChatDispatcher;
import com.pridanix.client.dispatcher.dna.RecipesDispatcher;
import com.pridanix.client.dispatcher.session.JoinDispatcher;
import com.pridanix.client.dispatcher.session.LeaveDispatcher;
import com.pridanix.client.dispatcher.session.PauseDispatcher;
import com.pridanix.client.dispatcher.session.SudoDispatcher;
import com.pridanix.client.dispatcher.state.CharStateDispatcher;
import com.pridanix.client.dispatcher.state.DnaStateDispatcher;
import com.pridanix.client.dispatcher.state.LifeStateDispatcher;
import com.pridanix.client.dispatcher.state.MotionStateDispatcher;
import com.pridanix.client.dispatcher.state.PickStateDispatcher;
import com.pridanix.client.dispatcher.state.PositionStateDispatcher;
import com.pridanix.client.dispatcher.world.EntityQueryDispatcher;
import com.pridanix.client.dispatcher.world.WorldStateDispatcher;

import fabrica.ge.messenger.Dispatchers;

/**
 * Every message type the server sends; an unregistered type would fail in dispatch.
 */
public class ClientDispatchers extends Dispatchers {

	public ClientDispatchers() {
		add(0, new AccessDeniedDispatcher());
		add(2, new LeaveDispatcher());
		add(3, new JoinDispatcher());
		add(4, new ChatDispatcher());
		add(8, new EntityQueryDispatcher());
		add(9, new DnaStateDispatcher());
		add(10, new CharStateDispatcher());
		add(11, new PositionStateDispatcher());
		add(12, new MotionStateDispatcher());
		add(13, new LifeStateDispatcher());
		add(14, new PickStateDispatcher());
		add(16, new WorldStateDispatcher());
		add(21, new ReactDispatcher());
		add(22, new RecipesDispatcher());
		add(31, new CreditDispatcher());
		add(100, new SudoDispatcher());
		add(101, new PauseDispatcher());
	}
}
