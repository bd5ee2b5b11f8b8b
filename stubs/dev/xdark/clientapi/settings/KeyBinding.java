// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.settings;

/**
 * A rebindable key. A code of 0 or more is an LWJGL key code; a negative one is a mouse button minus 100.
 */
public interface KeyBinding {

    int getKeyCode();

    String getDescription();

    /**
     * Makes a key binding; the default code is 0 (none).
     */
    final class Builder {

        private int keyCode;
        private String description;

        private Builder() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder keyCode(int keyCode) {
            this.keyCode = keyCode;
            return this;
        }

        /** The controls screen groups bindings by it; the client has no such screen. */
        public Builder category(String category) {
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public KeyBinding build() {
            return new Built(keyCode, description);
        }
    }

    /**
     * The binding {@link Builder} makes; the client rebinds it through {@link #setKeyCode}.
     */
    final class Built implements KeyBinding {

        private final String description;
        private volatile int keyCode;

        Built(int keyCode, String description) {
            this.keyCode = keyCode;
            this.description = description;
        }

        @Override
        public int getKeyCode() {
            return keyCode;
        }

        public void setKeyCode(int keyCode) {
            this.keyCode = keyCode;
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
}
