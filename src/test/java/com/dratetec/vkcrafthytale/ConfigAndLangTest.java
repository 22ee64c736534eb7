/*
 * Checks that ConfigManager and the plugin's language texts cope with empty, partial, edited and
 * broken files on disk. Each test writes the files under config/ through the base class's helpers,
 * starts the plugin or loads the config directly, and then compares the config, the chat output or
 * the file contents. A broken file has to fall back to the defaults in memory and stay byte for
 * byte as it was, while a partial file is completed and written back.
 */
package com.dratetec.vkcrafthytale;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Loading the config and the language texts, edited or incomplete. */
class ConfigAndLangTest extends PluginTestBase {

    /**
     * Loads the config without starting a server, so only ConfigManager reads from or writes to
     * the file.
     */
    private static ModConfig load() {
        ConfigManager manager = new ConfigManager();
        manager.load();
        return manager.getConfig();
    }

    @Test
    void emptyConfigFileGetsTheDefaults() throws Exception {
        // An empty file must give the defaults in memory and must also be replaced on disk with
        // them; the second assertion parses the rewritten file.
        write(CONFIG, "");
        String defaults = new Gson().toJson(ModConfig.createDefault());
        assertEquals(defaults, new Gson().toJson(load()));
        assertEquals(defaults, new Gson().toJson(new Gson().fromJson(read(CONFIG), ModConfig.class)));
    }

    @Test
    void eachMissingSectionOrBlockListIsFilledInAndWrittenBack() throws Exception {
        JsonObject defaults = new Gson().toJsonTree(ModConfig.createDefault()).getAsJsonObject();
        // Each round removes one entry from a fresh deep copy of the defaults, so only one thing
        // is missing at a time.
        for (String missing : new String[] {"drops", "stats", "mining.allowedBlocks", "woodcutting.allowedBlocks", "quests"}) {
            JsonObject json = defaults.deepCopy();
            String[] path = missing.split("\\.");
            // A one-part path like "drops" removes a whole top-level section, while
            // "mining.allowedBlocks" splits into the section "mining" and the key removed from it.
            JsonObject parent = path.length == 1 ? json : json.getAsJsonObject(path[0]);
            parent.remove(path[path.length - 1]);
            write(CONFIG, json.toString());
            JsonObject loaded = new Gson().toJsonTree(load()).getAsJsonObject();
            // Comparing parsed trees rather than strings ignores formatting and checks that what
            // was loaded is what was written back.
            assertEquals(loaded, JsonParser.parseString(read(CONFIG)), missing + " written back");
            // For quests the test checks only two fields of the filled-in section, not the whole
            // defaults tree.
            if (missing.equals("quests")) {
                assertEquals(100, loaded.getAsJsonObject("quests").get("xpRewardBase").getAsInt());
                assertTrue(loaded.getAsJsonObject("quests").get("miningTasks").toString().contains("Ore_Copper_Stone:20:1"));
            } else {
                assertEquals(defaults, loaded, missing + " filled in");
            }
        }
    }

    @Test
    void completeEditedConfigIsLeftAsItIsAndUsed() throws Exception {
        start(cfg -> cfg.mining.xpMultiplier = 10);
        String onDisk = read(CONFIG);
        // start(edit) writes the file on one line with Gson, so a line break would mean the plugin
        // wrote it again.
        assertFalse(onDisk.contains("\n"), "not rewritten");
        data().miningXp = 79;
        type("/break Ore_Copper_Stone");
        // This target holds only if the edited multiplier of 10 is read from the file and used.
        assertEquals(20, data().miningTargetXp);
        assertEquals(onDisk, read(CONFIG));
    }

    @Test
    void unreadableConfigAndTextsGiveTheDefaultsAndAreLeftAsTheyAre() throws Exception {
        // Both texts are invalid JSON: a double comma and an unclosed object, and an unclosed "en"
        // object.
        String config = "{\"mining\": {\"xpMultiplier\": 10,,}";
        String texts = "{\"de\": {\"lang_set\": \"Jetzt Deutsch.\",}, \"en\": {";
        write(CONFIG, config);
        write(LANG, texts);
        start();
        // Clears the join messages so the next sent() holds only the reply to !de.
        sent();
        type("!de");
        // The built-in German text is used because the broken file gives nothing.
        assertEquals("[Chat] {green}Sprache auf Deutsch eingestellt!", sent());
        assertEquals(config, read(CONFIG));
        assertEquals(texts, read(LANG));
    }

    @Test
    void unknownLanguageFallsBackToEnglishAndKnownOneLackingAKeyGivesTheKey() throws Exception {
        start();
        sent();
        // "xx" has no texts, so !stats must come out in English.
        data().language = "xx";
        type("!stats");
        assertTrue(sent().contains("{white}Mining Lvl: "));
        // A language that exists but lacks the key returns the key itself.
        assertEquals("no_such_key", mod.langManager.get("de", "no_such_key"));
    }

    @Test
    void editedTextWinsAndMissingKeysAreWrittenBack() throws Exception {
        // The file holds a single German key, so every other key is missing.
        write(LANG, "{\"de\": {\"lang_set\": \"Jetzt Deutsch.\"}}");
        start();
        sent();
        type("!de");
        assertEquals("[Chat] {green}Jetzt Deutsch.", sent());
        // "Bergbau" comes from the built-in German texts, so missing keys were merged in while the
        // edited one was kept.
        assertTrue(read(LANG).contains("Bergbau"));
        assertTrue(read(LANG).contains("Jetzt Deutsch."));
    }
}
