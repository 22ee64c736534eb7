/*
 * Turns damage dealt by an entity into combat experience, one point per hit, and turns level-ups
 * into stat modifiers, item rewards and chat messages. handle reads the attacker from the damage
 * source, counts the hit in PlayerData, reports damage to the quest manager, then either levels up
 * or sends a periodic status line, and saves stats. levelUp changes the counters at once but
 * queues the stat and inventory work on the command buffer, where applyLevelStats runs before the
 * rewards are given. Counters live in PlayerData objects fetched from the plugin, so other code
 * reads and writes the same values.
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
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatsModule;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.entitystats.modifier.Modifier;
import com.hypixel.hytale.server.core.modules.entitystats.modifier.StaticModifier;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.dratetec.vkcrafthytale.ModConfig;
import com.dratetec.vkcrafthytale.PlayerData;
import com.dratetec.vkcrafthytale.VKCraftMod;

import java.util.Map;

public class CombatSystem extends EntityEventSystem<EntityStore, Damage> {

    private final VKCraftMod plugin;
    private final ModConfig config;
    /**
     * Looked up once at construction; applyLevelStats uses it to fetch the attacker's stat map.
     */
    private final ComponentType<EntityStore, EntityStatMap> statMapType;

    public CombatSystem(VKCraftMod plugin, ModConfig config) {
        super(Damage.class);
        this.plugin = plugin;
        this.config = config;
        this.statMapType = EntityStatsModule.get().getEntityStatMapComponentType();
    }

    /**
     * Only damage whose source is an entity counts; other sources return early, as does an
     * attacker without a UUID component. Each hit adds one XP whatever its size, while the quest
     * gets the amount truncated to int, e.g. 7.9 counts as 7. Exceptions are printed and do not
     * leave handle.
     */
    @Override
    public void handle(int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store, CommandBuffer<EntityStore> buffer, Damage event) {
        try {
            Damage.Source source = event.getSource();
            if (!(source instanceof Damage.EntitySource)) return;

            Damage.EntitySource entitySource = (Damage.EntitySource) source;
            Ref<EntityStore> attackerRef = entitySource.getRef();
            if (attackerRef == null) return;

            // Get UUID of the attacker
            UUIDComponent uuidComp = store.getComponent(attackerRef, UUIDComponent.getComponentType());
            if (uuidComp == null) return;

            // Get Player Data and count the hit
            PlayerData data = plugin.getPlayerData(uuidComp.getUuid());
            data.combatXp++;

            // --- QUEST UPDATE ---
            PlayerRef pRef = Universe.get().getPlayer(uuidComp.getUuid());
            // pRef is null when the UUID has no online player entry; XP and level-up still happen
            // then, but quest progress and chat are skipped and levelUp gives no items.
            if (pRef != null) {
                // Update Damage quest (track total damage)
                plugin.questManager.updateProgress(pRef, "combat", "Damage", (int) event.getAmount());
            }

            if (data.combatXp >= data.combatTargetXp) {
                levelUp(attackerRef, buffer, pRef, data);
            } else if (pRef != null && data.combatXp % 10 == 0) {
                plugin.sendStatusToChat(pRef, "combat", data.combatLevel, data.combatXp, data.combatTargetXp, "red");
            }
            // Saves after every counted hit, not only after level-ups.
            plugin.saveStats();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Counters change synchronously, so the next hit already sees the new target; e.g. with
     * xpMultiplier 50, going from level 4 to 5 sets the target to 250 and the essence reward to 10
     * + 5 * 10 = 60.
     */
    private void levelUp(Ref<EntityStore> attackerRef, CommandBuffer<EntityStore> buffer, PlayerRef pRef, PlayerData data) {
        data.combatXp = 0;
        data.combatLevel++;
        data.combatTargetXp = data.combatLevel * config.combat.xpMultiplier;

        // Weapons come only at levels that are exact keys of tools, while rewards uses the
        // greatest key at or below the level, e.g. keys 1 and 10 give the level-1 essence at level
        // 7; the built-in fire essence id applies only when no key is that low.
        String swordId = config.combat.tools.get(data.combatLevel);
        Map.Entry<Integer, String> rewardEntry = config.combat.rewards.floorEntry(data.combatLevel);
        String essId = (rewardEntry != null) ? rewardEntry.getValue() : "Ingredient_Fire_Essence";
        int essAmount = 10 + (data.combatLevel * 10);

        // Runs later against the store; essId, swordId and essAmount are fixed now, but
        // data.combatLevel is read when the lambda runs.
        buffer.run(store -> {
            try {
                // 1. Give Stats (Stamina/HP)
                applyLevelStats(store, attackerRef, data.combatLevel);

                // 2. Give Rewards
                Archetype<EntityStore> types = store.getArchetype(attackerRef);
                // The player component is found by the simple class name Player and its inventory
                // fetched by reflection; the loop stops at the first match, and without one the
                // entity gets stat modifiers but no items or messages.
                for (int i = 0; i < types.count(); i++) {
                    ComponentType<EntityStore, ? extends Component<EntityStore>> type = types.get(i);
                    if (type != null && type.getTypeClass().getSimpleName().equals("Player")) {
                        Component playerComp = store.getComponent(attackerRef, type);
                        Inventory inv = (Inventory) playerComp.getClass().getMethod("getInventory").invoke(playerComp);

                        if (inv != null && pRef != null) {
                            // rewardsCollected grows only when giveItem reports success.
                            if (plugin.giveItem(store, attackerRef, inv.getStorage(), new ItemStack(essId, essAmount)))
                                data.rewardsCollected.put(essId, data.rewardsCollected.getOrDefault(essId, 0) + essAmount);

                            if (swordId != null) {
                                if (plugin.giveItem(store, attackerRef, inv.getStorage(), new ItemStack(swordId, 1)))
                                    data.rewardsCollected.put(swordId, data.rewardsCollected.getOrDefault(swordId, 0) + 1);
                            }

                            inv.markChanged();
                            pRef.getPacketHandler().write(inv.toPacket());

                            FormattedMessage lvlMsg = new FormattedMessage();
                            lvlMsg.children = new FormattedMessage[] {
                                plugin.part(plugin.getTx(data, "level_up") + " ", "yellow"),
                                plugin.part(plugin.getTx(data, "reached") + " ", "white"),
                                plugin.part(plugin.getTx(data, "combat") + " Level " + data.combatLevel, "red")
                            };
                            pRef.getPacketHandler().writeNoCache(new ServerMessage(ChatType.Chat, lvlMsg));
                            plugin.sendRaw(pRef, "+ Reward: " + essAmount + "x " + essId.replace("Ingredient_", "").replace("_", " "), "green");
                            if (swordId != null) {
                                String clean = swordId.replace("Weapon_Sword_", "").replace("_", " ");
                                plugin.sendRaw(pRef, "+ New Weapon: " + clean, "gold");
                            }
                            
                            // These repeat the formulas of applyLevelStats, so the message shows
                            // the total bonus at this level, not the gain from this level-up.
                            float stamBonus = data.combatLevel * config.stats.staminaPerLevel;
                            float hpBonus = 0;
                            if (config.stats.healthBonusInterval > 0) {
                                hpBonus = (data.combatLevel / config.stats.healthBonusInterval) * config.stats.healthBonusAmount;
                            }
                            if (stamBonus > 0 || hpBonus > 0) {
                                StringBuilder msg = new StringBuilder("Stats Upgraded: ");
                                if (stamBonus > 0) msg.append("+").append(stamBonus).append(" Stamina ");
                                if (hpBonus > 0) msg.append("+").append(hpBonus).append(" HP");
                                plugin.sendRaw(pRef, msg.toString(), "aqua");
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        });
    }

    /**
     * Keyed modifiers make the bonus replace rather than stack: the entry under the same key is
     * removed first, and a fresh additive MAX modifier is put only for a positive bonus, so a
     * bonus of 0 just clears it. With staminaPerLevel 2, level 5 gives +10 max stamina.
     */
    private void applyLevelStats(Store<EntityStore> store, Ref<EntityStore> playerRef, int level) {
        EntityStatMap statMap = store.getComponent(playerRef, statMapType);
        if (statMap == null) return;

        String staminaKey = "VKCraft_Level_Stamina";
        String healthKey = "VKCraft_Level_Health";

        int staminaIndex = DefaultEntityStatTypes.getStamina();
        int healthIndex = DefaultEntityStatTypes.getHealth();

        float staminaBonus = level * config.stats.staminaPerLevel;
        statMap.removeModifier(staminaIndex, staminaKey);
        if (staminaBonus > 0) {
            StaticModifier stamMod = new StaticModifier(
                Modifier.ModifierTarget.MAX, 
                StaticModifier.CalculationType.ADDITIVE, 
                staminaBonus
            );
            statMap.putModifier(staminaIndex, staminaKey, stamMod);
        }

        // Health is touched only when the interval is positive; otherwise any existing health
        // modifier is left in place. With int fields the division truncates, e.g. level 7,
        // interval 5 and amount 4 give 1 * 4 = 4.
        if (config.stats.healthBonusInterval > 0) {
            float healthBonus = (level / config.stats.healthBonusInterval) * config.stats.healthBonusAmount;
            statMap.removeModifier(healthIndex, healthKey);
            if (healthBonus > 0) {
                StaticModifier hpMod = new StaticModifier(
                    Modifier.ModifierTarget.MAX, 
                    StaticModifier.CalculationType.ADDITIVE, 
                    healthBonus
                );
                statMap.putModifier(healthIndex, healthKey, hpMod);
            }
        }
    }

    /**
     * Matches every archetype, so all filtering happens in handle on the damage source.
     */
    @Override
    public Query<EntityStore> getQuery() { return Query.any(); }
}
