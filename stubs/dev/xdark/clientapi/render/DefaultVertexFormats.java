// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.render;

/**
 * The vertex formats the game knows.
 */
public final class DefaultVertexFormats {

    public static final VertexFormat POSITION = new VertexFormat(false, false);
    public static final VertexFormat POSITION_TEX = new VertexFormat(true, false);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(true, true);

    private DefaultVertexFormats() {
    }
}
