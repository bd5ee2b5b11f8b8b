/*
 * Draws coloured wireframe boxes around blocks whose positions arrive in ModTransfer messages.
 * add, remove and removeAll edit a map keyed by block position, and a RenderPass listener
 * registered in the private constructor reads that map on every frame. For each entry it takes the
 * current block state's bounding box at that position, so the outline follows the block's actual
 * shape. Drawing happens in camera-relative space with depth testing off, so outlines show through
 * other blocks, and the changed GL state is restored after the loop.
 */
package ru.oblavan.wada;

import dev.xdark.clientapi.block.state.BlockState;
import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.event.render.RenderPass;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.math.BlockPos;
import dev.xdark.clientapi.opengl.GlStateManager;
import dev.xdark.clientapi.render.BufferBuilder;
import dev.xdark.clientapi.render.DefaultVertexFormats;
import dev.xdark.clientapi.render.Tessellator;
import dev.xdark.clientapi.world.World;

import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.V3;

public final class BlocksOutline {

    private static final BlocksOutline INSTANCE = new BlocksOutline();

    /**
     * Keyed by position, so a second add for the same block replaces its colour rather than adding
     * another outline.
     */
    private final HashMap<BlockPos, OutlineData> outlineDataMap = new HashMap<>();

    private BlocksOutline() {
        // The constructor runs once for INSTANCE, so this listener is registered exactly once.
        Enginex.registerEvent(RenderPass.class, event -> {
            double partialTicks = Enginex.getRenderPartialTicks();
            Entity renderViewEntity = Enginex.getMinecraft().getRenderViewEntity();
            // Interpolates the viewer between the last two ticks as prev + (cur - prev) *
            // partialTicks, for example prevX 10, x 11 and partialTicks 0.25 give 10.25, which
            // keeps outlines steady while the camera moves between ticks.
            V3 viewPos = new V3(
                    (renderViewEntity.getX() - renderViewEntity.getPrevX()) * partialTicks + renderViewEntity.getPrevX(),
                    (renderViewEntity.getY() - renderViewEntity.getPrevY()) * partialTicks + renderViewEntity.getPrevY(),
                    (renderViewEntity.getZ() - renderViewEntity.getPrevZ()) * partialTicks + renderViewEntity.getPrevZ()
            );
            // Negated so the translation below turns world coordinates into camera-relative ones:
            // a block edge at x 12 with the camera at 10.25 is drawn at 1.75.
            viewPos.multiply(-1.0);

            GL11.glPushMatrix();
            GL11.glTranslated(viewPos.getX(), viewPos.getY(), viewPos.getZ());

            // With depth testing and depth writes off, outlines stay visible behind terrain and do
            // not hide anything drawn after them.
            GlStateManager.disableDepth();
            GlStateManager.depthMask(false);
            // Texturing and lighting are off so the lines take the flat colour applied per block.
            GlStateManager.disableTexture2D();
            GlStateManager.disableLighting();
            GlStateManager.disableCull();
            GlStateManager.disableBlend();

            World world = Enginex.getWorld();
            for (OutlineData data : outlineDataMap.values()) {
                BlockPos blockPos = data.getBlockPos();
                // The block state is looked up every frame, so if the block changes, the outline's
                // shape changes with it.
                BlockState blockState = world
                    .getBlockState(blockPos.getX(), blockPos.getY(), blockPos.getZ());
                AxisAlignedBB boundingBox = blockState
                    .getBoundingBox(world, blockPos.getX(), blockPos.getY(), blockPos.getZ());
                // The box is offset by the block position so its corners are in world coordinates
                // and match the translated matrix.
                AxisAlignedBB bb = boundingBox
                    .offset(blockPos.getX(), blockPos.getY(), blockPos.getZ());

                // Set once before the three draws, so all twelve edges of this block share one
                // colour.
                data.getColor().apply();

                Tessellator tessellator = Enginex.getClientApi().tessellator();
                BufferBuilder bufferBuilder = tessellator.getBufferBuilder();
                // Five vertices trace the bottom rectangle, and the last
                // one closes it at the start corner.
                bufferBuilder.begin(GL11.GL_LINE_STRIP, DefaultVertexFormats.POSITION);
                bufferBuilder.pos(bb.getMinX(), bb.getMinY(), bb.getMinZ()).endVertex();
                bufferBuilder.pos(bb.getMaxX(), bb.getMinY(), bb.getMinZ()).endVertex();
                bufferBuilder.pos(bb.getMaxX(), bb.getMinY(), bb.getMaxZ()).endVertex();
                bufferBuilder.pos(bb.getMinX(), bb.getMinY(), bb.getMaxZ()).endVertex();
                bufferBuilder.pos(bb.getMinX(), bb.getMinY(), bb.getMinZ()).endVertex();
                tessellator.draw();
                // Same loop as above, at maxY, for the top rectangle.
                bufferBuilder.begin(GL11.GL_LINE_STRIP, DefaultVertexFormats.POSITION);
                bufferBuilder.pos(bb.getMinX(), bb.getMaxY(), bb.getMinZ()).endVertex();
                bufferBuilder.pos(bb.getMaxX(), bb.getMaxY(), bb.getMinZ()).endVertex();
                bufferBuilder.pos(bb.getMaxX(), bb.getMaxY(), bb.getMaxZ()).endVertex();
                bufferBuilder.pos(bb.getMinX(), bb.getMaxY(), bb.getMaxZ()).endVertex();
                bufferBuilder.pos(bb.getMinX(), bb.getMaxY(), bb.getMinZ()).endVertex();
                tessellator.draw();
                // Each vertex pair is one vertical edge joining the bottom and
                // top rectangles.
                bufferBuilder.begin(GL11.GL_LINES, DefaultVertexFormats.POSITION);
                bufferBuilder.pos(bb.getMinX(), bb.getMinY(), bb.getMinZ()).endVertex();
                bufferBuilder.pos(bb.getMinX(), bb.getMaxY(), bb.getMinZ()).endVertex();
                bufferBuilder.pos(bb.getMaxX(), bb.getMinY(), bb.getMinZ()).endVertex();
                bufferBuilder.pos(bb.getMaxX(), bb.getMaxY(), bb.getMinZ()).endVertex();
                bufferBuilder.pos(bb.getMaxX(), bb.getMinY(), bb.getMaxZ()).endVertex();
                bufferBuilder.pos(bb.getMaxX(), bb.getMaxY(), bb.getMaxZ()).endVertex();
                bufferBuilder.pos(bb.getMinX(), bb.getMinY(), bb.getMaxZ()).endVertex();
                bufferBuilder.pos(bb.getMinX(), bb.getMaxY(), bb.getMaxZ()).endVertex();
                tessellator.draw();
            }

            // Turns depth, texturing, culling and blending back on before the matrix is popped, so
            // later rendering does not inherit the outline state.
            GlStateManager.enableTexture2D();
            GlStateManager.enableCull();
            GlStateManager.enableBlend();
            GlStateManager.depthMask(true);
            GlStateManager.enableDepth();

            // Matches the push above and undoes the camera translation.
            GL11.glPopMatrix();
        });
    }

    public static BlocksOutline get() {
        return INSTANCE;
    }

    /**
     * Reads x, y, z and then a packed colour int; the sender must write them in this order.
     */
    public void add(ModTransfer data) {
        int x = data.readInt();
        int y = data.readInt();
        int z = data.readInt();
        Color color = new Color(data.readInt());
        BlockPos pos = BlockPos.of(x, y, z);
        OutlineData outlineData = new OutlineData(pos, color);
        outlineDataMap.put(pos, outlineData);
    }

    /**
     * Reads only the three coordinates; removing a position that has no outline does nothing.
     */
    public void remove(ModTransfer data) {
        int x = data.readInt();
        int y = data.readInt();
        int z = data.readInt();
        BlockPos pos = BlockPos.of(x, y, z);
        outlineDataMap.remove(pos);
    }

    public void removeAll() {
        outlineDataMap.clear();
    }

    /**
     * Lombok generates the two-argument constructor used by add and the getters the render
     * listener calls.
     */
    @Getter
    @AllArgsConstructor
    public static final class OutlineData {
        private final BlockPos blockPos;
        private Color color;
    }
}
