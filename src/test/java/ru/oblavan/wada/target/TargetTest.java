/*
 * Tests the objectives list on the overlay, fed by wada:target_add, target_progress, target_remove
 * and target_view. Each add of type 0, 1 or 2 appends a row under a key: type 0 shows a label and
 * a count, type 1 a ProgressBar, and type 2 a flag that starts fully transparent. Progress turns a
 * row's parts green once the count is reached and white below it. The list height is recomputed
 * from its rows plus gaps, and unknown keys or types change nothing. In string tokens \s stands
 * for a space, as the asserted texts show.
 */
package ru.oblavan.wada.target;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import standin.StandInClient;

class TargetTest {

    private static final Color GREEN = Palette.GREEN.getColor();
    private static final Color WHITE = Palette.WHITE.getColor();

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /** The objectives list on the overlay: the layout whose rows are targets. */
    private static AbstractElement list() {
        // Scans only the overlay's direct children and takes the first one that has a BaseTarget
        // among its own children; it throws AssertionError while no target exists.
        return Overlay.get().getChilds().stream()
                .filter(it -> it.getChilds().stream().anyMatch(row -> row instanceof BaseTarget))
                .findFirst().orElseThrow(AssertionError::new);
    }

    /**
     * Texts of a row's direct Text children in child order, for example the label and then the
     * count, such as [Убить зомби, 0/5].
     */
    private static List<String> texts(AbstractElement row) {
        return row.getChilds().stream().filter(it -> it instanceof Text)
                .map(it -> ((Text) it).getText()).collect(Collectors.toList());
    }

    /**
     * First direct child of the given type, else AssertionError.
     */
    private static <T> T child(AbstractElement row, Class<T> type) {
        return row.getChilds().stream().filter(type::isInstance).map(type::cast)
                .findFirst().orElseThrow(AssertionError::new);
    }

    @Test
    void threeTypesShowProgressAndGo() {
        client.server("wada:target_add s:kill i:0 s:Убить\\sзомби i:5");
        client.server("wada:target_add s:wood i:1 s:Дерево i:10");
        client.server("wada:target_add s:chest i:2 s:Сундук i:1");

        final AbstractElement list = list();
        // rows is the list's live child list, so later sizes and indexes reflect every message
        // sent after this line.
        final List<AbstractElement> rows = list.getChilds();
        assertEquals(3, rows.size());
        assertEquals("[Убить зомби, 0/5]", texts(rows.get(0)).toString());
        final ProgressBar bar = child(rows.get(1), ProgressBar.class);
        assertEquals(0, bar.getProgress());
        // The third child of the type 2 row is its flag; alpha 0 means it starts unseen.
        final AbstractElement flag = rows.get(2).getChilds().get(2);
        assertEquals(0, flag.getColor().getA());
        // The list is as high as its rows and the gaps between them.
        assertEquals(rows.get(0).getSize().getY() + rows.get(1).getSize().getY() + rows.get(2).getSize().getY() + 12,
                list.getSize().getY(), 1e-9);

        // kill reaches 5/5 and turns green. wood at 4 of 10 gives a bar progress of 0.4 and stays
        // white. chest at 1 of 1 turns its flag green.
        client.server("wada:target_progress s:kill i:5");
        client.server("wada:target_progress s:wood i:4");
        client.server("wada:target_progress s:chest i:1");
        assertEquals("[Убить зомби, 5/5]", texts(rows.get(0)).toString());
        assertEquals(GREEN, rows.get(0).getChilds().get(0).getColor());
        assertEquals(WHITE, rows.get(1).getChilds().get(1).getColor());
        assertEquals(0.4, bar.getProgress(), 1e-9);
        assertEquals(GREEN, flag.getColor());

        // The height is taken before the removal to show that the list shrinks afterwards.
        final double height = list.getSize().getY();
        client.server("wada:target_remove s:wood");
        // Removing wood moves chest from index 2 to index 1.
        assertEquals(2, rows.size());
        assertEquals("[Сундук, 1/1]", texts(rows.get(1)).toString());
        assertTrue(list.getSize().getY() < height);

        // target_view switches the enabled flag of the whole list.
        client.server("wada:target_view b:false");
        assertFalse(list.isEnabled());
        client.server("wada:target_view b:true");
        assertTrue(list.isEnabled());

        client.server("wada:target_remove s:kill");
        client.server("wada:target_remove s:chest");
        assertEquals(0, rows.size());
    }

    @Test
    void rowsFollowTheirRules() {
        client.server("wada:target_add s:r1 i:0 s:Первая i:3");
        final AbstractElement list = list();
        final List<AbstractElement> rows = list.getChilds();
        // Rows left by the other test may still be present, so indexes are taken relative to
        // before.
        final int before = rows.size();
        final AbstractElement first = rows.get(before - 1);

        // An unknown key, an unknown type: nothing changes.
        client.server("wada:target_progress s:nope i:3");
        client.server("wada:target_remove s:nope");
        // Type 3 is not one of the row kinds, so r9 adds no row.
        client.server("wada:target_add s:r9 i:3 s:Никакая i:1");
        assertEquals(before, rows.size());

        // Reached, then back below countTo: the row is white again.
        client.server("wada:target_progress s:r1 i:4");
        assertEquals(GREEN, first.getChilds().get(1).getColor());
        client.server("wada:target_progress s:r1 i:2");
        assertEquals("[Первая, 2/3]", texts(first).toString());
        assertEquals(WHITE, first.getChilds().get(0).getColor());

        // The same key again replaces the row, which starts anew at the end.
        client.server("wada:target_add s:r2 i:0 s:Вторая i:1");
        // r2 raises the size to before + 1. The re-added r1 drops its old row at before − 1 and
        // appends a new one, so the size stays before + 1 and the new row is at index before.
        client.server("wada:target_add s:r1 i:0 s:Заново i:7");
        assertEquals(before + 1, rows.size());
        assertFalse(rows.contains(first));
        assertEquals("[Заново, 0/7]", texts(rows.get(before)).toString());

        // A bar to no count is full; a long message wraps and its row grows.
        client.server("wada:target_add s:r3 i:1 s:Очень\\sдлинное\\sзадание\\sдля\\sигрока\\sна\\sсегодня i:0");
        final AbstractElement barRow = rows.get(rows.size() - 1);
        assertEquals(1, child(barRow, ProgressBar.class).getProgress());
        assertTrue(barRow.getSize().getY() - 14 > first.getSize().getY());

        // Removes this test's rows so they do not stay in the list for later tests.
        client.server("wada:target_remove s:r1");
        client.server("wada:target_remove s:r2");
        client.server("wada:target_remove s:r3");
    }
}
