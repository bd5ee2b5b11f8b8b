/*
 * Shows a text label in the world as a vertical layout holding one centered Text child, at a small
 * base scale and with an outline. When asked, it turns to face the camera on pitch, yaw or both
 * through a hook that runs before each transform. The constructor sizes the render box after
 * adding the text, and setText redoes that sizing after changing the value.
 */
package ru.oblavan.wada.worldtext;

import dev.xdark.clientapi.entity.Entity;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.element.VerticalLayout;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

public final class WorldText extends VerticalLayout {

    private final Text text;

    public WorldText(String text, boolean lookAtPlayerX, boolean lookAtPlayerY) {
        setInset(new V3(14, 14));
        setOrigin(new V3(0.5, 0.5, 0.5));
        setScale(new V3(0.15, 0.15, 0.15));

        setOutline(16.65);

        this.text = new Text(text);
        this.text.setLineHeight(24)
                .setOrigin(Relative.CENTER)
                .setAlign(new V3(0.5, 0.5, 0.5))
                .setPos(new V3(0, 0, -0.05));

        addChild(this.text);

        // Depth reuses the width, so the render box is as deep as it is wide.
        setRenderSize(new V3(size.getX(), size.getY(), size.getX()));

        // The hook is registered only when at least one axis follows the camera; otherwise the
        // rotation stays as set from outside.
        if (lookAtPlayerX || lookAtPlayerY) {
            this.onPreTransform(elem -> {
                Entity entity = Enginex.getMinecraft().getRenderViewEntity();

                V3 rot = getRotation();

                // Pitch is negated from the view entity's previous rotation pitch, while yaw is
                // copied unchanged.
                if (lookAtPlayerX)
                    rot.setX(-entity.getPrevRotationPitch());
                if (lookAtPlayerY)
                    rot.setY(entity.getPrevRotationYaw());

                // When thirdPersonView is 2, yaw turns by 180 and pitch flips sign so the text
                // faces the front camera; only the axes set above from the camera are changed.
                boolean isThirdPersonFront = (int) Enginex.getClientApi().settingsManager().getOptionValue("thirdPersonView") == 2;
                if (isThirdPersonFront) {
                    rot.add(0, lookAtPlayerY ? 180 : 0, 0).multiply(new V3(lookAtPlayerX ? -1 : 1, 1, 1));
                }
            });
        }
    }

    public final void setText(String text) {
        this.text.setValue(text);
        // The layout is rescaled before size is read on the next line, so the render box follows
        // the new text.
        rescale();
        setRenderSize(new V3(size.getX(), size.getY(), size.getX()));
    }

}
