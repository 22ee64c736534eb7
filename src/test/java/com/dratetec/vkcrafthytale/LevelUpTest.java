/*
 * Checks level-up details against the plugin started by the base class: XP reset, target growth,
 * rewards, stat modifiers, bonus drops, and what counts as a magic hit. Most tests set a skill one
 * XP short of its target through data() and then send a single action, so exactly one level-up
 * follows. Rewards are read from storage with stored(), and stat bonuses with modifier().
 */
package com.dratetec.vkcrafthytale;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.DropItemEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Level-ups, their rewards and stat bonuses, bonus drops, and what counts as a magic hit. */
class LevelUpTest extends PluginTestBase {

    @Test
    void levelUpResetsXpAndTakesTheFloorRewardAndExactTools() throws Exception {
        start();
        PlayerData d = data();
        // At 319 of 320 on level 4, one copper break crosses the target.
        d.miningLevel = 4; d.miningXp = 319; d.miningTargetXp = 320;
        type("/break Ore_Copper_Stone");
        assertEquals(5, d.miningLevel);
        // The XP is reset to 0 rather than carried over, and the level-5 target becomes 400.
        assertEquals(0, d.miningXp);
        assertEquals(400, d.miningTargetXp);
        assertEquals(2, stored("Ingredient_Bar_Copper"));
        // Level 5 gives 2 copper bars plus a copper pickaxe.
        assertEquals(1, stored("Tool_Pickaxe_Copper"));
        d.miningXp = 399;
        type("/break Ore_Copper_Stone");
        // Level 6 gives bronze bars, the pickaxe count stays 1, and the collected count for copper
        // bars stays at the 2 from level 5.
        assertEquals(2, stored("Ingredient_Bar_Bronze"));
        assertEquals(1, stored("Tool_Pickaxe_Copper"));
        assertEquals(2, (int) d.rewardsCollected.get("Ingredient_Bar_Copper"));
    }

    @Test
    void rewardThatDoesNotFitIsDroppedInTheWorldAndNotCounted() throws Exception {
        start();
        List<String> dropped = new ArrayList<>();
        // Records every drop event the store hands out, so a reward that goes into the world can
        // be seen.
        server.store.registerSystem(new EntityEventSystem<EntityStore, DropItemEvent.Drop>(DropItemEvent.Drop.class) {
            @Override
            public void handle(int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store, CommandBuffer<EntityStore> buffer, DropItemEvent.Drop drop) {
                dropped.add(drop.itemStack.toString());
            }

            @Override
            public Query<EntityStore> getQuery() { return Query.any(); }
        });
        ItemContainer storage = server.store.getComponent(player, Player.getComponentType()).getInventory().getStorage();
        // Fills every storage slot with a different item, so the reward cannot stack anywhere.
        for (int i = 0; i < storage.getCapacity(); i++) storage.addItemStack(new ItemStack("Rock_" + i, 1));
        data().woodXp = 79;
        type("/break Wood_Oak_Trunk");
        assertEquals(2, data().woodLevel);
        // The 24 life essence of the woodcutting level-up is dropped instead of stored.
        assertEquals(List.of("24x Ingredient_Life_Essence"), dropped);
        // A dropped reward is not entered in rewardsCollected.
        assertNull(data().rewardsCollected.get("Ingredient_Life_Essence"));
    }

    @Test
    void farmingBonusEveryFifthLevelAndSingleEssenceEveryTenth() throws Exception {
        start();
        PlayerData d = data();
        d.farmLevel = 4; d.farmXp = 239; d.farmTargetXp = 240;
        type("/pickup Plant_Crop_Wheat_Item");
        // Farming level 5 adds 3 health potions to the usual 30 essence.
        assertEquals(30, stored("Ingredient_Life_Essence"));
        assertEquals(3, stored("Potion_Health"));
        // Farming level 10 gives 1 concentrated essence and 3 more potions, bringing the total to
        // 6, plus an iron hoe.
        d.farmLevel = 9; d.farmXp = 539; d.farmTargetXp = 540;
        type("/pickup Plant_Crop_Wheat_Item");
        assertEquals(1, stored("Ingredient_Life_Essence_Concentrated"));
        assertEquals(6, stored("Potion_Health"));
        assertEquals(1, stored("Tool_Hoe_Iron"));
    }

    @Test
    void magicXpOnlyWithAMagicItemInTheHotbar() throws Exception {
        start();
        // A pickaxe in hand is not a magic item: the hit counts 1 combat XP and no magic XP.
        type("/hold Tool_Pickaxe_Copper", "/hit 3");
        assertEquals(0, data().magicXp);
        assertEquals(1, data().combatXp);
        type("/hold Item_Spellbook", "/hit 3");
        assertEquals(1, data().magicXp);
    }

    @Test
    void statModifiersAreReplacedOnTheNextLevelNotStacked() throws Exception {
        start();
        type("/hold Weapon_Staff_Wood");
        PlayerData d = data();
        d.combatLevel = 4; d.magicLevel = 4;
        // Levels 5 and 6 in turn, each reached by one hit from one XP below both targets.
        for (int level = 5; level <= 6; level++) {
            d.combatXp = d.combatTargetXp - 1;
            d.magicXp = d.magicTargetXp - 1;
            type("/hit 1");
            assertEquals(level, d.combatLevel);
            // Stamina and mana equal the new level each time, and health stays 5.0, so the old
            // modifier is replaced rather than added to.
            assertEquals((float) level, modifier(DefaultEntityStatTypes.getStamina(), "VKCraft_Level_Stamina"));
            assertEquals(5.0f, modifier(DefaultEntityStatTypes.getHealth(), "VKCraft_Level_Health"));
            assertEquals((float) level, modifier(DefaultEntityStatTypes.getMana(), "VKCraft_Level_Mana"));
        }
    }

    @Test
    void bonusDropsFollowTheirChance() throws Exception {
        start(cfg -> {
            // Chances of 1 make every bonus roll succeed, and the lucky drop list holds only
            // mango.
            cfg.drops.gatherChancePerLevel = 1;
            cfg.drops.gatherMaxChance = 1;
            cfg.drops.farmingChancePerLevel = 1;
            cfg.drops.farmingMaxChance = 1;
            cfg.drops.farmingLuckyDrops = new ArrayList<>(List.of("Plant_Fruit_Mango"));
        });
        sent();
        type("/break Ore_Iron_Stone", "/break Wood_Oak_Trunk", "/pickup Plant_Crop_Wheat_Item");
        // The one ore in storage is the bonus copy.
        assertEquals(1, stored("Ore_Iron_Stone"));
        assertEquals(1, stored("Wood_Oak_Trunk"));
        assertEquals(1, stored("Plant_Fruit_Mango"));
        assertTrue(sent().contains("[Chat] {gold}BONUS: Double Drop! (+1 Iron)"));
        // A maximum chance of 0 caps the roll, so 20 breaks give no bonus ore.
        start(cfg -> cfg.drops.gatherMaxChance = 0);
        type("/break Ore_Iron_Stone", 20);
        assertEquals(0, stored("Ore_Iron_Stone"));
    }
}
