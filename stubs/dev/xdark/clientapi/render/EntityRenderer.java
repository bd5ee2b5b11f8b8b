// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.render;

import dev.xdark.clientapi.renderer.culling.Camera;

/**
 * The world renderer.
 */
public interface EntityRenderer {

    void disableLightmap();

    void enableLightmap();

    /** The camera of the current frame. */
    Camera getCamera();
}
