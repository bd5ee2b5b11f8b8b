// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.sound;

/**
 * The volume group of a sound.
 */
public enum SoundCategory {
    MASTER
}
