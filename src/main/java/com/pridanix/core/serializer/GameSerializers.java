package com.pridanix.core.serializer;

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

/**
 * Registry of every message serializer under its numeric code. The numbers are written out of
 * order, so scan the whole list for a free one before adding another.
 */
public class GameSerializers extends Serializers {

	public GameSerializers() {
		add(0, new AccessDeniedSerializer());
		add(1, new JoinRequestSerializer());
		add(2, new LeaveSerializer());
		add(101, new PauseSerializer());
		add(3, new JoinResponseSerializer());
		add(4, new ChatSerializer());
		// Chat uses the same serializer under both 4 and 100, so the two codes carry the same
		// layout and differ only in their code.
		add(100, new ChatSerializer());
		add(8, new EntityQuerySerializer());
		add(9, new DnaStateSerializer());
		add(10, new CharStateSerializer());
		add(11, new PositionStateSerializer());
		add(12, new MotionStateSerializer());
		add(13, new LifeStateSerializer());
		add(14, new PickStateSerializer());
		add(20, new MoveSerializer());
		add(21, new ActSerializer());
		add(29, new ModifySerializer());
		add(22, new RecipesSerializer());
		add(23, new CraftSerializer());
		add(24, new EquipSerializer());
		add(25, new DropSerializer());
		// Codes 25, 26 and 28 all share the Drop layout of four ints and a slot byte.
		add(26, new DropSerializer());
		add(27, new TransferSerializer());
		add(28, new DropSerializer());
		add(16, new WorldStateSerializer());
		add(31, new CreditSerializer());
	}
}
