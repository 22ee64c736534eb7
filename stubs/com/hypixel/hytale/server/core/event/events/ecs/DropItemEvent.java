// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.inventory.ItemStack;

/** An entity drops an item into the world; no system of the stand-in picks it up. */
public abstract class DropItemEvent {
    public static class Drop extends DropItemEvent {
        /** Read by the tests, to see what was dropped. */
        public final ItemStack itemStack;

        public Drop(ItemStack itemStack, float throwSpeed) {
            this.itemStack = itemStack;
        }
    }
}
