// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event;

/**
 * An opaque handle that owns registrations.
 */
public final class Listener {
}
