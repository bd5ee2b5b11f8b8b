// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.texture;

/**
 * A texture the render engine holds.
 */
public interface Texture {
}
