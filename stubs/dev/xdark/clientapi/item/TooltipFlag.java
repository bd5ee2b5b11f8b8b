// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.item;

/**
 * How much a tooltip shows.
 */
public enum TooltipFlag {
    NORMAL
}
