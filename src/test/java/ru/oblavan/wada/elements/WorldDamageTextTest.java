/*
 * Checks that wada:entity_damage puts a WorldDamageText holding the damage string into the
 * WorldPostContext near the entity with the given id. The text rises and fades over ticks and is
 * gone after 21 ticks. An id the world lacks adds nothing, and a long id is cut to an int before
 * the entity is looked up.
 */
package ru.oblavan.wada.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.contexts.WorldPostContext;
import standin.StandInClient;

class WorldDamageTextTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /**
     * Collects only the direct children of WorldPostContext.add() that are WorldDamageText; any
     * other element in that context is skipped.
     */
    private static List<WorldDamageText> texts() {
        final List<WorldDamageText> texts = new ArrayList<>();
        for (AbstractElement child : WorldPostContext.add().getChilds())
            if (child instanceof WorldDamageText) texts.add((WorldDamageText) child);
        return texts;
    }

    @Test
    void damageShowsByTheMobThenFadesAndGoes() {
        client.server("wada:entity_damage l:101 s:-5");
        final WorldDamageText damage = texts().get(0);
        final Text label = (Text) damage.getChilds().get(0);
        assertEquals("-5", label.getText());
        // Within 0.3 of the zombie at (2.5, 64, 6.5), at 70 to 100% of its 1.8 high box.
        assertEquals(2.5, damage.getPos().getX(), 0.3);
        assertEquals(6.5, damage.getPos().getZ(), 0.3);
        // Expected y is 64 + 1.8 × 0.85 = 65.53 with a tolerance of 1.8 × 0.15 = 0.27, so anything
        // from 65.26 to 65.80 passes.
        assertEquals(64 + 1.8 * 0.85, damage.getPos().getY(), 1.8 * 0.15);

        // After 10 ticks the alpha must be at most 0.5 and the label's y at or below -20.
        client.tick(10);
        assertTrue(damage.getAbsoluteAlpha() <= 0.5 && label.getPos().getY() <= -20, "half way up and faded");
        // Another 11 ticks, 21 in all, take it past its life, and it is gone from the context.
        client.tick(11);
        assertFalse(texts().contains(damage));
    }

    @Test
    void idIsNarrowedToIntAndAnUnknownOneShowsNothing() {
        // Entity 999 does not exist, so no text reading -7 may appear.
        client.server("wada:entity_damage l:999 s:-7");
        assertTrue(texts().stream().noneMatch(t -> ((Text) t.getChilds().get(0)).getText().equals("-7")));
        // 2^32 + 102 wraps to the skeleton's id.
        client.server("wada:entity_damage l:4294967398 s:-8");
        final WorldDamageText damage = texts().stream()
                .filter(t -> ((Text) t.getChilds().get(0)).getText().equals("-8")).findFirst().get();
        // An x near -2.5 tells the entity with id 102 apart from the one at 2.5.
        assertEquals(-2.5, damage.getPos().getX(), 0.3);
    }
}
