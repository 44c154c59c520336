/*
 * Provides the shared id field inherited by messages, states and entities.
 */
package com.pridanix.core.api;

/**
 * Base of every message and state that names an entity or a player by id.
 */
public class Identifiable {
    public int id;
}
