/*
 * Builds the game's serializer table. The constructor pairs each key under M with a new serializer
 * instance through the add method inherited from Serializers. The keys cover security, chat,
 * entity query, state, player action, world state and credit payloads. All registration happens in
 * this one constructor. Some keys share a serializer class but each gets its own instance, and
 * keys that share a class share a byte layout.
 */
package com.pridanix.core.serializer;

import com.pridanix.core.api.M;
import com.pridanix.core.serializer.game.ActSerializer;
import com.pridanix.core.serializer.game.ChatSerializer;
import com.pridanix.core.serializer.game.CraftSerializer;
import com.pridanix.core.serializer.game.CreditSerializer;
import com.pridanix.core.serializer.game.DropSerializer;
import com.pridanix.core.serializer.game.EntityQuerySerializer;
import com.pridanix.core.serializer.game.EquipSerializer;
import com.pridanix.core.serializer.game.ModifySerializer;
import com.pridanix.core.serializer.game.MoveSerializer;
import com.pridanix.core.serializer.game.RecipesSerializer;
import com.pridanix.core.serializer.game.TransferSerializer;
import com.pridanix.core.serializer.game.WorldStateSerializer;
import com.pridanix.core.serializer.security.AccessDeniedSerializer;
import com.pridanix.core.serializer.security.JoinRequestSerializer;
import com.pridanix.core.serializer.security.JoinResponseSerializer;
import com.pridanix.core.serializer.security.LeaveSerializer;
import com.pridanix.core.serializer.security.PauseSerializer;
import com.pridanix.core.serializer.state.CharStateSerializer;
import com.pridanix.core.serializer.state.DnaStateSerializer;
import com.pridanix.core.serializer.state.LifeStateSerializer;
import com.pridanix.core.serializer.state.MotionStateSerializer;
import com.pridanix.core.serializer.state.PickStateSerializer;
import com.pridanix.core.serializer.state.PositionStateSerializer;

import fabrica.ge.data.Serializers;

public class GameSerializers extends Serializers {

	/**
	 * Each add call ties one key to the serializer that reads and writes its payload. Pointing a
	 * key at a different serializer changes how that payload's bytes are laid out.
	 */
	public GameSerializers() {
		add(M.ACCESS_DENIED, new AccessDeniedSerializer());
		add(M.JOIN, new JoinRequestSerializer());
		add(M.LEAVE, new LeaveSerializer());
		add(M.PAUSE, new PauseSerializer());
		add(M.JOIN_RESPONSE, new JoinResponseSerializer());
		add(M.CHAT, new ChatSerializer());
		// Chat uses the same serializer under both CHAT and SUDO, so the two codes carry the same
		// layout and differ only in their code.
		add(M.SUDO, new ChatSerializer());
		add(M.QUERY_ENTITY, new EntityQuerySerializer());
		add(M.DNA_STATE, new DnaStateSerializer());
		add(M.CHAR_STATE, new CharStateSerializer());
		add(M.POSITION_STATE, new PositionStateSerializer());
		add(M.MOTION_STATE, new MotionStateSerializer());
		add(M.LIFE_STATE, new LifeStateSerializer());
		add(M.PICK_STATE, new PickStateSerializer());
		add(M.MOVE, new MoveSerializer());
		add(M.ACT, new ActSerializer());
		add(M.MODIFY, new ModifySerializer());
		add(M.RECIPES, new RecipesSerializer());
		add(M.CRAFT, new CraftSerializer());
		add(M.EQUIP, new EquipSerializer());
		add(M.DROP, new DropSerializer());
		// DROP, DRAG and EXTRACT all share the Drop layout of four ints and a slot byte.
		add(M.DRAG, new DropSerializer());
		// TRANSFER has its own layout, unlike DRAG and EXTRACT beside it, which reuse
		// DropSerializer.
		add(M.TRANSFER, new TransferSerializer());
		add(M.EXTRACT, new DropSerializer());
		add(M.WORLD_STATE, new WorldStateSerializer());
		add(M.CREDIT, new CreditSerializer());
	}
}
