/*
 * Checks world-space labels driven by wada:wtext_init, wtext_update and wtext_remove, each keyed
 * by a UUID. init adds a WorldText to the WorldContext with text, position, rotation, a size
 * value, two flags and a colour. update replaces its text and resizes it, and remove deletes it. A
 * message for an unknown UUID changes nothing. The second test checks the world bounding box
 * derived from the text width.
 */
package ru.oblavan.wada.worldtext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.xdark.clientapi.math.AxisAlignedBB;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.contexts.WorldContext;
import ru.oblavan.enginex.util.V3;
import standin.StandInClient;

class WorldTextTest {

    private static final String ID = "u:00000000-0000-0000-0000-0000000000a1";

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /**
     * The direct WorldContext children that are WorldText, in context order.
     */
    private static List<WorldText> texts() {
        return WorldContext.get().getChilds().stream().filter(it -> it instanceof WorldText)
                .map(it -> (WorldText) it).collect(Collectors.toList());
    }

    /**
     * A WorldText's label is its first child.
     */
    private static String text(WorldText worldText) {
        return ((Text) worldText.getChilds().get(0)).getText();
    }

    /**
     * Joins the three coordinates with spaces; each is a double, so 5 prints as 5.0.
     */
    private static String xyz(V3 v) {
        return v.getX() + " " + v.getY() + " " + v.getZ();
    }

    @Test
    void textIsPlacedUpdatedAndRemoved() {
        client.server("wada:wtext_init " + ID + " s:Привет\\sмир d:0.5 d:65.5 d:5 d:10 d:45 d:2 b:false b:false i:16776960");
        assertEquals(1, texts().size());
        final WorldText shown = texts().get(0);
        assertEquals("Привет мир", text(shown));
        assertEquals("0.5 65.5 5.0", xyz(shown.getPos()));
        assertEquals("10.0 45.0 0.0", xyz(shown.getRotation()));
        assertEquals("0.3 0.3 0.3", xyz(shown.getScale()));
        // The colour int 16776960 is 0xFFFF00; the mask drops the top byte before the comparison.
        assertEquals(0xFFFF00, shown.getColor().getDecimal() & 0xFFFFFF);

        final double width = shown.getSize().getX();
        client.server("wada:wtext_update " + ID + " s:Совсем\\sдругой\\sтекст");
        // An update for an unknown UUID leaves the text set by the update before it.
        client.server("wada:wtext_update u:00000000-0000-0000-0000-0000000000ff s:x");
        assertEquals("Совсем другой текст", text(shown));
        assertTrue(shown.getSize().getX() > width);

        // Removing an unknown UUID leaves the single text in place.
        client.server("wada:wtext_remove u:00000000-0000-0000-0000-0000000000ff");
        assertEquals(1, texts().size());
        client.server("wada:wtext_remove " + ID);
        assertTrue(texts().isEmpty());
    }

    @Test
    void worldBoxFollowsTheText() {
        final String id = "u:00000000-0000-0000-0000-0000000000b2";
        client.server("wada:wtext_init " + id + " s:ab d:0 d:70 d:0 d:0 d:0 d:1 b:true b:true i:255");
        final WorldText shown = texts().get(texts().size() - 1);
        // The box for the short text "ab" is the baseline for the width check.
        final AxisAlignedBB small = shown.updateAndGetBoundingBox();

        // The box is as wide as the new text and as deep as it is wide, centred on the point.
        client.server("wada:wtext_update " + id + " s:a\\smuch\\slonger\\sline\\sof\\stext");
        final AxisAlignedBB box = shown.updateAndGetBoundingBox();
        final double width = box.getMaxX() - box.getMinX();
        assertTrue(width > 2 * (small.getMaxX() - small.getMinX()));
        assertEquals(width, box.getMaxZ() - box.getMinZ(), 1e-9);
        // The width equals size x × 0.15 / 16, so a text 160 wide gives a box 1.5 wide. With x at
        // 0 the box is centred on 0.
        assertEquals(shown.getSize().getX() * 0.15 / 16, width, 1e-9);
        assertEquals(0, (box.getMinX() + box.getMaxX()) / 2, 1e-9);
        // Removing this text leaves the context with no stray text for the other test, which
        // expects exactly one.
        client.server("wada:wtext_remove " + id);
    }
}
