/*
 * Keeps message texts for each language in memory, keyed first by language code and then by
 * message key, and answers lookups for them. load() must run first: it rebuilds the built-in
 * texts, overlays whatever the JSON file under config holds, and writes the merged map back. It
 * also sets the file that save() writes to. get() reads the shared map, falling back to the "en"
 * texts and finally to the key itself; before load() the map is empty, so every lookup returns its
 * key.
 */
package com.dratetec.vkcrafthytale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LangManager {

    /**
     * A relative path, so the directory is resolved against the process working directory.
     */
    private static final String CONFIG_DIR = "config";
    private static final String LANG_FILE = "vkcraft_lang.json";
    /**
     * One pretty-printing Gson instance is shared by all instances and used both to parse in
     * load() and to write in save(), so the file stays indented and easy to edit by hand.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    // Hlavní mapa jazyků
    private Map<String, Map<String, String>> languages = new HashMap<>();
    /**
     * Stays null until load() assigns it, so save() only has a target after load() has run.
     */
    private File file;

    /**
     * Builds the defaults first, then overlays the file, then writes the merged result back. This
     * order lets keys that exist only in the defaults reach the file, while texts edited in the
     * file win over the defaults. A file that cannot be read is left as it is.
     */
    public void load() {
        // The result of mkdirs is not checked; if the directory cannot be made, the file does not
        // exist and the later write in save() fails with an IOException that is only printed.
        File dir = new File(CONFIG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // createDefaults runs after this and replaces each of its six built-in language codes with
        // fresh maps on every call. A repeated load() therefore resets those languages to their
        // defaults before the overlay. Codes that exist only in the file keep their earlier maps,
        // because languages is never cleared.
        file = new File(dir, LANG_FILE);

        // 1. Zajistíme, že v paměti máme vše (výchozí i nové klíče)
        createDefaults();

        // When the file is missing the merge is skipped, and save() below creates the file holding
        // only the defaults.
        if (file.exists()) {
            // The reader uses UTF-8 explicitly, matching save(), so the emoji and accented texts
            // round-trip whatever the platform default charset is.
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {

                // Načteme to, co je ve vaší konfiguraci
                Map<String, Map<String, String>> loadedFromFile = gson.fromJson(reader, Map.class);

                // Gson returns null for an empty file, so nothing is merged in that case and the
                // defaults are still written back by save().
                if (loadedFromFile != null) {
                    // Sloučíme data ze souboru s výchozí strukturou v paměti
                    for (String langKey : loadedFromFile.keySet()) {
                        // Example: a file holding {"cz":{"crit":"BUM"}} replaces only cz's "crit"
                        // in the default cz map. Every other cz key keeps its default, and save()
                        // then writes all of them back.
                        Map<String, String> fileData = loadedFromFile.get(langKey);
                        // Pokud jazyk (např. "cz") v paměti existuje, doplníme ho o soubor
                        Map<String, String> currentData = languages.getOrDefault(langKey, new HashMap<>());

                        // Přidáme/přepíšeme klíče ze souboru do paměti
                        for (String msgKey : fileData.keySet()) {
                            // For each key the file value wins. Keys absent from the file keep
                            // their defaults, and keys found only in the file are kept as well, so
                            // a key renamed in the defaults still survives in the file next to the
                            // new one.
                            currentData.put(msgKey, fileData.get(msgKey));
                        }
                        // For a language code outside the defaults, getOrDefault produced a new
                        // map, and this put is what registers it so get() can serve it. For a
                        // built-in code it just puts back the same map.
                        languages.put(langKey, currentData);
                    }
                }
                // Printed whenever parsing finished, including the empty-file case where nothing
                // was merged.
                System.out.println("VKCraft: Languages loaded and updated with new keys.");
            } catch (Exception e) {
                // Any exception while reading or merging is printed. Whatever was merged up to
                // that point stays in memory, and the file is left as it is for the admin to fix.
                e.printStackTrace();
                // Returning here skips save(), which would otherwise overwrite the file with the
                // partially merged in-memory map.
                return;
            }
        }

        // 2. Uložíme zpět - teď bude soubor obsahovat i nově přidané klíče (jako quest_new)
        save();
    }

    /**
     * Serialises the whole languages map over the file and replaces its contents. Because the maps
     * are HashMaps, keys can come out in a different order than an admin wrote them. A failed
     * write is only printed and memory is left unchanged.
     */
    public void save() {
        // FileOutputStream truncates an existing file when it opens it, so a failure partway
        // through the write can leave the file incomplete.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(languages, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: get("it","crit") finds no "it" map, uses the "en" map and returns "CRITICAL HIT!".
     * get("cz","foo") finds the cz map but no "foo" in it and returns "foo": a key missing from a
     * known language does not fall back to English.
     */
    public String get(String langCode, String key) {
        // Pokud jazyk neexistuje, vrátí se angličtina, pokud ani tam není aktuálně, vrátí se klíč
        Map<String, String> langMap = languages.getOrDefault(langCode, languages.get("en"));
        // This is null only when the code is unknown and "en" is absent as well, which happens
        // before load() has filled the map.
        if (langMap == null) {
            return key; // Bezpečnostní pojistka
        }
        // A missing text comes back as the raw key, so whatever displays the result shows the key
        // instead of failing.
        return langMap.getOrDefault(key, key);
    }

    // --- VÝCHOZÍ NASTAVENÍ ---
    private void createDefaults() {
        // ENGLISH
        Map<String, String> en = new HashMap<>();
        // These keys are the ones callers pass to get(). Renaming one here also means changing its
        // callers, and an existing file keeps the old key alongside the new one.
        en.put("mining", "Mining");
        en.put("woodcutting", "Lumberjack");
        en.put("farming", "Farming");
        en.put("combat", "Combat");
        en.put("magic", "Magic");
        en.put("level_up", "LEVEL UP!");
        en.put("reached", "You reached");
        en.put("reward", "Reward:");
        en.put("bonus", "Bonus:");
        en.put("new_weapon", "New Weapon:");
        en.put("bonus_drop", "BONUS: Double Drop!");
        en.put("lang_set", "Language set to English!");
        en.put("crit", "CRITICAL HIT!");
        en.put("quest_current", "--- CURRENT QUEST ---");
        en.put("quest_goal", "Goal:");
        en.put("quest_progress", "Progress:");
        en.put("quest_category", "Category:");
        // The emoji here are the reason load() and save() set UTF-8 explicitly instead of using
        // the platform charset.
        en.put("quest_new", "⚔️ NEW QUEST ACCEPTED! ⚔️");
        en.put("quest_objective", "Objective:");
        en.put("quest_pot_reward", "Potential Reward:");
        en.put("quest_completed", "🏆 QUEST COMPLETED! 🏆");
        en.put("welcome_new", "Welcome to the Server! RPG System Active.");
        en.put("welcome_howto", "Start by mining rocks, chopping trees or fighting!");
        en.put("welcome_gift", "Hint: Reach Farming Level 3 to unlock a Magic Staff!");
        en.put("welcome_back", "Welcome back! Leveling system loaded.");
        en.put("quest_abandoned", "Quest abandoned. Use !quest to get a new one.");
        en.put("quest_none", "You don't have an active quest.");
        en.put("reset_warning", "⚠️ YOUR PROGRESS HAS BEEN RESET! ⚠️");
        en.put("reset_reconnect", "Please reconnect to receive the starter kit again.");
        // Registered under "en", which is also the fallback map get() uses for any unknown
        // language code.
        languages.put("en", en);

        // CZECH
        Map<String, String> cz = new HashMap<>();
        // Only a lookup with exactly "cz" reaches these texts; get() does not map other codes onto
        // this map.
        cz.put("mining", "Tezba");
        cz.put("woodcutting", "Drevorubectvi");
        cz.put("farming", "Zemedelstvi");
        cz.put("combat", "Boj");
        cz.put("magic", "Magie");
        cz.put("level_up", "NOVA UROVEN!");
        cz.put("reached", "Dosahl jsi");
        cz.put("reward", "Odmena:");
        cz.put("bonus", "Bonus:");
        cz.put("new_weapon", "Nova zbran:");
        cz.put("bonus_drop", "BONUS: Dvojity drop!");
        cz.put("lang_set", "Jazyk nastaven na Cestinu!");
        cz.put("crit", "KRITICKY ZASAH!");
        cz.put("quest_current", "--- AKTUALNI UKOL ---");
        cz.put("quest_goal", "Cil:");
        cz.put("quest_progress", "Postup:");
        cz.put("quest_category", "Kategorie:");
        cz.put("quest_new", "⚔️ NOVY UKOL PRIJAT! ⚔️");
        cz.put("quest_objective", "Ukol:");
        cz.put("quest_pot_reward", "Mozna odmena:");
        cz.put("quest_completed", "🏆 UKOL DOKONCEN! 🏆");
        cz.put("welcome_new", "Vitejte na serveru! RPG System aktivni.");
        cz.put("welcome_howto", "Zacni tezenim kamene, kacenim stromu nebo bojem!");
        cz.put("welcome_gift", "Tip: Dosahni urovne Zemedelstvi 3 pro ziskani Magicke Hole!");
        cz.put("welcome_back", "Vitejte zpet! Leveling system nacten.");
        cz.put("quest_abandoned", "Ukol zrusen. Pouzij !quest pro novy ukol.");
        cz.put("quest_none", "Nemas zadny aktivni ukol.");
        cz.put("reset_warning", "⚠️ TVUJ POSTUP BYL RESETOVAN! ⚠️");
        cz.put("reset_reconnect", "Prosim znovu se pripoj pro ziskani startovniho balicku.");
        // put replaces any map already stored under "cz", which discards texts merged from the
        // file by a previous load().
        languages.put("cz", cz);

        // SPANISH
        Map<String, String> es = new HashMap<>();
        es.put("mining", "Mineria");
        es.put("woodcutting", "Lenador");
        es.put("farming", "Agricultura");
        es.put("combat", "Combate");
        es.put("magic", "Magie");
        es.put("level_up", "SUBIDA DE NIVEL!");
        es.put("reached", "Has alcanzado");
        es.put("reward", "Recompensa:");
        es.put("bonus", "Bono:");
        es.put("new_weapon", "Nueva arma:");
        es.put("bonus_drop", "BONO: Doble drop!");
        es.put("lang_set", "Idioma configurado a Espanol!");
        es.put("crit", "GOLPE CRITICO!");
        es.put("quest_current", "--- MISION ACTUAL ---");
        es.put("quest_goal", "Objetivo:");
        es.put("quest_progress", "Progreso:");
        es.put("quest_category", "Categoria:");
        es.put("quest_new", "⚔️ NUEVA MISION ACEPTADA! ⚔️");
        es.put("quest_objective", "Objetivo:");
        es.put("quest_pot_reward", "Recompensa potencial:");
        es.put("quest_completed", "🏆 MISION COMPLETADA! 🏆");
        es.put("welcome_new", "¡Bienvenido al servidor! Sistema RPG activo.");
        es.put("welcome_howto", "¡Empieza picando piedras, cortando árboles o luchando!");
        es.put("welcome_gift", "Pista: ¡Alcanza el nivel 3 de Agricultura para obtener un Baston Magico!");
        es.put("welcome_back", "¡Bienvenido de nuevo! Sistema de niveles cargado.");
        es.put("quest_abandoned", "Misión abandonada. Usa !quest para obtener una nueva.");
        es.put("quest_none", "No tienes una misión activa.");
        es.put("reset_warning", "⚠️ ¡TU PROGRESO HA SIDO REINICIADO! ⚠️");
        es.put("reset_reconnect", "Por favor, vuelve a conectarte para recibir el kit de inicio.");
        // Another built-in code; an admin can edit its values in the file, but on each load they
        // start from these defaults before the overlay.
        languages.put("es", es);

        // GERMAN
        Map<String, String> de = new HashMap<>();
        de.put("mining", "Bergbau");
        de.put("woodcutting", "Holzfaeller");
        de.put("farming", "Landwirtschaft");
        de.put("combat", "Kampf");
        de.put("magic", "Magie");
        de.put("level_up", "AUFGESTIEGEN!");
        de.put("reached", "Du hast erreicht");
        de.put("reward", "Belohnung:");
        de.put("bonus", "Bonus:");
        de.put("new_weapon", "Neue Waffe:");
        de.put("bonus_drop", "BONUS: Doppelter Drop!");
        de.put("lang_set", "Sprache auf Deutsch eingestellt!");
        de.put("crit", "KRITISCHER TREFFER!");
        de.put("quest_current", "--- AKTUELLER QUEST ---");
        de.put("quest_goal", "Ziel:");
        de.put("quest_progress", "Fortschritt:");
        de.put("quest_category", "Kategorie:");
        de.put("quest_new", "⚔️ NEUER QUEST ANGENOMMEN! ⚔️");
        de.put("quest_objective", "Aufgabe:");
        de.put("quest_pot_reward", "Moegliche Belohnung:");
        de.put("quest_completed", "🏆 QUEST ABGESCHLOSSEN! 🏆");
        de.put("welcome_new", "Willkommen auf dem Server! RPG-System aktiv.");
        de.put("welcome_howto", "Beginne mit dem Abbau von Steinen, Bäumen oder Kämpfen!");
        de.put("welcome_gift", "Tipp: Erreiche Landwirtschaft Level 3, um einen Zauberstab freizuschalten!");
        de.put("welcome_back", "Willkommen zurück! Leveling-System geladen.");
        de.put("quest_abandoned", "Quest abgebrochen. Benutze !quest für eine neue.");
        de.put("quest_none", "Du hast keine aktive Quest.");
        de.put("reset_warning", "⚠️ DEIN FORTSCHRITT WURDE ZURÜCKGESETZT! ⚠️");
        de.put("reset_reconnect", "Bitte neu verbinden, um das Starter-Kit zu erhalten.");
        // The "de" defaults are rebuilt here the same way, so every load() restores them before
        // the file is applied.
        languages.put("de", de);

        // POLISH
        Map<String, String> po = new HashMap<>();
        po.put("mining", "Gornictwo");
        po.put("woodcutting", "Drwalnictwo");
        po.put("farming", "Rolnictwo");
        po.put("combat", "Walka");
        po.put("magic", "Magia");
        po.put("level_up", "AWANS!");
        po.put("reached", "Osiagnieto");
        po.put("reward", "Nagroda:");
        po.put("bonus", "Bonus:");
        po.put("new_weapon", "Nowa bron:");
        po.put("bonus_drop", "BONUS: Podwojny drop!");
        po.put("lang_set", "Jezyk ustawiony na Polski!");
        po.put("crit", "ZIOS KRYTYCZNY!");
        po.put("quest_current", "--- AKTUALNE ZADANIE ---");
        po.put("quest_goal", "Cel:");
        po.put("quest_progress", "Postep:");
        po.put("quest_category", "Kategoria:");
        po.put("quest_new", "⚔️ NOWE ZADANIE PRZYJETE! ⚔️");
        po.put("quest_objective", "Cel:");
        po.put("quest_pot_reward", "Potencjalna nagroda:");
        po.put("quest_completed", "🏆 ZADANIE UKONCZONE! 🏆");
        po.put("welcome_new", "Witaj na serwerze! System RPG aktywny.");
        po.put("welcome_howto", "Zacznij od kopania, rąbania drzew lub walki!");
        po.put("welcome_gift", "Wskazowka: Osiagnij 3 poziom Rolnictwa, aby zdobyc Magiczna Laske!");
        po.put("welcome_back", "Witaj ponownie! System poziomów załadowany.");
        po.put("quest_abandoned", "Zadanie porzucone. Użyj !quest, aby otrzymać nowe.");
        po.put("quest_none", "Nie masz aktywnego zadania.");
        po.put("reset_warning", "⚠️ TWÓJ POSTĘP ZOSTAŁ ZRESETOWANY! ⚠️");
        po.put("reset_reconnect", "Połącz się ponownie, aby otrzymać zestaw startowy.");
        // Stored under the code "po", the exact string callers must pass to get().
        languages.put("po", po);

        // FRENCH
        Map<String, String> fr = new HashMap<>();
        fr.put("mining", "Minage");
        fr.put("woodcutting", "Bucheron");
        fr.put("farming", "Agriculture");
        fr.put("combat", "Combat");
        fr.put("magic", "Magie");
        fr.put("level_up", "NIVEAU SUPERIEUR!");
        fr.put("reached", "Tu as atteint");
        fr.put("reward", "Recompense:");
        fr.put("bonus", "Bonus:");
        fr.put("new_weapon", "Nouvelle arme:");
        fr.put("bonus_drop", "BONUS: Double butin!");
        fr.put("lang_set", "Langue definie sur Francais!");
        fr.put("crit", "COUP CRITIQUE!");
        fr.put("quest_current", "--- QUETE ACTUELLE ---");
        fr.put("quest_goal", "But:");
        fr.put("quest_progress", "Progres:");
        fr.put("quest_category", "Categorie:");
        fr.put("quest_new", "⚔️ NOUVELLE QUETE ACCEPTEE! ⚔️");
        fr.put("quest_objective", "Objectif:");
        fr.put("quest_pot_reward", "Recompense potentielle:");
        fr.put("quest_completed", "🏆 QUETE TERMINEE! 🏆");
        fr.put("welcome_new", "Bienvenue sur le serveur ! Système RPG actif.");
        fr.put("welcome_howto", "Commencez par miner, couper du bois ou combattre !");
        fr.put("welcome_gift", "Astuce : Atteignez le niveau 3 en Agriculture pour obtenir un Baton Magique !");
        fr.put("welcome_back", "Bon retour ! Système de niveaux chargé.");
        fr.put("quest_abandoned", "Quête abandonnée. Utilisez !quest pour une nouvelle.");
        fr.put("quest_none", "Vous n'avez pas de quête active.");
        fr.put("reset_warning", "⚠️ VOTRE PROGRESSION A ÉTÉ RÉINITIALISÉE ! ⚠️");
        fr.put("reset_reconnect", "Veuillez vous reconnecter pour recevoir le kit de départ.");
        // The last built-in language. A language added only through the file is never created
        // here, so it survives solely through the merge loop in load().
        languages.put("fr", fr);
    }
}
