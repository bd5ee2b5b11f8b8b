// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui;

/**
 * The screen {@link Screen.Builder} makes: the client reads its handlers (never null).
 */
public final class BuiltScreen implements Screen {

    private final ScreenDrawHandler drawHandler;
    private final ScreenCloseHandler closeHandler;
    private final ScreenInitHandler initHandler;
    private final ScreenUpdateHandler updateHandler;
    private final ScreenKeyTypedHandler keyTypedHandler;

    BuiltScreen(ScreenDrawHandler draw, ScreenCloseHandler close, ScreenInitHandler init,
                ScreenUpdateHandler update, ScreenKeyTypedHandler keyTyped) {
        this.drawHandler = draw != null ? draw : (screen, mouseX, mouseY, partialTicks) -> { };
        this.closeHandler = close != null ? close : screen -> { };
        this.initHandler = init != null ? init : screen -> { };
        this.updateHandler = update != null ? update : screen -> { };
        this.keyTypedHandler = keyTyped != null ? keyTyped : (screen, typedChar, keyCode) -> { };
    }

    /** Nothing reads a built screen's size: its handlers draw it. */
    @Override
    public void setSize(int width, int height) {
    }

    public ScreenDrawHandler getDrawHandler() {
        return drawHandler;
    }

    public ScreenCloseHandler getCloseHandler() {
        return closeHandler;
    }

    public ScreenInitHandler getInitHandler() {
        return initHandler;
    }

    public ScreenUpdateHandler getUpdateHandler() {
        return updateHandler;
    }

    public ScreenKeyTypedHandler getKeyTypedHandler() {
        return keyTypedHandler;
    }
}
