// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.gui;

/**
 * A GUI screen. Screens made by {@link Builder} are {@link BuiltScreen}s, which hand the client their handlers.
 */
public interface Screen {

    /** Resizes the screen, in scaled units. */
    void setSize(int width, int height);

    /**
     * Makes a screen from handlers; a handler left unset does nothing.
     */
    final class Builder {

        private ScreenDrawHandler draw;
        private ScreenCloseHandler close;
        private ScreenInitHandler init;
        private ScreenUpdateHandler update;
        private ScreenKeyTypedHandler keyTyped;

        private Builder() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder draw(ScreenDrawHandler handler) {
            this.draw = handler;
            return this;
        }

        public Builder close(ScreenCloseHandler handler) {
            this.close = handler;
            return this;
        }

        public Builder init(ScreenInitHandler handler) {
            this.init = handler;
            return this;
        }

        /** The window keeps its size, so the client never calls this handler. */
        public Builder resize(ScreenResizeHandler handler) {
            return this;
        }

        public Builder update(ScreenUpdateHandler handler) {
            this.update = handler;
            return this;
        }

        public Builder keyTyped(ScreenKeyTypedHandler handler) {
            this.keyTyped = handler;
            return this;
        }

        public Screen build() {
            return new BuiltScreen(draw, close, init, update, keyTyped);
        }
    }
}
