/*
 * Checks path arrows the server shows in the world context under string keys: creation,
 * recolouring by key, removal by key and clearing all. Arrows are read in the context's child
 * order, and colours are compared without alpha. The arrow for key b is sent with two points and
 * is expected at the first one, one arrow for each key. Unknown and cleared keys are expected to
 * leave the shown arrows unchanged.
 */
package ru.oblavan.wada.arrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestVectors.assertV3;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.renderer.contexts.WorldContext;
import standin.StandInClient;

class PathArrowsTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    private static List<PathArrow> arrows() {
        return WorldContext.get().getChilds().stream().filter(it -> it instanceof PathArrow)
                .map(it -> (PathArrow) it).collect(Collectors.toList());
    }

    private static int rgb(PathArrow arrow) {
        // The mask drops alpha, so 16711680 reads back as 0xFF0000.
        return arrow.getColor().getDecimal() & 0xFFFFFF;
    }

    @Test
    void arrowsShowRecolourAndGo() {
        client.server("wada:arrows s:a i:16711680 d:0.5 d:64.05 d:4.5");
        client.server("wada:arrows s:b i:65280 d:2.5 d:64.05 d:5.5 d:6.5 d:64 d:5.5");
        final List<PathArrow> shown = arrows();
        assertEquals(2, shown.size());
        final PathArrow a = shown.get(0);
        assertV3(0.5, 64.05, 4.5, a.getPos());
        assertEquals(0xFF0000, rgb(a));
        assertV3(2.5, 64.05, 5.5, shown.get(1).getPos());

        // A shown arrow takes the new colour; an unknown key changes nothing.
        client.server("wada:arrows_color s:a i:255");
        // Key zz was never shown, so this recolours nothing.
        client.server("wada:arrows_color s:zz i:16777215");
        assertEquals(0x0000FF, rgb(a));
        assertEquals(0x00FF00, rgb(shown.get(1)));

        client.server("wada:arrows_remove s:a");
        client.server("wada:arrows_remove s:zz");
        assertEquals(1, arrows().size());
        // The remaining arrow is the same object, not a new one.
        assertEquals(shown.get(1), arrows().get(0));

        client.server("wada:arrows s:c i:255 d:9 d:64 d:9");
        client.server("wada:arrows_clear");
        assertTrue(arrows().isEmpty());
        // Cleared keys are gone: removing or recolouring them does nothing.
        client.server("wada:arrows_remove s:b");
        // Keys b and c were both cleared, so neither packet brings an arrow back.
        client.server("wada:arrows_color s:c i:0");
        assertTrue(arrows().isEmpty());
    }
}
