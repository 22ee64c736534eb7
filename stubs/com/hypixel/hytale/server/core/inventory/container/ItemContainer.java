// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

import java.util.ArrayList;
import java.util.List;

/** A fixed number of slots, each empty or holding one stack. */
public class ItemContainer {
    private final ItemStack[] slots;

    public ItemContainer(int capacity) {
        this.slots = new ItemStack[capacity];
    }

    /** Adds to the stack of the same item, else fills the first empty slot; a full container takes nothing. */
    public void addItemStack(ItemStack stack) {
        int empty = -1;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getItemId().equals(stack.getItemId())) {
                slots[i] = new ItemStack(stack.getItemId(), slots[i].getQuantity() + stack.getQuantity());
                return;
            }
            if (slots[i] == null && empty < 0) empty = i;
        }
        if (empty >= 0) slots[empty] = stack;
    }

    public short getCapacity() {
        return (short) slots.length;
    }

    public ItemStack getItemStack(short slot) {
        return slots[slot];
    }

    @Override
    public String toString() {
        List<String> stacks = new ArrayList<>();
        for (ItemStack stack : slots) if (stack != null) stacks.add(stack.toString());
        return String.join(", ", stacks);
    }
}
