// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Work that systems queue while handling an event; the store runs it after the handlers. */
public class CommandBuffer<S> {
    private final List<Consumer<Store<S>>> commands = new ArrayList<>();

    public void run(Consumer<Store<S>> command) {
        commands.add(command);
    }

    void runAll(Store<S> store) {
        for (Consumer<Store<S>> command : commands) command.accept(store);
        commands.clear();
    }
}
