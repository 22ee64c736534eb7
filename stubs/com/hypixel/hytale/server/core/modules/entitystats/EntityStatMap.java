// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.server.core.modules.entitystats.modifier.Modifier;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;

/** An entity's stat modifiers, by stat index and key. */
public class EntityStatMap implements Component<EntityStore> {
    private final Map<Integer, Map<String, Modifier>> modifiers = new HashMap<>();

    public void putModifier(int statIndex, String key, Modifier modifier) {
        modifiers.computeIfAbsent(statIndex, k -> new HashMap<>()).put(key, modifier);
    }

    public void removeModifier(int statIndex, String key) {
        modifiers.getOrDefault(statIndex, new HashMap<>()).remove(key);
    }

    public Modifier getModifier(int statIndex, String key) {
        return modifiers.getOrDefault(statIndex, Map.of()).get(key);
    }
}
