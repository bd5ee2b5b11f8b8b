// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui;

/**
 * The screen {@link Screen.Builder} makes: the client reads its handlers (never null) and its size.
 */
public final class BuiltScreen implements Screen {

    private final ScreenDrawHandler drawHandler;
    private final ScreenCloseHandler closeHandler;
    private final ScreenInitHandler initHandler;
    private final ScreenResizeHandler resizeHandler;
    private final ScreenUpdateHandler updateHandler;
    private final ScreenKeyTypedHandler keyTypedHandler;
    private int width;
    private int height;

    BuiltScreen(ScreenDrawHandler draw, ScreenCloseHandler close, ScreenInitHandler init,
                ScreenResizeHandler resize, ScreenUpdateHandler update, ScreenKeyTypedHandler keyTyped) {
        this.drawHandler = draw != null ? draw : (screen, mouseX, mouseY, partialTicks) -> { };
        this.closeHandler = close != null ? close : screen -> { };
        this.initHandler = init != null ? init : screen -> { };
        this.resizeHandler = resize != null ? resize : (screen, mc, w, h) -> { };
        this.updateHandler = update != null ? update : screen -> { };
        this.keyTypedHandler = keyTyped != null ? keyTyped : (screen, typedChar, keyCode) -> { };
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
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

    public ScreenResizeHandler getResizeHandler() {
        return resizeHandler;
    }

    public ScreenUpdateHandler getUpdateHandler() {
        return updateHandler;
    }

    public ScreenKeyTypedHandler getKeyTypedHandler() {
        return keyTypedHandler;
    }
}
