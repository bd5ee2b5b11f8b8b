// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.render;

/**
 * A vertex buffer filled as {@code pos(...).tex(...).color(...).endVertex()}.
 */
public interface BufferBuilder {

    /** Starts a batch in a GL mode (GL_LINES, GL_LINE_STRIP, GL_TRIANGLE_STRIP, GL_QUADS...). */
    void begin(int glMode, VertexFormat format);

    BufferBuilder pos(double x, double y, double z);

    BufferBuilder tex(double u, double v);

    /** Components 0-255. */
    BufferBuilder color(int red, int green, int blue, int alpha);

    void endVertex();
}
