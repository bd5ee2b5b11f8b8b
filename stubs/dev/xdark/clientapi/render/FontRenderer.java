// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.render;

/**
 * The game font.
 */
public interface FontRenderer {

    /** Draws the text; returns the x after it. */
    int drawString(String text, float x, float y, int argb, boolean shadow);

    /** Width of the text, colour codes excluded. */
    int getStringWidth(String text);

    int getFontHeight();
}
