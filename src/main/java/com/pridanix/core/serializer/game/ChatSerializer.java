/*
 * Encodes a ChatMessage as its int id followed by its text written with writeUTF, and reads the
 * two back in the same order.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.chat.ChatMessage;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class ChatSerializer extends Serializer<ChatMessage> {

	@Override
	public int size() {
		// The text makes the byte length differ from message to message, so no fixed count fits
		// and DYNAMIC is returned instead.
		return DYNAMIC;
	}

	@Override
	protected void writeContent(ChatMessage message, MessageOutputStream output) throws IOException {
		output.writeInt(message.id);
		output.writeUTF(message.text);
	}

	@Override
	protected void readContent(ChatMessage message, MessageInputStream input, int version) throws IOException {
		message.id = input.readInt();
		message.text = input.readUTF();
	}

	@Override
	public ChatMessage alloc() {
		return new ChatMessage();
	}

	@Override
	public void free(ChatMessage data) {
	}
}
