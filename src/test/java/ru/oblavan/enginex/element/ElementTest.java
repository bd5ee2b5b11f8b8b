package ru.oblavan.enginex.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.xdark.clientapi.resource.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.V3;
import standin.StandInClient;

class ElementTest {

    /** Text units a character: the font's 6, doubled. */
    private static final double CHAR = 12, LINE = 18;

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    private static V3 size(Text text) {
        return text.getSize();
    }

    @Test
    void textWrapsAtSpacesWithinTheWidth() {
        final Text text = new Text("aa bb cc");
        // "aa bb cc" is 8 characters, so it is 8 x 12 = 96 wide.
        assertEquals(8 * CHAR, size(text).getX());
        // A limit of 60 fits "aa bb" (5 characters) on the first line and moves "cc" to a second
        // line: width 60, two lines.
        text.setAutoSkip(5 * CHAR);
        assertEquals(5 * CHAR, size(text).getX());
        assertEquals(2 * LINE, size(text).getY());

        // A word wider than the limit keeps a line of its own; "\n" breaks too; 0 turns wrapping off.
        text.setValue("aaaaaaaa b c\nd");
        // The lines are "aaaaaaaa", then "b c", then "d" after the newline: 3 lines, with the long
        // word giving the width of 96.
        assertEquals(8 * CHAR, size(text).getX());
        assertEquals(3 * LINE, size(text).getY());
        text.setAutoSkip(0);
        // Without wrapping, only the newline splits the text, so there are two lines.
        assertEquals(2 * LINE, size(text).getY());

        // Colour codes written with '&' take no width; keys are looked up; the line height is set.
        assertEquals(2 * CHAR, size(new Text("&6ab")).getX());
        // A translation key is measured by its looked-up text, which is 3 characters here, and not
        // by the key itself.
        assertEquals(3 * CHAR, size(new Text("i18n.wada.dialog.answer.lbm")).getX());
        // Two values give two lines; at a line height of 24 the height is 2 x 24 = 48.
        assertEquals(48, size(new Text("a", "b").setLineHeight(24)).getY());
    }

    @Test
    void layoutsFitTheirEnabledChildren() {
        final Rectangle a = new Rectangle().setSize(new V3(10, 4)), b = new Rectangle().setSize(new V3(20, 8));
        final Rectangle off = new Rectangle().setSize(new V3(50, 50)).setEnabled(false);
        final HorizontalLayout row = new HorizontalLayout(5);
        row.addChild(a, off, b);
        // The row's width is 10 + 5 + 20 = 35, and the disabled 50 x 50 child adds nothing. Its
        // height is that of the tallest enabled child, 8, and b starts at 10 + 5 = 15.
        assertEquals(35, row.getSize().getX(), "the trailing spacing is dropped");
        assertEquals(8, row.getSize().getY());
        assertEquals(15, b.getAbsolutePos().getX());

        final Rectangle c = new Rectangle().setSize(new V3(10, 4)), d = new Rectangle().setSize(new V3(20, 8));
        final VerticalLayout column = new VerticalLayout(5);
        column.addChild(c, d);
        // The column's width is the widest child, 20, and its height is 4 + 5 + 8 = 17. d starts
        // at 4 + 5 = 9.
        assertEquals(20, column.getSize().getX());
        assertEquals(17, column.getSize().getY());
        assertEquals(9, d.getAbsolutePos().getY());
        column.setInset(new V3(3, 2));
        // The insets are added on both sides: 20 + 2 x 3 = 26 and 17 + 2 x 2 = 21.
        assertEquals(26, column.getSize().getX());
        assertEquals(21, column.getSize().getY());
        c.setEnabled(false);
        d.setEnabled(false);
        // rescale is called after the children are disabled and before the size is read.
        column.rescale();
        assertEquals(4, column.getSize().getY(), "no enabled child: only the insets");
    }

    @Test
    void progressBarTimerRunsFromFullToEmpty() {
        final ProgressBar bar = new ProgressBar(1);
        bar.setSize(new V3(200, 10));
        final long now = System.currentTimeMillis();
        // The timer started 7 s ago and ends in 3 s, so 3 of its 10 seconds remain and the
        // progress is 0.3, counting down from full.
        bar.setTimer(now - 7000, now + 3000);
        bar.preRender(0, 0, 0);
        assertEquals(0.3, bar.getProgress(), 0.01);

        // The timer ended 1 ms ago, so both the render progress and the bar's width are 0.
        bar.setTimer(now - 2000, now - 1);
        bar.preRender(0, 0, 0);
        assertEquals(0, bar.getRenderProgress());
        assertEquals(0, bar.getBar().getSize().getX());
    }

    @Test
    void imageShowsItsLatestTextureAndClonesWithoutOne() {
        final Image image = new Image("\uE126");
        image.setTexture(ResourceLocation.of("wada", "a.png"));
        // getTexture gives the texture set last, in the form namespace:path.
        assertEquals("wada:a.png", image.getTexture());
        // A clone of an image that never had a texture reports an empty string.
        assertEquals("", ((Image) new Image().clone()).getTexture());
    }

    @Test
    void buttonCloneKeepsItsColoursAndState() {
        final Color own = new Color(0.2, 0.4, 0.6, 1);
        final Button button = new Button("a");
        button.setColor(own);
        button.setActive(false);
        final Button copy = (Button) button.clone();
        // The five ticks let state changes show in the colour before it is read.
        client.tick(5);
        assertEquals(own.getDecimal(), copy.getColor().getDecimal());
        copy.setActive(true);
        client.tick(5);
        // The copy keeps the custom colour both while inactive and after it is activated.
        assertEquals(own.getDecimal(), copy.getColor().getDecimal());
    }
}
