/*
 * Checks the black cover that appears when A and F3 are held together, once the server has enabled
 * it with wada:crb. The test reads the cover's private alpha field through reflection, and the
 * hold helper keeps keys down for a single tick.
 */
package ru.oblavan.wada;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

import standin.StandInClient;
import standin.TestKeys;

class ChunksReloadBrightnessTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /** The black cover's alpha, drawn after each frame. */
    private static double alpha() throws ReflectiveOperationException {
        final Field alpha = ChunksReloadBrightness.class.getDeclaredField("alpha");
        alpha.setAccessible(true);
        return alpha.getDouble(ChunksReloadBrightness.get());
    }

    /**
     * Holds the chosen keys for exactly one tick and then releases both, so later ticks see no key
     * down.
     */
    private static void hold(boolean a, boolean f3) {
        TestKeys.set(Keyboard.KEY_A, a);
        TestKeys.set(Keyboard.KEY_F3, f3);
        client.tick();
        TestKeys.set(Keyboard.KEY_A, false);
        TestKeys.set(Keyboard.KEY_F3, false);
    }

    @Test
    void aWithF3CoversTheScreenAndFadesOut() throws ReflectiveOperationException {
        client.server("wada:crb b:true");
        hold(true, true);
        assertEquals(1, alpha());
        // Alpha stays at 1 for the next four ticks, is between 0 and 1 after three more, and
        // reaches 0 after five more.
        client.tick(4);
        assertEquals(1, alpha(), "held for the wait step");
        client.tick(3);
        final double fading = alpha();
        assertEquals(true, fading > 0 && fading < 1, "fading: " + fading);
        client.tick(5);
        assertEquals(0, alpha());
    }

    @Test
    void nothingWithoutBothKeysOrWhenDisabled() throws ReflectiveOperationException {
        client.server("wada:crb b:true");
        // Twenty ticks first, so the checks start with no cover left over from earlier ticks of
        // the shared singleton.
        client.tick(20);
        hold(true, false);
        hold(false, true);
        assertEquals(0, alpha());

        client.server("wada:crb b:false");
        // Once disabled, even both keys together leave the alpha at 0.
        hold(true, true);
        assertEquals(0, alpha());
    }
}
