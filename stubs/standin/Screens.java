// Stand-in for the game client: its own screens, the survival inventory and the chat input.
package standin;

import dev.xdark.clientapi.gui.Screen;
import dev.xdark.clientapi.gui.ingame.ChatScreen;
import dev.xdark.clientapi.gui.ingame.InventorySurvivalScreen;
import dev.xdark.clientapi.render.FontRenderer;

import org.lwjgl.input.Keyboard;

/**
 * The game's screens: each draws itself and takes the keys; Esc closes them.
 */
public final class Screens {

    private Screens() {
    }

    /** A screen of the game itself. */
    public abstract static class GameScreen implements Screen {
        int width, height;

        @Override
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** Draws in scaled units, GL texturing off. */
        abstract void draw(FontRenderer font, int mouseX, int mouseY);

        void keyTyped(StandInClient client, char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_ESCAPE) client.displayScreen(null);
        }
    }

    /** The survival inventory: a panel with four rows of nine slots. */
    public static final class Inventory extends GameScreen implements InventorySurvivalScreen {
        @Override
        void draw(FontRenderer font, int mouseX, int mouseY) {
            final int left = (width - 176) / 2, top = (height - 166) / 2;
            Drawing.fill(0, 0, width, height, 0x80101010);
            Drawing.fill(left, top, left + 176, top + 166, 0xFFC6C6C6);
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 9; col++) {
                    final int x = left + 8 + col * 18, y = top + 84 + row * 18 + (row == 3 ? 4 : 0);
                    Drawing.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
                }
            }
            font.drawString("Crafting", left + 98, top + 8, 0xFF404040, false);
        }

        @Override
        void keyTyped(StandInClient client, char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_E) client.displayScreen(null);
            else super.keyTyped(client, typedChar, keyCode);
        }
    }

    /** The chat input line: Enter sends what was typed to the server. */
    public static final class ChatInput extends GameScreen implements ChatScreen {
        private final StringBuilder text = new StringBuilder();

        public ChatInput(String start) {
            text.append(start);
        }

        @Override
        void draw(FontRenderer font, int mouseX, int mouseY) {
            Drawing.fill(2, height - 14, width - 2, height - 2, 0x80000000);
            final boolean caret = System.currentTimeMillis() / 300 % 2 == 0;
            font.drawString(text + (caret ? "_" : ""), 4, height - 12, 0xFFE0E0E0, true);
        }

        @Override
        void keyTyped(StandInClient client, char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_RETURN) {
                final String message = text.toString().trim();
                client.displayScreen(null);
                if (!message.isEmpty()) client.chat().sendChatMessage(message);
            } else if (keyCode == Keyboard.KEY_BACK) {
                if (text.length() > 0) text.setLength(text.length() - 1);
            } else if (typedChar >= ' ' && typedChar != 127) {
                text.append(typedChar);
            } else {
                super.keyTyped(client, typedChar, keyCode);
            }
        }
    }
}
