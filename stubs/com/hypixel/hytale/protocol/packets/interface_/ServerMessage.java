// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.protocol.packets.interface_;

import com.hypixel.hytale.protocol.FormattedMessage;
import com.hypixel.hytale.protocol.Packet;

/** A chat message to a player. */
public class ServerMessage implements Packet {
    private final ChatType type;
    private final FormattedMessage message;

    public ServerMessage(ChatType type, FormattedMessage message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public String text() {
        return "[" + type + "] " + message.text();
    }
}
