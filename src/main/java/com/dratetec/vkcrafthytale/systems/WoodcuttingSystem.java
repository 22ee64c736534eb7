/*
 * Turns each break of a block whose id is on the woodcutting allow-list into one woodcutting XP,
 * reports quest progress, and may grant an extra copy of the block. handle updates the plugin's
 * shared PlayerData right away and queues inventory work on the command buffer. Each queued task
 * locates the Player component by its class name, calls getInventory reflectively, stores the
 * items and sends chat. The level-up task falls back to a world drop when nothing can be
 * delivered, but the bonus task does not. The query matches every entity, so handle filters by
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

public class WoodcuttingSystem extends EntityEventSystem<EntityStore, BreakBlockEvent> {

    private final VKCraftMod plugin;
    private final ModConfig config;

    public WoodcuttingSystem(VKCraftMod plugin, ModConfig config) {
        super(BreakBlockEvent.class);
        this.plugin = plugin;
        this.config = config;
    }

    @Override
    public void handle(int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store, CommandBuffer<EntityStore> buffer, BreakBlockEvent event) {
        try {
            String blockId = event.getBlockType().getId();
            // Exact id membership; other blocks give no XP, no quest progress and no bonus roll.
            if (blockId == null || !config.woodcutting.allowedBlocks.contains(blockId)) return;

            // XP is credited to the entity the break event is raised on.
            Ref<EntityStore> entityRef = chunk.getReferenceTo(index);
            UUIDComponent uuidComp = store.getComponent(entityRef, UUIDComponent.getComponentType());
            if (uuidComp == null) return;

            PlayerData data = plugin.getPlayerData(uuidComp.getUuid());
            data.woodXp++;
            // Read from the entity's components; a null value still lets XP and levels change, but
            // quests, status lines, bonus drops and the delivery path are skipped.
            PlayerRef pRef = store.getComponent(entityRef, PlayerRef.getComponentType());

            if (pRef != null) {
                plugin.questManager.updateProgress(pRef, "woodcutting", blockId, 1);
            }

            // levelUp updates data synchronously, so the bonus roll below uses the raised level.
            if (data.woodXp >= data.woodTargetXp) {
                levelUp(index, chunk, buffer, pRef, data);
            } else if (pRef != null && data.woodXp % 5 == 0) {
                plugin.sendStatusToChat(pRef, "woodcutting", data.woodLevel, data.woodXp, data.woodTargetXp, "green");
            }

            // Linear in level with a cap: 0.02 per level and a 0.3 cap give 20% at level 10 and
            // 30% from level 15. At level 0 there is no chance at all.
            double chance = Math.min(data.woodLevel * config.drops.gatherChancePerLevel, config.drops.gatherMaxChance);
            if (pRef != null && Math.random() < chance) {
                giveBonusDrop(buffer, index, chunk, pRef, blockId);
            }
            plugin.saveStats();
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void levelUp(int index, ArchetypeChunk<EntityStore> chunk, CommandBuffer<EntityStore> buffer, PlayerRef pRef, PlayerData data) {
        // The target grows with the new level, e.g. 100 XP at level 5 with a multiplier of 20. The
        // stack size that follows is (10 + level) * 2, so level 7 gives 34, level 11 gives 42, and
        // level 10 gives 1.
        data.woodXp = 0; data.woodLevel++; data.woodTargetXp = data.woodLevel * config.woodcutting.xpMultiplier;
        
        // Every 10th level (10, 20, 30...) gives a single item instead of a stack
        int amount = (data.woodLevel % 10 == 0) ? 1 : (10 + data.woodLevel) * 2; 
        
        // Takes the reward keyed at the highest level not above the new one, and falls back to
        // life essence when none is.
        Map.Entry<Integer, String> rewardEntry = config.woodcutting.rewards.floorEntry(data.woodLevel);
        String rewardId = (rewardEntry != null) ? rewardEntry.getValue() : "Ingredient_Life_Essence";

        // An axe is given only at levels with an exact entry in the tools map.
        String axeId = config.woodcutting.tools.get(data.woodLevel);

        // Deferred to the command buffer. The ref is taken now, while the chunk index still names
        // this entity.
        Ref<EntityStore> entityRef = chunk.getReferenceTo(index);
        // Runs after handle returns, so the rewardsCollected updates inside come after this
        // event's saveStats call.
        buffer.run(s -> {
            try {
                // Find the Player component by class name and read its inventory reflectively
                for (int i = 0; i < s.getArchetype(entityRef).count(); i++) {
                    ComponentType<EntityStore, ? extends Component<EntityStore>> type = s.getArchetype(entityRef).get(i);
                    // Compared by simple class name; a match with no inventory or a null pRef
                    // keeps scanning.
                    if (type != null && type.getTypeClass().getSimpleName().equals("Player")) {
                        Component playerComp = s.getComponent(entityRef, type);
                        Inventory inv = (Inventory) playerComp.getClass().getMethod("getInventory").invoke(playerComp);
                        if (inv != null && pRef != null) {
                            // Running total per item id stored, persisted with the stats; what
                            // does not fit is dropped in the world instead.
                            if (plugin.giveItem(s, entityRef, inv.getStorage(), new ItemStack(rewardId, amount)))
                                data.rewardsCollected.put(rewardId, data.rewardsCollected.getOrDefault(rewardId, 0) + amount);

                            // The axe is delivered only on this path; the world-drop fallback
                            // below drops just the reward stack.
                            if (axeId != null) {
                                if (plugin.giveItem(s, entityRef, inv.getStorage(), new ItemStack(axeId, 1)))
                                    data.rewardsCollected.put(axeId, data.rewardsCollected.getOrDefault(axeId, 0) + 1);
                            }
                            
                            // Flags the inventory and sends the whole inventory packet so the
                            // client sees the new stacks at once.
                            inv.markChanged();
                            pRef.getPacketHandler().write(inv.toPacket());
                            
                            FormattedMessage lvlMsg = new FormattedMessage();
                            lvlMsg.children = new FormattedMessage[] {
                                plugin.part(plugin.getTx(data, "level_up") + " ", "yellow"),
                                plugin.part(plugin.getTx(data, "reached") + " ", "white"),
                                plugin.part(plugin.getTx(data, "woodcutting") + " Level " + data.woodLevel, "green")
                            };
                            pRef.getPacketHandler().writeNoCache(new ServerMessage(ChatType.Chat, lvlMsg));
                            // The reward label is translated through getTx; the item name drops
                            // the ingredient prefix and turns underscores into spaces.
                            String rewText = "+ " + plugin.getTx(data, "reward") + " " + amount + "x " + rewardId.replace("Ingredient_", "").replace("_", " ");
                            plugin.sendRaw(pRef, rewText, "green");
                            // Returning skips the world drop. Any other way out of the lambda
                            // drops the reward stack instead: no usable Player, a null pRef, or a
                            // caught exception.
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
        // Gives one extra of the broken block's id, with no tally and no fallback drop; any
        // exception is swallowed.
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
                            
                            // PlayerData is re-read by UUID when the task runs, for getTx.
                            PlayerData data = plugin.getPlayerData(pRef.getUuid());
                            String baseMsg = plugin.getTx(data, "bonus_drop");
                            // Strips the wood prefix and trunk suffix, so Wood_Oak_Trunk reads as
                            // Oak.
                            String cleanName = itemId.replace("Wood_", "").replace("_Trunk", "").replace("_", " ");
                            plugin.sendRaw(pRef, baseMsg + " (+1 " + cleanName + ")", "gold");
                            return;
                        }
                    }
                }
            } catch (Exception ignored) {}
        });
    }

    /**
     * Matches every entity; handle filters by block id and UUID.
     */
    @Override
    public Query<EntityStore> getQuery() { return Query.any(); }
}
