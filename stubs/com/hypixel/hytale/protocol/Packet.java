// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.protocol;

/** What the server sends a player; the stand-in prints it as text. */
public interface Packet {
    String text();
}
