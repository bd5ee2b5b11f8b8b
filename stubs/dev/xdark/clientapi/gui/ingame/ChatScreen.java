// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui.ingame;

import dev.xdark.clientapi.gui.Screen;

/**
 * The chat input screen.
 */
public interface ChatScreen extends Screen {
}
