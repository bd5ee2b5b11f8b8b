// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.network;

import io.netty.buffer.ByteBuf;

/**
 * The connection to the server.
 */
public interface ClientConnection {

    /** Sends a custom payload. */
    void sendPayload(String channel, ByteBuf data);
}
