// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

/** A player's hotbar and storage. */
public class Inventory {
    private final ItemContainer hotbar = new ItemContainer(9);
    private final ItemContainer storage = new ItemContainer(36);

    public ItemContainer getHotbar() {
        return hotbar;
    }

    public ItemContainer getStorage() {
        return storage;
    }

    /** The stand-in sends an inventory only as the packet that toPacket() makes. */
    public void markChanged() {
    }

    /** The inventory as it is now, as a packet for the player's client. */
    public Packet toPacket() {
        String text = "[Inventory] hotbar: " + hotbar + " | storage: " + storage;
        return () -> text;
    }
}
