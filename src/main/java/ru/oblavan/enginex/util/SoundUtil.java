package ru.oblavan.enginex.util;

import dev.xdark.clientapi.resource.ResourceLocation;

import ru.oblavan.enginex.util.sound.SoundPlayer;

/**
 * Plays a sound by its path, e.g. "sounds/random/click.ogg", at the player.
 */
public final class SoundUtil {

    /**
     * Volume 1 and pitch 1.
     */
    public static void play(String path) {
        play(path, 1F, 1F);
    }

    public static void play(String path, float volume, float pitch) {
        SoundPlayer.play(ResourceLocation.of(path), volume, pitch);
    }
}
