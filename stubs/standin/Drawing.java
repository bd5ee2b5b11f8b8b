// Stand-in for the game client: the tessellator, the font and the item renderer, all in GL immediate mode.
package standin;

import dev.xdark.clientapi.item.ItemStack;
import dev.xdark.clientapi.render.BufferBuilder;
import dev.xdark.clientapi.render.FontRenderer;
import dev.xdark.clientapi.render.RenderItem;
import dev.xdark.clientapi.render.Tessellator;
import dev.xdark.clientapi.render.VertexFormat;

import java.util.Arrays;

import org.lwjgl.opengl.GL11;

/**
 * Draws what the mod asks for. The tessellator keeps the vertices until {@link #draw()}, then emits them between
 * glBegin and glEnd. The font measures 6 units a character and 9 high, and draws each visible character as a filled
 * cell in its colour. Items are coloured squares. Without GL (headless), nothing is drawn and widths still hold.
 */
public final class Drawing implements Tessellator, BufferBuilder, FontRenderer, RenderItem {

    private static final int STRIDE = 9; // x y z u v r g b a
    private static final int[] COLOURS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private final boolean gl;
    private int mode;
    private VertexFormat format;
    private double[] data = new double[STRIDE * 64];
    private int count;
    private final double[] vertex = new double[STRIDE];

    public Drawing(boolean gl) {
        this.gl = gl;
    }

    // --- Tessellator and BufferBuilder

    @Override
    public BufferBuilder getBufferBuilder() {
        return this;
    }

    @Override
    public void begin(int glMode, VertexFormat format) {
        this.mode = glMode;
        this.format = format;
        count = 0;
    }

    @Override
    public BufferBuilder pos(double x, double y, double z) {
        Arrays.fill(vertex, 255);
        vertex[0] = x;
        vertex[1] = y;
        vertex[2] = z;
        vertex[3] = vertex[4] = 0;
        return this;
    }

    @Override
    public BufferBuilder tex(double u, double v) {
        vertex[3] = u;
        vertex[4] = v;
        return this;
    }

    @Override
    public BufferBuilder color(int red, int green, int blue, int alpha) {
        vertex[5] = red;
        vertex[6] = green;
        vertex[7] = blue;
        vertex[8] = alpha;
        return this;
    }

    @Override
    public void endVertex() {
        if ((count + 1) * STRIDE > data.length) data = Arrays.copyOf(data, data.length * 2);
        System.arraycopy(vertex, 0, data, count * STRIDE, STRIDE);
        count++;
    }

    @Override
    public void draw() {
        if (gl && format != null) {
            GL11.glBegin(mode);
            for (int i = 0; i < count; i++) {
                final int o = i * STRIDE;
                if (format.hasColor())
                    GL11.glColor4f((float) data[o + 5] / 255, (float) data[o + 6] / 255, (float) data[o + 7] / 255, (float) data[o + 8] / 255);
                if (format.hasTex()) GL11.glTexCoord2d(data[o + 3], data[o + 4]);
                GL11.glVertex3d(data[o], data[o + 1], data[o + 2]);
            }
            GL11.glEnd();
        }
        count = 0;
    }

    // --- FontRenderer

    @Override
    public int getStringWidth(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            final int skip = codeLength(text, i);
            if (skip > 0) i += skip - 1;
            else width += 6;
        }
        return width;
    }

    @Override
    public int getFontHeight() {
        return 9;
    }

    @Override
    public int drawString(String text, float x, float y, int argb, boolean shadow) {
        if (text == null) return (int) x;
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        if (shadow) drawCells(text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true);
        return (int) drawCells(text, x, y, argb, false) + (shadow ? 1 : 0);
    }

    /** Draws the visible characters as 5x7 cells, a 6-unit advance each; returns the x after the text. */
    private float drawCells(String text, float x, float y, int argb, boolean dark) {
        final boolean texture = gl && GL11.glIsEnabled(GL11.GL_TEXTURE_2D);
        if (texture) GL11.glDisable(GL11.GL_TEXTURE_2D);
        int colour = argb;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            final int skip = codeLength(text, i);
            if (skip == 2) {
                final int index = "0123456789abcdef".indexOf(Character.toLowerCase(text.charAt(i + 1)));
                if (index >= 0) colour = argb & 0xFF000000 | (dark ? (COLOURS[index] & 0xFCFCFC) >> 2 : COLOURS[index]);
                else if (Character.toLowerCase(text.charAt(i + 1)) == 'r') colour = argb;
            } else if (skip == 7) {
                final int rgb = Integer.parseInt(text.substring(i + 1, i + 7), 16);
                colour = argb & 0xFF000000 | (dark ? (rgb & 0xFCFCFC) >> 2 : rgb);
            }
            if (skip > 0) {
                i += skip - 1;
                continue;
            }
            if (c != ' ' && gl) fill(x, y, x + 5, y + 7, colour);
            x += 6;
        }
        if (texture) GL11.glEnable(GL11.GL_TEXTURE_2D);
        return x;
    }

    /** Length of a colour code at i: 2 for § and a character, 7 for ¨ and six hex digits, else 0. */
    private static int codeLength(String text, int i) {
        final char c = text.charAt(i);
        if (c == '\u00A7' && i + 1 < text.length()) return 2;
        if (c == '\u00A8' && i + 6 < text.length() && text.substring(i + 1, i + 7).matches("[0-9a-fA-F]{6}")) return 7;
        return 0;
    }

    // --- RenderItem

    @Override
    public void renderItemAndEffectIntoGUI(ItemStack stack, int x, int y, int argb) {
        if (!gl || stack == null || stack.getItem().getId() == 0) return;
        final int rgb = java.awt.Color.HSBtoRGB(stack.getItem().getId() * 0.618f % 1, 0.6f, 0.9f);
        final int alpha = (argb >>> 24) == 0 ? 255 : argb >>> 24;
        final int r = (rgb >> 16 & 255) * (argb >> 16 & 255) / 255;
        final int g = (rgb >> 8 & 255) * (argb >> 8 & 255) / 255;
        final int b = (rgb & 255) * (argb & 255) / 255;
        final boolean texture = GL11.glIsEnabled(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        fill(x + 1, y + 1, x + 15, y + 15, alpha << 24 | r << 16 | g << 8 | b);
        if (texture) GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    @Override
    public void renderItemOverlayIntoGUI(FontRenderer font, ItemStack stack, int x, int y, String text) {
        if (stack == null || stack.getItem().getId() == 0) return;
        final String label = text != null ? text : stack.getCount() != 1 ? String.valueOf(stack.getCount()) : null;
        if (label != null) font.drawString(label, x + 17 - font.getStringWidth(label), y + 9, 0xFFFFFFFF, true);
    }

    // --- helpers for the client's own drawing

    /** Fills a rectangle in the colour; the caller has texturing off. */
    static void fill(float x1, float y1, float x2, float y2, int argb) {
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f((argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f, (argb >>> 24) / 255f);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x1, y1);
        GL11.glVertex2f(x1, y2);
        GL11.glVertex2f(x2, y2);
        GL11.glVertex2f(x2, y1);
        GL11.glEnd();
    }
}
