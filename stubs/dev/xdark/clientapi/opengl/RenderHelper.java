// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.opengl;

import dev.xdark.feder.BufferUtil;
import org.lwjgl.opengl.GL11;

import java.nio.FloatBuffer;

/**
 * Item lighting: one light towards the viewer, so a face turned to the camera keeps its colour.
 */
public final class RenderHelper {

    private static final FloatBuffer BUFFER = BufferUtil.createDirectFloatBuffer(4);

    private RenderHelper() {
    }

    public static void enableStandardItemLighting() {
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_LIGHT0);
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
        GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, put(0F, 0F, 1F, 0F));
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, put(0.6F, 0.6F, 0.6F, 1F));
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_AMBIENT, put(0F, 0F, 0F, 1F));
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_SPECULAR, put(0F, 0F, 0F, 1F));
        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, put(0.4F, 0.4F, 0.4F, 1F));
    }

    /** The same lighting with the light set in GUI (identity modelview) space. */
    public static void enableGUIStandardItemLighting() {
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        enableStandardItemLighting();
        GL11.glPopMatrix();
    }

    public static void disableStandardItemLighting() {
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_LIGHT0);
        GL11.glDisable(GL11.GL_COLOR_MATERIAL);
    }

    private static FloatBuffer put(float a, float b, float c, float d) {
        BUFFER.clear();
        BUFFER.put(a).put(b).put(c).put(d).flip();
        return BUFFER;
    }
}
