/*
 * Sends error text to Ge.log, prefixed with the acting entity. A target is named by its character
 * name, or by its DNA name when it has no character state, followed by its id. The class arguments
 * are not used.
 */
package com.pridanix.server.util;

import com.pridanix.server.entity.Entity;

import fabrica.ge.Ge;

public class Log {
    public static void e (String text) {
        Ge.log.e(text);
    }

    public static void e(Class<?> clazz, Entity entity, String text) {
        Ge.log.e("[" + entity + "] " + text);
    }

    public static void e(Class<?> clazz, Entity entity, String text, Entity target) {
        if (target == null) {
            Ge.log.e("[" + entity + "] " + text + " (null target)");
        } else {
            String name = target.charState == null ? target.dnaState.dna.name : target.charState.name;
            Ge.log.e("[" + entity + "]  " + text + " " + name  + " (" + target.id + ")");
        }
    }

    public static void notFound(Class<?> clazz, Entity entity, int id) {
        Ge.log.e("[" + entity + "] " + "entity with id " + id + " was not found!");
    }
}
