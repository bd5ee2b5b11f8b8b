// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.entry;

import dev.xdark.clientapi.ClientApi;

/**
 * A mod's entry class: the client calls {@link #load} once at start and {@link #unload} at the end.
 */
public interface ModMain {

    void load(ClientApi api);

    void unload();
}
