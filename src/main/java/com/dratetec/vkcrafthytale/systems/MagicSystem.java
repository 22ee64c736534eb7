/*
 * Grants magic XP whenever an entity deals damage while a staff, wand, scepter or book-like item
 * sits anywhere in its hotbar, and levels the skill once XP reaches the target. handle narrows the
 * Damage event to an entity source that has a UUID, bumps the PlayerData counters held by the
 * plugin, and then either calls levelUp or posts a periodic status line before saving stats.
 * levelUp resets the counter, raises the level and the target, reapplies a max-mana modifier
 * through applyManaStat, then stores essence and any level-specific staff and sends chat messages.
 * Because the query matches every entity, all filtering happens inside handle.
 */
package com.dratetec.vkcrafthytale.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.protocol.FormattedMessage;
import com.hypixel.hytale.protocol.packets.interface_.ChatType;
import com.hypixel.hytale.protocol.packets.interface_.ServerMessage;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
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

public class MagicSystem extends EntityEventSystem<EntityStore, Damage> {

    private final VKCraftMod plugin;
    private final ModConfig config;
    /**
     * Resolved once at construction; applyManaStat uses it to fetch the attacker's stat map.
     */
    private final ComponentType<EntityStore, EntityStatMap> statMapType;

    public MagicSystem(VKCraftMod plugin, ModConfig config) {
        super(Damage.class);
        this.plugin = plugin;
        this.config = config;
        this.statMapType = EntityStatsModule.get().getEntityStatMapComponentType();
    }

    /**
     * Any exception ends the handler and is printed. XP already added in memory stays even if a
     * later step throws.
     */
    @Override
    public void handle(int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store, CommandBuffer<EntityStore> buffer, Damage event) {
        try {
            // Only damage dealt by an entity counts, and the XP goes to that attacker, not to the
            // entity the event is raised on.
            if (!(event.getSource() instanceof Damage.EntitySource)) return;
            Damage.EntitySource source = (Damage.EntitySource) event.getSource();
            Ref<EntityStore> attackerRef = source.getRef();
            if (attackerRef == null) return;

            UUIDComponent uuidComp = store.getComponent(attackerRef, UUIDComponent.getComponentType());
            if (uuidComp == null) return;

            // Check if player is holding a staff or magical weapon
            if (!isHoldingMagicWeapon(store, attackerRef)) return;

            PlayerData data = plugin.getPlayerData(uuidComp.getUuid());
            data.magicXp++;

            // Looked up by UUID; when it is null the XP and level still change, but no status is
            // sent and levelUp skips rewards and messages.
            PlayerRef pRef = Universe.get().getPlayer(uuidComp.getUuid());

            // levelUp resets magicXp to 0, so progress prints only on hits that do not level: with
            // a target of 50, hits 10, 20, 30 and 40 print and hit 50 levels up.
            if (data.magicXp >= data.magicTargetXp) {
                levelUp(store, attackerRef, pRef, data);
            } else if (pRef != null && data.magicXp % 10 == 0) {
                plugin.sendStatusToChat(pRef, "magic", data.magicLevel, data.magicXp, data.magicTargetXp, "d_purple");
            }
            // Runs on every qualifying hit, including hits that only add one XP.
            plugin.saveStats();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns false for entities with no Player component or no inventory, and on any exception.
     * The id test is a lowercase substring check, so any id containing "book" also qualifies.
     */
    private boolean isHoldingMagicWeapon(Store<EntityStore> store, Ref<EntityStore> playerRef) {
        try {
            Player player = store.getComponent(playerRef, Player.getComponentType());
            if (player != null) {
                Inventory inv = player.getInventory();
                if (inv == null) return false;
                
                // Any magic item anywhere in the hotbar counts
                ItemContainer hotbar = inv.getHotbar();
                // Empty slots return null and are skipped.
                for (int i = 0; i < hotbar.getCapacity(); i++) {
                    ItemStack item = hotbar.getItemStack((short) i);
                    if (item != null) {
                        String id = item.getItemId().toLowerCase();
                        if (id.contains("staff") || id.contains("wand") || id.contains("scepter") || id.contains("book")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) { return false; }
    }

    private void levelUp(Store<EntityStore> store, Ref<EntityStore> attackerRef, PlayerRef pRef, PlayerData data) {
        // The target grows linearly with the new level: with an xpMultiplier of 20, reaching level
        // 3 sets magicTargetXp to 60.
        data.magicXp = 0; data.magicLevel++; data.magicTargetXp = data.magicLevel * config.magic.xpMultiplier;
        
        // floorEntry takes the reward keyed at the highest level not above the new one, so with
        // keys 1 and 10, levels 1 to 9 use the first entry; below the lowest key the default
        // essence is used.
        Map.Entry<Integer, String> rewardEntry = config.magic.rewards.floorEntry(data.magicLevel);
        String essId = (rewardEntry != null) ? rewardEntry.getValue() : "Ingredient_Water_Essence";
        // One more essence per level, e.g. 9 at level 4.
        int essAmount = 5 + data.magicLevel;

        // A staff is given only at levels with an exact entry in the tools map.
        String staffId = config.magic.tools.get(data.magicLevel);

        // Runs before the inventory block, so the mana bonus applies even when rewards are skipped
        // or delivery throws.
        applyManaStat(store, attackerRef, data.magicLevel);

        try {
            Player player = store.getComponent(attackerRef, Player.getComponentType());
            Inventory inv = player.getInventory();
            if (inv != null && pRef != null) {
                // rewardsCollected is a running per-item total, raised only when giveItem reports
                // success.
                if (plugin.giveItem(store, attackerRef, inv.getStorage(), new ItemStack(essId, essAmount)))
                    data.rewardsCollected.put(essId, data.rewardsCollected.getOrDefault(essId, 0) + essAmount);

                if (staffId != null) {
                    if (plugin.giveItem(store, attackerRef, inv.getStorage(), new ItemStack(staffId, 1)))
                        data.rewardsCollected.put(staffId, data.rewardsCollected.getOrDefault(staffId, 0) + 1);
                }

                // Marking the inventory changed and writing its packet pushes the new contents to
                // the client at once.
                inv.markChanged();
                pRef.getPacketHandler().write(inv.toPacket());

                FormattedMessage lvlMsg = new FormattedMessage();
                lvlMsg.children = new FormattedMessage[] {
                    plugin.part(plugin.getTx(data, "level_up") + " ", "yellow"),
                    plugin.part(plugin.getTx(data, "reached") + " ", "white"),
                    plugin.part(plugin.getTx(data, "magic") + " Level " + data.magicLevel, "d_purple")
                };
                pRef.getPacketHandler().writeNoCache(new ServerMessage(ChatType.Chat, lvlMsg));

                plugin.sendRaw(pRef, "+ Reward: " + essAmount + "x " + essId.replace("Ingredient_", "").replace("_", " "), "green");
                plugin.sendRaw(pRef, "Mana Increased! (+1 Max Mana)", "aqua");
                if (staffId != null) plugin.sendRaw(pRef, "+ New Staff: " + staffId.replace("Weapon_Staff_", "").replace("_", " "), "gold");
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void applyManaStat(Store<EntityStore> store, Ref<EntityStore> playerRef, int level) {
        EntityStatMap statMap = store.getComponent(playerRef, statMapType);
        if (statMap == null) return;

        String manaKey = "VKCraft_Level_Mana";
        int manaIndex = DefaultEntityStatTypes.getMana();

        // Recomputed from the whole level rather than added per level-up: with manaPerLevel 0.5,
        // level 4 gives +2 max mana.
        float manaBonus = level * config.stats.manaPerLevel;
        // Removing the keyed modifier first makes each update replace the old one instead of
        // stacking; a zero or negative bonus leaves no modifier.
        statMap.removeModifier(manaIndex, manaKey);

        if (manaBonus > 0) {
            StaticModifier manaMod = new StaticModifier(
                Modifier.ModifierTarget.MAX,
                StaticModifier.CalculationType.ADDITIVE,
                manaBonus
            );
            statMap.putModifier(manaIndex, manaKey, manaMod);
        }
    }

    @Override
    public Query<EntityStore> getQuery() { return Query.any(); }
}
