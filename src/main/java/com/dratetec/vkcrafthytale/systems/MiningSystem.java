/*
 * Awards mining XP each time an entity breaks a block whose id is on the configured allow-list,
 * advances quest progress, and rolls for a bonus copy of the broken block. handle changes the
 * plugin's shared PlayerData at once, then passes inventory work to the command buffer. levelUp
 * and giveBonusDrop each queue a task that finds the Player component by class name, reads its
 * inventory reflectively and delivers items. Level and XP change at once, while items and chat
 * messages arrive only when the buffer runs. The query matches every entity, so handle filters by
 * block id and UUID.
 */
package com.dratetec.vkcrafthytale.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.protocol.FormattedMessage;
import com.hypixel.hytale.protocol.packets.interface_.ChatType;
import com.hypixel.hytale.protocol.packets.interface_.ServerMessage;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.DropItemEvent;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.dratetec.vkcrafthytale.ModConfig;
import com.dratetec.vkcrafthytale.PlayerData;
import com.dratetec.vkcrafthytale.VKCraftMod;

import java.util.Map;

public class MiningSystem extends EntityEventSystem<EntityStore, BreakBlockEvent> {

    private final VKCraftMod plugin;
    private final ModConfig config;

    public MiningSystem(VKCraftMod plugin, ModConfig config) {
        super(BreakBlockEvent.class);
        this.plugin = plugin;
        this.config = config;
    }

    @Override
    public void handle(int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store, CommandBuffer<EntityStore> buffer, BreakBlockEvent event) {
        try {
            String blockId = event.getBlockType().getId();
            // An exact id lookup; blocks not on the list give no XP, no quest progress and no
            // bonus roll.
            if (blockId == null || !config.mining.allowedBlocks.contains(blockId)) return;

            // The XP goes to the entity the break event is raised on.
            Ref<EntityStore> entityRef = chunk.getReferenceTo(index);
            UUIDComponent uuidComp = store.getComponent(entityRef, UUIDComponent.getComponentType());
            if (uuidComp == null) return;

            PlayerData data = plugin.getPlayerData(uuidComp.getUuid());
            data.miningXp++;
            // Taken from the entity's own components; when it is null the XP still counts, but
            // quests, messages and bonus drops are skipped.
            PlayerRef pRef = store.getComponent(entityRef, PlayerRef.getComponentType());

            if (pRef != null) {
                plugin.questManager.updateProgress(pRef, "mining", blockId, 1);
            }

            // levelUp changes data before returning, so the bonus chance below already uses the
            // new level.
            if (data.miningXp >= data.miningTargetXp) {
                levelUp(index, chunk, buffer, pRef, data);
            } else if (pRef != null && data.miningXp % 5 == 0) {
                plugin.sendStatusToChat(pRef, "mining", data.miningLevel, data.miningXp, data.miningTargetXp, "cyan");
            }

            // The chance grows with level up to a cap: with 0.01 per level and a 0.25 cap, level
            // 10 rolls at 10% and level 40 at 25%. At level 0 the chance is 0, so no bonus is ever
            // given.
            double chance = Math.min(data.miningLevel * config.drops.gatherChancePerLevel, config.drops.gatherMaxChance);
            if (pRef != null && Math.random() < chance) {
                giveBonusDrop(buffer, index, chunk, pRef, blockId);
            }
            
            plugin.saveStats();
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void levelUp(int index, ArchetypeChunk<EntityStore> chunk, CommandBuffer<EntityStore> buffer, PlayerRef pRef, PlayerData data) {
        data.miningXp = 0;
        data.miningLevel++;
        // With a multiplier of 30, level 4 needs 120 XP.
        data.miningTargetXp = data.miningLevel * config.mining.xpMultiplier;
        
        // Uses the reward keyed at the highest level not above the new one; with no key at or
        // below it, copper bars are given.
        Map.Entry<Integer, String> rewardEntry = config.mining.rewards.floorEntry(data.miningLevel);
        String rewardId = (rewardEntry != null) ? rewardEntry.getValue() : "Ingredient_Bar_Copper";
        
        // Integer division steps the amount every 50 levels: levels 1 to 49 give 2, levels 50 to
        // 99 give 4, and level 100 gives 6.
        int amount = (1 + (data.miningLevel / 50)) * 2; // Doubled amount for bars
        // A pickaxe comes only at levels with an exact entry in the tools map.
        String pickaxeId = config.mining.tools.get(data.miningLevel);

        // The inventory work is deferred to the command buffer. The entity ref is taken now, while
        // the chunk index still names this entity.
        Ref<EntityStore> entityRef = chunk.getReferenceTo(index);
        // The task captures data, pRef, rewardId and amount and runs against the store s after
        // handle returns, so the rewardsCollected changes made here come after this event's
        // saveStats call.
        buffer.run(s -> {
            try {
                // Find the Player component by class name and read its inventory reflectively
                for (int i = 0; i < s.getArchetype(entityRef).count(); i++) {
                    ComponentType<EntityStore, ? extends Component<EntityStore>> type = s.getArchetype(entityRef).get(i);
                    // Matched by simple class name rather than by component type; a match with a
                    // null inventory or a null pRef keeps searching.
                    if (type != null && type.getTypeClass().getSimpleName().equals("Player")) {
                        Component playerComp = s.getComponent(entityRef, type);
                        Inventory inv = (Inventory) playerComp.getClass().getMethod("getInventory").invoke(playerComp);
                        if (inv != null && pRef != null) {
                            // rewardsCollected keeps a running total per item id stored; what
                            // does not fit is dropped in the world instead.
                            if (plugin.giveItem(s, entityRef, inv.getStorage(), new ItemStack(rewardId, amount)))
                                data.rewardsCollected.put(rewardId, data.rewardsCollected.getOrDefault(rewardId, 0) + amount);

                            // The pickaxe is given only on this path; the world-drop fallback
                            // drops just the reward stack.
                            if (pickaxeId != null) {
                                if (plugin.giveItem(s, entityRef, inv.getStorage(), new ItemStack(pickaxeId, 1)))
                                    data.rewardsCollected.put(pickaxeId, data.rewardsCollected.getOrDefault(pickaxeId, 0) + 1);
                            }
                            
                            inv.markChanged();
                            // Sends the whole inventory so the client sees the new items.
                            pRef.getPacketHandler().write(inv.toPacket());
                            
                            FormattedMessage lvlMsg = new FormattedMessage();
                            lvlMsg.children = new FormattedMessage[] {
                                plugin.part(plugin.getTx(data, "level_up") + " ", "yellow"),
                                plugin.part(plugin.getTx(data, "reached") + " ", "white"),
                                plugin.part(plugin.getTx(data, "mining") + " Level " + data.miningLevel, "cyan")
                            };
                            pRef.getPacketHandler().writeNoCache(new ServerMessage(ChatType.Chat, lvlMsg));
                            // The shown name drops the bar prefix, so Ingredient_Bar_Copper
                            // appears as Copper.
                            plugin.sendRaw(pRef, "+ Reward: " + amount + "x " + rewardId.replace("Ingredient_Bar_", ""), "green");
                            // Returning here skips the world drop. Ending the lambda any other way
                            // drops the reward stack: no usable Player, a null pRef, or an
                            // exception caught below.
                            return;
                        }
                    }
                }
            } catch (Exception ignored) {}
            // No reachable inventory: drop the reward in the world instead
            s.invoke(entityRef, new DropItemEvent.Drop(new ItemStack(rewardId, amount), 2.0f));
        });
    }

    private void giveBonusDrop(CommandBuffer<EntityStore> buffer, int index, ArchetypeChunk<EntityStore> chunk, PlayerRef pRef, String itemId) {
        // Gives one extra of the broken block's own id. Unlike levelUp, there is no world-drop
        // fallback, the giveItem result does not affect the message, no tally is kept, and
        // exceptions are swallowed.
        Ref<EntityStore> entityRef = chunk.getReferenceTo(index);
        buffer.run(s -> {
            try {
                for (int i = 0; i < s.getArchetype(entityRef).count(); i++) {
                    ComponentType<EntityStore, ? extends Component<EntityStore>> type = s.getArchetype(entityRef).get(i);
                    if (type != null && type.getTypeClass().getSimpleName().equals("Player")) {
                        Component playerComp = s.getComponent(entityRef, type);
                        Inventory inv = (Inventory) playerComp.getClass().getMethod("getInventory").invoke(playerComp);
                        if (inv != null && pRef != null) {
                            // Add +1 to the inventory
                            plugin.giveItem(s, entityRef, inv.getStorage(), new ItemStack(itemId, 1));
                            inv.markChanged();
                            pRef.getPacketHandler().write(inv.toPacket());
                            
                            // PlayerData is fetched again by UUID when the task runs, for getTx.
                            PlayerData data = plugin.getPlayerData(pRef.getUuid());
                            String baseMsg = plugin.getTx(data, "bonus_drop");
                            // Strips the ore prefix and stone suffix, so Ore_Iron_Stone shows as
                            // Iron.
                            String cleanName = itemId.replace("Ore_", "").replace("_Stone", "").replace("_", " ");
                            plugin.sendRaw(pRef, baseMsg + " (+1 " + cleanName + ")", "gold");
                            return;
                        }
                    }
                }
            } catch (Exception e) {}
        });
    }

    /**
     * Matches every entity; handle filters by block id and UUID.
     */
    @Override
    public Query<EntityStore> getQuery() { return Query.any(); }
}
