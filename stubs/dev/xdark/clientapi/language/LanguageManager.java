// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.language;

/**
 * The game's languages.
 */
public interface LanguageManager {

    Locale getCurrentLocale();
}
