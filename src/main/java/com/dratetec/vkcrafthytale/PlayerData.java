/*
 * Mutable per-player state: a language code, a starter flag, a level, XP and target-XP triple for
 * each of five skills, at most one active quest, and a concurrent string-to-count map.
 * QuestManager reads and writes the quest fields and adds XP on completion. The starting targets
 * equal each skill's default xpMultiplier.
 */
package com.dratetec.vkcrafthytale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerData {
    public String language = "en";
    public boolean receivedStarter = false;

    public int miningLevel = 1, miningXp = 0, miningTargetXp = 80;
    public int woodLevel = 1, woodXp = 0, woodTargetXp = 80;
    public int farmLevel = 1, farmXp = 0, farmTargetXp = 60;
    public int combatLevel = 1, combatXp = 0, combatTargetXp = 150;
    public int magicLevel = 1, magicXp = 0, magicTargetXp = 150;

    public boolean hasQuest = false;
    public String questCategory = "";
    public String questTarget = "";
    public int questProgress = 0;
    public int questGoal = 0;
    public int questRewardXp = 0;

    public Map<String, Integer> rewardsCollected = new ConcurrentHashMap<>();

}
