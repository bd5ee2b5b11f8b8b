/*
 * Drives the booster overlay through server messages on a headless StandInClient and checks what
 * appears on screen. Each wada:booster_make adds a BoosterElement, which is found by walking the
 * Overlay tree. The thanks prompt is the HorizontalLayout that holds the text "Поблагодарить".
 * That prompt is shared by all boosters: pressing O or clicking it sends /thx once and disables
 * it, an excluded booster leaves it off, and a server thanks hides it without sending chat. The
 * mod is loaded once for the whole class, so boosters are picked by the suffix of their name
 * rather than by position.
 */
package ru.oblavan.wada.booster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.HorizontalLayout;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.renderer.contexts.PostOverlay;
import standin.StandInClient;

class BoosterManagerTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /**
     * Depth-first search below root, with root itself excluded, collecting every descendant of the
     * given type in pre-order: a matching child is added before any of its own matches.
     */
    private static <T extends AbstractElement> List<T> find(AbstractElement root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (AbstractElement child : root.getChilds()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            found.addAll(find(child, type));
        }
        return found;
    }

    /** Makes a booster that ends the given millis from now. */
    private static BoosterElement make(int id, String name, long millisLeft, boolean exclude) {
        // The id is spliced in as the last UUID digit, so it must be a single digit. The start is
        // now and the end is now plus millisLeft, so a negative millisLeft gives a booster that
        // has already ended. The booster is then picked by its text ending with name, and get()
        // fails the test if none was added.
        final long now = System.currentTimeMillis();
        client.server("wada:booster_make u:00000000-0000-0000-0000-00000000000" + id + " s:\u26a1 s:" + name
                + " s:Steve s:#3AA0FF l:" + now + " l:" + (now + millisLeft) + " b:" + exclude);
        return find(Overlay.get(), BoosterElement.class).stream()
                .filter(b -> b.getText().getText().endsWith(name)).findFirst().get();
    }

    /**
     * Searches the whole overlay for the first HorizontalLayout with a Text reading
     * "Поблагодарить" anywhere below it; isEnabled on the result tells whether the prompt is
     * offered.
     */
    private static HorizontalLayout prompt() {
        return find(Overlay.get(), HorizontalLayout.class).stream()
                .filter(l -> find(l, Text.class).stream().anyMatch(t -> t.getText().equals("Поблагодарить")))
                .findFirst().get();
    }

    @Test
    void boosterShowsItsTimeAndThePromptSendsThanks() {
        // 3605_500 ms is 3605.5 s, or 1 h 0 min 5.5 s. The tooltip expects 5 seconds, so the extra
        // half second absorbs the few milliseconds that pass before postRender and the remainder
        // is floored.
        final BoosterElement booster = make(1, "x2", 3605_500, false);
        assertEquals("\u26a1 x2", booster.getText().getText());
        assertTrue(find(booster, Text.class).stream().anyMatch(t -> t.getText().equals("Steve")));
        assertTrue(prompt().isEnabled());

        // Hovered, it shows the time left in Russian (the children stay out: they draw with GL).
        booster.getChilds().forEach(child -> child.setEnabled(false));
        booster.setHoverState(true);
        booster.postRender(0, 0, 0, false);
        assertTrue(find(PostOverlay.get(), Text.class).stream()
                .anyMatch(t -> t.getText().equals("Осталось: 1 ч 0 мин 5 сек")), "tooltip");

        // O sends /thx once; the prompt is gone after it.
        client.keyPress(Keyboard.KEY_O);
        // The second press checks that /thx goes out only once per prompt.
        client.keyPress(Keyboard.KEY_O);
        assertEquals(Arrays.asList("/thx"), client.sentChat());
        assertFalse(prompt().isEnabled());

        // An excluded booster brings no prompt; another one does, and a click on it thanks.
        make(2, "x3", 60_000, true);
        // Booster 2 is excluded, so the prompt stays off after the earlier thanks.
        assertFalse(prompt().isEnabled());
        // A booster that is not excluded turns the prompt back on; hovering it and pressing button
        // 0 counts as the click.
        make(3, "x4", 60_000, false);
        prompt().setHoverState(true);
        client.mousePress(0, true);
        assertEquals(Arrays.asList("/thx", "/thx"), client.sentChat());

        // The server's thanks hides the prompt and sends nothing.
        make(4, "x5", 60_000, false);
        client.server("wada:booster_thx");
        assertFalse(prompt().isEnabled());
        assertEquals(2, client.sentChat().size());

        // Only the booster whose UUID ends in 1 is removed, which is the one made first.
        client.server("wada:booster_remove u:00000000-0000-0000-0000-000000000001");
        assertFalse(find(Overlay.get(), BoosterElement.class).contains(booster));
    }

    @Test
    void barRemovesItselfAtItsEnd() {
        // With -1 ms left the end is already past, so the first preRender takes the bar off the
        // overlay.
        final BoosterElement booster = make(7, "x7", -1, false);
        booster.preRender(0, 0, 0);
        assertFalse(find(Overlay.get(), BoosterElement.class).contains(booster));
    }
}
