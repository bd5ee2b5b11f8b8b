// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.event.network;

import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.EventBus;
import io.netty.buffer.ByteBuf;

/**
 * Fired for each custom payload from the server.
 */
public final class PluginMessage extends Event {

    public static final EventBus<PluginMessage> BUS = Event.bus(PluginMessage.class);

    private final String channel;
    private final ByteBuf data;

    public PluginMessage(String channel, ByteBuf data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    public ByteBuf getData() {
        return data;
    }
}
