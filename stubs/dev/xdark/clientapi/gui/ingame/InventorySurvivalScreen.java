// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui.ingame;

import dev.xdark.clientapi.gui.Screen;

/**
 * The survival inventory screen.
 */
public interface InventorySurvivalScreen extends Screen {
}
