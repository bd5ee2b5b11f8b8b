package ru.oblavan.enginex.element;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.V3;

/**
 * Rectangle with cut corners and an outline. Corner flags are indexed 0 top-left, 1 top-right,
 * 2 bottom-right, 3 bottom-left, all on by default. No outline is drawn until a width is set;
 * without an outline colour it takes the fill colour.
 */
public class CarvedRectangle extends AbstractElement {

    private double carveSize;
    private boolean[] carveCorners = {true, true, true, true};
    private double outline;
    private Color outlineColor;

    public CarvedRectangle() {
        this(0D);
    }

    public CarvedRectangle(double carveSize) {
        // Set directly: subclasses override setCarveSize with code that needs their own fields.
        this.carveSize = carveSize;
    }

    public double getCarveSize() {
        return carveSize;
    }

    public CarvedRectangle setCarveSize(double carveSize) {
        this.carveSize = carveSize;
        return this;
    }

    public CarvedRectangle setCarveCorners(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        this.carveCorners = new boolean[]{topLeft, topRight, bottomRight, bottomLeft};
        return this;
    }

    /**
     * A copy, because SimpleDrawer clears flags in the array it is given.
     */
    public boolean[] getCarveCorners() {
        return carveCorners.clone();
    }

    /**
     * Width of the outline; 0 draws none.
     */
    public CarvedRectangle setOutline(double outline) {
        this.outline = outline;
        return this;
    }

    public CarvedRectangle setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
        return this;
    }

    @Override
    public void render(double partialTicks, double mouseX, double mouseY) {
        final Color fill = withAbsoluteAlpha(color);
        final Color line = withAbsoluteAlpha(outlineColor != null ? outlineColor : color);
        final boolean drawFill = fill.getA() * fill.getAlphaMultiplier() > 0;
        final boolean drawLine = outline > 0 && line.getA() * line.getAlphaMultiplier() > 0;
        if (!drawFill && !drawLine) return;

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        if (drawLine) {
            SimpleDrawer.drawOutlinedCarvedRect(new V3(), size, carveSize, is3dRender, getCarveCorners(),
                    fill, line, outline, is3dRender);
        } else {
            SimpleDrawer.drawCarvedRect(0, 0, size.getX(), size.getY(), carveSize, is3dRender, getCarveCorners(), fill);
        }
        GL11.glDisable(GL11.GL_BLEND);
    }

    @Override
    public CarvedRectangle clone() {
        return copy(new CarvedRectangle());
    }

    @Override
    public CarvedRectangle copy(AbstractElement buffer) {
        super.copy(buffer);
        final CarvedRectangle rectangle = (CarvedRectangle) buffer;
        rectangle.carveSize = carveSize;
        rectangle.carveCorners = carveCorners.clone();
        rectangle.outline = outline;
        rectangle.outlineColor = outlineColor != null ? outlineColor.clone() : null;
        return rectangle;
    }
}
