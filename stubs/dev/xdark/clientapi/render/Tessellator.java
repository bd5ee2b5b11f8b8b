// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.render;

/**
 * Collects vertices in its buffer and draws them.
 */
public interface Tessellator {

    BufferBuilder getBufferBuilder();

    /** Draws what the buffer holds since {@code begin}. */
    void draw();
}
