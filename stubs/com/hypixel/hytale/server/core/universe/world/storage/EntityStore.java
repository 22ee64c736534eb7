// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.universe.world.storage;

/** The type parameter of the world's entity store. */
public class EntityStore {
}
