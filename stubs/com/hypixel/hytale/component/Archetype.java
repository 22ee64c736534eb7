// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.component;

import java.util.List;

/** The component types one entity holds. */
public class Archetype<S> {
    private final List<ComponentType<S, ? extends Component<S>>> types;

    Archetype(List<ComponentType<S, ? extends Component<S>>> types) {
        this.types = types;
    }

    public int count() {
        return types.size();
    }

    public ComponentType<S, ? extends Component<S>> get(int index) {
        return types.get(index);
    }
}
