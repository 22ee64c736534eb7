/*
 * Runs each player-facing feature end to end: join, language, quests, reset, stats and each of the
 * five skills. Tests feed chat commands and "/break", "/pickup", "/hit" or "/hold" lines through
 * type(), and read the results back through sent(), data(), stored() and modifier(). Calling
 * start() a second time boots a fresh server, so anything that survives must have come through the
 * save file. The asserted targets grow per level: mining by 80, farming by 60, and magic by 150.
 */
package com.dratetec.vkcrafthytale;

import com.google.gson.Gson;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test for each job the plugin offers, driven as the console start drives it. */
class JobsTest extends PluginTestBase {

    /**
     * Counts how often part occurs: the pattern is quoted so it matches literally, and limit -1
     * keeps a trailing empty piece. For example, "a X b X" split on " X" gives three pieces, hence
     * 2.
     */
    private static int lines(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void loadWritesDefaultConfigAndTexts() throws Exception {
        start();
        // The file is parsed and re-serialised before it is compared, so its layout does not
        // matter, only its values.
        assertEquals(new Gson().toJson(ModConfig.createDefault()), new Gson().toJson(new Gson().fromJson(read(CONFIG), ModConfig.class)));
        assertTrue(read(LANG).contains("Sprache auf Deutsch eingestellt!"));
    }

    @Test
    void joinWelcomesNewThenKnownPlayer() throws Exception {
        start();
        assertEquals("[Chat] {green}Welcome to the Server! RPG System Active.\n"
                + "[Chat] {yellow}Start by mining rocks, chopping trees or fighting!\n"
                + "[Chat] {d_purple}Hint: Reach Farming Level 3 to unlock a Magic Staff!", sent());
        // A second start with the same name finds the player already known, so the short welcome
        // is sent instead.
        start();
        assertEquals("[Chat] {gray}Welcome back! Leveling system loaded.", sent());
    }

    @Test
    void languageCommandChangesLaterMessages() throws Exception {
        start();
        sent();
        // The upper-case "!DE" must still switch the language, and the !stats that follows already
        // answers in German.
        type("!DE", "!stats");
        String out = sent();
        assertTrue(out.startsWith("[Chat] {green}Sprache auf Deutsch eingestellt!"));
        assertTrue(out.contains("{white}Bergbau Lvl: {cyan}1"));
        assertFalse(out.contains("!DE"), "a command is not shown as chat");
    }

    @Test
    void questIsGivenThenShown() throws Exception {
        start();
        sent();
        type("!quest");
        assertTrue(data().hasQuest);
        assertTrue(sent().contains("NEW QUEST ACCEPTED"));
        String target = data().questTarget;
        // Asking again shows the current quest and must not draw a new target.
        type("!quest");
        assertTrue(sent().startsWith("[Chat] {gold}--- CURRENT QUEST ---"));
        assertEquals(target, data().questTarget);
    }

    @Test
    void abandonDropsQuestOrSaysThereIsNone() throws Exception {
        start();
        type("!quest");
        sent();
        type("!abandonquest");
        assertFalse(data().hasQuest);
        assertEquals("[Chat] {red}Quest abandoned. Use !quest to get a new one.", sent());
        // A second abandon finds no quest and gets the gray notice instead.
        type("!abandonquest");
        assertEquals("[Chat] {gray}You don't have an active quest.", sent());
    }

    @Test
    void resetSetsEverySkillBackToLevelOne() throws Exception {
        start();
        PlayerData d = data();
        // Raises every skill and changes some progress so that the reset has something to undo.
        d.miningLevel = 4; d.woodLevel = 3; d.farmLevel = 5; d.combatLevel = 2; d.magicLevel = 6;
        d.miningXp = 7; d.magicTargetXp = 900;
        type("!resetprogress");
        assertEquals("1 1 1 1 1", d.miningLevel + " " + d.woodLevel + " " + d.farmLevel + " " + d.combatLevel + " " + d.magicLevel);
        assertEquals(0, d.miningXp);
        // 150 is the magic target at level 1, recomputed by the reset and not kept from the 900
        // set above.
        assertEquals(150, d.magicTargetXp);
        assertTrue(sent().contains("YOUR PROGRESS HAS BEEN RESET"));
    }

    @Test
    void statsShowEachSkillAndTheQuest() throws Exception {
        start();
        data().combatXp = 12;
        type("!quest");
        sent();
        type("!levels");
        String out = sent();
        // The XP shown is the 12 set above, over the level-1 combat target of 150.
        assertTrue(out.contains("[Chat] {white}Combat Lvl: {red}1{gray} (12/150 XP)"));
        // One " Lvl: " line for each of the five skills.
        assertEquals(5, lines(out, " Lvl: "));
        assertTrue(out.endsWith("/" + data().questGoal + " (" + data().questCategory + ")"));
    }

    @Test
    void miningLevelsUpWithBarsInTheInventory() throws Exception {
        start();
        sent();
        // Dirt is not a mining block, so it gives no XP.
        type("/break Dirt");
        assertEquals(0, data().miningXp);
        type("/break Ore_Copper_Stone", 80);
        String out = sent();
        // Only 15 progress messages at level 1 across 80 breaks, so not every break reports.
        assertEquals(15, lines(out, "{cyan}Mining Lvl 1 "));
        assertTrue(out.contains("[Chat] {yellow}LEVEL UP! {white}You reached {cyan}Mining Level 2"));
        assertEquals(2, data().miningLevel);
        // 160 is the level-2 target, and 2 copper bars are the level-up reward.
        assertEquals(160, data().miningTargetXp);
        assertEquals(2, stored("Ingredient_Bar_Copper"));
    }

    @Test
    void woodcuttingLevelsUpWithEssence() throws Exception {
        start();
        sent();
        type("/break Wood_Oak_Trunk", 80);
        String out = sent();
        assertEquals(15, lines(out, "{green}Lumberjack Lvl 1 "));
        assertEquals(2, data().woodLevel);
        assertEquals(24, stored("Ingredient_Life_Essence"));
    }

    @Test
    void farmingLevelsUpWithEssence() throws Exception {
        start();
        sent();
        // 60 pickups take farming from level 1 to 2.
        type("/pickup Plant_Crop_Wheat_Item", 60);
        String out = sent();
        assertEquals(29, lines(out, "{yellow}Farming Lvl 1 "));
        assertEquals(2, data().farmLevel);
        assertEquals(24, stored("Ingredient_Life_Essence"));
    }

    @Test
    void combatLevelsUpWithStaminaEssenceAndSword() throws Exception {
        start();
        sent();
        type("/hit 5", 150);
        String out = sent();
        assertEquals(14, lines(out, "{red}Combat Lvl 1 "));
        assertEquals(2, data().combatLevel);
        // No magic item is held, so combat hits give magic no XP.
        assertEquals(0, data().magicXp);
        // The stamina modifier equals the new level, 2, while no health modifier is set yet at
        // level 2.
        assertEquals(2.0f, modifier(DefaultEntityStatTypes.getStamina(), "VKCraft_Level_Stamina"));
        assertNull(modifier(DefaultEntityStatTypes.getHealth(), "VKCraft_Level_Health"));
        assertEquals(30, stored("Ingredient_Fire_Essence"));
        assertEquals(1, stored("Weapon_Sword_Wood"));
    }

    @Test
    void magicLevelsUpWithManaEssenceAndStaff() throws Exception {
        start();
        type("/hold Weapon_Staff_Wood");
        // One XP short of the level-1 target of 150, so a single hit with the staff held levels
        // magic.
        data().magicXp = 149;
        type("/hit 2");
        assertEquals(2, data().magicLevel);
        assertEquals(2.0f, modifier(DefaultEntityStatTypes.getMana(), "VKCraft_Level_Mana"));
        assertEquals(7, stored("Ingredient_Water_Essence"));
        assertEquals(1, stored("Weapon_Staff_Wood"));
        assertTrue(sent().contains("{d_purple}Magic Level 2"));
    }

    @Test
    void progressIsSavedAndLoadedAtTheNextStart() throws Exception {
        start();
        // "!fr" switches the language after the break, so the save holds both the XP and the
        // French setting.
        type("/break Ore_Copper_Stone", "!fr");
        assertTrue(read(SAVE).contains(".m.xp=1"));
        // Booting again must read the mining XP and the language from the save file, as the French
        // welcome shows.
        start();
        assertEquals(1, data().miningXp);
        assertEquals("[Chat] {gray}Bon retour ! Système de niveaux chargé.", sent());
    }

    @Test
    void savingWhilePlayersJoinKeepsThemAll() throws Exception {
        start();
        // Adds 2000 new players on another thread while the main thread keeps saving, to check
        // that saving during joins loses no one.
        Thread joins = new Thread(() -> {
            for (int i = 0; i < 2000; i++) mod.getPlayerData(java.util.UUID.randomUUID());
        });
        joins.start();
        while (joins.isAlive()) mod.saveStats();
        mod.saveStats();
        // 2001 language entries: the 2000 added players plus the player from start().
        assertEquals(2001, lines(read(SAVE), ".lang="));
    }

    @Test
    void saveAndLoadKeepLevelsXpQuestLanguageAndRewards() throws Exception {
        start();
        PlayerData d = data();
        // Only levels and XP are set, not targets, so the targets asserted after loading must be
        // recomputed from the levels.
        d.woodLevel = 3; d.woodXp = 17; d.magicLevel = 4; d.language = "po";
        d.hasQuest = true; d.questCategory = "farming"; d.questTarget = "Plant_Crop_Corn_Item";
        d.questProgress = 6; d.questGoal = 20; d.questRewardXp = 175;
        d.rewardsCollected.put("Tool_Hoe_Iron", 2);
        mod.saveStats();
        start();
        PlayerData e = data();
        assertEquals(3, e.woodLevel);
        assertEquals(17, e.woodXp);
        // Recomputed from the levels: wood level 3 gives 240 and magic level 4 gives 600.
        assertEquals(240, e.woodTargetXp);
        assertEquals(600, e.magicTargetXp);
        assertEquals("po", e.language);
        assertTrue(e.hasQuest);
        assertEquals("farming/Plant_Crop_Corn_Item 6/20 175", e.questCategory + "/" + e.questTarget + " " + e.questProgress + "/" + e.questGoal + " " + e.questRewardXp);
        assertEquals(2, e.rewardsCollected.get("Tool_Hoe_Iron"));
    }
}
