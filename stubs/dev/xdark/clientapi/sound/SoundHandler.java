// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.sound;

/**
 * Plays sounds.
 */
public interface SoundHandler {

    void playSound(SoundRequest request);
}
