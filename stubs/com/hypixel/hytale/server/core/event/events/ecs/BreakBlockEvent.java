// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.event.events.ecs;

/** Fired on the entity that broke a block. */
public class BreakBlockEvent {
    private final BlockType blockType;

    public BreakBlockEvent(String blockId) {
        this.blockType = new BlockType(blockId);
    }

    public BlockType getBlockType() {
        return blockType;
    }

    public static class BlockType {
        private final String id;

        BlockType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
