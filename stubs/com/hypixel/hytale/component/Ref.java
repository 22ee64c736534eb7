// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.component;

/** Points at one entity of a store by its index. */
public class Ref<S> {
    private final Store<S> store;
    final int index;

    Ref(Store<S> store, int index) {
        this.store = store;
        this.index = index;
    }

    public Store<S> getStore() {
        return store;
    }
}
