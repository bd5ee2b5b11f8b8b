/*
 * Opens dialogs from server messages on a headless client and checks both what is shown and which
 * answer index is sent back on wada:dialog_select. The helpers build the open message, find the
 * dialog panel among the overlay children, and decode the single select payload. Outputs are
 * cleared before each test and after every read in sent(), so each call to sent() sees only what
 * happened since the previous one. Answers are shown numbered from 1 but sent counting from 0, so
 * key 2 sends 1.
 */
package ru.oblavan.wada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Mask;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.renderer.contexts.PostOverlay;
import standin.Screens;
import standin.StandInClient;

class DialogManagerTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
        client.tick();
    }

    @BeforeEach
    void clear() {
        // Clears the payloads and sounds recorded by earlier tests.
        client.clearOutputs();
    }

    /** A dialog with one message: title, focus, post-overlay, timeout, delay, closeOnEsc, then the answers. */
    private static void open(boolean focus, double timeout, double delay, boolean closeOnEsc, String... answers) {
        // An empty afterClick means no second message follows.
        openWithMore(focus, timeout, delay, closeOnEsc, "", answers);
    }

    /** The same with one message more, shown on the first answer. */
    private static void openWithMore(boolean focus, double timeout, double delay, boolean closeOnEsc, String afterClick,
                                     String... answers) {
        // The fields come in this order: title, focus, post-overlay (always false here), timeout,
        // delay, closeOnEsc, then a message count of 1 with its icon and text.
        final StringBuilder line = new StringBuilder("wada:copen_dialog s:Старик b:" + focus + " b:false d:" + timeout
                + " d:" + delay + " b:" + closeOnEsc + " i:1 s:icon.png s:Здравствуй");
        // The second list is either empty or one message, which is shown after the first answer.
        line.append(afterClick.isEmpty() ? " i:0" : " i:1 s:icon.png s:" + afterClick);
        for (String answer : answers) line.append(" s:").append(answer);
        client.server(line.toString());
        // One tick so the dialog is built before the test looks at it.
        client.tick();
    }

    /** The answer index sent in the only wada:dialog_select payload, or -1 when none was sent. */
    private static int sent() {
        final List<StandInClient.Payload> selects = new ArrayList<>();
        for (StandInClient.Payload payload : client.payloads())
            if (payload.channel.equals("wada:dialog_select")) selects.add(payload);
        if (selects.isEmpty()) return -1;
        // More than one select message, or bytes left after the int, fails the test.
        assertEquals(1, selects.size());
        final ByteBuf data = Unpooled.wrappedBuffer(selects.get(0).data);
        final int index = data.readInt();
        assertFalse(data.isReadable());
        client.clearOutputs();
        return index;
    }

    /**
     * Searches Overlay and then PostOverlay for a Mask that has answer elements anywhere beneath
     * it.
     */
    private static Mask panel() {
        for (AbstractElement element : Overlay.get().getChilds())
            if (element instanceof Mask && !answers(element).isEmpty()) return (Mask) element;
        for (AbstractElement element : PostOverlay.get().getChilds())
            if (element instanceof Mask && !answers(element).isEmpty()) return (Mask) element;
        throw new AssertionError("no dialog panel");
    }

    /**
     * Collects answer elements depth first and does not search inside an answer element.
     */
    private static List<DialogManager.AnswerElement> answers(AbstractElement root) {
        final List<DialogManager.AnswerElement> found = new ArrayList<>();
        for (AbstractElement child : root.getChilds()) {
            if (child instanceof DialogManager.AnswerElement) found.add((DialogManager.AnswerElement) child);
            else found.addAll(answers(child));
        }
        return found;
    }

    private static double width(String text) {
        // Font widths are doubled to convert them into the text units used by element sizes.
        return client.fontRenderer().getStringWidth(text) * 2;
    }

    @Test
    void showsTheDialogAndSendsTheAnswerByNumber() {
        // The panel is placed at 12, -200, as asserted below; the third flag is not checked here.
        client.server("wada:dialog_settings d:12 d:-200 b:true");
        open(true, 0, 0, false, "Да", "Нет", "Может");

        assertTrue(client.currentScreen() != null, "a focused dialog opens its screen");
        final Mask panel = panel();
        assertTrue(panel.isEnabled());
        assertEquals(12, panel.getPos().getX());
        assertEquals(-200, panel.getPos().getY());
        final List<DialogManager.AnswerElement> answers = answers(panel);
        assertEquals(3, answers.size());
        // "2. Нет", the LMB hint in Russian beside it.
        final Text second = (Text) answers.get(1).getChilds().get(0);
        assertEquals("2. Нет", second.getText());
        assertEquals(width("2. Нет"), second.getSize().getX());
        final Text lmb = (Text) answers.get(1).getChilds().get(1).getChilds().get(0);
        assertEquals(width("ЛКМ"), lmb.getSize().getX());
        assertTrue(client.sounds().stream().anyMatch(s -> s.getLocation().getPath().equals("sounds/ui/toast/in.ogg")));

        // Key 2 picks the second answer, which is sent as 1.
        client.keyPress(Keyboard.KEY_2);
        assertEquals(1, sent());
        assertNull(client.currentScreen(), "answering closes the dialog's screen");
        // Closed: keys no longer reach it.
        assertTrue(client.keyPress(Keyboard.KEY_RETURN));
        assertEquals(-1, sent());
    }

    @Test
    void selectionWrapsAtBothEnds() {
        open(false, 0, 0, false, "А", "Б", "В");
        // Up from the first answer wraps round to the last, index 2.
        client.keyPress(Keyboard.KEY_UP);
        client.keyPress(Keyboard.KEY_RETURN);
        assertEquals(2, sent());

        open(false, 0, 0, false, "А", "Б", "В");
        // Taking 120 as one step, the two rolls net two steps down from the first answer, which
        // lands on the third, index 2.
        client.wheel(240);
        client.wheel(-120 * 4);
        client.keyPress(Keyboard.KEY_RETURN);
        assertEquals(2, sent());

        // Digits above the count wrap too: 5 of 3 is the second answer.
        open(false, 0, 0, false, "А", "Б", "В");
        client.keyPress(Keyboard.KEY_5);
        assertEquals(1, sent());
    }

    @Test
    void answersWaitForTheDelayAndContinueGoesFirst() {
        // With a delay of 1 and a follow-up message, the first message shows only a Continue
        // entry.
        openWithMore(false, 0, 1, false, "Дальше", "Да", "Нет");
        // A pending message: one Continue entry, answerable at once, in Russian.
        List<DialogManager.AnswerElement> answers = answers(panel());
        assertEquals(1, answers.size());
        assertEquals(width("Продолжить"), answers.get(0).getChilds().get(0).getSize().getX());
        // Return on Continue shows the pending message and sends nothing; both answers then
        // appear.
        client.keyPress(Keyboard.KEY_RETURN);
        assertEquals(-1, sent());
        assertEquals(2, answers(panel()).size());

        // Now the delay of 1 s holds the answers back.
        client.keyPress(Keyboard.KEY_DOWN);
        client.keyPress(Keyboard.KEY_RETURN);
        client.mousePress(0, true);
        client.tick(5);
        assertEquals(-1, sent());
        // After 20 more ticks the delay is over, and Return sends the answer chosen earlier with
        // Down, index 1.
        client.tick(20);
        client.keyPress(Keyboard.KEY_RETURN);
        assertEquals(1, sent());

        // No answers: a lone Continue sends 1; a single answer leaves the digits alone.
        open(false, 0, 0, false);
        client.keyPress(Keyboard.KEY_RETURN);
        assertEquals(1, sent());
        open(false, 0, 0, false, "Ладно");
        assertTrue(client.keyPress(Keyboard.KEY_1));
        assertEquals(-1, sent());
        // The left click answers the only answer, index 0.
        client.mousePress(0, true);
        assertEquals(0, sent());
    }

    @Test
    void timeoutAnswersOnceTheDelayEnds() throws InterruptedException {
        // The 0.01 s timeout expires during the 30 ms sleep, but the 0.5 s delay holds the answer
        // back on the first tick. Within 15 more ticks the timeout sends the first answer, 0, and
        // it does so only once.
        open(false, 0.01, 0.5, false, "А", "Б");
        Thread.sleep(30);
        client.tick();
        assertEquals(-1, sent());
        client.tick(15);
        assertEquals(0, sent());
        client.tick(5);
        assertEquals(-1, sent());
    }

    @Test
    void escapeClosesOrAnswersAndTheServerCanCloseOrClear() {
        open(true, 0, 0, true, "А", "Б");
        // With closeOnEsc, Escape closes the dialog without answering.
        client.keyPress(Keyboard.KEY_ESCAPE);
        assertNull(client.currentScreen());
        assertEquals(-1, sent());
        // With closeOnEsc, another screen closes the dialog and is itself refused.
        open(true, 0, 0, true, "А", "Б");
        client.displayScreen(new Screens.Inventory());
        assertNull(client.currentScreen());
        assertTrue(client.keyPress(Keyboard.KEY_RETURN));
        assertEquals(-1, sent());

        open(true, 0, 0, false, "А", "Б");
        // Without closeOnEsc, Escape answers with the selected entry: the second one after a
        // single Down, index 1.
        client.keyPress(Keyboard.KEY_DOWN);
        client.keyPress(Keyboard.KEY_ESCAPE);
        assertEquals(1, sent());

        // A focused dialog takes its screen back every tick, until the server closes it.
        open(true, 0, 0, false, "А", "Б");
        client.displayScreen(null);
        client.tick();
        assertTrue(client.currentScreen() != null);
        // The dialog is cleared and then closed; after the next tick no screen comes back and keys
        // are no longer taken.
        client.server("wada:clear_dialog");
        client.server("wada:close_dialog");
        client.tick();
        assertNull(client.currentScreen());
        assertTrue(client.keyPress(Keyboard.KEY_RETURN));
        assertEquals(-1, sent());
        // panel() still finds the panel, so its answer elements remain after closing while the
        // message list is emptied.
        assertTrue(panel().getChilds().get(0).getChilds().get(1).getChilds().isEmpty(), "clear_dialog drops the messages");
    }
}
