/*
 * While enabled by a message, covers the screen in black whenever A and F3 are held, then fades
 * the black out. The tick listener sets alpha to 1 and chains two animations on rect: 0.2 of
 * waiting, then 0.3 during which alpha becomes 1 - progress. The render listener fills the whole
 * overlay with black at that alpha whenever it is above zero. rect is added to Overlay and serves
 * as the element the animations run on, while the fill itself is drawn directly.
 */
package ru.oblavan.wada;

import dev.xdark.clientapi.event.lifecycle.GameTickPre;
import dev.xdark.clientapi.event.render.RenderTickPost;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.element.Rectangle;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.V3;

public final class ChunksReloadBrightness {

    private static final ChunksReloadBrightness INSTANCE = new ChunksReloadBrightness();

    private final Rectangle rect = new Rectangle();

    private boolean isEnabled;

    /**
     * Starts at 0, so nothing is drawn until the first trigger.
     */
    private double alpha;

    private ChunksReloadBrightness() {
        Overlay.add(rect);
        Enginex.registerEvent(GameTickPre.class, event -> {
            if (!isEnabled) {
                return;
            }

            // A + F3 (chunk reload) fades the screen in from black
            if (Keyboard.isKeyDown(Keyboard.KEY_A) && Keyboard.isKeyDown(Keyboard.KEY_F3)) {
                // While the keys stay down, every tick resets alpha to 1 and starts a new
                // animation, so the fade only begins once they are released; halfway through the
                // fade, progress 0.5 gives alpha 0.5.
                alpha = 1.0d;
                Animation.play(rect, "wait", 0.2, (element, progress) -> {})
                        .playAfter(rect, "play", 0.3,
                                (element, progress) -> alpha = 1.0d - progress);
            }
        });
        Enginex.registerEvent(RenderTickPost.class, event -> {
            if (alpha <= 0d) {
                return;
            }

            V3 size = Overlay.get().getSize();
            // Standard alpha blending, so at alpha 0.3 about 70 percent of the scene shows
            // through.
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            Palette.BLACK.alpha(alpha).apply();
            SimpleDrawer.drawRect(0.0d, 0.0d, size.getX(), size.getY(), false);
            GL11.glDisable(GL11.GL_BLEND);
        });
    }

    public static ChunksReloadBrightness get() {
        return INSTANCE;
    }

    /**
     * Disabling only stops new triggers; a fade already under way keeps drawing, because the
     * render listener does not check isEnabled.
     */
    public void setEnabled(ModTransfer data) {
        isEnabled = data.readBoolean();
    }
}
