// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.modules.entitystats.modifier;

/** A fixed amount applied to a stat's target. */
public class StaticModifier extends Modifier {
    public final float amount;

    /** Only additions to the maximum are made, so only the amount is kept. */
    public StaticModifier(ModifierTarget target, CalculationType calculationType, float amount) {
        this.amount = amount;
    }

    public enum CalculationType {
        ADDITIVE
    }
}
