// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.render;

/**
 * The game's framebuffer.
 */
public interface Framebuffer {

    /** Binds it for drawing; with true also sets the viewport to its size. */
    void bindFramebuffer(boolean setViewport);
}
