/*
 * Shared setup for the plugin tests: it clears config/ before each test, boots a server with the
 * plugin, and connects one player named Alice. Tests write or read the three files under config/,
 * send that player command lines, and inspect chat output, player data, storage and stat modifiers
 * through the helper methods. Each start() replaces server, mod, player and playerRef, so earlier
 * references point at the previous boot.
 */
package com.dratetec.vkcrafthytale;

import com.google.gson.Gson;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatsModule;
import com.hypixel.hytale.server.core.modules.entitystats.modifier.StaticModifier;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.junit.jupiter.api.BeforeEach;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

/**
 * Starts the stand-in server with the real plugin as the console start does, in a working
 * directory under target/ whose config/ is emptied before each test.
 */
abstract class PluginTestBase {
    /**
     * Paths are relative to the working directory, and the plugin is expected to use the same
     * files.
     */
    static final File CONFIG = new File("config/vkcraft_config.json");
    static final File LANG = new File("config/vkcraft_lang.json");
    static final File SAVE = new File("config/vkcraft_player_data.properties");

    /**
     * Set by start() and replaced on each call.
     */
    HytaleServer server;
    VKCraftMod mod;
    Ref<EntityStore> player;
    PlayerRef playerRef;

    @BeforeEach
    void emptyConfig() {
        // listFiles gives null when config/ does not exist yet, so the loop is skipped.
        File[] files = new File("config").listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    void start() throws Exception {
        server = HytaleServer.boot();
        mod = (VKCraftMod) server.loadPlugin();
        // Connects a new player entity, and playerRef is read from its components to reach the
        // UUID and the packets it was sent.
        player = server.connect("Alice");
        playerRef = server.store.getComponent(player, PlayerRef.getComponentType());
    }

    /** Starts with the default config, changed as the test needs. */
    void start(java.util.function.Consumer<ModConfig> edit) throws Exception {
        // The edited defaults are written before start(), so the plugin loads them as its config
        // file.
        ModConfig cfg = ModConfig.createDefault();
        edit.accept(cfg);
        write(CONFIG, new Gson().toJson(cfg));
        start();
    }

    static void write(File file, String text) throws IOException {
        // Creates config/, which may be missing on a first run.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    static String read(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    void type(String line, int times) {
        // Sends the same line the given number of times.
        for (int i = 0; i < times; i++) server.command(player, line);
    }

    void type(String... lines) {
        for (String line : lines) server.command(player, line);
    }

    PlayerData data() {
        // Player data is looked up by the connected player's UUID.
        return mod.getPlayerData(playerRef.getUuid());
    }

    /** What the player was sent since the last call, a packet a line. */
    String sent() {
        // Joins the text of every packet sent to the player, one per line, then clears the list so
        // the next call sees only newer packets.
        String text = playerRef.getPacketHandler().sent.stream().map(Packet::text).collect(Collectors.joining("\n"));
        playerRef.getPacketHandler().sent.clear();
        return text;
    }

    /** How many of an item the player's storage holds. */
    int stored(String itemId) {
        ItemContainer storage = server.store.getComponent(player, Player.getComponentType()).getInventory().getStorage();
        int count = 0;
        // Walks every slot of the storage, adding up quantities of matching stacks and skipping
        // empty slots.
        for (short i = 0; i < storage.getCapacity(); i++) {
            ItemStack stack = storage.getItemStack(i);
            if (stack != null && stack.getItemId().equals(itemId)) count += stack.getQuantity();
        }
        return count;
    }

    /** The amount of the player's stat modifier, or null when there is none. */
    Float modifier(int statIndex, String key) {
        EntityStatMap map = server.store.getComponent(player, EntityStatsModule.get().getEntityStatMapComponentType());
        // The modifier stored under the key is cast to StaticModifier to read its amount.
        StaticModifier m = (StaticModifier) map.getModifier(statIndex, key);
        return m == null ? null : m.amount;
    }
}
