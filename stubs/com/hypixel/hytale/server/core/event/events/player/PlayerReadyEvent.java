// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Fired when a connected player's entity is ready. */
public class PlayerReadyEvent {
    private final Ref<EntityStore> playerRef;

    public PlayerReadyEvent(Ref<EntityStore> playerRef) {
        this.playerRef = playerRef;
    }

    public Ref<EntityStore> getPlayerRef() {
        return playerRef;
    }
}
