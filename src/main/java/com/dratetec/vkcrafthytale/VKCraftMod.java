package com.dratetec.vkcrafthytale;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.FormattedMessage;
import com.hypixel.hytale.protocol.packets.interface_.ChatType;
import com.hypixel.hytale.protocol.packets.interface_.ServerMessage;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.event.events.ecs.DropItemEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerChatEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerInteractEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.dratetec.vkcrafthytale.systems.CombatSystem;
import com.dratetec.vkcrafthytale.systems.FarmingSystem;
import com.dratetec.vkcrafthytale.systems.MagicSystem;
import com.dratetec.vkcrafthytale.systems.MiningSystem;
import com.dratetec.vkcrafthytale.systems.WoodcuttingSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VKCraftMod extends JavaPlugin {

    private static final String SAVE_FILE = "config/vkcraft_player_data.properties";
    private final Map<UUID, PlayerData> playersData = new ConcurrentHashMap<>();

    private ConfigManager configManager;
    public LangManager langManager;
    public QuestManager questManager;

    public VKCraftMod(JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        try {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                System.out.println("VKCraft: Server stopping... Saving player data.");
                saveStats();
            }));

            configManager = new ConfigManager();
            configManager.load();
            ModConfig config = configManager.getConfig();

            langManager = new LangManager();
            langManager.load();

            questManager = new QuestManager(this, config);
            loadStats(config);

            getEntityStoreRegistry().registerSystem(new MiningSystem(this, config));
            getEntityStoreRegistry().registerSystem(new WoodcuttingSystem(this, config));
            getEntityStoreRegistry().registerSystem(new CombatSystem(this, config));
            getEntityStoreRegistry().registerSystem(new MagicSystem(this, config));

            FarmingSystem farmingSystem = new FarmingSystem(this, config);
            getEntityStoreRegistry().registerSystem(farmingSystem);

            HytaleServer.get().getEventBus().registerGlobal(PlayerInteractEvent.class, farmingSystem::onInteract);

            HytaleServer.get().getEventBus().registerGlobal(PlayerReadyEvent.class, event -> {
                Ref<EntityStore> entityRef = event.getPlayerRef();
                PlayerRef pRef = entityRef.getStore().getComponent(entityRef, PlayerRef.getComponentType());

                if (pRef == null) return;

                PlayerData d = getPlayerData(pRef.getUuid());

                if (!d.receivedStarter) {
                    d.receivedStarter = true;
                    sendRaw(pRef, getTx(d, "welcome_new"), "green");
                    sendRaw(pRef, getTx(d, "welcome_howto"), "yellow");
                    sendRaw(pRef, getTx(d, "welcome_gift"), "d_purple");
                } else {
                    sendRaw(pRef, getTx(d, "welcome_back"), "gray");
                }
                saveStats();
            });

            HytaleServer.get().getEventBus().registerAsyncGlobal(PlayerChatEvent.class, future -> {
                return future.thenApply(event -> {
                    String msg = event.getContent().toLowerCase();
                    if (msg.startsWith("!")) {
                        handleCommand(event.getSender(), msg);
                        event.setCancelled(true);
                    }
                    return event;
                });
            });

            System.err.println(">>> VKCraft v9.13 (Persistence Fix & Cleanup) Loaded.");
        } catch (Exception e) { e.printStackTrace(); }
    }

    public PlayerData getPlayerData(UUID uuid) {
        return playersData.computeIfAbsent(uuid, k -> new PlayerData());
    }

    public String getTx(PlayerData d, String key) {
        return langManager.get(d.language, key);
    }

    private void handleCommand(PlayerRef pRef, String command) {
        PlayerData d = getPlayerData(pRef.getUuid());

        if (command.equals("!cz")) setLang(pRef, d, "cz");
        else if (command.equals("!en")) setLang(pRef, d, "en");
        else if (command.equals("!es")) setLang(pRef, d, "es");
        else if (command.equals("!de")) setLang(pRef, d, "de");
        else if (command.equals("!po")) setLang(pRef, d, "po");
        else if (command.equals("!fr")) setLang(pRef, d, "fr");
        else if (command.equals("!quest")) {
            questManager.handleQuestCommand(pRef);
        }
        else if (command.equals("!abandonquest")) {
            if (d.hasQuest) { d.hasQuest = false; d.questProgress = 0; sendRaw(pRef, getTx(d, "quest_abandoned"), "red"); saveStats(); }
            else sendRaw(pRef, getTx(d, "quest_none"), "gray");
        }
        else if (command.equals("!resetprogress")) {
            d.miningLevel = 1; d.miningXp = 0; d.woodLevel = 1; d.woodXp = 0;
            d.farmLevel = 1; d.farmXp = 0; d.combatLevel = 1; d.combatXp = 0;
            d.magicLevel = 1; d.magicXp = 0; d.rewardsCollected.clear(); d.hasQuest = false;
            d.receivedStarter = false;

            ModConfig cfg = configManager.getConfig();
            d.miningTargetXp = cfg.mining.xpMultiplier;
            d.woodTargetXp = cfg.woodcutting.xpMultiplier;
            d.farmTargetXp = cfg.farming.xpMultiplier;
            d.combatTargetXp = cfg.combat.xpMultiplier;
            d.magicTargetXp = cfg.magic.xpMultiplier;
            saveStats();
            sendRaw(pRef, getTx(d, "reset_warning"), "red");
            sendRaw(pRef, getTx(d, "reset_reconnect"), "gray");
        }
        else if (command.equals("!stats") || command.equals("!levels")) {
            sendRaw(pRef, "=== VKCRAFT STATS ===", "yellow");
            showSkill(pRef, getTx(d, "mining"), d.miningLevel, d.miningXp, d.miningTargetXp, "cyan");
            showSkill(pRef, getTx(d, "woodcutting"), d.woodLevel, d.woodXp, d.woodTargetXp, "green");
            showSkill(pRef, getTx(d, "farming"), d.farmLevel, d.farmXp, d.farmTargetXp, "yellow");
            showSkill(pRef, getTx(d, "combat"), d.combatLevel, d.combatXp, d.combatTargetXp, "red");
            showSkill(pRef, getTx(d, "magic"), d.magicLevel, d.magicXp, d.magicTargetXp, "d_purple");
            if(d.hasQuest) sendRaw(pRef, "Quest: " + d.questProgress + "/" + d.questGoal + " (" + d.questCategory + ")", "gold");
        }
    }

    private void setLang(PlayerRef pRef, PlayerData d, String lang) {
        d.language = lang; saveStats(); sendRaw(pRef, getTx(d, "lang_set"), "green");
    }

    public void showSkill(PlayerRef pRef, String name, int lvl, int xp, int target, String color) {
        FormattedMessage fm = new FormattedMessage();
        fm.children = new FormattedMessage[] {
                part(name + " Lvl: ", "white"), part(String.valueOf(lvl), color),
                part(" (" + xp + "/" + target + " XP)", "gray")
        };
        pRef.getPacketHandler().writeNoCache(new ServerMessage(ChatType.Chat, fm));
    }

    public FormattedMessage part(String text, String color) {
        FormattedMessage fm = new FormattedMessage(); fm.rawText = text; fm.color = color; return fm;
    }

    public void sendRaw(PlayerRef pRef, String text, String color) {
        pRef.getPacketHandler().writeNoCache(new ServerMessage(ChatType.Chat, part(text, color)));
    }

    /**
     * Puts the stack into the container when a slot holds the same item or is empty, else drops it
     * in the world at the entity. Returns true when it was stored.
     */
    public boolean giveItem(Store<EntityStore> store, Ref<EntityStore> ref, ItemContainer container, ItemStack stack) {
        for (short i = 0; i < container.getCapacity(); i++) {
            ItemStack held = container.getItemStack(i);
            if (held == null || held.getItemId().equals(stack.getItemId())) {
                container.addItemStack(stack);
                return true;
            }
        }
        store.invoke(ref, new DropItemEvent.Drop(stack, 2.0f));
        return false;
    }

    public void sendStatusToChat(PlayerRef pRef, String skillKey, int lvl, int xp, int target, String color) {
        PlayerData d = getPlayerData(pRef.getUuid());
        String skillName = getTx(d, skillKey);
        int filled = (int) ((double) xp / target * 10);
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < 10; i++) bar.append(i < filled ? "=" : "-");
        FormattedMessage root = new FormattedMessage();
        root.children = new FormattedMessage[]{ part(skillName + " Lvl " + lvl + " ", color), part("[" + bar + "] ", "white"), part("(" + xp + "/" + target + " XP)", "gray") };
        pRef.getPacketHandler().writeNoCache(new ServerMessage(ChatType.Chat, root));
    }

    public synchronized void saveStats() {
        Properties props = new Properties();
        playersData.forEach((uuid, d) -> {
            String u = uuid.toString();
            props.setProperty(u + ".lang", d.language); props.setProperty(u + ".starter", String.valueOf(d.receivedStarter));
            props.setProperty(u + ".m.lvl", String.valueOf(d.miningLevel)); props.setProperty(u + ".m.xp", String.valueOf(d.miningXp));
            props.setProperty(u + ".w.lvl", String.valueOf(d.woodLevel)); props.setProperty(u + ".w.xp", String.valueOf(d.woodXp));
            props.setProperty(u + ".f.lvl", String.valueOf(d.farmLevel)); props.setProperty(u + ".f.xp", String.valueOf(d.farmXp));
            props.setProperty(u + ".c.lvl", String.valueOf(d.combatLevel)); props.setProperty(u + ".c.xp", String.valueOf(d.combatXp));
            props.setProperty(u + ".mg.lvl", String.valueOf(d.magicLevel)); props.setProperty(u + ".mg.xp", String.valueOf(d.magicXp));
            props.setProperty(u + ".q.active", String.valueOf(d.hasQuest)); props.setProperty(u + ".q.cat", d.questCategory);
            props.setProperty(u + ".q.target", d.questTarget); props.setProperty(u + ".q.prog", String.valueOf(d.questProgress));
            props.setProperty(u + ".q.goal", String.valueOf(d.questGoal)); props.setProperty(u + ".q.rew", String.valueOf(d.questRewardXp));
            d.rewardsCollected.forEach((id, count) -> props.setProperty(u + ".r." + id, String.valueOf(count)));
        });
        try {
            File f = new File(SAVE_FILE);
            if (f.getParentFile() != null && !f.getParentFile().exists()) f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) { props.store(out, "VKCraft Player Data - DO NOT EDIT MANUALLY"); }
        } catch (IOException e) { e.printStackTrace(); }
    }

    private void loadStats(ModConfig config) {
        File f = new File(SAVE_FILE);
        if (!f.exists()) { System.out.println("VKCraft: No previous player data found at " + SAVE_FILE); return; }
        try (FileInputStream in = new FileInputStream(f)) {
            Properties props = new Properties(); props.load(in);
            for (String key : props.stringPropertyNames()) {
                if (key.endsWith(".lang")) {
                    try {
                        UUID uuid = UUID.fromString(key.split("\\.lang")[0]);
                        PlayerData d = getPlayerData(uuid);
                        d.language = props.getProperty(key, "en");
                        d.receivedStarter = Boolean.parseBoolean(props.getProperty(uuid + ".starter", "false"));
                        d.miningLevel = Integer.parseInt(props.getProperty(uuid + ".m.lvl", "1")); d.miningXp = Integer.parseInt(props.getProperty(uuid + ".m.xp", "0"));
                        d.woodLevel = Integer.parseInt(props.getProperty(uuid + ".w.lvl", "1")); d.woodXp = Integer.parseInt(props.getProperty(uuid + ".w.xp", "0"));
                        d.farmLevel = Integer.parseInt(props.getProperty(uuid + ".f.lvl", "1")); d.farmXp = Integer.parseInt(props.getProperty(uuid + ".f.xp", "0"));
                        d.combatLevel = Integer.parseInt(props.getProperty(uuid + ".c.lvl", "1")); d.combatXp = Integer.parseInt(props.getProperty(uuid + ".c.xp", "0"));
                        d.magicLevel = Integer.parseInt(props.getProperty(uuid + ".mg.lvl", "1")); d.magicXp = Integer.parseInt(props.getProperty(uuid + ".mg.xp", "0"));
                        d.hasQuest = Boolean.parseBoolean(props.getProperty(uuid + ".q.active", "false")); d.questCategory = props.getProperty(uuid + ".q.cat", "");
                        d.questTarget = props.getProperty(uuid + ".q.target", ""); d.questProgress = Integer.parseInt(props.getProperty(uuid + ".q.prog", "0"));
                        d.questGoal = Integer.parseInt(props.getProperty(uuid + ".q.goal", "0")); d.questRewardXp = Integer.parseInt(props.getProperty(uuid + ".q.rew", "0"));
                        d.miningTargetXp = d.miningLevel * config.mining.xpMultiplier;
                        d.woodTargetXp = d.woodLevel * config.woodcutting.xpMultiplier;
                        d.farmTargetXp = d.farmLevel * config.farming.xpMultiplier;
                        d.combatTargetXp = d.combatLevel * config.combat.xpMultiplier;
                        d.magicTargetXp = d.magicLevel * config.magic.xpMultiplier;
                    } catch (Exception e) {
                        System.err.println("Error loading data for key: " + key);
                    }
                }
                if (key.contains(".r.")) {
                    try {
                        String[] parts = key.split("\\.r\\.");
                        if (parts.length > 1) getPlayerData(UUID.fromString(parts[0])).rewardsCollected.put(parts[1], Integer.parseInt(props.getProperty(key)));
                    } catch (Exception e) {}
                }
            }
            System.out.println("VKCraft: Loaded stats for " + playersData.size() + " players.");
        } catch (Exception e) { e.printStackTrace(); }
    }
}
