// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.component;

/** The entities a system is handed; here every entity of the store, by index. */
public class ArchetypeChunk<S> {
    private final Store<S> store;

    ArchetypeChunk(Store<S> store) {
        this.store = store;
    }

    public Ref<S> getReferenceTo(int index) {
        return store.refs.get(index);
    }
}
