// Stand-in for the game client: its small parts (timer, resolution, settings, language, camera, framebuffer).
package standin;

import dev.xdark.clientapi.game.Timer;
import dev.xdark.clientapi.language.LanguageManager;
import dev.xdark.clientapi.language.Locale;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.render.EntityRenderer;
import dev.xdark.clientapi.render.Framebuffer;
import dev.xdark.clientapi.render.ScaledResolution;
import dev.xdark.clientapi.renderer.culling.Camera;
import dev.xdark.clientapi.settings.KeyBinding;
import dev.xdark.clientapi.settings.SettingsManager;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * The game's small parts, each with the plain meaning its interface gives. The window is 1280x720 at GUI scale 2.
 */
public final class Parts implements Timer, ScaledResolution, SettingsManager, LanguageManager, Locale,
        EntityRenderer, Camera, Framebuffer {

    public static final int WIDTH = 1280, HEIGHT = 720, SCALE = 2;

    /** Key bindings the mod registered. */
    public final List<KeyBinding> bindings = new ArrayList<>();
    float renderPartialTicks, elapsedPartialTicks;

    // --- Timer

    @Override
    public float getElapsedPartialTicks() {
        return elapsedPartialTicks;
    }

    @Override
    public float getRenderPartialTicks() {
        return renderPartialTicks;
    }

    // --- ScaledResolution

    @Override public int getScaledWidth() { return WIDTH / SCALE; }
    @Override public int getScaledHeight() { return HEIGHT / SCALE; }
    @Override public double getScaledWidth_double() { return (double) WIDTH / SCALE; }
    @Override public double getScaledHeight_double() { return (double) HEIGHT / SCALE; }
    @Override public int getScaleFactor() { return SCALE; }

    // --- SettingsManager

    /** The view is always first person (0). */
    @Override
    public Object getOptionValue(String name) {
        return "thirdPersonView".equals(name) ? Integer.valueOf(0) : null;
    }

    @Override
    public void registerBinding(KeyBinding binding) {
        bindings.add(binding);
    }

    // --- LanguageManager and Locale: no translations, the text stays as given

    @Override
    public Locale getCurrentLocale() {
        return this;
    }

    @Override
    public String formatMessage(String key, Object... args) {
        try {
            return args.length == 0 ? key : String.format(key, args);
        } catch (IllegalFormatException e) {
            return key;
        }
    }

    // --- EntityRenderer and Camera: no light map; every box counts as in view

    @Override public void disableLightmap() { }
    @Override public void enableLightmap() { }
    @Override public Camera getCamera() { return this; }
    @Override public boolean isBoundingBoxInFrustum(AxisAlignedBB box) { return true; }

    // --- Framebuffer: the game draws straight to the window

    @Override
    public void bindFramebuffer(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        if (setViewport) GL11.glViewport(0, 0, WIDTH, HEIGHT);
    }
}
