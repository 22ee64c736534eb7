// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** A plugin the server creates from its manifest's Main class, then calls setup() on. */
public abstract class JavaPlugin {
    protected JavaPlugin(JavaPluginInit init) {
    }

    protected void setup() {
    }

    /** Systems registered here get the entity events of the server's store. */
    public Store<EntityStore> getEntityStoreRegistry() {
        return HytaleServer.get().store;
    }
}
