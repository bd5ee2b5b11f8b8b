package ru.oblavan.enginex.util;

import dev.xdark.clientapi.event.network.PluginMessage;
import dev.xdark.clientapi.item.Item;
import dev.xdark.clientapi.item.ItemStack;
import dev.xdark.feder.NetUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.UUID;
import java.util.function.Consumer;

import ru.oblavan.enginex.Enginex;

/**
 * The wire form of plugin messages: numbers as netty writes them, strings as a VarInt byte length
 * and UTF-8, UUIDs as two longs (most significant first), items as int id, count and damage.
 */
public final class ModTransfer {

    private final ByteBuf buffer;

    public ModTransfer() {
        this(Unpooled.buffer());
    }

    public ModTransfer(ByteBuf buffer) {
        this.buffer = buffer;
    }

    /**
     * The handler gets each message on the channel, wrapped around a view of its data, so the
     * event's own buffer stays unread for the other listeners.
     */
    public static void registerChannel(String channel, Consumer<ModTransfer> handler) {
        Enginex.registerEvent(PluginMessage.class, event -> {
            if (channel.equals(event.getChannel()))
                handler.accept(new ModTransfer(event.getData().duplicate()));
        });
    }

    public void send(String channel) {
        Enginex.getClientConnection().sendPayload(channel, buffer);
    }

    public ByteBuf getBuffer() {
        return buffer;
    }

    public boolean isReadable() {
        return buffer.isReadable();
    }

    public ModTransfer writeInt(int value) {
        buffer.writeInt(value);
        return this;
    }

    public ModTransfer writeDouble(double value) {
        buffer.writeDouble(value);
        return this;
    }

    public ModTransfer writeUUID(UUID value) {
        buffer.writeLong(value.getMostSignificantBits());
        buffer.writeLong(value.getLeastSignificantBits());
        return this;
    }

    public int readInt() {
        return buffer.readInt();
    }

    public long readLong() {
        return buffer.readLong();
    }

    public double readDouble() {
        return buffer.readDouble();
    }

    public float readFloat() {
        return buffer.readFloat();
    }

    public boolean readBoolean() {
        return buffer.readBoolean();
    }

    public String readString() {
        return NetUtil.readUtf8(buffer);
    }

    public UUID readUUID() {
        final long most = buffer.readLong();
        final long least = buffer.readLong();
        return new UUID(most, least);
    }

    /**
     * Id 0 is the empty stack.
     */
    public ItemStack readItem() {
        final int id = buffer.readInt();
        final int count = buffer.readInt();
        final int damage = buffer.readInt();
        return ItemStack.of(Item.of(id), count, damage);
    }
}
