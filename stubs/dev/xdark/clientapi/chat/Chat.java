// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.chat;

/**
 * The chat.
 */
public interface Chat {

    /** Shows a line locally (§ colour codes). */
    void printChatMessage(String message);

    /** Sends a message or command to the server. */
    void sendChatMessage(String message);
}
