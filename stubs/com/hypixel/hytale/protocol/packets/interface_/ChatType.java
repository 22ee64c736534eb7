// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.protocol.packets.interface_;

public enum ChatType {
    Chat
}
