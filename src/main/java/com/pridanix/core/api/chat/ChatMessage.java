/*
 * A chat payload: the text spoken by the entity named by the inherited id.
 */
package com.pridanix.core.api.chat;

import com.pridanix.core.api.Identifiable;

/**
 * A line of chat; id is the speaking entity.
 */
public class ChatMessage extends Identifiable {
    public String text;
}
