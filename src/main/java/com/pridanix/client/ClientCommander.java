package com.pridanix.client;

import com.pridanix.client.command.ActCommand;
import com.pridanix.client.command.CraftCommand;
import com.pridanix.client.command.EquipCommand;
import com.pridanix.client.command.ExitCommand;
import com.pridanix.client.command.HelpCommand;
import com.pridanix.client.command.LeaveCommand;
import com.pridanix.client.command.MoveCommand;
import com.pridanix.client.command.NickCommand;
import com.pridanix.client.command.QueryCommand;
import com.pridanix.client.command.QuitCommand;
import com.pridanix.client.command.SayCommand;
import com.pridanix.core.api.M;
import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.core.types.Action;

import fabrica.ge.command.CommandException;
import fabrica.ge.command.Commander;

/**
 * Maps console words to commands. Input starting with "/" bypasses this table and goes out as
 * chat.
 */
public class ClientCommander extends Commander {

	public ClientCommander() {
		// entry commands 
		addCommand("help", new HelpCommand()); // lists all commands available
		// ExitCommand also runs QuitCommand's stop, so the session is saved before the engine
		// stops running.
		addCommand("exit", new ExitCommand()); // stops the current game and exits
		addCommand("quit", new QuitCommand()); // stops the current game and returns to main menu
		addCommand("leave", new LeaveCommand()); // leaves the game
		addCommand("say", new SayCommand()); // sends message to chat
		addCommand("nick", new NickCommand()); // change your nickname if logged
		addCommand("move", new MoveCommand()); // move your player to a given x, y position
		// These four share ActCommand and differ only in the action byte sent.
		addCommand("view", new ActCommand(Action.VIEW)); // views entity with selected id
		addCommand("pick", new ActCommand(Action.PICK)); // picks entity with selected id
		addCommand("switch", new ActCommand(Action.SWITCH)); // switch action on entity with selected id
		addCommand("rotate", new ActCommand(Action.ROTATE)); // rotate action on entity with selected id
		addCommand("equip", new EquipCommand()); // equips an item on a slot
		addCommand("craft", new CraftCommand()); // crafts a new item
		addCommand("query", new QueryCommand()); // queries entities
	}
	
	public void execute(String command) throws CommandException {
		// The whole line, leading "/" included, becomes the chat text and is sent with message
		// type 100 under the current player id.
		if (command.startsWith("/")) {
			// send chat message
			ChatMessage message = new ChatMessage();
			message.id = C.playerId;
			message.text = command;
			C.messenger.send(M.SUDO, message);
		} else {
			// executes text commands
			super.execute(command);
		}
	}
}
