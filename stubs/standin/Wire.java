// Stand-in for the game client: the game server's side of plugin messages, as typed lines.
package standin;

import dev.xdark.feder.NetUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.UUID;

/**
 * Encodes a server line {@code channel arg arg ...} into the mod's wire form. Args are typed: {@code s:text}
 * ({@code \s} for a space), {@code i:}, {@code l:}, {@code f:}, {@code d:}, {@code b:}, {@code u:} (a UUID, as two
 * longs, most significant first) and {@code item:id,count,damage} (three ints).
 */
public final class Wire {

    private Wire() {
    }

    /** The channel of a line: its first word. */
    public static String channel(String line) {
        return line.trim().split("\\s+")[0];
    }

    /** The payload of a line: its args after the channel, encoded. */
    public static ByteBuf payload(String line) {
        final String[] words = line.trim().split("\\s+");
        final ByteBuf buf = Unpooled.buffer();
        for (int i = 1; i < words.length; i++) write(buf, words[i]);
        return buf;
    }

    private static void write(ByteBuf buf, String arg) {
        final int colon = arg.indexOf(':');
        if (colon < 0) throw new IllegalArgumentException("Arg without a type: " + arg);
        final String value = arg.substring(colon + 1);
        switch (arg.substring(0, colon)) {
            case "s":
                NetUtil.writeUtf8(buf, value.replace("\\s", " "));
                break;
            case "i":
                buf.writeInt(Integer.parseInt(value));
                break;
            case "l":
                buf.writeLong(Long.parseLong(value));
                break;
            case "f":
                buf.writeFloat(Float.parseFloat(value));
                break;
            case "d":
                buf.writeDouble(Double.parseDouble(value));
                break;
            case "b":
                buf.writeBoolean(Boolean.parseBoolean(value));
                break;
            case "u":
                final UUID uuid = UUID.fromString(value);
                buf.writeLong(uuid.getMostSignificantBits());
                buf.writeLong(uuid.getLeastSignificantBits());
                break;
            case "item":
                final String[] parts = value.split(",");
                if (parts.length != 3) throw new IllegalArgumentException("An item is id,count,damage: " + arg);
                for (String part : parts) buf.writeInt(Integer.parseInt(part));
                break;
            default:
                throw new IllegalArgumentException("Unknown arg type: " + arg);
        }
    }
}
