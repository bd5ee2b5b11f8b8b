/*
 * Checks leaderboards the server builds in the world with board_init, fills with board_upd,
 * retitles with board_title and removes with board_remove, and their scrolling by mouse wheel.
 * board(n) takes the n-th last child of the world context, and cell() walks the board's element
 * tree to a cell's text. Wheel input is fed by filling LWJGL Mouse's private read buffer so the
 * next tick reads it. Left Ctrl stays released except around one scroll, and Ctrl is expected to
 * make a wheel notch move five rows.
 */
package ru.oblavan.wada.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.contexts.WorldContext;
import standin.StandInClient;
import standin.TestKeys;

class BoardTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
        // Ctrl starts released so a notch moves a single row.
        TestKeys.set(Keyboard.KEY_LCONTROL, false);
    }

    private static Board board(int n) {
        final int size = WorldContext.get().getChilds().size();
        // n = 1 is the board added most recently.
        return (Board) WorldContext.get().getChilds().get(size - n);
    }

    /** The cell's text: row 0 is the header, 1-10 the rows shown. */
    private static String cell(Board board, int row, int column) {
        final AbstractElement layout = board.getChilds().get(0);
        // The layout's first child holds the header row; its second holds up to ten visible rows,
        // so row r is at index r - 1.
        final AbstractElement line = row == 0 ? layout.getChilds().get(0).getChilds().get(1)
                : layout.getChilds().get(1).getChilds().get(0).getChilds().get(row - 1);
        return ((Text) line.getChilds().get(column).getChilds().get(0)).getText();
    }

    /** Queues wheel events in LWJGL's mouse, as the window would, and runs a tick. */
    private static void wheel(int... deltas) throws ReflectiveOperationException {
        // 22 bytes per event: button and state bytes, x and y ints, the wheel int and a long time,
        // 1 + 1 + 4 + 4 + 4 + 8; button -1 means no button.
        final ByteBuffer events = ByteBuffer.allocate(22 * deltas.length);
        for (int delta : deltas) events.put((byte) -1).put((byte) 0).putInt(0).putInt(0).putInt(delta).putLong(0);
        events.flip();
        Mouse.setClipMouseCoordinatesToWindow(false);
        // created set to true makes Mouse act as created, and readBuffer holds the queued events.
        for (String name : new String[]{"created", "readBuffer"}) {
            final Field field = Mouse.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("created") ? (Object) true : events);
        }
        client.tick();
    }

    @Test
    void serverMakesFillsRetitlesAndRemovesABoard() {
        // The title's escaped space reads as a space; after x y z and a yaw of 180 come pairs of
        // column name and width.
        client.server("wada:board_init s:00000000-0000-0000-0000-0000000000c1 s:Top\\splayers d:-20 d:64 d:5 d:180 s:Name d:30 s:Kills d:15");
        final Board board = board(1);
        assertEquals("Top players", board.getTitleText().getText());
        assertEquals(180, board.getRotation().getY());
        assertEquals("#|Name|Kills", cell(board, 0, 0) + "|" + cell(board, 0, 1) + "|" + cell(board, 0, 2));
        ((BoardRow) board.getChilds().get(0).getChilds().get(0).getChilds().get(1)).setColumn(2, "Deaths");
        // setColumn on the header row changes column 2 directly.
        assertEquals("#|Name|Deaths", cell(board, 0, 0) + "|" + cell(board, 0, 1) + "|" + cell(board, 0, 2));

        client.server("wada:board_upd s:00000000-0000-0000-0000-0000000000c1 s:Alice s:12 s:Bob s:7");
        // The top two ranks get a glyph before the number; empty rows show a dash in each column.
        assertEquals("\uE126 1|Alice|12", cell(board, 1, 0) + "|" + cell(board, 1, 1) + "|" + cell(board, 1, 2));
        assertEquals("\uE127 2|Bob|7", cell(board, 2, 0) + "|" + cell(board, 2, 1) + "|" + cell(board, 2, 2));
        assertEquals("4|-|-", cell(board, 4, 0) + "|" + cell(board, 4, 1) + "|" + cell(board, 4, 2));

        client.server("wada:board_title s:00000000-0000-0000-0000-0000000000c1 s:Best");
        assertEquals("Best", board.getTitleText().getText());

        client.server("wada:board_remove s:00000000-0000-0000-0000-0000000000c1");
        assertFalse(WorldContext.get().getChilds().contains(board));
    }

    @Test
    void theWheelScrollsTheHoveredBoardWithinItsRows() throws ReflectiveOperationException {
        final StringBuilder rows = new StringBuilder();
        // Fifteen rows, P1 to P15, with scores 99 down to 85.
        for (int i = 1; i <= 15; i++) rows.append(" s:P").append(i).append(" s:").append(100 - i);
        client.server("wada:board_init s:00000000-0000-0000-0000-0000000000c2 s:Top d:0.5 d:64 d:5 d:0 s:Name d:30 s:Kills d:15");
        client.server("wada:board_upd s:00000000-0000-0000-0000-0000000000c2" + rows);
        final Board board = board(1);
        // Yaw 0 looks toward the board at z 5, so it is hovered.
        client.player().setLook(0, 0);

        // -120 moves one row, -240 two and -30 at least one, 4 in all, so the top row is P5.
        wheel(-120, -240, -30);
        assertEquals("P5", cell(board, 1, 1), "down a row a notch, at least one an event");
        // Fifteen rows with ten shown allow an offset of at most 5, so the top stops at P6 and the
        // bottom is P15.
        wheel(-1200);
        assertEquals("P6", cell(board, 1, 1));
        assertEquals("P15", cell(board, 10, 1));
        TestKeys.set(Keyboard.KEY_LCONTROL, true);
        // With Ctrl one notch moves five rows, from offset 5 back to 0.
        wheel(120);
        TestKeys.set(Keyboard.KEY_LCONTROL, false);
        assertEquals("P1", cell(board, 1, 1), "five rows with Ctrl");
        // Already at the top, scrolling up stays at P1.
        wheel(360);
        assertEquals("P1", cell(board, 1, 1));

        // Yaw 180 looks away, so the wheel leaves the board alone.
        client.player().setLook(180, 0);
        wheel(-120);
        assertEquals("P1", cell(board, 1, 1), "not hovered");
        client.player().setLook(0, 0);

        // Scrolled down four rows, then cut to two rows; the next scroll is expected to keep the
        // top at the first row.
        wheel(-480);
        client.server("wada:board_upd s:00000000-0000-0000-0000-0000000000c2 s:A s:1 s:B s:2");
        wheel(-120);
        assertEquals("A", cell(board, 1, 1), "ten rows or fewer stay at the top");
    }
}
