// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.plugin;

/** What the server hands a plugin's constructor. */
public class JavaPluginInit {
}
