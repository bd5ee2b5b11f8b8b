// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.render;

import dev.xdark.clientapi.item.ItemStack;

/**
 * Draws items in the GUI, 16 units square.
 */
public interface RenderItem {

    /** Draws the item tinted by the ARGB colour, alpha included. */
    void renderItemAndEffectIntoGUI(ItemStack stack, int x, int y, int argb);

    /** Draws the text (the count) over the item. */
    void renderItemOverlayIntoGUI(FontRenderer font, ItemStack stack, int x, int y, String text);
}
