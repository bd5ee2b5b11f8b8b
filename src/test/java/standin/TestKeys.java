package standin;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.lwjgl.input.Keyboard;

/**
 * Holds LWJGL keys down without a window, for code that polls {@code Keyboard.isKeyDown}: marks the keyboard created
 * and writes its key state buffer.
 */
public final class TestKeys {

    private TestKeys() {
    }

    public static void set(int key, boolean down) {
        try {
            final Field created = Keyboard.class.getDeclaredField("created");
            created.setAccessible(true);
            created.setBoolean(null, true);
            final Field buffer = Keyboard.class.getDeclaredField("keyDownBuffer");
            buffer.setAccessible(true);
            ((ByteBuffer) buffer.get(null)).put(key, (byte) (down ? 1 : 0));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
