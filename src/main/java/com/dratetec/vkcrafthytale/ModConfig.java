/*
 * Holds every tunable setting of the mod as public mutable fields and builds the shipped defaults.
 * Five SkillConfig instances share one shape: an XP number, two integer-keyed item maps, a list of
 * block IDs, and optional bonus and starter fields that only some skills fill in. StatsConfig,
 * DropConfig and QuestConfig group the stat, drop-chance and quest settings. createDefault is the
 * only shown place that assigns stats and fills the lists and maps. QuestManager reads the quests
 * section to build and reward quests.
 */
package com.dratetec.vkcrafthytale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class ModConfig {
    public SkillConfig mining = new SkillConfig();
    public SkillConfig woodcutting = new SkillConfig();
    public SkillConfig farming = new SkillConfig();
    public SkillConfig combat = new SkillConfig();
    public SkillConfig magic = new SkillConfig();
    /**
     * Unlike the other sections this field has no initialiser, so a plain new ModConfig() leaves
     * stats null until createDefault or other code assigns it.
     */
    public StatsConfig stats;
    public DropConfig drops = new DropConfig();

    /**
     * One shape shared by all five skills; fields a skill does not use keep their defaults. In
     * createDefault only farming sets the bonus fields and only magic sets a starter recipe.
     */
    public static class SkillConfig {
        public int xpMultiplier;
        /**
         * TreeMap keeps the integer keys in ascending order whatever the insertion order, so
         * iteration and range lookups such as floorKey see them sorted.
         */
        public TreeMap<Integer, String> rewards = new TreeMap<>();
        public TreeMap<Integer, String> tools = new TreeMap<>();
        public List<String> allowedBlocks = new ArrayList<>();
        /**
         * null means no bonus item, with amount and interval left at 0; a skill that uses the
         * bonus sets all three together, as farming does.
         */
        public String bonusRewardId = null;
        public int bonusRewardAmount = 0;
        public int bonusRewardInterval = 0;
        /**
         * In the defaults each entry takes the form itemId:count, e.g. Wood_Oak_Trunk:3.
         */
        public List<String> magicStarterRecipe = new ArrayList<>();
        public String magicStarterReward = "Weapon_Staff_Wood";
    }

    public static class StatsConfig {
        public float staminaPerLevel = 1.0f;
        public float healthBonusAmount = 5.0f;
        public int healthBonusInterval = 5;
        public float manaPerLevel = 1.0f;
    }

    /**
     * Two chance pairs, one for gathering and one for farming, each a per-level rate and a ceiling
     * stored as fractions of 1, so 0.75 reads as 75 percent.
     */
    public static class DropConfig {
        public double gatherChancePerLevel = 0.01;
        public double gatherMaxChance = 0.50;

        public double farmingChancePerLevel = 0.05;
        public double farmingMaxChance = 0.75;
        /**
         * Empty on a new instance; createDefault fills it with thirteen produce item IDs.
         */
        public List<String> farmingLuckyDrops = new ArrayList<>();
    }
    /**
     * Declared after the nested classes but initialised like the other sections, so it is not null
     * on a new instance.
     */
    public QuestConfig quests = new QuestConfig();

    /**
     * Task lists hold id:amount:minLevel strings. QuestManager.generateRandomQuest splits them on
     * colons and offers only tasks whose third part is at or below the player's skill level. It
     * treats entries with fewer than three parts as open to every level.
     */
    public static class QuestConfig {
        /**
         * QuestManager adds 5 per required level for gather tasks, or 5 per combat level for
         * combat, so with 100 a level-40 Mithril task pays 100 + 200 = 300 XP.
         */
        public int xpRewardBase = 50; // Базовая награда за квест

        // Задания для Мейнинга (ID Блока : Нужно взять : Мин. Левел)
        public List<String> miningTasks = new ArrayList<>();

        // Задания для Фарминга (ID Дропа : Нужно взять : Мин. Левел)
        public List<String> farmingTasks = new ArrayList<>();

        // Задания для Вудкаттинга
        public List<String> woodcuttingTasks = new ArrayList<>();

        // Нужно нанести урона в боевом квесте
        public int combatDamageGoal = 1000;
    }

    /**
     * Builds the shipped configuration: creates StatsConfig, sets each skill's XP number, and
     * fills block lists, reward and tool maps, the lucky-drop list and the quest lists. Each call
     * returns a new, independent instance.
     */
    public static ModConfig createDefault() {
        ModConfig cfg = new ModConfig();
        cfg.stats = new StatsConfig();

        // --- МЕЙНИНГ ---
        cfg.mining.xpMultiplier = 80;
        // Arrays.asList is fixed-size, so wrapping it in a new ArrayList keeps the list resizable
        // for later add or remove calls; every default list below uses the same pattern.
        cfg.mining.allowedBlocks = new ArrayList<>(Arrays.asList(
                "Ore_Adamantine_Basalt", "Ore_Adamantine_Shale", "Ore_Adamantine_Slate", "Ore_Adamantine_Stone", "Ore_Adamantine_Volcanic",
                "Ore_Cobalt_Basalt", "Ore_Cobalt_Sandstone", "Ore_Cobalt_Shale", "Ore_Cobalt_Slate", "Ore_Cobalt_Stone", "Ore_Cobalt_Volcanic",
                "Ore_Copper_Basalt", "Ore_Copper_Sandstone", "Ore_Copper_Shale", "Ore_Copper_Stone", "Ore_Copper_Volcanic",
                "Ore_Gold_Basalt", "Ore_Gold_Sandstone", "Ore_Gold_Shale", "Ore_Gold_Stone", "Ore_Gold_Volcanic",
                "Ore_Iron_Basalt", "Ore_Iron_Sandstone", "Ore_Iron_Shale", "Ore_Iron_Slate", "Ore_Iron_Stone", "Ore_Iron_Volcanic",
                "Ore_Mithril_Basalt", "Ore_Mithril_Magma", "Ore_Mithril_Slate", "Ore_Mithril_Stone", "Ore_Mithril_Volcanic",
                "Ore_Onyxium_Basalt", "Ore_Onyxium_Sandstone", "Ore_Onyxium_Shale", "Ore_Onyxium_Stone", "Ore_Onyxium_Volcanic",
                "Ore_Silver_Basalt", "Ore_Silver_Sandstone", "Ore_Silver_Shale", "Ore_Silver_Slate", "Ore_Silver_Stone", "Ore_Silver_Volcanic",
                "Ore_Thorium_Basalt", "Ore_Thorium_Sandstone", "Ore_Thorium_Shale", "Ore_Thorium_Stone", "Ore_Thorium_Volcanic",
                "Rock_Stone", "Rock_Sandstone", "Rock_Chalk", "Rock_Ice", "Rock_Basalt", "Rock_Stone_Aqua", "Rock_Limestone", "Rock_Marble"
        ));
        // Keys step by five from 1 to 51, giving eleven entries.
        cfg.mining.rewards.put(1, "Ingredient_Bar_Copper");
        cfg.mining.rewards.put(6, "Ingredient_Bar_Bronze");
        cfg.mining.rewards.put(11, "Ingredient_Bar_Iron");
        cfg.mining.rewards.put(16, "Ingredient_Bar_Gold");
        cfg.mining.rewards.put(21, "Ingredient_Bar_Silver");
        cfg.mining.rewards.put(26, "Ingredient_Bar_Cobalt");
        cfg.mining.rewards.put(31, "Ingredient_Bar_Thorium");
        cfg.mining.rewards.put(36, "Ingredient_Bar_Adamantine");
        cfg.mining.rewards.put(41, "Ingredient_Bar_Mithril");
        cfg.mining.rewards.put(46, "Ingredient_Bar_Onyxium");
        cfg.mining.rewards.put(51, "Ingredient_Bar_Prisma");

        cfg.mining.tools.put(5, "Tool_Pickaxe_Copper");
        cfg.mining.tools.put(10, "Tool_Pickaxe_Iron");
        cfg.mining.tools.put(15, "Tool_Pickaxe_Thorium");
        cfg.mining.tools.put(20, "Tool_Pickaxe_Cobalt");
        cfg.mining.tools.put(25, "Tool_Pickaxe_Adamantine");
        cfg.mining.tools.put(30, "Tool_Pickaxe_Onyxium");
        cfg.mining.tools.put(40, "Tool_Pickaxe_Mithril");

        // --- ЛЕСОРУБ ---
        cfg.woodcutting.xpMultiplier = 80;
        cfg.woodcutting.allowedBlocks = new ArrayList<>(Arrays.asList(
                "Wood_Amber_Trunk", "Wood_Ash_Trunk", "Wood_Aspen_Trunk", "Wood_Azure_Trunk", "Wood_Bamboo_Trunk", "Wood_Bamboo_Trunk_Deco",
                "Wood_Banyan_Trunk", "Wood_Beech_Trunk", "Wood_Birch_Trunk", "Wood_Bottletree_Trunk", "Wood_Burnt_Trunk", "Wood_Camphor_Trunk",
                "Wood_Cedar_Trunk", "Wood_Crystal_Trunk", "Wood_Dry_Trunk", "Wood_Blue_Trunk", "Wood_Fir_Trunk", "Wood_Fire_Trunk",
                "Wood_Gumboab_Trunk", "Wood_Ice_Trunk", "Wood_Jungle_Trunk", "Wood_Maple_Trunk", "Wood_Oak_Trunk", "Wood_Palm_Trunk",
                "Wood_Palo_Trunk", "Wood_Petrified_Trunk", "Wood_Poisoned_Trunk", "Wood_Redwood_Trunk", "Wood_Sallow_Trunk",
                "Wood_Spiral_Trunk", "Wood_Stormbark_Trunk", "Wood_Windwillow_Trunk", "Wood_Wisteria_Wild_Trunk"
        ));
        cfg.woodcutting.rewards.put(1, "Ingredient_Life_Essence");
        cfg.woodcutting.rewards.put(10, "Ingredient_Life_Essence_Concentrated");
        cfg.woodcutting.tools.put(5, "Weapon_Axe_Copper");
        cfg.woodcutting.tools.put(10, "Weapon_Axe_Iron");
        cfg.woodcutting.tools.put(15, "Weapon_Axe_Thorium");
        cfg.woodcutting.tools.put(20, "Weapon_Axe_Cobalt");
        cfg.woodcutting.tools.put(25, "Weapon_Axe_Adamantine");
        cfg.woodcutting.tools.put(30, "Weapon_Axe_Onyxium");
        cfg.woodcutting.tools.put(40, "Weapon_Axe_Mithril");

        // --- ФЕРМЕР ---
        cfg.farming.xpMultiplier = 60;
        cfg.farming.rewards.put(1, "Ingredient_Life_Essence");
        cfg.farming.rewards.put(10, "Ingredient_Life_Essence_Concentrated");
        // The staff ID used here at key 3 is also magic's tool at key 2 and the default
        // magicStarterReward.
        cfg.farming.tools.put(3, "Weapon_Staff_Wood");
        cfg.farming.tools.put(8, "Tool_Hoe_Copper");
        cfg.farming.tools.put(10, "Tool_Hoe_Iron");
        cfg.farming.tools.put(15, "Tool_Sickle_Crude");
        // Farming is the only skill given a bonus item here: ID, amount 3 and interval 5 are set
        // together.
        cfg.farming.bonusRewardId = "Potion_Health";
        cfg.farming.bonusRewardAmount = 3;
        cfg.farming.bonusRewardInterval = 5;

        // --- BOEVIK ---
        cfg.combat.xpMultiplier = 150;
        cfg.combat.rewards.put(1, "Ingredient_Fire_Essence");
        cfg.combat.tools.put(2, "Weapon_Sword_Wood");
        cfg.combat.tools.put(5, "Weapon_Sword_Bone");
        cfg.combat.tools.put(8, "Weapon_Sword_Scrap");
        cfg.combat.tools.put(12, "Weapon_Sword_Steel_Rusty");
        cfg.combat.tools.put(15, "Weapon_Sword_Stone_Trork");
        cfg.combat.tools.put(20, "Weapon_Sword_Bronze_Ancient");
        cfg.combat.tools.put(25, "Weapon_Sword_Iron");
        cfg.combat.tools.put(30, "Weapon_Sword_Cobalt");
        cfg.combat.tools.put(40, "Weapon_Sword_Silversteel");
        cfg.combat.tools.put(50, "Weapon_Sword_Frost");
        cfg.combat.tools.put(65, "Weapon_Sword_Runic");
        cfg.combat.tools.put(80, "Weapon_Sword_Nexus");
        cfg.combat.tools.put(100, "Weapon_Sword_Doomed");

        // --- МАГИЯ ---
        cfg.magic.xpMultiplier = 150;
        cfg.magic.magicStarterRecipe = new ArrayList<>(Arrays.asList("Plant_Flower_Common_Blue:1", "Wood_Oak_Trunk:3", "Plant_Crop_Wheat_Item:1"));
        cfg.magic.rewards.put(1, "Ingredient_Water_Essence");
        cfg.magic.rewards.put(5, "Ingredient_Ice_Essence");
        cfg.magic.rewards.put(10, "Ingredient_Fire_Essence");
        cfg.magic.rewards.put(15, "Ingredient_Lightning_Essence");
        cfg.magic.rewards.put(20, "Ingredient_Void_Essence");
        cfg.magic.tools.put(2, "Weapon_Staff_Wood");
        cfg.magic.tools.put(8, "Weapon_Staff_Bone");
        cfg.magic.tools.put(15, "Weapon_Staff_Crystal_Red");
        cfg.magic.tools.put(25, "Weapon_Staff_Onion");
        cfg.magic.tools.put(30, "Weapon_Staff_Bronze");
        cfg.magic.tools.put(35, "Weapon_Staff_Wizard");
        cfg.magic.tools.put(40, "Weapon_Staff_Adamantine");
        cfg.magic.tools.put(45, "Weapon_Staff_Crystal_Flame");
        cfg.magic.tools.put(50, "Weapon_Staff_Crystal_Ice");
        cfg.magic.tools.put(55, "Weapon_Staff_Mithril");
        cfg.magic.tools.put(60, "Weapon_Staff_Frost");

        // --- КОНФИГ ВЫПАДЕНИЯ ---
        cfg.drops.farmingLuckyDrops = new ArrayList<>(Arrays.asList(
                "Plant_Fruit_Apple", "Plant_Crop_Aubergine_Item", "Plant_Fruit_Berries_Red", "Plant_Crop_Chilli_Item",
                "Plant_Fruit_Mango", "Plant_Fruit_Pinkberry", "Plant_Fruit_Poison", "Plant_Crop_Corn_Item",
                "Plant_Crop_Lettuce_Item", "Plant_Crop_Pumpkin_Item", "Plant_Crop_Tomato_Item", "Plant_Crop_Turnip_Item", "Plant_Crop_Wheat_Item"
        ));

        // QuestManager adds 100 per combat level to this goal, so a level-5 fighter must deal 2500
        // + 500 = 3000 damage for 100 + 25 = 125 XP.
        cfg.quests.combatDamageGoal = 2500;
        cfg.quests.xpRewardBase = 100;
        // The entries are not in level order; the generator filters by level rather than by
        // position. A level-12 miner can draw Copper (1), Iron (10) or Coal (5).
        cfg.quests.miningTasks = new ArrayList<>(Arrays.asList(
                "Ore_Copper_Stone:20:1",
                "Ore_Iron_Stone:15:10",
                "Ore_Coal_Stone:30:5",
                "Ore_Gold_Stone:10:20",
                "Ore_Silver_Stone:10:25",
                "Ore_Mithril_Stone:5:40",
                "Ore_Thorium_Stone:5:35"
        ));
        cfg.quests.woodcuttingTasks = new ArrayList<>(Arrays.asList(
                "Wood_Oak_Trunk:32:1",
                "Wood_Birch_Trunk:32:5",
                "Wood_Pine_Trunk:32:10",
                "Wood_Palm_Trunk:20:15",
                "Wood_Acacia_Trunk:20:25",
                "Wood_Jungle_Trunk:20:20"
        ));
        // At farming level 10, Wheat, Carrot and Potato are eligible, while Corn needs 15 and
        // Pumpkin needs 20.
        cfg.quests.farmingTasks = new ArrayList<>(Arrays.asList(
                "Plant_Crop_Wheat_Item:50:1",
                "Plant_Crop_Carrot_Item:30:5",
                "Plant_Crop_Potato_Item:30:10",
                "Plant_Crop_Corn_Item:20:15",
                "Plant_Crop_Pumpkin_Item:10:20"
        ));

        return cfg;
    }
}
