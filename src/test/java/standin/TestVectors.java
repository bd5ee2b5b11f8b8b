package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ru.oblavan.enginex.util.V3;

/**
 * Compares a toolkit vector with the expected coordinates, all three in one message.
 */
public final class TestVectors {

    private TestVectors() {
    }

    public static void assertV3(double x, double y, double z, V3 v) {
        assertEquals(x + " " + y + " " + z, v.getX() + " " + v.getY() + " " + v.getZ());
    }
}
