/*
 * Reads texture entries from a packet until the buffer is empty and passes each to the engine's
 * texture manager, as either an animated or a static texture.
 */
package ru.oblavan.wada;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.util.ModTransfer;

public final class TextureManager {
    private static final TextureManager INSTANCE = new TextureManager();

    private TextureManager() {

    }

    public static TextureManager get() {
        return INSTANCE;
    }

    // loop[string url, string path, string hash, bool isAnimated[(int frames, double secondsToFrames)]]
    public static void loadTextures(ModTransfer data) {
        while (data.isReadable()) {
            final String url = data.readString();
            final String path = data.readString();
            final String hash = data.readString();

            final boolean isAnimated = data.readBoolean();

            // The frame count and timing are in the packet only when the flag is true. Reading
            // them for a static entry would shift every entry after it.
            if (isAnimated) {
                final int frames = data.readInt();
                final double secondsToFrames = data.readDouble();

                Enginex.getTextureManager().loadAnimatedTextureFromUrl(url, path, hash, frames, secondsToFrames);
            } else {
                Enginex.getTextureManager().loadTextureFromUrl(url, path, hash);
            }
        }
    }
}
