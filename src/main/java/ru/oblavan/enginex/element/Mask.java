package ru.oblavan.enginex.element;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.Palette;

/**
 * Carved rectangle that clips its children, and the mouse hover over them, to its own shape. The
 * shape is written into the stencil buffer: each mask raises the stencil by one inside itself
 * where the enclosing masks already let drawing through, and lowers it again after its children,
 * so masks nest.
 */
public class Mask extends CarvedRectangle {

    /**
     * Masks being drawn right now, outermost first; the stencil value inside all of them.
     */
    private static int depth;

    /**
     * False for a mask that only clips and draws nothing itself, like the marquee in
     * BoosterElement that scrolls a name over the bar under it.
     */
    private final boolean drawShape;

    public Mask() {
        this(true);
    }

    public Mask(boolean drawShape) {
        this.drawShape = drawShape;
    }

    @Override
    public void render(double partialTicks, double mouseX, double mouseY) {
        if (depth == 0) {
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            GL11.glStencilMask(0xFF);
            GL11.glClearStencil(0);
            GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
        }
        writeShape(depth, GL11.GL_INCR);
        depth++;
        GL11.glStencilFunc(GL11.GL_EQUAL, depth, 0xFF);

        if (drawShape) super.render(partialTicks, mouseX, mouseY);
    }

    @Override
    public void postRender(double partialTicks, double mouseX, double mouseY, boolean isInteractive) {
        super.postRender(partialTicks, mouseX, mouseY, isInteractive && isMouseOver());

        depth--;
        if (depth == 0) {
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            // A write mask of 0 keeps later draws from changing the stencil.
            GL11.glStencilMask(0);
            return;
        }
        writeShape(depth + 1, GL11.GL_DECR);
        GL11.glStencilFunc(GL11.GL_EQUAL, depth, 0xFF);
    }

    /**
     * Changes the stencil by the operation wherever the shape covers the given value, with colour
     * writes off. The shape is drawn opaque so no alpha test drops it.
     */
    private void writeShape(int value, int operation) {
        GL11.glStencilMask(0xFF);
        GL11.glStencilFunc(GL11.GL_EQUAL, value, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, operation);
        GL11.glColorMask(false, false, false, false);
        SimpleDrawer.drawCarvedRect(0, 0, size.getX(), size.getY(), getCarveSize(), is3dRender, getCarveCorners(), Palette.WHITE.getColor());
        GL11.glColorMask(true, true, true, true);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
    }

    @Override
    public Mask clone() {
        return copy(new Mask(drawShape));
    }

    @Override
    public Mask copy(AbstractElement buffer) {
        super.copy(buffer);
        return (Mask) buffer;
    }
}
