/*
 * Checks how quests are drawn, how progress is counted and how the reward is paid, using the base
 * class's plugin start. Configs are narrowed to a few mining tasks, so the outcome of the random
 * draw can be predicted. Progress tests set quest fields directly on the player data and then send
 * actions that should or should not count.
 */
package com.dratetec.vkcrafthytale;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Choosing quests, counting progress and paying the reward. */
class QuestTest extends PluginTestBase {

    /** The quests drawn by !quest, as category/target/goal/reward. */
    private Set<String> draw(int times) {
        // Each round accepts and then abandons a quest, so the next round draws again; the set
        // keeps each different quest once.
        Set<String> quests = new HashSet<>();
        for (int i = 0; i < times; i++) {
            type("!quest", "!abandonquest");
            PlayerData d = data();
            quests.add(d.questCategory + "/" + d.questTarget + "/" + d.questGoal + "/" + d.questRewardXp);
        }
        return quests;
    }

    @Test
    void tasksAreFilteredByTheSkillLevel() throws Exception {
        start(cfg -> {
            // The task strings hold three colon-separated fields; the iron task is drawn only once
            // mining reaches 10.
            cfg.quests.miningTasks = new ArrayList<>(List.of("Ore_Copper_Stone:20:1", "Ore_Iron_Stone:15:10"));
            cfg.quests.woodcuttingTasks = new ArrayList<>();
            cfg.quests.farmingTasks = new ArrayList<>();
        });
        Set<String> low = draw(60);
        assertTrue(low.contains("mining/Ore_Copper_Stone/20/105"));
        assertFalse(low.contains("mining/Ore_Iron_Stone/15/150"));
        data().miningLevel = 10;
        // More draws than before, so the randomly chosen iron task is all but sure to appear.
        assertTrue(draw(200).contains("mining/Ore_Iron_Stone/15/150"));
    }

    @Test
    void combatQuestWhenNoTaskFits() throws Exception {
        start(cfg -> {
            cfg.quests.miningTasks = new ArrayList<>(List.of("Ore_Iron_Stone:15:10"));
            cfg.quests.woodcuttingTasks = new ArrayList<>();
            cfg.quests.farmingTasks = new ArrayList<>();
        });
        data().combatLevel = 3;
        // No mining task fits at level 1, and the other lists are empty, so every draw is the
        // combat quest.
        assertEquals(Set.of("combat/Damage/2800/115"), draw(20));
    }

    @Test
    void progressCountsOnlyTheQuestsCategoryAndTarget() throws Exception {
        start();
        PlayerData d = data();
        // The target is lower-case, yet breaking Ore_Copper_Stone must still count.
        d.hasQuest = true; d.questCategory = "mining"; d.questTarget = "ore_copper_stone"; d.questGoal = 5;
        type("/break Ore_Copper_Stone", "/break Rock_Stone", "/pickup Plant_Crop_Wheat_Item", "/hit 9");
        // Only the copper break counts; the rock, the wheat and the hit do not.
        assertEquals(1, d.questProgress);
        d.questCategory = "combat"; d.questTarget = "Damage"; d.questGoal = 100; d.questProgress = 0;
        type("/hit 9", "/break Ore_Copper_Stone");
        // A combat quest counts the damage of the hit, 9, and ignores the break.
        assertEquals(9, d.questProgress);
    }

    @Test
    void completingPaysTheRewardToThatSkill() throws Exception {
        start();
        sent();
        PlayerData d = data();
        d.hasQuest = true; d.questCategory = "woodcutting"; d.questTarget = "Wood_Oak_Trunk";
        d.questGoal = 2; d.questProgress = 1; d.questRewardXp = 50;
        type("/break Wood_Oak_Trunk");
        assertFalse(d.hasQuest);
        // 51 is the 1 XP of the break plus the reward of 50, all of it going to woodcutting.
        assertEquals(51, d.woodXp);
        assertEquals(0, d.miningXp + d.farmXp + d.combatXp + d.magicXp);
        assertTrue(sent().contains("[Chat] {aqua}Reward: +50 XP -> Lumberjack"));
        type("/break Wood_Oak_Trunk");
        // With the quest finished, a further break leaves the progress at 2, the value it ended
        // on.
        assertEquals(2, d.questProgress);
    }
}
