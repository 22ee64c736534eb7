// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.HytaleServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The players connected to the server, by UUID. */
public class Universe {
    private final Map<UUID, PlayerRef> players = new HashMap<>();

    public static Universe get() {
        return HytaleServer.get().universe;
    }

    public void addPlayer(PlayerRef player) {
        players.put(player.getUuid(), player);
    }

    public PlayerRef getPlayer(UUID uuid) {
        return players.get(uuid);
    }
}
