// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.component;

/** Marker of a component that an entity of a store of type S can hold. */
public interface Component<S> {
}
