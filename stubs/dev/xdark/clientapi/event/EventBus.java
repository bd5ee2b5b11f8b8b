// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Calls the listeners of one event class, higher priority first (equal priorities in order of registration).
 * A cancelled event reaches no later listener; a listener's exception is printed and the others still run.
 */
public final class EventBus<E extends Event> {

    private volatile List<Registration<E>> registrations = new ArrayList<>();

    public synchronized void register(Listener owner, Consumer<? super E> consumer, int priority) {
        final List<Registration<E>> copy = new ArrayList<>(registrations);
        int i = 0;
        while (i < copy.size() && copy.get(i).priority >= priority) i++;
        copy.add(i, new Registration<E>(consumer, priority));
        registrations = copy;
    }

    /** Hands the event to the listeners; returns it. */
    public E post(E event) {
        for (Registration<E> registration : registrations) {
            if (event instanceof CancellableEvent && ((CancellableEvent) event).isCancelled()) break;
            try {
                registration.consumer.accept(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return event;
    }

    private static final class Registration<E> {
        final Consumer<? super E> consumer;
        final int priority;

        Registration(Consumer<? super E> consumer, int priority) {
            this.consumer = consumer;
            this.priority = priority;
        }
    }
}
