/*
 * Plays a one-shot sound through the client API. The public play fills in the player position, the
 * master category and no attenuation, and each overload passes to the next until the last builds
 * the request.
 */
package ru.oblavan.enginex.util.sound;

import dev.xdark.clientapi.resource.ResourceLocation;
import dev.xdark.clientapi.sound.SoundCategory;
import dev.xdark.clientapi.sound.SoundRequest;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.util.V3;

public final class SoundPlayer {

    /**
     * Reads V3.playerPos at call time, so the sound is placed wherever that shared field points
     * now.
     */
    public static void play(ResourceLocation path, float volume, float pitch) {
        play(path, V3.playerPos, volume, pitch);
    }

    private static void play(ResourceLocation path, V3 pos, float gain, float pitch) {
        play(path, pos, gain, pitch, SoundCategory.MASTER);
    }

    private static void play(ResourceLocation path, V3 pos, float gain, float pitch, SoundCategory category) {
        play(path, pos, gain, pitch, category, SoundRequest.AttenuationType.NONE);
    }

    private static void play(ResourceLocation path, V3 pos, float gain, float pitch, SoundCategory category, SoundRequest.AttenuationType attenuationType) {
        // Volume is halved first, so a caller passing 1.0 is played at 0.5.
        gain /= 2f;
        // The V3 coordinates are narrowed to float for the builder, and repeating(false) makes
        // each call a single playback.
        SoundRequest request = SoundRequest.Builder.builder().category(category).location(path).pitch(pitch).volume(gain).repeating(false)
                .posX((float) pos.getX()).posY((float) pos.getY()).posZ((float) pos.getZ()).attenuationType(attenuationType).build();
        Enginex.getClientApi().soundHandler().playSound(request);
    }

}
