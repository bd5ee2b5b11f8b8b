package ru.oblavan.wada.arrows;

import dev.xdark.clientapi.resource.ResourceLocation;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

/**
 * A one-block arrow lying flat at a world point, turned about the vertical towards particlePoint,
 * or towards the player when there is none. The outline texture is drawn under the arrow texture,
 * and only the arrow is tinted with the element's colour, read every frame.
 */
public final class PathArrow extends AbstractElement {
    /**
     * Registered by PathArrows under these paths; both images point to their top edge.
     */
    private static final ResourceLocation ARROW = ResourceLocation.of("wada/arrows/arrow.png");
    private static final ResourceLocation OUTLINE = ResourceLocation.of("wada/arrows/arrow_outline.png");

    private final V3 particlePoint;

    public PathArrow(V3 point) {
        this(point, null);
    }

    public PathArrow(V3 point, V3 particlePoint) {
        this.particlePoint = particlePoint;
        setPos(point);
        setSize(new V3(16, 16));
        setOrigin(Relative.CENTER);
        setRenderSize(new V3(16, 16, 16));
        // Rotating -90 about X lays the texture flat with its top edge pointing at yaw 0 (+Z).
        setRotation(new V3(-90, 0, 0));

        onPreTransform(element -> {
            final V3 target = this.particlePoint != null ? this.particlePoint : V3.playerPos;
            final double dx = target.getX() - pos.getX();
            final double dz = target.getZ() - pos.getZ();
            // Same sense as the game's yaw: 0 faces +Z, 90 faces -X. A target straight above or
            // below keeps the last direction.
            if (dx != 0 || dz != 0) {
                getRotation().setY(Math.toDegrees(Math.atan2(-dx, dz)));
            }
        });
    }

    @Override
    public final void render(double partialTicks, double mouseX, double mouseY) {
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_CULL_FACE);

        GL11.glColor4d(1, 1, 1, getAbsoluteAlpha());
        drawTexture(OUTLINE, -0.05);
        // Negative Z is up once laid flat, so the arrow sits just above its outline.
        applyColor();
        drawTexture(ARROW, -0.1);

        GL11.glEnable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4d(1, 1, 1, 1);
    }

    private void drawTexture(ResourceLocation texture, double z) {
        Enginex.getClientApi().renderEngine().bindTexture(texture);
        GL11.glPushMatrix();
        GL11.glTranslated(0, 0, z);
        // The texture is as large as the quad, so it is drawn once over the whole size.
        SimpleDrawer.drawModalRectWithCustomSizedTexture(0, 0, 0, 0, size.getX(), size.getY(), size.getX(), size.getY());
        GL11.glPopMatrix();
    }
}
