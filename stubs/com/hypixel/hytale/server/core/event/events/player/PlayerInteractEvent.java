// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.event.events.player;

/** A player's interaction; the stand-in never fires it. */
public class PlayerInteractEvent {
}
