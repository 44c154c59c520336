/*
 * Joins every argument after the command word and sends the result as a chat message from the
 * player.
 */
package com.pridanix.client.command;

import com.pridanix.client.C;
import com.pridanix.core.api.M;
import com.pridanix.core.api.chat.ChatMessage;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

/**
 * say | Your message
 */
public class SayCommand extends Command implements CommandHelper {

	@Override
	protected void execute(String[] line) throws CommandException {
		if (C.messenger == null) throw new CommandException("Start the game before calling: " + line[0]);
		StringBuilder text = new StringBuilder();
		// Words are joined with single spaces: ["say", "hi", "all"] gives "hi all"; with no words
		// the text is empty but still sent.
		for (int i = 1; i < line.length; i++) text.append((i > 1) ? " " : "").append(line[i]);
		ChatMessage message = new ChatMessage();
		message.id = C.playerId;
		message.text = text.toString();
		C.messenger.send(M.CHAT, message);
	}

	@Override
	public String getParamsHelp() {
		return "Your message";
	}

	@Override
	public String getUsageHelp() {
		return "Sends a message to everyone in the chat";
	}
}
