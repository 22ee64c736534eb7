/*
 * Awards farming experience, one point per pickup, when an entity interactively picks up an item
 * whose id looks like a crop. handle filters by lowercase substrings of the item id and passes
 * matches to processHarvest, which updates PlayerData and quest progress and may then call levelUp
 * and giveBonusDrop. Both of those change inventories only inside lambdas queued on the command
 * buffer, with the entity ref taken from the chunk index beforehand. Stats are saved after every
 * counted pickup.
 */
package com.dratetec.vkcrafthytale.systems;

import com.hypixel.hytale.component.Archetype;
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
import com.hypixel.hytale.server.core.event.events.ecs.InteractivelyPickupItemEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerInteractEvent;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.dratetec.vkcrafthytale.ModConfig;
import com.dratetec.vkcrafthytale.PlayerData;
import com.dratetec.vkcrafthytale.VKCraftMod;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class FarmingSystem extends EntityEventSystem<EntityStore, InteractivelyPickupItemEvent> {

    private final VKCraftMod plugin;
    private final ModConfig config;
    private final Random random = new Random();

    public FarmingSystem(VKCraftMod plugin, ModConfig config) {
        super(InteractivelyPickupItemEvent.class);
        this.plugin = plugin;
        this.config = config;
    }

    /**
     * The picker is the entity at index in chunk; pickups by entities without a UUID, or of stacks
     * with no item id, are ignored. Matching is case-insensitive and by substring, so an id
     * containing Wheat or Seed anywhere qualifies.
     */
    @Override
    public void handle(int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store, CommandBuffer<EntityStore> buffer, InteractivelyPickupItemEvent event) {
        Ref<EntityStore> entityRef = chunk.getReferenceTo(index);
        UUIDComponent uuidComp = store.getComponent(entityRef, UUIDComponent.getComponentType());
        if (uuidComp == null) return;
        String itemId = event.getItemStack().getItemId();
        if (itemId == null) return;
        String id = itemId.toLowerCase();

        if (id.contains("wheat") || id.contains("rice") || id.contains("apple") || 
            id.contains("berry") || id.contains("carrot") || id.contains("potato") || 
            id.contains("tomato") || id.contains("corn") || id.contains("onion") || 
            id.contains("seed") || id.contains("crop") || id.contains("fruit")) {
            
            processHarvest(uuidComp.getUuid(), buffer, chunk, index, itemId);
        }
    }

    /**
     * Matches every archetype; crop filtering happens in handle.
     */
    @Override
    public Query<EntityStore> getQuery() { return Query.any(); }

    public void onInteract(PlayerInteractEvent event) {}

    /**
     * XP counts even when no online PlayerRef exists, but level-up, status and lucky drops wait
     * for one; because the check is >=, a missed level-up happens on the next online pickup.
     */
    private void processHarvest(UUID uuid, CommandBuffer<EntityStore> buffer, ArchetypeChunk<EntityStore> chunk, int index, String collectedItemId) {
        PlayerData data = plugin.getPlayerData(uuid);
        data.farmXp++;

        // --- QUEST UPDATE ---
        PlayerRef pRef = Universe.get().getPlayer(uuid);
        if (pRef != null) {
            // Update count (1 item harvested)
            plugin.questManager.updateProgress(pRef, "farming", collectedItemId, 1);
        }

        if (pRef != null) {
            if (data.farmXp >= data.farmTargetXp) {
                levelUp(index, chunk, buffer, pRef, data);
            } else {
                // Status goes out on every even XP value below the target, e.g. at 2, 4 and 6.
                if (data.farmXp % 2 == 0) plugin.sendStatusToChat(pRef, "farming", data.farmLevel, data.farmXp, data.farmTargetXp, "yellow");
            }
            // Chance grows linearly up to the cap, e.g. level 10 with 0.01 per level and a 0.25
            // cap gives 0.1; it uses the level after any level-up made in this same call.
            double chance = Math.min(data.farmLevel * config.drops.farmingChancePerLevel, config.drops.farmingMaxChance);
            List<String> drops = config.drops.farmingLuckyDrops;
            // A null or empty drop list turns lucky drops off; otherwise one entry is picked
            // uniformly.
            if (drops != null && !drops.isEmpty() && random.nextDouble() < chance) {
                String randomCrop = drops.get(random.nextInt(drops.size()));
                giveBonusDrop(buffer, index, chunk, pRef, randomCrop);
            }
        }
        plugin.saveStats();
    }

    /**
     * Counters change at once; e.g. with xpMultiplier 20, reaching level 3 sets the target to 60.
     */
    private void levelUp(int index, ArchetypeChunk<EntityStore> chunk, CommandBuffer<EntityStore> buffer, PlayerRef pRef, PlayerData data) {
        data.farmXp = 0;
        data.farmLevel++;
        data.farmTargetXp = data.farmLevel * config.farming.xpMultiplier;

        Map.Entry<Integer, String> rewardEntry = config.farming.rewards.floorEntry(data.farmLevel);
        String essId = (rewardEntry != null) ? rewardEntry.getValue() : "Ingredient_Life_Essence";
        
        int essAmount;
        // Every tenth level pays a single essence instead of (10 + level) * 2, e.g. level 9 gives
        // 38 and level 10 gives 1.
        if (data.farmLevel % 10 == 0) {
            essAmount = 1;
        } else {
            essAmount = (10 + data.farmLevel) * 2;
        }

        // A tool comes only at levels that are exact keys of tools; the essence id is from the
        // greatest rewards key at or below the level, or the built-in life essence id when none
        // is.
        String toolId = config.farming.tools.get(data.farmLevel);
        String bonusId = config.farming.bonusRewardId;
        int bonusInterval = config.farming.bonusRewardInterval;
        // The bonus pays on multiples of the interval, e.g. interval 5 pays at levels 5, 10 and
        // 15; an interval of 0 or less turns it off and keeps the modulo from dividing by zero.
        int bonusAmount = (bonusInterval > 0 && (data.farmLevel % bonusInterval == 0)) ? config.farming.bonusRewardAmount : 0;

        // The entity ref is taken now, while the chunk index still names this entity.
        Ref<EntityStore> entityRef = chunk.getReferenceTo(index);
        // Runs later on the store; the reward ids and amounts are fixed now, but data.farmLevel in
        // the message is read when the lambda runs.
        buffer.run(store -> {
            try {
                Archetype<EntityStore> types = store.getArchetype(entityRef);
                for (int i = 0; i < types.count(); i++) {
                    ComponentType<EntityStore, ? extends Component<EntityStore>> type = types.get(i);
                    // Finds the player component by simple class name and its inventory by
                    // reflection; stops at the first match, and does nothing if none is found.
                    if (type != null && type.getTypeClass().getSimpleName().equals("Player")) {
                        Component playerComp = store.getComponent(entityRef, type);
                        Inventory inv = (Inventory) playerComp.getClass().getMethod("getInventory").invoke(playerComp);
                        if (inv != null && pRef != null) {
                            // rewardsCollected records a grant only when giveItem succeeds.
                            if (plugin.giveItem(store, entityRef, inv.getStorage(), new ItemStack(essId, essAmount)))
                                data.rewardsCollected.put(essId, data.rewardsCollected.getOrDefault(essId, 0) + essAmount);

                            if (bonusAmount > 0 && bonusId != null && !bonusId.isEmpty()) {
                                if (plugin.giveItem(store, entityRef, inv.getStorage(), new ItemStack(bonusId, bonusAmount)))
                                    data.rewardsCollected.put(bonusId, data.rewardsCollected.getOrDefault(bonusId, 0) + bonusAmount);
                            }

                            if (toolId != null) {
                                if (plugin.giveItem(store, entityRef, inv.getStorage(), new ItemStack(toolId, 1)))
                                    data.rewardsCollected.put(toolId, data.rewardsCollected.getOrDefault(toolId, 0) + 1);
                            }
                            // The inventory packet is sent once, after all grants.
                            inv.markChanged();
                            pRef.getPacketHandler().write(inv.toPacket());
                            
                            FormattedMessage lvlMsg = new FormattedMessage();
                            lvlMsg.children = new FormattedMessage[] {
                                plugin.part(plugin.getTx(data, "level_up") + " ", "yellow"),
                                plugin.part(plugin.getTx(data, "reached") + " ", "white"),
                                plugin.part(plugin.getTx(data, "farming") + " Level " + data.farmLevel, "yellow")
                            };
                            pRef.getPacketHandler().writeNoCache(new ServerMessage(ChatType.Chat, lvlMsg));
                            String rewText = "+ " + plugin.getTx(data, "reward") + " " + essAmount + "x " + essId.replace("Ingredient_", "").replace("_", " ");
                            plugin.sendRaw(pRef, rewText, "green");

                            if (bonusAmount > 0 && bonusId != null) {
                                // Display names drop known id prefixes and turn underscores into
                                // spaces.
                                String cleanBonusName = bonusId.replace("Consumable_", "").replace("Potion_", "").replace("_", " ");
                                String bonusText = "+ " + plugin.getTx(data, "bonus") + " " + bonusAmount + "x " + cleanBonusName;
                                plugin.sendRaw(pRef, bonusText, "green");
                            }
                            if (toolId != null) plugin.sendRaw(pRef, "+ Special: " + toolId.replace("Tool_", "").replace("_", " "), "gold");
                            break;
                        }
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        });
    }

    /**
     * Unlike the level-up rewards, the giveItem result is not checked and the drop is not added to
     * rewardsCollected, so the message is sent whatever giveItem returns; exceptions in the lambda
     * are dropped without output.
     */
    private void giveBonusDrop(CommandBuffer<EntityStore> buffer, int index, ArchetypeChunk<EntityStore> chunk, PlayerRef pRef, String itemId) {
        Ref<EntityStore> entityRef = chunk.getReferenceTo(index);
        buffer.run(store -> {
            try {
                Archetype<EntityStore> types = store.getArchetype(entityRef);
                for (int i = 0; i < types.count(); i++) {
                    ComponentType<EntityStore, ? extends Component<EntityStore>> type = types.get(i);
                    if (type != null && type.getTypeClass().getSimpleName().equals("Player")) {
                        Component playerComp = store.getComponent(entityRef, type);
                        Inventory inv = (Inventory) playerComp.getClass().getMethod("getInventory").invoke(playerComp);
                        if (inv != null && pRef != null) {
                            plugin.giveItem(store, entityRef, inv.getStorage(), new ItemStack(itemId, 1));
                            inv.markChanged();
                            pRef.getPacketHandler().write(inv.toPacket());
                            
                            // Player data is fetched again by the PlayerRef's UUID to resolve the
                            // message text.
                            PlayerData data = plugin.getPlayerData(pRef.getUuid());
                            String baseMsg = plugin.getTx(data, "bonus_drop");
                            String cleanName = itemId.replace("Plant_", "")
                                                     .replace("Crop_", "")
                                                     .replace("Fruit_", "")
                                                     .replace("_Item", "")
                                                     .replace("_", " ");

                            plugin.sendRaw(pRef, baseMsg + " (+1 " + cleanName + ")", "gold");
                            break;
                        }
                    }
                }
            } catch (Exception e) {}
        });
    }
}
