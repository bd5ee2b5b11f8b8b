// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event;

/**
 * An event a listener can cancel: a cancelled one reaches no later listener, and the game skips its own action.
 */
public abstract class CancellableEvent extends Event {

    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
