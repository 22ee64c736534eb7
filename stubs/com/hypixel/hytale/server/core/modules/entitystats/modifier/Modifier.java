// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.modules.entitystats.modifier;

/** Changes a stat's value or its maximum. */
public abstract class Modifier {
    public enum ModifierTarget {
        MAX
    }
}
