// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.game;

/**
 * The game's tick timer.
 */
public interface Timer {

    /** Frame delta in ticks. */
    float getElapsedPartialTicks();

    /** Fraction in [0, 1) between the previous and the current tick. */
    float getRenderPartialTicks();
}
