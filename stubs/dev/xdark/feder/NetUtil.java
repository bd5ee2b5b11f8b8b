// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.feder;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * The game's wire forms: VarInts (7 bits a byte, low first) and strings as a VarInt byte length then UTF-8.
 */
public final class NetUtil {

    private NetUtil() {
    }

    private static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too long");
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    private static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static String readUtf8(ByteBuf buf) {
        final int length = readVarInt(buf);
        if (length < 0 || length > buf.readableBytes())
            throw new IllegalArgumentException("Bad string length " + length);
        final byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void writeUtf8(ByteBuf buf, String text) {
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }
}
