// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.modules.entitystats.asset;

/** The indexes of the built-in stats in a stat map. */
public final class DefaultEntityStatTypes {
    private DefaultEntityStatTypes() {
    }

    public static int getHealth() {
        return 0;
    }

    public static int getStamina() {
        return 1;
    }

    public static int getMana() {
        return 2;
    }
}
