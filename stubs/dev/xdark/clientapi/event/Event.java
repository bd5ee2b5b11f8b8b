// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of every event. Each event class has one bus, its static {@code BUS}.
 */
public abstract class Event {

    private static final Map<Class<?>, EventBus<?>> BUSES = new ConcurrentHashMap<>();

    /** The bus of this event class: the same object as its {@code BUS}. */
    @SuppressWarnings("unchecked")
    public static <E extends Event> EventBus<E> bus(Class<E> type) {
        return (EventBus<E>) BUSES.computeIfAbsent(type, t -> new EventBus<E>());
    }
}
