/*
 * Maps each message type id from M to the dispatcher that handles it. The messenger base class
 * looks up an incoming message's type in this table and hands the message on. One dispatcher
 * instance serves each type for as long as the table lives.
 */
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
import com.pridanix.core.api.M;

import fabrica.ge.messenger.Dispatchers;

/**
 * Every message type the server sends; an unregistered type would fail in dispatch.
 */
public class ClientDispatchers extends Dispatchers {

	/**
	 * All registrations happen in the constructor, so the table is complete before any message
	 * arrives.
	 */
	public ClientDispatchers() {
		// These are the session messages: access denial, leave and join response.
		add(M.ACCESS_DENIED, new AccessDeniedDispatcher());
		add(M.LEAVE, new LeaveDispatcher());
		add(M.JOIN_RESPONSE, new JoinDispatcher());
		// Chat lines and answers to entity queries.
		add(M.CHAT, new ChatDispatcher());
		add(M.QUERY_ENTITY, new EntityQueryDispatcher());
		// These are the six entity state messages, one for each state bit of AbstractEntity: dna,
		// char, position, motion, life and pick.
		add(M.DNA_STATE, new DnaStateDispatcher());
		add(M.CHAR_STATE, new CharStateDispatcher());
		add(M.POSITION_STATE, new PositionStateDispatcher());
		add(M.MOTION_STATE, new MotionStateDispatcher());
		add(M.LIFE_STATE, new LifeStateDispatcher());
		add(M.PICK_STATE, new PickStateDispatcher());
		// The world-wide state, and acts from the server, which ReactDispatcher handles.
		add(M.WORLD_STATE, new WorldStateDispatcher());
		add(M.ACT, new ReactDispatcher());
		// Crafting recipes and credit updates.
		add(M.RECIPES, new RecipesDispatcher());
		add(M.CREDIT, new CreditDispatcher());
		// The sudo and pause messages go to the session dispatchers.
		add(M.SUDO, new SudoDispatcher());
		add(M.PAUSE, new PauseDispatcher());
	}
}
