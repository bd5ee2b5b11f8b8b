/*
 * Checks the row of skill cards the mod keeps in the overlay, driven by skill_show, skill_pos_y,
 * skill_activate and skill_remove packets. The row is read through the private layout field by
 * reflection, and each card is read by child index: child 0 is the cooldown bar and child 2 the
 * key text. Both tests share one loaded client, so cards from one test can still be in the row in
 * the other; the second test counts relative to what it finds and removes its own card at the end.
 * Cooldowns are stepped by calling preRender on the bar directly, without drawing.
 */
package ru.oblavan.wada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.ProgressBar;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.Palette;
import standin.Parts;
import standin.StandInClient;

class SkillsOverlayTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /** The row of cards, as the overlay holds it. */
    private static AbstractElement row() {
        try {
            final Field layout = SkillsOverlay.class.getDeclaredField("layout");
            layout.setAccessible(true);
            // SkillsOverlay.get() gives the instance whose layout field is read.
            final AbstractElement row = (AbstractElement) layout.get(SkillsOverlay.get());
            // The row must be attached to the overlay, not just held by the field.
            assertTrue(Overlay.get().getChilds().contains(row));
            return row;
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field becomes a test failure.
            throw new AssertionError(e);
        }
    }

    private static List<String> keys() {
        return row().getChilds().stream().map(card -> key(card).getText()).collect(Collectors.toList());
    }

    private static Text key(AbstractElement card) {
        // Index 2 is the key text; index 0 is the cooldown bar.
        return (Text) card.getChilds().get(2);
    }

    @Test
    void serverShowsActivatesMovesAndRemovesSkills() throws Exception {
        client.server("wada:skill_show s:00000000-0000-0000-0000-0000000000a1 s:wada:skills/dash.png s:Q");
        client.server("wada:skill_show s:00000000-0000-0000-0000-0000000000a2 s:wada:skills/heal.png s:R");
        // Cards appear in the order shown, each key wrapped in brackets.
        assertEquals(Arrays.asList("[Q]", "[R]"), keys());

        client.server("wada:skill_pos_y d:100");
        // A y of 100 places the row at -100.
        assertEquals(-100, row().getPos().getY());

        client.server("wada:skill_activate s:00000000-0000-0000-0000-0000000000a1 d:2.5");
        final AbstractElement dash = row().getChilds().get(0);
        // While cooling down, the key turns light grey.
        assertEquals(Palette.LIGHT_GREY.getColor(), key(dash).getColor());
        final ProgressBar cooldown = (ProgressBar) dash.getChilds().get(0);
        // Activation for 2.5 s starts the bar full, with a timer 2.5 * 1000 = 2500 ms long.
        assertEquals(1, cooldown.getProgress());
        assertEquals(2500, cooldown.getTimerEnd() - cooldown.getTimerStart());

        // A long frame (1000 elapsed partial ticks) moves the bar onto its target, not past it to 0.
        final Field elapsed = Parts.class.getDeclaredField("elapsedPartialTicks");
        // The field is set on the object settingsManager() returns and put back to 0 after one
        // step, so later frames step normally.
        elapsed.setAccessible(true);
        elapsed.setFloat(client.settingsManager(), 1000);
        // The 20 ms wait lets the timer move before the bar steps.
        Thread.sleep(20);
        cooldown.preRender(0, 0, 0);
        elapsed.setFloat(client.settingsManager(), 0);
        // About 2500 - 20 = 2480 ms remain, and the key shows 3 whole seconds.
        assertEquals("3", key(dash).getText());
        assertEquals(Palette.LIGHT_GREY.getColor(), key(dash).getColor());

        client.server("wada:skill_remove s:00000000-0000-0000-0000-0000000000a2");
        assertEquals(1, row().getChilds().size());
        // Removing the second skill keeps the first card object in place.
        assertEquals(dash, row().getChilds().get(0));
    }

    @Test
    void repeatedShowReplacesAndTheKeyComesBackAfterTheCooldown() throws InterruptedException {
        client.server("wada:skill_show s:00000000-0000-0000-0000-0000000000b1 s:wada:skills/a.png s:E");
        final int cards = row().getChilds().size();
        client.server("wada:skill_show s:00000000-0000-0000-0000-0000000000b1 s:wada:skills/a.png s:F");
        // The same id shown again replaces its card, so the count stays the same.
        assertEquals(cards, row().getChilds().size());
        // The replaced card is expected to stay last in the row.
        final AbstractElement card = row().getChilds().get(cards - 1);
        assertEquals("[F]", key(card).getText());

        // 0.01 s is a 10 ms cooldown; the 30 ms sleep that follows lets it run out.
        client.server("wada:skill_activate s:00000000-0000-0000-0000-0000000000b1 d:0.01");
        Thread.sleep(30);
        // The frame's step of the bar, without drawing.
        card.getChilds().get(0).preRender(0, 0, 0);
        assertEquals("[F]", key(card).getText());
        // Once the cooldown ends, the key text comes back and turns colour FFCA42.
        assertEquals(new Color("FFCA42"), key(card).getColor());
        // Removed so the card does not stay in the row shared with the other test.
        client.server("wada:skill_remove s:00000000-0000-0000-0000-0000000000b1");
    }
}
