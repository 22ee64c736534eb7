// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls,
// and a console start that plays the server's and one player's part.
package com.hypixel.hytale.server.core;

import com.google.gson.JsonParser;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.FormattedMessage;
import com.hypixel.hytale.protocol.packets.interface_.ChatType;
import com.hypixel.hytale.protocol.packets.interface_.ServerMessage;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.EventBus;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.InteractivelyPickupItemEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerChatEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatsModule;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The server: its event bus, its entity store and its connected players. */
public class HytaleServer {
    private static HytaleServer current;
    private final EventBus eventBus = new EventBus();
    public final Store<EntityStore> store = new Store<>();
    public final Universe universe = new Universe();
    private static final String USAGE = "Commands: /break <BlockId>, /pickup <ItemId>, /hit <damage>, /hold <ItemId>, /stop; other lines are chat.";
    /** A creature without a UUID, which the player's hits land on. */
    private final Ref<EntityStore> creature = store.addEntity();

    public static HytaleServer get() {
        return current;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** Starts a new server with no plugin and no player. */
    public static HytaleServer boot() {
        current = new HytaleServer();
        return current;
    }

    /** Creates the plugin that manifest.json names as Main and calls its setup(). */
    public JavaPlugin loadPlugin() throws Exception {
        try (Reader manifest = new InputStreamReader(HytaleServer.class.getResourceAsStream("/manifest.json"), StandardCharsets.UTF_8)) {
            String main = JsonParser.parseReader(manifest).getAsJsonObject().get("Main").getAsString();
            JavaPlugin plugin = (JavaPlugin) Class.forName(main).getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit());
            Method setup = JavaPlugin.class.getDeclaredMethod("setup");
            setup.setAccessible(true);
            setup.invoke(plugin);
            return plugin;
        }
    }

    /** Connects a player, whose UUID follows from the name, and fires PlayerReadyEvent. */
    public Ref<EntityStore> connect(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        PlayerRef playerRef = new PlayerRef(uuid, name);
        Ref<EntityStore> ref = store.addEntity();
        store.putComponent(ref, UUIDComponent.getComponentType(), new UUIDComponent(uuid));
        store.putComponent(ref, PlayerRef.getComponentType(), playerRef);
        store.putComponent(ref, Player.getComponentType(), new Player());
        store.putComponent(ref, EntityStatsModule.get().getEntityStatMapComponentType(), new EntityStatMap());
        universe.addPlayer(playerRef);
        eventBus.dispatch(new PlayerReadyEvent(ref));
        return ref;
    }

    /** Carries out one line typed by the player: a /command, or else chat. False on /stop. */
    public boolean command(Ref<EntityStore> player, String line) {
        PlayerRef playerRef = store.getComponent(player, PlayerRef.getComponentType());
        String[] words = line.trim().split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        try {
            switch (line.startsWith("/") ? words[0] : "chat") {
                case "chat":
                    PlayerChatEvent chat = eventBus.dispatch(new PlayerChatEvent(playerRef, line));
                    if (!chat.isCancelled()) {
                        FormattedMessage text = new FormattedMessage();
                        text.rawText = "<" + playerRef.getUsername() + "> " + line;
                        playerRef.getPacketHandler().write(new ServerMessage(ChatType.Chat, text));
                    }
                    break;
                case "/break":
                    store.invoke(player, new BreakBlockEvent(arg));
                    break;
                case "/pickup":
                    store.invoke(player, new InteractivelyPickupItemEvent(new ItemStack(arg, 1)));
                    break;
                case "/hit":
                    store.invoke(creature, new Damage(new Damage.EntitySource(player), Float.parseFloat(arg)));
                    break;
                case "/hold":
                    Inventory inventory = store.getComponent(player, Player.getComponentType()).getInventory();
                    inventory.getHotbar().addItemStack(new ItemStack(arg, 1));
                    playerRef.getPacketHandler().write(inventory.toPacket());
                    break;
                case "/stop":
                    return false;
                default:
                    System.out.println(USAGE);
            }
        } catch (NumberFormatException e) {
            System.out.println(USAGE);
        }
        return true;
    }

    /** Loads the plugin, connects the player named by the first argument and reads its lines. */
    public static void main(String[] args) throws Exception {
        HytaleServer server = boot();
        server.loadPlugin();
        Ref<EntityStore> player = server.connect(args.length > 0 ? args[0] : "Player");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && (line.isBlank() || server.command(player, line))) {
        }
        System.out.println("Server stopped.");
    }
}
