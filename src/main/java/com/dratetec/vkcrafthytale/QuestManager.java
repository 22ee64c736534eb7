/*
 * Issues and tracks one quest per player, keeping all quest state in that player's PlayerData,
 * fetched again on each call. handleQuestCommand reports the active quest, or generates a new one
 * when there is none. Generation picks a category at random, filters the configured gather tasks
 * by skill level and falls back to combat, then finishSetup stores the quest and saves.
 * updateProgress adds matching progress, and when the goal is reached completeQuest clears the
 * quest and adds the reward XP to the category's XP field.
 */
package com.dratetec.vkcrafthytale;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuestManager {
    /**
     * Source of player data and of the getTx, sendRaw and saveStats calls every method here goes
     * through.
     */
    private final VKCraftMod plugin;
    private final ModConfig config;
    /**
     * One generator shared across calls, used to pick both the category and the task.
     */
    private final Random random = new Random();

    public QuestManager(VKCraftMod plugin, ModConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    // 1. ПОКАЗ СТАТУСА ИЛИ ГЕНЕРАЦИЯ НОВОГО КВЕСТА
    public void handleQuestCommand(PlayerRef playerRef) {
        PlayerData data = plugin.getPlayerData(playerRef.getUuid());

        // An active quest is only reported: nothing changes and nothing is saved, so repeating the
        // command never rerolls it.
        if (data.hasQuest) {
            plugin.sendRaw(playerRef, plugin.getTx(data, "quest_current"), "gold");
            // Underscores become spaces and Item and Block substrings are dropped for display
            // only; questTarget keeps the raw ID that updateProgress compares against.
            String niceName = data.questTarget.replace("_", " ").replace("Item", "").replace("Block", "");
            plugin.sendRaw(playerRef, plugin.getTx(data, "quest_goal") + " " + data.questGoal + "x " + niceName, "white");
            plugin.sendRaw(playerRef, plugin.getTx(data, "quest_progress") + " " + data.questProgress + " / " + data.questGoal, "yellow");
            // The stored category string is passed to getTx as the lookup key.
            String translatedCategory = plugin.getTx(data, data.questCategory).toUpperCase();
            plugin.sendRaw(playerRef, plugin.getTx(data, "quest_category") + " " + translatedCategory, "gray");
            plugin.sendRaw(playerRef, plugin.getTx(data, "reward") + " " + data.questRewardXp + " XP", "green");
            return;
        }

        generateRandomQuest(playerRef, data);
    }

    // 2. ГЕНЕРАТОР КВЕСТОВ
    private void generateRandomQuest(PlayerRef playerRef, PlayerData data) {
        // nextInt(4) returns 0 to 3 with equal odds, so each of the three gather categories and
        // combat gets a 1-in-4 draw. Combat also takes any draw whose gather list offers nothing
        // at the player's level.
        int cat = random.nextInt(4);
        List<String> rawTasks = null;
        String category = "";
        int playerSkillLevel = 1;

        if (cat == 0) { category = "mining"; rawTasks = config.quests.miningTasks; playerSkillLevel = data.miningLevel; }
        else if (cat == 1) { category = "woodcutting"; rawTasks = config.quests.woodcuttingTasks; playerSkillLevel = data.woodLevel; }
        else if (cat == 2) { category = "farming"; rawTasks = config.quests.farmingTasks; playerSkillLevel = data.farmLevel; }
        else {
            // === БОЕВОЙ КВЕСТ ===
            setupCombatQuest(playerRef, data);
            return;
        }

        // Для сборных квестов ищем задания, доступные по уровню
        List<String[]> eligibleTasks = new ArrayList<>();
        // A null list is handled like an empty one and ends in the combat fallback.
        if (rawTasks != null) {
            for (String taskStr : rawTasks) {
                String[] parts = taskStr.split(":");
                // Integer.parseInt throws NumberFormatException on a non-numeric level. Every
                // entry needs at least an ID and an amount, because selected[1] is read after
                // selection.
                if (parts.length >= 3) {
                    int minLvl = Integer.parseInt(parts[2]);
                    // With the default farming tasks, a level-7 farmer keeps Wheat (1) and Carrot
                    // (5) and skips the other three.
                    if (playerSkillLevel >= minLvl) eligibleTasks.add(parts);
                } else {
                    eligibleTasks.add(parts); // Задание без мин. уровня доступно всем
                }
            }
        }

        if (eligibleTasks.isEmpty()) {
            // Если для его уровня нет квестов на сбор - кидаем ему боевой квест
            setupCombatQuest(playerRef, data);
            return;
        }

        // Выбираем квест из отфильтрованного списка
        String[] selected = eligibleTasks.get(random.nextInt(eligibleTasks.size()));

        data.questTarget = selected[0];
        data.questGoal = Integer.parseInt(selected[1]);

        // Entries without a level count as level 1 for the reward. For example,
        // Ore_Iron_Stone:15:10 pays 100 + 10 * 5 = 150 XP with the defaults.
        int minLvl = selected.length >= 3 ? Integer.parseInt(selected[2]) : 1;
        data.questRewardXp = config.quests.xpRewardBase + (minLvl * 5);

        finishSetup(playerRef, data, category);
    }

    private void setupCombatQuest(PlayerRef playerRef, PlayerData data) {
        // Combat progress is matched by category alone, so this target string is only shown to the
        // player.
        data.questTarget = "Damage";
        // Цель зависит от боевого уровня: базовая цель + 100 за каждый уровень
        data.questGoal = config.quests.combatDamageGoal + (data.combatLevel * 100);
        data.questRewardXp = config.quests.xpRewardBase + (data.combatLevel * 5);

        finishSetup(playerRef, data, "combat");
    }

    private void finishSetup(PlayerRef playerRef, PlayerData data, String category) {
        // Shared tail of both generators: the caller has already set target, goal and reward XP.
        // Progress always restarts at 0.
        data.hasQuest = true;
        data.questCategory = category;
        data.questProgress = 0;

        plugin.sendRaw(playerRef, plugin.getTx(data, "quest_new"), "green");
        String translatedCategory = plugin.getTx(data, category).toUpperCase();
        plugin.sendRaw(playerRef, plugin.getTx(data, "quest_category") + " " + translatedCategory, "gold");

        // Unlike the status view, this view does not strip Block.
        String niceName = data.questTarget.replace("_", " ").replace("Item", "");
        plugin.sendRaw(playerRef, plugin.getTx(data, "quest_objective") + " " + data.questGoal + "x " + niceName, "white");
        plugin.sendRaw(playerRef, plugin.getTx(data, "quest_pot_reward") + " " + data.questRewardXp + " XP", "aqua");
        // Called only once every quest field is assigned.
        plugin.saveStats();
    }

    // 3. ИНТЕГРАЦИЯ С МИРОМ (Ломание, сбор, урон)
    public void updateProgress(PlayerRef playerRef, String category, String targetId, int amount) {
        PlayerData data = plugin.getPlayerData(playerRef.getUuid());
        // Calls for a player without a quest, or for another category, are ignored. The category
        // must match exactly, while the target ID is compared ignoring case.
        if (!data.hasQuest) return;
        if (!data.questCategory.equals(category)) return;

        // Для боевого квеста цель любой урон, для остальных - конкретный ID
        if (!category.equals("combat") && !data.questTarget.equalsIgnoreCase(targetId)) return;

        // amount is added as passed, with no check for zero or negative values.
        data.questProgress += amount;

        // Using >= lets an overshoot complete the quest: with a goal of 20 and progress at 18,
        // adding 3 completes it at 21.
        if (data.questProgress >= data.questGoal) {
            completeQuest(playerRef, data);
        }
    }

    // 4. ВЫДАЧА НАГРАДЫ
    private void completeQuest(PlayerRef playerRef, PlayerData data) {
        // Cleared first, so later updateProgress calls return at once. The other quest fields keep
        // their old values until finishSetup overwrites them on the next generation.
        data.hasQuest = false;
        int xp = data.questRewardXp;

        // The reward goes to the raw XP field only; levels are not changed here. The four cases
        // match the only categories the generator assigns.
        switch (data.questCategory) {
            case "mining": data.miningXp += xp; break;
            case "woodcutting": data.woodXp += xp; break;
            case "farming": data.farmXp += xp; break;
            case "combat": data.combatXp += xp; break;
            default: break;
        }

        plugin.sendRaw(playerRef, plugin.getTx(data, "quest_completed"), "green");
        // Not upper-cased here, unlike in the status and new-quest messages.
        String translatedCategory = plugin.getTx(data, data.questCategory);
        plugin.sendRaw(playerRef, plugin.getTx(data, "reward") + " +" + xp + " XP -> " + translatedCategory, "aqua");
        // Saved after the XP is added and the quest cleared.
        plugin.saveStats();
    }

}
