/*
 * Draws a marker in the world at this element's position: two rings tilted -90 degrees about X
 * that spin in opposite directions, a vertical beam in the marker colour, and an icon panel at the
 * top of the beam that can carry an owner label. Before each transform, the beam and panel are
 * turned toward the rendering entity and sized by its distance, and the distance label is shown
 * only while the entity's look ray hits a box around the panel. Before rendering, the marker is
 * shifted so its X and Z offsets from the player are each clamped to 200 blocks. The element
 * starts at scale zero and grows to full size over 0.3 seconds.
 */
package ru.oblavan.wada.elements;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.math.Vec3d;
import dev.xdark.clientapi.opengl.GlStateManager;
import dev.xdark.clientapi.resource.ResourceLocation;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.animation.EasingFunc;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.CarvedRectangle;
import ru.oblavan.enginex.element.Image;
import ru.oblavan.enginex.element.Rectangle;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;
import ru.oblavan.wada.util.AxisAlignedBB;

public final class WorldMarker extends AbstractElement {
    static {
        // Runs once per class load and registers both ring textures under the paths that the two
        // ring images below look up in the "minecraft" namespace.
        Enginex.getTextureManager().loadTextureFromUrl("https://storage.example/assets/marker_circle_base.png", "textures/marker/marker_circle_base.png", "c8ac4a234a7c96b143b20f321e89b91e8098a9f5");
        Enginex.getTextureManager().loadTextureFromUrl("https://storage.example/assets/marker_circle_in.png", "textures/marker/marker_circle_in.png", "cf53ebc5ef577ddced4f6bec6d0c906aa4cd51b8");
    }

    public WorldMarker(final String texture, final Color markerColor) {
        // An empty owner means no owner label is created.
        this(texture, markerColor, "");
    }
    public WorldMarker(final String texture, final Color markerColor, final String owner) {
        // Zero scale keeps the marker invisible until the "in" animation at the end of the
        // constructor raises it to 1; render distance -1 and disabled culling keep it drawn at any
        // range.
        getScale().set(0.0D);
        setWorldRenderDistance(-1.0D);
        setFrustumCulling(false);
        setRenderSize(new V3());

        final Image circleOut = new Image(ResourceLocation.of("minecraft", "textures/marker/marker_circle_base.png"));
        circleOut.setOrigin(Relative.CENTER)
                .setAlign(Relative.CENTER)
                .setSize(new V3(10.0D, 10.0D, 10.0D))
                .setRotation(new V3(-90.0D, 0.0D, 0.0D))
                .setPos(new V3(0.0D, -0.1D, 0.0D));
        addChild(circleOut);
        final Image circleIn = new Image(ResourceLocation.of("minecraft", "textures/marker/marker_circle_in.png"));
        circleIn.setOrigin(Relative.CENTER)
                .setAlign(Relative.CENTER)
                .setSize(new V3(5.0D, 5.0D, 5.0D))
                .setRotation(new V3(-90.0D, 0.0D, 0.0D))
                .setPos(new V3(0.0D, -0.1D, 0.0D));
        addChild(circleIn);

        // Each ring makes one full turn every 3 seconds and repeats, the inner one turning the
        // opposite way.
        Animation.play(circleOut, "play", 3.0D, EasingFunc.LINEAR, (animatable, progress) -> circleOut.getRotation().setY(360.0D * progress)).setRepeat(true);
        Animation.play(circleIn, "play", 3.0D, EasingFunc.LINEAR, (animatable, progress) -> circleIn.getRotation().setY(-360.0D * progress)).setRepeat(true);

        // The beam's width and height set here are replaced on every frame by the pre-transform
        // handler.
        final Rectangle laser = new Rectangle();
        laser.setOrigin(Relative.BOTTOM)
                .setAlign(Relative.TOP)
                .setSize(new V3(2.0D, 100.0D, 0.0D))
                .setColor(markerColor);
        addChild(laser);

        final CarvedRectangle imageHolder = new CarvedRectangle(1.0D);
        imageHolder.setOrigin(Relative.CENTER)
                .setAlign(Relative.CENTER)
                .setSize(new V3(12.0D, 12.0D, 12.0D))
                .setColor(markerColor);
        addChild(imageHolder);
        // Draw the icon holder on top of everything (GL_ALWAYS), then restore GL_LEQUAL
        imageHolder.onPreRender(abstractElement -> {
            GlStateManager.depthFunc(GL11.GL_ALWAYS);
            GlStateManager.disableAlpha();
        });
        imageHolder.onPostRender(abstractElement -> {
            GlStateManager.enableAlpha();
            GlStateManager.depthFunc(GL11.GL_LEQUAL);
        });
        final Image icon = new Image(texture);
        icon.setOrigin(Relative.CENTER)
                .setAlign(Relative.CENTER)
                .setSize(new V3(8.0D, 8.0D, 8.0D))
                .setPos(new V3(0.0D, 0.0D, -0.1D));
        imageHolder.addChild(icon);

        // Starts disabled; the ray test in the pre-transform handler turns it on and off.
        final Text distanceText = new Text();
        distanceText.setShadow(true)
                .setOrigin(Relative.BOTTOM)
                .setAlign(Relative.TOP)
                .setPos(new V3(0.0D, -2.0D))
                .setScale(new V3(0.25D, 0.25D))
                .setEnabled(false);
        imageHolder.addChild(distanceText);
        if (!owner.equals("")) {
            // Nested under the distance label and offset -8 from it.
            final Text ownerText = new Text(owner);
            ownerText.setShadow(true)
                    .setOrigin(Relative.BOTTOM)
                    .setAlign(Relative.TOP)
                    .setPos(new V3(0.0D, -8.0D));
            distanceText.addChild(ownerText);
        }

        onPreTransform(abstractElement -> {
            final Entity player = Enginex.getPlayer().getRenderingEntity();
            // The beam copies the entity's yaw and the panel also copies its negated pitch, so
            // both face the viewer.
            laser.getRotation().setY(player.getRotationYaw());
            imageHolder.getRotation().setY(player.getRotationYaw()).setX(-player.getRotationPitch());
            // When the thirdPersonView option is 2, both are turned a further 180 degrees and the
            // panel's X rotation is negated, so they face a camera on the other side of the
            // entity.
            final boolean thirdPerson = (((Integer)Enginex.getClientApi().settingsManager().getOptionValue("thirdPersonView")) == 2);
            if (thirdPerson) {
                laser.getRotation().add(0.0D, 180.0D, 0.0D);
                imageHolder.getRotation().add(0.0D, 180.0D, 0.0D).multiply(new V3(-1.0D, 1.0D, 1.0D));
            }
            final float partialTicks = Enginex.getRenderPartialTicks();
            final V3 playerPos = new V3(player.getPrevX() + (player.getX() - player.getPrevX()) * partialTicks, player.getPrevY() + (player.getY() - player.getPrevY()) * partialTicks, player.getPrevZ() + (player.getZ() - player.getPrevZ()) * partialTicks);
            // Distance is capped at 200 and divided by 14; at 70 blocks scale is 5, the beam is
            // 240 high and 10 wide, and the panel sits at -240; at 7 blocks scale is 0.5, giving
            // the minimum height of 32 and width of 2.
            double scale = Math.min(playerPos.distance(this.pos), 200.0D) / 14.0D;
            final double sizeY = Math.min(Math.max(scale * 48.0D, 32.0D), 288.0D);
            laser.getSize().setX(Math.min(Math.max(scale * 2.0D, 2.0D), 16.0D)).setY(sizeY);
            imageHolder.getPos().setY(-sizeY);
            // The clamp to 1 is applied only after the beam is sized, so close up the beam can
            // reach its minimum while the panel never shrinks below full size.
            scale = Math.max(scale, 1.0D);
            imageHolder.getScale().set(scale);
            // The label shows the distance truncated to whole blocks, followed by a unit suffix.
            distanceText.setValue((int)playerPos.distance(this.pos) + "м");
            // The box is centred sizeY / 16 above the marker and extends scale on each side; at 70
            // blocks that is 15 up and 10 wide.
            final V3 boxPos = this.pos.clone().add(0.0D, sizeY / 16.0D, 0.0D);
            AxisAlignedBB box = new AxisAlignedBB(boxPos, boxPos);
            double minX = box.minX - scale;
            double minY = box.minY - scale;
            double minZ = box.minZ - scale;
            double maxX = box.maxX + scale;
            double maxY = box.maxY + scale;
            double maxZ = box.maxZ + scale;
            box = new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ);
            // Show the distance only while the player looks at the icon
            final Vec3d ray = player.getLookVec();
            // The ray starts 1.75 above the entity's current, not interpolated, position and is
            // 300 long, so panels farther along it are not hit.
            final Vec3d pos1 = Vec3d.of(player.getX(), player.getY() + 1.75D, player.getZ());
            final Vec3d pos2 = Vec3d.of(pos1.getX() + ray.getX() * 300.0D, pos1.getY() + ray.getY() * 300.0D, pos1.getZ() + ray.getZ() * 300.0D);
            distanceText.setEnabled(box.calculateIntercept(pos1, pos2));
        });
        // Pull far markers in to at most 200 blocks from the player horizontally
        onPreRender(element -> {
            final Entity player = Enginex.getPlayer().getRenderingEntity();
            final float partialTicks = Enginex.getRenderPartialTicks();
            final V3 playerPos = new V3(player.getPrevX() + (player.getX() - player.getPrevX()) * partialTicks, player.getPrevY() + (player.getY() - player.getPrevY()) * partialTicks, player.getPrevZ() + (player.getZ() - player.getPrevZ()) * partialTicks);
            final V3 dir = this.pos.clone().subtract(playerPos);
            // dif is the amount cut off by clamping; a marker 350 blocks away along X gives dif.x
            // = -150 and a translation of 2400 on X, while a marker within 200 gives zero and no
            // shift.
            final V3 dif = dir.clone().setX(Math.min(Math.max(dir.getX(), -200.0D), 200.0D)).setZ(Math.min(Math.max(dir.getZ(), -200.0D), 200.0D)).subtract(dir);
            GlStateManager.translate(dif.getX() * -16.0D, 0.0D, dif.getZ() * 16.0D);
        });

        // Raises the scale from 0 to 1 over 0.3 seconds, so the marker grows in after it is
        // created.
        Animation.play(this, "in", 0.3D, (element, progress) -> getScale().set(progress.doubleValue()));
    }

    @Override
    public final void render(final double partialTicks, final double mouseX, final double mouseY) {
    }
}
