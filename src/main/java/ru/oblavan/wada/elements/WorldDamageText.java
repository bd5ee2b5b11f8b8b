package ru.oblavan.wada.elements;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.opengl.GlStateManager;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.animation.EasingFunc;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.contexts.WorldPostContext;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

/**
 * Damage number for WorldPostContext: centred on its world pos and facing the camera, it rises a
 * little and fades out over one second, then removes itself. Nothing else keeps or removes it.
 */
public final class WorldDamageText extends AbstractElement {

    public WorldDamageText(String text) {
        setScale(new V3(0.15, 0.15, 0.15));
        // WorldPostContext culls by the render box; the text is small and short-lived, so it is
        // always drawn instead.
        setFrustumCulling(false);

        final Text label = new Text(text).setShadow(true);
        label.setOriginAndAlign(Relative.CENTER);
        addChild(label);

        // Turned like WorldText: view yaw and negated pitch, flipped for the front camera.
        onPreTransform(element -> {
            final Entity entity = Enginex.getMinecraft().getRenderViewEntity();
            final V3 rot = getRotation();
            rot.setX(-entity.getPrevRotationPitch());
            rot.setY(entity.getPrevRotationYaw());
            final boolean isThirdPersonFront = (int) Enginex.getClientApi().settingsManager().getOptionValue("thirdPersonView") == 2;
            if (isThirdPersonFront) {
                rot.add(0, 180, 0).multiply(new V3(-1, 1, 1));
            }
        });

        // Wada places the text inside the entity's box, so it is drawn over everything
        // (GL_ALWAYS), then GL_LEQUAL is restored.
        onPreRender(element -> GlStateManager.depthFunc(GL11.GL_ALWAYS));
        onPostRender(element -> GlStateManager.depthFunc(GL11.GL_LEQUAL));

        // The context is never ticked, so the animation drives both the motion and the removal.
        // 40 text units at scale 0.15 is a rise of 6 units, about 0.4 blocks, up the screen.
        Animation.play(this, "damage", 1.0D, EasingFunc.LINEAR, (element, progress) -> {
            label.getPos().setY(-40 * progress);
            setAlpha(1 - progress);
        }).onComplete(element -> WorldPostContext.remove(this));
    }

    @Override
    public final void render(final double partialTicks, final double mouseX, final double mouseY) {
    }
}
