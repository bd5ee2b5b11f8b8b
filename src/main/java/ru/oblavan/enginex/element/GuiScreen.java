/*
 * Bridges an element tree to a client API Screen by registering this object as the screen's draw,
 * close, init, resize, update and key handler. It paints a near-opaque black background and
 * renders its children on each draw. It ticks on each update and sends key codes to the focused
 * element, with Escape closing the screen. Opening and initialising set it as Enginex's current
 * screen; closing clears that and runs the close listeners, the first of which recursively clears
 * hover state. resize chooses a scale in steps of 0.25 from the display size and then sizes the
 * element to fill the scaled screen.
 */
package ru.oblavan.enginex.element;

import dev.xdark.clientapi.game.Minecraft;
import dev.xdark.clientapi.gui.Screen;
import dev.xdark.clientapi.gui.ScreenCloseHandler;
import dev.xdark.clientapi.gui.ScreenDrawHandler;
import dev.xdark.clientapi.gui.ScreenInitHandler;
import dev.xdark.clientapi.gui.ScreenKeyTypedHandler;
import dev.xdark.clientapi.gui.ScreenResizeHandler;
import dev.xdark.clientapi.gui.ScreenUpdateHandler;
import dev.xdark.clientapi.render.ScaledResolution;

import java.util.ArrayList;
import java.util.function.Consumer;

import lombok.Getter;

import org.lwjgl.input.Keyboard;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.V3;

public class GuiScreen extends Rectangle implements ScreenCloseHandler, ScreenDrawHandler, ScreenInitHandler, ScreenKeyTypedHandler, ScreenResizeHandler, ScreenUpdateHandler {

    @Getter
    private Screen screen;

    private ArrayList<Consumer<GuiScreen>> closeListeners = new ArrayList<>();

    public GuiScreen() {
        screen = Screen.Builder.builder()
                .draw(this)
                .close(this)
                .init(this)
                .resize(this)
                .update(this)
                .keyTyped(this)
                .build();

        // The background is black at 0.86 alpha.
        setColor(new Color(0, 0, 0, 0.86));
        setScale(new V3(.5, .5, .5));
        // Sizes the element once at construction; the width and height arguments are ignored by
        // resize.
        resize(screen, Enginex.getMinecraft(), 1, 1);

        setRenderLayer(100D);
        closeListeners.add(this::disableHover);
    }

    /**
     * Walks the whole subtree so that no child stays in the hover state after the screen closes.
     */
    private void disableHover(AbstractElement element) {
        element.setHoverState(false);
        element.getChilds().forEach(this::disableHover);
    }

    public void open() {
        // Resizes again on every open, because the display may have changed since construction.
        resize(screen, Enginex.getMinecraft(), 1, 1);
        Enginex.getMinecraft().displayScreen(screen);
        Enginex.setCurrentScreen(this);
    }

    public void close() {
        // This is the path for closing from code, while close(Screen) is the client callback; each
        // runs the listeners and clears the current screen.
        Enginex.getMinecraft().displayScreen(null);
        closeListeners.forEach(consumer -> consumer.accept(this));
        Enginex.setCurrentScreen(null);
    }

    @Override
    public void drawScreen(Screen screen, int mouseX, int mouseY, float tick) {
        // The partial tick is passed as the render delta.
        transformAndRender(null, tick, mouseX, mouseY);
    }

    @Override
    public void close(Screen screen) {
        closeListeners.forEach(consumer -> consumer.accept(this));
        Enginex.setCurrentScreen(null);
    }

    @Override
    public void init(Screen screen) {
        Enginex.setCurrentScreen(this);
        resize(screen, Enginex.getMinecraft(), 1, 1);
    }

    @Override
    public void resize(Screen screen, Minecraft mc, int width, int height) {
        ScaledResolution resolution = Enginex.getClientApi().resolution();

        double scale = 0;
        double displayWidth = Enginex.getMinecraft().getDisplayWidth();
        double displayHeight = Enginex.getMinecraft().getDisplayHeight();

        // Raises the scale by 0.25 while the display exceeds 1920×scale by at least 480 and
        // 1080×scale by at least 270. A 1920×1080 display steps through 0.25, 0.5 and 0.75,
        // reaches 1.0, and stops there because 1920−1920 is below 480.
        while (displayWidth - 1920.0 * scale >= 480.0 && displayHeight - 1080.0 * scale >= 270.0)
            scale += 0.25;

        // Lifts every result below 1 by one step. A 1280×720 display stops at 0.5 and becomes
        // 0.75, and a display too small to enter the loop gets 0.25 instead of 0.
        if (scale < 1.0) scale += 0.25;
        V3 newScale = new V3(scale, scale, scale);
        newScale.divide(resolution.getScaleFactor());

        setScale(newScale);
        // The size is the scaled screen size divided by the element scale, so once scaled it
        // covers the screen; for example, scaled width 960 at scale 0.5 gives 1920.
        setSize(new V3(
                resolution.getScaledWidth_double() * (1 / newScale.getX()), resolution.getScaledHeight_double() * (1 / newScale.getY()), 0
        ));
    }

    @Override
    public void update(Screen screen) {
        preTick();
        postTick();
    }

    @Override
    public void keyTyped(Screen screen, char character, int code) {
        // Escape closes the screen and is not passed on to the focused element.
        if (code == Keyboard.KEY_ESCAPE) {
            close();
            return;
        }

        AbstractElement focusedElement = Enginex.getFocusedElement();
        // Only the key code is forwarded; the typed character is not used.
        if (focusedElement != null) focusedElement.keyPress(code);
    }

    private GuiScreen copyInto(AbstractElement buffer) {
        super.copy(buffer);
        // No extra fields are copied; a fresh GuiScreen already has its own Screen and close
        // listeners from its constructor.
        return (GuiScreen) buffer;
    }

    private GuiScreen createClone() {
        return copyInto(new GuiScreen());
    }

    @Override public Rectangle clone() { return createClone(); }
    @Override public Rectangle copy(AbstractElement buffer) { return copyInto(buffer); }
}
