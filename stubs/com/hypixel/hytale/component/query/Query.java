// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.component.query;

/** Which entities a system is for; the plugin only asks for any entity. */
public final class Query<S> {
    private static final Query<?> ANY = new Query<>();

    private Query() {
    }

    @SuppressWarnings("unchecked")
    public static <S> Query<S> any() {
        return (Query<S>) ANY;
    }
}
