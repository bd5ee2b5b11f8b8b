// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.render;

/**
 * What a vertex holds; the constants are in {@link DefaultVertexFormats}.
 */
public final class VertexFormat {

    private final boolean hasTex;
    private final boolean hasColor;

    VertexFormat(boolean hasTex, boolean hasColor) {
        this.hasTex = hasTex;
        this.hasColor = hasColor;
    }

    public boolean hasTex() {
        return hasTex;
    }

    public boolean hasColor() {
        return hasColor;
    }
}
