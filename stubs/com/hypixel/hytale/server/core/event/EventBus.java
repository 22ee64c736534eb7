// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.server.core.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

/** Calls the handlers registered for an event's class, in the order they were registered. */
public class EventBus {
    private final Map<Class<?>, List<Function<CompletableFuture<Object>, CompletableFuture<Object>>>> handlers = new HashMap<>();

    public <E> void registerGlobal(Class<E> type, Consumer<E> handler) {
        registerAsyncGlobal(type, future -> future.thenApply(event -> {
            handler.accept(event);
            return event;
        }));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> void registerAsyncGlobal(Class<E> type, Function<CompletableFuture<E>, CompletableFuture<E>> handler) {
        handlers.computeIfAbsent(type, k -> new ArrayList<>()).add((Function) handler);
    }

    /** Hands the event to each handler of its class and waits for the result. */
    @SuppressWarnings("unchecked")
    public <E> E dispatch(E event) {
        CompletableFuture<Object> future = CompletableFuture.completedFuture(event);
        for (Function<CompletableFuture<Object>, CompletableFuture<Object>> handler : handlers.getOrDefault(event.getClass(), List.of())) {
            future = handler.apply(future);
        }
        return (E) future.join();
    }
}
