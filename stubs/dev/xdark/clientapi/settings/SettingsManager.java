// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.settings;

/**
 * The game options.
 */
public interface SettingsManager {

    /** An option's value, boxed; "thirdPersonView" is an Integer: 0 first person, 1 back, 2 front. */
    Object getOptionValue(String name);

    /** Adds a key binding to the controls; its code then follows the user's choice. */
    void registerBinding(KeyBinding binding);
}
