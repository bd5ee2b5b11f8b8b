// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.texture;

/**
 * A texture drawn from an int array.
 */
public interface DynamicTexture extends Texture {

    /** The live width×height ARGB pixels; change them in place. */
    int[] getTextureData();

    /** Uploads the pixels. */
    void updateDynamicTexture();
}
