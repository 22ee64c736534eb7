// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.component;

/** Identifies one kind of component by its class. */
public class ComponentType<S, T extends Component<S>> {
    private final Class<T> typeClass;

    public ComponentType(Class<T> typeClass) {
        this.typeClass = typeClass;
    }

    public Class<T> getTypeClass() {
        return typeClass;
    }
}
