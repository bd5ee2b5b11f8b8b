/*
 * Checks world markers: those the server creates and removes by name, and the overlay menu where
 * the player picks a slot and places one. A placement is checked by the last payload the client
 * sent on wada:marker_create, read as a slot int and three doubles and then cleared. A placed
 * marker is expected to stay in the world until wada:marker_accept arrives, so each step of the
 * menu test ends with an accept before the next. Elements are found by walking the tree, by type
 * or by their text.
 */
package ru.oblavan.wada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.xdark.clientapi.event.render.RenderTickPre;
import dev.xdark.clientapi.settings.KeyBinding;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.ProgressBar;
import ru.oblavan.enginex.element.Rectangle;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.renderer.contexts.WorldPostContext;
import ru.oblavan.wada.WorldMarkersManager.MarkerData;
import ru.oblavan.wada.elements.WorldMarker;
import standin.StandInClient;

class WorldMarkersManagerTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /**
     * Depth-first: each child comes before its own descendants, so results follow tree order; the
     * root itself is never included.
     */
    static <T extends AbstractElement> List<T> find(AbstractElement root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (AbstractElement child : root.getChilds()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            found.addAll(find(child, type));
        }
        return found;
    }

    private static List<WorldMarker> worldMarkers() {
        return find(WorldPostContext.add(), WorldMarker.class);
    }

    private static Text text(AbstractElement root, String value) {
        // The first element in tree order with exactly this text, or null.
        return find(root, Text.class).stream().filter(t -> t.getText().equals(value)).findFirst().orElse(null);
    }

    @Test
    void serverMarkerShowsUntilRemoved() {
        // Fields: name, x y z, texture, colour as int and label; 16711680 is 0xFF0000, read back
        // below with full alpha as 0xFFFF0000.
        client.server("wada:marker_create s:home d:3 d:64 d:8 s:textures/marker/home.png i:16711680 s:Steve");
        // The first frame after the manager is made keeps the marker.
        RenderTickPre.BUS.post(new RenderTickPre());
        // Markers are read only after one RenderTickPre event has been posted.
        final WorldMarker home = worldMarkers().get(0);
        assertEquals("3.0 64.0 8.0", home.getPos().getX() + " " + home.getPos().getY() + " " + home.getPos().getZ());
        assertEquals(0xFFFF0000, find(home, Rectangle.class).get(0).getColor().getDecimal());
        assertTrue(text(home, "Steve") != null);

        // The same name replaces the marker; an unknown name removes nothing.
        client.server("wada:marker_create s:home d:5 d:64 d:9 s:textures/marker/home.png i:255 s:");
        // A second create under the same name with an empty label comes first, so after these two
        // packets exactly one marker, at x 5 and without the label, is expected.
        client.server("wada:marker_remove s:nothing");
        assertEquals(1, worldMarkers().size());
        assertEquals(5, worldMarkers().get(0).getPos().getX());
        assertTrue(text(worldMarkers().get(0), "Steve") == null);

        client.server("wada:marker_remove s:home");
        assertTrue(worldMarkers().isEmpty());
    }

    @Test
    void menuPlacesTheChosenSlotAndWaitsForTheServer() {
        // Three entries: the fourth slot stays off.
        client.server("wada:marker_preset s:textures/a.png i:16711680 s:textures/b.png i:65280 s:textures/c.png i:255");
        // Four slots in tree order; the preset fills three, so the fourth stays disabled.
        final List<MarkerData> slots = find(Overlay.get(), MarkerData.class);
        assertEquals("true true true false", slots.get(0).isEnabled() + " " + slots.get(1).isEnabled() + " "
                + slots.get(2).isEnabled() + " " + slots.get(3).isEnabled());
        final Text hint = text(Overlay.get(), "Выберите\nметку");

        // The menu key (mouse button 2) opens the menu with its hint.
        client.mousePress(2, true);
        assertTrue(hint.isEnabled());

        // A marker key selects its slot and places at once: the ray meets the pig at (0.5, 64, 13.5).
        for (KeyBinding binding : client.settingsManager().bindings)
            if (binding.getDescription().equals("key.marker.left")) ((KeyBinding.Built) binding).setKeyCode(Keyboard.KEY_J);
        // The left marker key is bound to J first; its press is expected to return false.
        assertFalse(client.keyPress(Keyboard.KEY_J));
        // Slot 2 at (0.5, 64.01, 13.5): the ray meets the pig standing at y 64 and the point is
        // raised by 0.01.
        assertPlaced(2);
        // The placed marker stays at its spot until the server accepts it.
        assertEquals(1, worldMarkers().size());
        assertEquals(64.01, worldMarkers().get(0).getPos().getY());
        // Accepting removes the marker placed while waiting.
        client.server("wada:marker_accept");
        assertTrue(worldMarkers().isEmpty());

        // Hover selects: the preview takes the slot's colour as the slot fades to it. Release
        // places and closes.
        client.mousePress(2, true);
        // Hovering slot 1 for three ticks gives the preview its colour: 65280 is 0x00FF00, read as
        // 0xFF00FF00.
        slots.get(1).setHoverState(true);
        client.tick(3);
        assertEquals(0xFF00FF00, find(worldMarkers().get(0), Rectangle.class).get(0).getColor().getDecimal());
        // Releasing button 2 places the hovered slot and closes the menu.
        client.mousePress(2, false);
        assertPlaced(1);
        assertFalse(hint.isEnabled());
        client.server("wada:marker_accept");

        // A left click places too.
        client.mousePress(2, true);
        // Button 0 while the menu is open places the slot still selected, slot 1.
        client.mousePress(0, true);
        assertPlaced(1);
        client.server("wada:marker_accept");
        assertTrue(worldMarkers().isEmpty());

        // The cooldown hides the slots and shows its bar until the timer runs out.
        client.server("wada:marker_delay d:0.01");
        client.mousePress(2, true);
        // The cooldown bar is the one whose text is this glyph.
        final ProgressBar delay = find(Overlay.get(), ProgressBar.class).stream()
                .filter(bar -> bar.getText().getText().equals("\ue0c6")).findFirst().get();
        // The slots' container is the element whose children include the first slot.
        final AbstractElement slotsContext = find(Overlay.get(), AbstractElement.class).stream()
                .filter(e -> e.getChilds().contains(slots.get(0))).findFirst().get();
        assertFalse(hint.isEnabled());
        assertFalse(slotsContext.isEnabled());
        while (System.currentTimeMillis() <= delay.getTimerEnd()) Thread.yield();
        // Once past the timer end, one step of the bar ends the cooldown.
        delay.preRender(0, 0, 0);
        assertTrue(slotsContext.isEnabled());
        assertTrue(hint.isEnabled());
        // Releasing places again, so an accept follows to clear it.
        client.mousePress(2, false);
        client.server("wada:marker_accept");
    }

    private static void assertPlaced(int slot) {
        final StandInClient.Payload payload = client.payloads().get(client.payloads().size() - 1);
        assertEquals("wada:marker_create", payload.channel);
        final ByteBuf data = Unpooled.wrappedBuffer(payload.data);
        // readInt then three readDouble match the order the payload is written in.
        assertEquals(slot + " 0.5 64.01 13.5", data.readInt() + " " + data.readDouble() + " " + data.readDouble() + " " + data.readDouble());
        // Cleared so the next check sees only payloads sent after this one.
        client.payloads().clear();
    }
}
