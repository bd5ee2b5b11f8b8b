/*
 * Static immediate-mode drawing helpers for flat shapes, plus readers of the pointer position and
 * the modelview translation. getMousePos turns the raw pointer position into top-left-origin
 * scaled coordinates. Plain rectangles, rectangles with a square notch cut from chosen corners,
 * and outlines of such shapes are sent through the client tessellator as position-only vertices.
 * Texturing is off only during each draw, and the carved methods also reset the colour to white
 * and toggle culling for two-sided drawing. Corner flags are indexed 0 top-left, 1 top-right, 2
 * bottom-right, 3 bottom-left, and a last helper draws a textured quad with GL11 calls.
 */
package ru.oblavan.enginex.renderer;

import dev.xdark.clientapi.render.BufferBuilder;
import dev.xdark.clientapi.render.DefaultVertexFormats;
import dev.xdark.clientapi.render.ScaledResolution;
import dev.xdark.clientapi.render.Tessellator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Matrix4f;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.V3;

public final class SimpleDrawer {
    
    private static double zLevel = 0.0d;

    /**
     * Mouse reports window pixels with y counting up from the bottom. Dividing by the integer
     * scale factor and subtracting from the scaled height flips it: scale factor 2, scaled height
     * 240 and raw (300, 100) give (150, 190).
     */
    public static V3 getMousePos() {
        ScaledResolution resolution;
        int scaleFactor = (resolution = Enginex.getClientApi().resolution()).getScaleFactor();
        
        double mouseX = (double) Mouse.getX() / scaleFactor;
        double mouseY = resolution.getScaledHeight() - (double) Mouse.getY() / scaleFactor;

        return new V3(mouseX, mouseY, 0d);
    }
    
    public static V3 getRenderPos() {
        // 64 bytes hold the 16 floats of the matrix; the direct buffer uses native byte order
        // because GL writes into it in that order.
        FloatBuffer buf = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, buf);
        Matrix4f mat = new Matrix4f();
        mat.load(buf);
        
        // Matrix4f.load reads column-major, so m30, m31 and m32 are the translation column of the
        // current modelview matrix.
        return new V3(mat.m30, mat.m31, mat.m32);
    }
    
    public static void drawRect(double left, double top, double right, double bottom, Color color, boolean twoSideRender) {
        // The colour is applied first because the position-only vertex format carries no
        // per-vertex colour.
        color.apply();
        drawRect(left, top, right, bottom, twoSideRender);
    }
    
    /**
     * Texturing is off while drawing because the position-only format has no
     * UVs. With twoSideRender the same quad is added again with reversed winding, so it shows from
     * both sides.
     */
    public static void drawRect(double left, double top, double right, double bottom, boolean twoSideRender) {
        Tessellator tessellator;
        BufferBuilder buffer = (tessellator = Enginex.getClientApi().tessellator()).getBufferBuilder();
        
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        buffer.begin(GL11.GL_QUADS, DefaultVertexFormats.POSITION);
        
        buffer.pos(left, bottom, 0d).endVertex();
        buffer.pos(right, bottom, 0d).endVertex();
        buffer.pos(right, top, 0d).endVertex();
        buffer.pos(left, top, 0d).endVertex();
        
        if (twoSideRender) {
            buffer.pos(right, bottom, 0d).endVertex();
            buffer.pos(left, bottom, 0d).endVertex();
            buffer.pos(left, top, 0d).endVertex();
            buffer.pos(right, top, 0d).endVertex();
        }
        
        tessellator.draw();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }
    
    public static void drawCarvedRect(double left, double top, double right, double bottom, double carved,
            boolean twoSideRender, boolean[] carvedEnable, Color color) {
        // A zero or negative width or height returns before any colour or GL state is changed.
        if (right - left <= 0 || bottom - top <= 0) return;
        
        Tessellator tessellator;
        BufferBuilder buffer = (tessellator = Enginex.getClientApi().tessellator()).getBufferBuilder();
        
        color.apply();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        
        // Two-sided drawing here turns face culling off instead of adding reversed faces as
        // drawRect does; culling is turned back on at the end.
        if (twoSideRender)
            GL11.glDisable(GL11.GL_CULL_FACE);
        
        double centerX = left + (right - left) / 2d;
        double centerY = top + (bottom - top) / 2d;
        // The top pair of notches is dropped when it cannot fit across the width: both are on and
        // the width is under 2 × carved, or either is on and the width is under carved. The top
        // edge then moves down by carved, so width 6, carved 4 and both top flags on remove the
        // top 4 units. The flags are written back into the array, so callers pass a copy.
        if ((carvedEnable[1] && carvedEnable[0] && right - left < carved * 2) ||
                ((carvedEnable[1] || carvedEnable[0]) && right - left < carved)) {
            carvedEnable[1] = false;
            carvedEnable[0] = false;
            top += carved;
        }
        
        // The same rule applies to the bottom pair and raises the bottom edge instead; the test
        // checks the width, not the height.
        if ((carvedEnable[2] && carvedEnable[3] && right - left < carved * 2) ||
                ((carvedEnable[2] || carvedEnable[3]) && right - left < carved)) {
            carvedEnable[2] = false;
            carvedEnable[3] = false;
            bottom -= carved;
        }
        
        // With no notch left, one quad covers the whole rectangle.
        if (!carvedEnable[0] && !carvedEnable[1] && !carvedEnable[2] && !carvedEnable[3]) {
            buffer.begin(GL11.GL_QUADS, DefaultVertexFormats.POSITION);
            buffer.pos(left, bottom, 0d).endVertex();
            buffer.pos(right, bottom, 0d).endVertex();
            buffer.pos(right, top, 0d).endVertex();
            buffer.pos(left, top, 0d).endVertex();
        } else {
            // Each perimeter point alternates with the center, fanning
            // triangles around it from bottom-left up the left side, across the top and down the
            // right. The last vertex repeats the first perimeter point so the shape closes.
            buffer.begin(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.POSITION);
            
            // A notched corner walks the three points of the square cut-out, each followed by the
            // center, in place of the single corner point used when the flag is off.
            if (carvedEnable[3]) {
                buffer.pos(left + carved, bottom, 0d).endVertex();
                buffer.pos(centerX, centerY, 0d).endVertex();
                buffer.pos(left + carved, bottom - carved, 0d).endVertex();
                buffer.pos(centerX, centerY, 0d).endVertex();
                buffer.pos(left, bottom - carved, 0d).endVertex();
            } else
                buffer.pos(left, bottom, 0d).endVertex();
            
            buffer.pos(centerX, centerY, 0d).endVertex();
            if (carvedEnable[0]) {
                buffer.pos(left, top + carved, 0d).endVertex();
                buffer.pos(centerX, centerY, 0d).endVertex();
                buffer.pos(left + carved, top + carved, 0d).endVertex();
                buffer.pos(centerX, centerY, 0d).endVertex();
                buffer.pos(left + carved, top, 0d).endVertex();
            } else
                buffer.pos(left, top, 0d).endVertex();
            
            buffer.pos(centerX, centerY, 0d).endVertex();
            if (carvedEnable[1]) {
                buffer.pos(right - carved, top, 0d).endVertex();
                buffer.pos(centerX, centerY, 0d).endVertex();
                buffer.pos(right - carved, top + carved, 0d).endVertex();
                buffer.pos(centerX, centerY, 0d).endVertex();
                buffer.pos(right, top + carved, 0d).endVertex();
            } else
                buffer.pos(right, top, 0d).endVertex();
            
            buffer.pos(centerX, centerY, 0d).endVertex();
            if (carvedEnable[2]) {
                buffer.pos(right, bottom - carved, 0d).endVertex();
                buffer.pos(centerX, centerY, 0d).endVertex();
                buffer.pos(right - carved, bottom - carved, 0d).endVertex();
                buffer.pos(centerX, centerY, 0d).endVertex();
                buffer.pos(right - carved, bottom, 0d).endVertex();
            } else
                buffer.pos(right, bottom, 0d).endVertex();
            
            buffer.pos(centerX, centerY, 0d).endVertex();
            buffer.pos(left + (carvedEnable[3] ? carved : 0d), bottom, 0d).endVertex();
        }
        
        tessellator.draw();
        
        // White is applied after the draw so later calls are not tinted by this colour.
        Palette.WHITE.getColor().apply();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        
        if (twoSideRender)
            GL11.glEnable(GL11.GL_CULL_FACE);
    }
    
    /**
     * point1 is read as top-left and point2 as bottom-right; width is the outline thickness.
     */
    public static void drawOutlinedCarvedRect(V3 point1, V3 point2,
            double carved, boolean twoSideRender, boolean[] carvedEnable, Color color, Color outline,
            double width, boolean isWorldRender) {
        double left = point1.getX();
        double top = point1.getY();
        double right = point2.getX();
        double bottom = point2.getY();
        
        // For world rendering the fill is inset by the outline width so it does not overlap the
        // outline bands. The outline colour becomes the outline composited over the fill by the
        // outline's alpha. Example: red fill and blue outline at alpha 0.5, both brightness 1,
        // give (0.5, 0, 0.5) with alpha 0.5 × fill alpha + 0.5.
        if (isWorldRender) {
            drawCarvedRect(left + width, top + width, right - width, bottom - width,
                    carved, twoSideRender, carvedEnable.clone(), color);
            
            double fillAlpha = color.getA() * color.getAlphaMultiplier();
            double outlineAlpha = outline.getA() * outline.getAlphaMultiplier();
            double fillWeight = 1.0 - outlineAlpha;
            
            outline = new Color(
                    color.getR() * color.getBrightness() * fillWeight + outline.getR() * outline.getBrightness() * outlineAlpha,
                    color.getG() * color.getBrightness() * fillWeight + outline.getG() * outline.getBrightness() * outlineAlpha,
                    color.getB() * color.getBrightness() * fillWeight + outline.getB() * outline.getBrightness() * outlineAlpha,
                    fillAlpha * fillWeight + outlineAlpha
            );
        } else
            drawCarvedRect(left, top, right, bottom, carved, twoSideRender, carvedEnable.clone(), color);
        
        // The notch-dropping rule runs again on the caller's own array, changing it, and moves top
        // or bottom for the outline.
        if ((carvedEnable[1] && carvedEnable[0] && right - left < carved * 2) ||
                ((carvedEnable[1] || carvedEnable[0]) && right - left < carved)) {
            carvedEnable[1] = false;
            carvedEnable[0] = false;
            top += carved;
        }
        
        if ((carvedEnable[2] && carvedEnable[3] && right - left < carved * 2) ||
                ((carvedEnable[2] || carvedEnable[3]) && right - left < carved)) {
            carvedEnable[2] = false;
            carvedEnable[3] = false;
            bottom -= carved;
        }
        
        // An empty shape returns here after the fill has been drawn, so only the outline is
        // skipped.
        if (right - left <= 0d || bottom - top <= 0d) return;
        
        outline.apply();
        
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glLineWidth((float) width);
        
        if (twoSideRender)
            GL11.glDisable(GL11.GL_CULL_FACE);
        
        Tessellator tessellator;
        BufferBuilder buffer = (tessellator = Enginex.getClientApi().tessellator()).getBufferBuilder();
        // Each segment helper adds two vertices, so each pair of consecutive helper calls forms
        // one quad covering a straight stretch of the outline, and every branch makes an even
        // number of calls. With no notches that is eight calls: four quads, one per side.
        buffer.begin(GL11.GL_QUADS, DefaultVertexFormats.POSITION);
        // An unnotched shape no more than twice the line width across in either direction becomes
        // one solid quad, because the four bands would overlap. With width 2, a rectangle 3 units
        // wide takes this path.
        if (!carvedEnable[0] && !carvedEnable[1] && !carvedEnable[2] && !carvedEnable[3] &&
                (right - left <= width * 2 || bottom - top <= width * 2)) {
            buffer.pos(left, bottom, 0d).endVertex();
            buffer.pos(left, top, 0d).endVertex();
            buffer.pos(right, top, 0d).endVertex();
            buffer.pos(right, bottom, 0d).endVertex();
        } else {
            // Bounds move in by half the line width so each band, centred on the moved edge, stays
            // inside the original bounds: left 10 and width 2 give a centre of 11 and a band from
            // 10 to 12.
            double halfWidth = width / 2;
            left += halfWidth;
            top += halfWidth;
            right -= halfWidth;
            bottom -= halfWidth;
            
            // The left side starts at the original bottom, and each stretch ends halfWidth past
            // its corner point, so meeting bands fill the corner square.
            if (carvedEnable[3]) {
                // The four inner edges of the notch are added only when left + carved is not
                // negative; there are four calls, so quad pairing holds either way.
                if (left + carved >= 0) {
                    drawVerticalLineSegment(buffer, halfWidth, left + carved, bottom + halfWidth, false);
                    drawVerticalLineSegment(buffer, halfWidth, left + carved, bottom - carved + halfWidth, true);
                    drawHorizontalLineSegment(buffer, halfWidth, left + carved + halfWidth, bottom - carved, false);
                    drawHorizontalLineSegment(buffer, halfWidth, left - halfWidth, bottom - carved, true);
                }
                drawVerticalLineSegment(buffer, halfWidth, left, bottom - carved - halfWidth, false);
            } else
                drawVerticalLineSegment(buffer, halfWidth, left, bottom + halfWidth, false);
            
            
            if (carvedEnable[0]) {
                drawVerticalLineSegment(buffer, halfWidth, left, top + carved + halfWidth, true);
                if (left + carved >= 0) {
                    drawHorizontalLineSegment(buffer, halfWidth, left - halfWidth, top + carved, true);
                    drawHorizontalLineSegment(buffer, halfWidth, left + carved - halfWidth, top + carved, false);
                    drawVerticalLineSegment(buffer, halfWidth, left + carved, top + carved + halfWidth, false);
                    drawVerticalLineSegment(buffer, halfWidth, left + carved, top - halfWidth, true);
                }
                drawHorizontalLineSegment(buffer, halfWidth, left + carved + halfWidth, top, true);
            } else {
                drawVerticalLineSegment(buffer, halfWidth, left, top + halfWidth, true);
                drawHorizontalLineSegment(buffer, halfWidth, left - halfWidth, top, true);
            }
            
            if (carvedEnable[1]) {
                drawHorizontalLineSegment(buffer, halfWidth, right - carved - halfWidth, top, false);
                // The right-hand notches use the same guard on right − carved, again with four
                // calls.
                if (right - carved >= 0) {
                    drawVerticalLineSegment(buffer, halfWidth, right - carved, top - halfWidth, true);
                    drawVerticalLineSegment(buffer, halfWidth, right - carved, top + carved - halfWidth, false);
                    drawHorizontalLineSegment(buffer, halfWidth, right - carved - halfWidth, top + carved, true);
                    drawHorizontalLineSegment(buffer, halfWidth, right + halfWidth, top + carved, false);
                }
                drawVerticalLineSegment(buffer, halfWidth, right, top + carved + halfWidth, true);
            } else {
                drawHorizontalLineSegment(buffer, halfWidth, right - halfWidth, top, false);
                drawVerticalLineSegment(buffer, halfWidth, right, top - halfWidth, true);
            }
            if (carvedEnable[2]) {
                drawVerticalLineSegment(buffer, halfWidth, right, bottom - carved - halfWidth, false);
                if (right - carved >= 0) {
                    drawHorizontalLineSegment(buffer, halfWidth, right + halfWidth, bottom - carved, false);
                    drawHorizontalLineSegment(buffer, halfWidth, right - carved + halfWidth, bottom - carved, true);
                    drawVerticalLineSegment(buffer, halfWidth, right - carved, bottom - carved - halfWidth, true);
                    drawVerticalLineSegment(buffer, halfWidth, right - carved, bottom + halfWidth, false);
                }
                drawHorizontalLineSegment(buffer, halfWidth, right - carved - halfWidth, bottom, false);
            } else {
                drawVerticalLineSegment(buffer, halfWidth, right, bottom + halfWidth, false);
                drawHorizontalLineSegment(buffer, halfWidth, right - halfWidth, bottom, false);
            }
            // The closing bottom stretch ends where the left side began, after the bottom-left
            // notch when there is one.
            drawHorizontalLineSegment(buffer, halfWidth, left + (carvedEnable[3] ? carved : 0d) + halfWidth,
                    bottom, true);
            
        }
        
        tessellator.draw();
        
        // Colour, texturing, line width and culling are restored after the draw, so later drawing
        // starts white, textured and at width 1.
        Palette.WHITE.getColor().apply();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glLineWidth(1.0f);
        
        if (twoSideRender)
            GL11.glEnable(GL11.GL_CULL_FACE);
    }
    
    /**
     * Emits the two ends of a vertical cross-section at x, spanning y ± halfWidth; two calls at
     * the same y and different x bound a horizontal band. isRevert swaps the vertex order, which
     * sets how this pair joins its partner call's pair into a quad.
     */
    private static void drawHorizontalLineSegment(BufferBuilder buffer, double halfWidth, double x, double y, boolean isRevert) {
        if (isRevert) {
            buffer.pos(x, y - halfWidth, 0d).endVertex();
            buffer.pos(x, y + halfWidth, 0d).endVertex();
            
            return;
        }
        buffer.pos(x, y + halfWidth, 0d).endVertex();
        buffer.pos(x, y - halfWidth, 0d).endVertex();
    }
    
    /**
     * Emits x ± halfWidth at height y; two calls at the same x and different y bound a vertical
     * band, with isRevert swapping the order as in the horizontal helper.
     */
    private static void drawVerticalLineSegment(BufferBuilder buffer, double halfWidth, double x, double y, boolean isRevert) {
        if (isRevert) {
            buffer.pos(x + halfWidth, y, 0d).endVertex();
            buffer.pos(x - halfWidth, y, 0d).endVertex();
            return;
        }
        buffer.pos(x - halfWidth, y, 0d).endVertex();
        buffer.pos(x + halfWidth, y, 0d).endVertex();
    }
    
    /**
     * Draws with whatever texture and colour are current; it binds nothing and does not enable
     * texturing. Pixel texture coordinates are divided by the texture size: on a 256-wide texture,
     * u 16 and width 32 give s from 0.0625 to 0.1875.
     */
    public static void drawModalRectWithCustomSizedTexture(
            double x, double y,
            double u, double v,
            double width, double height,
            double textureWidth, double textureHeight
    ) {
        double uw = 1.0 / textureWidth;
        double vh = 1.0 / textureHeight;
        
        // Vertices go bottom-left, bottom-right, top-right, top-left, each paired with the
        // matching corner of the source region.
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2d(u * uw, (v + height) * vh);
        GL11.glVertex3d(x, y + height, 0);
        GL11.glTexCoord2d((u + width) * uw, (v + height) * vh);
        GL11.glVertex3d(x + width, y + height, 0);
        GL11.glTexCoord2d((u + width) * uw, v * vh);
        GL11.glVertex3d(x + width, y, 0);
        GL11.glTexCoord2d(u * uw, v * vh);
        GL11.glVertex3d(x, y, 0);
        GL11.glEnd();
        
    }
    
}
