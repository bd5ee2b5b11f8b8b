/*
 * Drives the engine through a headless StandInClient that is loaded once for the class and shared
 * by all three tests. The tests cover screens, the choice of hovered element across render layers,
 * and how clicks pass through the 2D contexts. Elements go into the shared Overlay and PostOverlay
 * singletons, and each test removes them at its end so they cannot catch clicks in a later test.
 * Left-click listeners record names in the shared clicks list, and click() clears that list before
 * each press and release.
 */
package ru.oblavan.enginex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.xdark.clientapi.resource.ResourceLocation;
import dev.xdark.clientapi.sound.SoundCategory;
import dev.xdark.clientapi.sound.SoundRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Button;
import ru.oblavan.enginex.element.GuiScreen;
import ru.oblavan.enginex.element.Rectangle;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.renderer.contexts.PostOverlay;
import ru.oblavan.enginex.util.V3;
import standin.StandInClient;

class EnginexTest {

    private static StandInClient client;
    /**
     * Names recorded by the listeners of clickable elements. Every test shares it, and click()
     * empties it before each click.
     */
    private static final List<String> clicks = new ArrayList<>();

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
        client.tick();
    }

    /** A 10 x 10 element that records its left clicks under the name. */
    private static Rectangle clickable(String name) {
        final Rectangle element = new Rectangle();
        element.setSize(new V3(10, 10));
        // The return type shows that onLeftClick hands back the same Rectangle, so the listener is
        // attached and the element returned in one step.
        return element.onLeftClick(it -> clicks.add(name));
    }

    /**
     * Presses and releases the left button and joins, with commas, the names recorded in between;
     * an empty string means no element took the click.
     */
    private static String click() {
        clicks.clear();
        client.mousePress(0, true);
        client.mousePress(0, false);
        return String.join(",", clicks);
    }

    @Test
    void screenTakesClicksFirstAndClosesOnEscape() {
        // Started with the client: the jar's texture is loaded and the 2D contexts span the window in half units.
        assertNotNull(client.renderEngine().get(ResourceLocation.of("enginex", "textures/drop_down_arrow")));
        assertEquals(1280, Overlay.get().getSize().getX());
        assertEquals(720, PostOverlay.get().getSize().getY());

        final Rectangle onOverlay = clickable("overlay");
        // This element is also hovered, so the screen must take the click ahead of it for the
        // first click to record only "screen".
        PostOverlay.add(onOverlay);
        onOverlay.setHoverState(true);
        final GuiScreen screen = new GuiScreen();
        final Rectangle onScreen = clickable("screen");
        screen.addChild(onScreen);
        screen.open();
        assertSame(screen.getScreen(), client.currentScreen());
        assertSame(screen, Enginex.getCurrentScreen());

        onScreen.setHoverState(true);
        assertEquals("screen", click());

        client.keyPress(Keyboard.KEY_ESCAPE);
        assertNull(client.currentScreen());
        assertNull(Enginex.getCurrentScreen());
        assertFalse(onScreen.isHover(), "closing clears the hover of the screen's elements");
        // With the screen gone, the same press now reaches the post-overlay element, which is
        // still hovered.
        assertEquals("overlay", click());
        // Removed here because PostOverlay is a singleton shared with the other tests.
        PostOverlay.remove(onOverlay);
    }

    @Test
    void hoverGoesOnlyToAStrictlyHigherLayer() {
        final AbstractElement first = clickable("first"), tie = clickable("tie"), higher = clickable("higher");
        final AbstractElement outside = clickable("outside"), top = clickable("top");
        Overlay.add(first, tie, higher.setRenderLayer(5));
        PostOverlay.add(outside, top);
        // All five start hovered, so each updateHoverState call below decides whether that element
        // keeps its hover against the current candidate.
        for (AbstractElement element : new AbstractElement[]{first, tie, higher, outside, top}) element.setHoverState(true);

        // The mouse at 5, 5 lies inside the 10 x 10 element and its parent counts as hovered, so
        // first becomes the candidate.
        first.updateHoverState(5, 5, true);
        tie.updateHoverState(5, 5, true);
        assertTrue(first.isHover());
        assertFalse(tie.isHover(), "an equal layer keeps the first candidate");

        // Overlay's layer 1 plus its own 5 beats 1, and the first candidate is let go.
        higher.updateHoverState(5, 5, true);
        assertFalse(first.isHover());
        assertTrue(higher.isHover());

        // Layer 200 of the post overlay, but the mouse is outside it or its parent is not hovered.
        outside.updateHoverState(20, 5, true);
        top.updateHoverState(5, 5, false);
        assertFalse(outside.isHover());
        assertFalse(top.isHover());
        assertTrue(higher.isHover());

        top.setHoverState(true);
        // With its parent hovered, top at layer 200 outranks higher's 1 + 5 = 6 and takes the
        // hover from it.
        top.updateHoverState(5, 5, true);
        assertFalse(higher.isHover());
        assertTrue(top.isHover());
        Overlay.remove(first, tie, higher);
        PostOverlay.remove(outside, top);
    }

    @Test
    void clicksGoThroughTheContextsUntilOneHandlesIt() {
        final Rectangle below = clickable("overlay"), above = clickable("post");
        Overlay.add(below);
        PostOverlay.add(above);
        below.setHoverState(true);
        above.setHoverState(true);
        // Both elements are hovered, but only "post" is recorded: the post overlay is asked first,
        // and the search stops once it handles the click.
        assertEquals("post", click());

        // A right click finds no left-click listener, so nobody takes it.
        clicks.clear();
        // The press returns true here even though no element took it.
        assertTrue(client.mousePress(1, true));
        assertTrue(clicks.isEmpty());

        above.setHoverState(false);
        // Once the post element is no longer hovered, the overlay element receives the click.
        assertEquals("overlay", click());

        // An inactive button refuses the click without its sound, and the next context gets it.
        final Button button = new Button("Ок");
        button.onLeftClick(it -> clicks.add("button"));
        PostOverlay.add(button);
        button.setHoverState(true);
        button.setActive(false);
        // Empties the recorded sounds so that the checks below see only the sounds of these
        // clicks.
        client.clearOutputs();
        assertEquals("overlay", click());
        assertTrue(client.sounds().isEmpty());

        button.setActive(true);
        assertEquals("button", click());
        // Exactly one sound is played, and only for the click that the active button handled.
        assertEquals(1, client.sounds().size());
        final SoundRequest sound = client.sounds().get(0);
        assertEquals("sounds/random/click.ogg", sound.getLocation().getPath());
        assertEquals(0.5F, sound.getVolume(), "the sound player halves the volume");
        assertEquals(SoundCategory.MASTER, sound.getCategory());
        assertEquals(SoundRequest.AttenuationType.NONE, sound.getAttenuationType());
        Overlay.remove(below);
        PostOverlay.remove(above, button);
    }
}
