// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.language;

/**
 * The game's translations in the chosen language.
 */
public interface Locale {

    /** The translation of the key with the args filled in; the key itself when it has none. */
    String formatMessage(String key, Object... args);
}
