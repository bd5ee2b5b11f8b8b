// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.texture;

import dev.xdark.clientapi.resource.ResourceLocation;

import java.awt.image.BufferedImage;

/**
 * The texture manager.
 */
public interface RenderEngine {

    /** A texture from an image; may be called off the client thread, so it uploads nothing yet. */
    Texture newImageTexture(BufferedImage image, boolean blur, boolean clamp);

    DynamicTexture newDynamicTexture(int width, int height);

    /** Registers the texture under the location. */
    void loadTexture(ResourceLocation location, Texture texture);

    void bindTexture(ResourceLocation location);
}
