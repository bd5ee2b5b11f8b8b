package ru.oblavan.enginex.element;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.Color;

/**
 * Filled rectangle in its colour over its size; an alpha of 0 draws nothing.
 */
public class Rectangle extends AbstractElement {

    public Rectangle() {

    }

    @Override
    public void render(double partialTicks, double mouseX, double mouseY) {
        final Color renderColor = withAbsoluteAlpha(color);
        if (renderColor.getA() * renderColor.getAlphaMultiplier() <= 0) return;

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // In the world both faces are drawn, so it shows from behind too.
        SimpleDrawer.drawRect(0, 0, size.getX(), size.getY(), renderColor, is3dRender);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4d(1, 1, 1, 1);
    }

    @Override
    public Rectangle clone() {
        return copy(new Rectangle());
    }

    @Override
    public Rectangle copy(AbstractElement buffer) {
        super.copy(buffer);
        return (Rectangle) buffer;
    }
}
