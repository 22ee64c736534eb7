// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.server.core.universe.PlayerRef;

/** A chat line typed by a player; shown as chat unless a handler cancels it. */
public class PlayerChatEvent {
    private final PlayerRef sender;
    private final String content;
    private boolean cancelled;

    public PlayerChatEvent(PlayerRef sender, String content) {
        this.sender = sender;
        this.content = content;
    }

    public PlayerRef getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
