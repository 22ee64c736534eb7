// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.protocol.Packet;

import java.util.ArrayList;
import java.util.List;

/** A player's connection: keeps and prints each packet sent to the player. */
public class PacketHandler {
    public final List<Packet> sent = new ArrayList<>();

    public void write(Packet packet) {
        sent.add(packet);
        System.out.println(packet.text());
    }

    public void writeNoCache(Packet packet) {
        write(packet);
    }
}
