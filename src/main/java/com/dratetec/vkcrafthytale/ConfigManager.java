/*
 * Loads, repairs and saves the mod's JSON settings in config/vkcraft_config.json, relative to the
 * working directory. load() must run first, because it sets the file that save() and
 * resetToDefaults() write to. If the file is missing, load() writes the defaults. Otherwise it
 * parses the file with Gson, refills any section or list that is null or empty, and writes the
 * file back only if something was refilled. If reading or parsing fails, defaults are used in
 * memory only. getConfig() hands out the live object, so edits made by callers reach disk only
 * through a later save().
 */
package com.dratetec.vkcrafthytale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class ConfigManager {
    /**
     * Pretty printing writes the saved JSON indented over many lines, which keeps it readable for
     * hand editing.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Stays null until load() runs, and save() relies on that null to skip writing.
     */
    private File file;
    private ModConfig config;

    private static final String CONFIG_DIR = "config";
    private static final String CONFIG_FILE = "vkcraft_config.json";

    public void load() {
        File dir = new File(CONFIG_DIR);
        if (!dir.exists()) dir.mkdirs();
        this.file = new File(dir, CONFIG_FILE);

        // With no file on disk, the defaults are created and written at once, so the next start
        // reads a complete file.
        if (!file.exists()) {
            System.out.println("VKCraft: Config not found, creating default...");
            this.config = ModConfig.createDefault();
            save();
        } else {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                this.config = gson.fromJson(reader, ModConfig.class);
                boolean changed = false;

                // Пустой файл: Gson возвращает null
                if (config == null) {
                    this.config = ModConfig.createDefault();
                    changed = true;
                }

                // 1. Проверка Stats
                if (config.stats == null) {
                    config.stats = new ModConfig.StatsConfig();
                    System.out.println("VKCraft: Updating config - Added missing 'stats' section.");
                    changed = true;
                }

                // 2. Проверка Drops
                if (config.drops == null) {
                    config.drops = new ModConfig.DropConfig();
                    fillDefaultDrops(config.drops);
                    System.out.println("VKCraft: Updating config - Added missing 'drops' section.");
                    changed = true;
                } else if (config.drops.farmingLuckyDrops == null || config.drops.farmingLuckyDrops.isEmpty()) {
                    fillDefaultDrops(config.drops);
                    changed = true;
                }

                // 3. Проверка Quests
                if (config.quests == null) {
                    config.quests = new ModConfig.QuestConfig();
                    // fillDefaultQuests also sets the XP base and the combat goal, so a new
                    // section gets every quest value at once.
                    fillDefaultQuests(config.quests);
                    System.out.println("VKCraft: Updating config - Added missing 'quests' section.");
                    changed = true;
                }

                // 4. ПРОВЕРКА MINING (Список блоков)
                if (config.mining.allowedBlocks == null || config.mining.allowedBlocks.isEmpty()) {
                    fillDefaultMiningBlocks(config.mining);
                    System.out.println("VKCraft: Updating config - Added missing 'allowedBlocks' for Mining.");
                    changed = true;
                }

                // 5. ПРОВЕРКА WOODCUTTING (Список блоков)
                if (config.woodcutting.allowedBlocks == null || config.woodcutting.allowedBlocks.isEmpty()) {
                    fillDefaultWoodcuttingBlocks(config.woodcutting);
                    System.out.println("VKCraft: Updating config - Added missing 'allowedBlocks' for Woodcutting.");
                    changed = true;
                }

                // The amount and interval are filled in only where the file left them at 0.
                if (config.farming.bonusRewardId == null) {
                    config.farming.bonusRewardId = "Consumable_Potion_Health";
                    if (config.farming.bonusRewardAmount == 0) config.farming.bonusRewardAmount = 3;
                    if (config.farming.bonusRewardInterval == 0) config.farming.bonusRewardInterval = 5; // Каждый 5-й
                    System.out.println("VKCraft: Updating config - Added farming bonus rewards (Health Potion).");
                    changed = true;
                }
                if (config.quests.miningTasks == null || config.quests.miningTasks.isEmpty()) {
                    // Списки квестов пустые или отсутствуют, заполняем дефолтом
                    fillDefaultQuests(config.quests);
                    System.out.println("VKCraft: Updating config - Repaired missing quest lists.");
                    changed = true;
                }

                // A file that needed no repair is not rewritten, so its formatting and field order
                // stay as the user left them.
                if (changed) {
                    save();
                    System.out.println("VKCraft: Config file updated with new defaults!");
                }

                System.out.println("VKCraft: Config loaded successfully.");
            } catch (IOException | JsonParseException e) {
                System.err.println("VKCraft: Error loading config! Using defaults.");
                e.printStackTrace();
                this.config = ModConfig.createDefault();
            }
        }
    }

    private void fillDefaultDrops(ModConfig.DropConfig dropConfig) {
        // Copying into an ArrayList gives a resizable list, since Arrays.asList alone is
        // fixed-size and would throw on add or remove.
        dropConfig.farmingLuckyDrops = new ArrayList<>(Arrays.asList(
                "Plant_Fruit_Apple", "Plant_Crop_Aubergine_Item", "Plant_Fruit_Berries_Red",
                "Plant_Crop_Chilli_Item", "Plant_Fruit_Mango", "Plant_Fruit_Pinkberry",
                "Plant_Fruit_Poison", "Plant_Crop_Corn_Item", "Plant_Crop_Lettuce_Item",
                "Plant_Crop_Pumpkin_Item", "Plant_Crop_Tomato_Item", "Plant_Crop_Turnip_Item",
                "Plant_Crop_Wheat_Item"
        ));
    }
    private void fillDefaultQuests(ModConfig.QuestConfig q) {
        q.xpRewardBase = 100;
        q.combatDamageGoal = 2500;

        // Each task is an id followed by two colon-separated numbers, for example "Stone:100:1".
        // This class stores them only as strings and never splits or checks them.
        q.miningTasks = new ArrayList<>(Arrays.asList(
                "Ore_Copper_Stone:20:1",
                "Ore_Iron_Stone:15:10",
                "Ore_Coal_Stone:30:5",
                "Ore_Gold_Stone:10:20",
                "Ore_Silver_Stone:10:25",
                "Ore_Mithril_Stone:5:40",
                "Ore_Thorium_Stone:5:35",
                "Stone:100:1"
        ));

        // The woodcutting and farming task lists use the same id:number:number string form as the
        // mining tasks.
        q.woodcuttingTasks = new ArrayList<>(Arrays.asList(
                "Wood_Oak_Trunk:32:1",
                "Wood_Birch_Trunk:32:5",
                "Wood_Pine_Trunk:32:10",
                "Wood_Palm_Trunk:20:15",
                "Wood_Acacia_Trunk:20:25",
                "Wood_Jungle_Trunk:20:20"
        ));

        q.farmingTasks = new ArrayList<>(Arrays.asList(
                "Plant_Crop_Wheat_Item:50:1",
                "Plant_Crop_Carrot_Item:30:5",
                "Plant_Crop_Potato_Item:30:10",
                "Plant_Crop_Corn_Item:20:15",
                "Plant_Crop_Pumpkin_Item:10:20",
                "Plant_Fruit_Apple:10:5"
        ));
    }

    private void fillDefaultMiningBlocks(ModConfig.SkillConfig miningCfg) {
        // The whole allowedBlocks list is replaced, not merged, so this is only called when the
        // list is null or empty.
        miningCfg.allowedBlocks = new ArrayList<>(Arrays.asList(
                "Ore_Adamantine_Basalt", "Ore_Adamantine_Shale", "Ore_Adamantine_Slate",
                "Ore_Adamantine_Stone", "Ore_Adamantine_Volcanic",
                "Ore_Cobalt_Basalt", "Ore_Cobalt_Sandstone", "Ore_Cobalt_Shale", "Ore_Cobalt_Slate",
                "Ore_Cobalt_Stone", "Ore_Cobalt_Volcanic",
                "Ore_Copper_Basalt", "Ore_Copper_Sandstone", "Ore_Copper_Shale", "Ore_Copper_Stone",
                "Ore_Copper_Volcanic",
                "Ore_Gold_Basalt", "Ore_Gold_Sandstone", "Ore_Gold_Shale", "Ore_Gold_Stone",
                "Ore_Gold_Volcanic",
                "Ore_Iron_Basalt", "Ore_Iron_Sandstone", "Ore_Iron_Shale", "Ore_Iron_Slate",
                "Ore_Iron_Stone", "Ore_Iron_Volcanic",
                "Ore_Mithril_Basalt", "Ore_Mithril_Magma", "Ore_Mithril_Slate",
                "Ore_Mithril_Stone", "Ore_Mithril_Volcanic",
                "Ore_Onyxium_Basalt", "Ore_Onyxium_Sandstone", "Ore_Onyxium_Shale",
                "Ore_Onyxium_Stone", "Ore_Onyxium_Volcanic",
                "Ore_Silver_Basalt", "Ore_Silver_Sandstone", "Ore_Silver_Shale", "Ore_Silver_Slate",
                "Ore_Silver_Stone", "Ore_Silver_Volcanic",
                "Ore_Thorium_Basalt", "Ore_Thorium_Sandstone", "Ore_Thorium_Shale",
                "Ore_Thorium_Stone", "Ore_Thorium_Volcanic",
                // Доп. камни
                "Rock_Stone", "Rock_Sandstone", "Rock_Chalk", "Rock_Ice", "Rock_Basalt",
                "Rock_Stone_Aqua", "Rock_Limestone", "Rock_Marble"
        ));
    }

    private void fillDefaultWoodcuttingBlocks(ModConfig.SkillConfig woodCfg) {
        // Like the mining fill, this replaces the whole list with a fresh mutable one holding the
        // trunk block ids.
        woodCfg.allowedBlocks = new ArrayList<>(Arrays.asList(
                "Wood_Amber_Trunk", "Wood_Ash_Trunk", "Wood_Aspen_Trunk", "Wood_Azure_Trunk",
                "Wood_Bamboo_Trunk", "Wood_Bamboo_Trunk_Deco", "Wood_Banyan_Trunk",
                "Wood_Beech_Trunk", "Wood_Birch_Trunk", "Wood_Bottletree_Trunk",
                "Wood_Burnt_Trunk", "Wood_Camphor_Trunk", "Wood_Cedar_Trunk",
                "Wood_Crystal_Trunk", "Wood_Dry_Trunk", "Wood_Blue_Trunk",
                "Wood_Fir_Trunk", "Wood_Fire_Trunk", "Wood_Gumboab_Trunk",
                "Wood_Ice_Trunk", "Wood_Jungle_Trunk", "Wood_Maple_Trunk",
                "Wood_Oak_Trunk", "Wood_Palm_Trunk", "Wood_Palo_Trunk",
                "Wood_Petrified_Trunk", "Wood_Poisoned_Trunk", "Wood_Redwood_Trunk",
                "Wood_Sallow_Trunk", "Wood_Spiral_Trunk", "Wood_Stormbark_Trunk",
                "Wood_Windwillow_Trunk", "Wood_Wisteria_Wild_Trunk"
        ));
    }

    /**
     * Throws away every loaded value, not just the missing ones, and overwrites the file. Before
     * load() the file is null, so only memory changes.
     */
    public void resetToDefaults() {
        this.config = ModConfig.createDefault();
        save();
    }

    public void save() {
        // Before load() there is no target file, so the call silently does nothing.
        if (file == null) return;
        // FileOutputStream truncates the file and Gson writes the whole current config, so no
        // field in the file survives apart from those in the object.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(config, writer);
        } catch (IOException e) {
            // Write errors are only printed, so callers cannot tell whether the save succeeded.
            e.printStackTrace();
        }
    }

    /**
     * Returns the same instance every time, or null before load(). Changes to it are visible to
     * all holders at once but need save() to persist.
     */
    public ModConfig getConfig() {
        return config;
    }
}
