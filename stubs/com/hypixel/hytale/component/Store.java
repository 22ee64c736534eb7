// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.EntityEventSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps entities with their components and hands entity events to the registered systems. */
public class Store<S> {
    final List<Ref<S>> refs = new ArrayList<>();
    private final List<Map<ComponentType<S, ?>, Component<S>>> components = new ArrayList<>();
    private final List<EntityEventSystem<S, ?>> systems = new ArrayList<>();

    public Ref<S> addEntity() {
        Ref<S> ref = new Ref<>(this, refs.size());
        refs.add(ref);
        components.add(new LinkedHashMap<>());
        return ref;
    }

    public <T extends Component<S>> void putComponent(Ref<S> ref, ComponentType<S, T> type, T component) {
        components.get(ref.index).put(type, component);
    }

    @SuppressWarnings("unchecked")
    public <T extends Component<S>> T getComponent(Ref<S> ref, ComponentType<S, T> type) {
        return (T) components.get(ref.index).get(type);
    }

    @SuppressWarnings("unchecked")
    public Archetype<S> getArchetype(Ref<S> ref) {
        List<ComponentType<S, ? extends Component<S>>> types = new ArrayList<>();
        for (ComponentType<S, ?> type : components.get(ref.index).keySet()) {
            types.add((ComponentType<S, ? extends Component<S>>) type);
        }
        return new Archetype<>(types);
    }

    public void registerSystem(EntityEventSystem<S, ?> system) {
        systems.add(system);
    }

    /** Hands the event to each system of its class for that entity, then runs their commands. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void invoke(Ref<S> ref, Object event) {
        CommandBuffer<S> buffer = new CommandBuffer<>();
        for (EntityEventSystem system : new ArrayList<>(systems)) {
            if (system.getEventType().isInstance(event)) {
                system.handle(ref.index, new ArchetypeChunk<>(this), this, buffer, event);
            }
        }
        buffer.runAll(this);
    }
}
