/*
 * Holds the overlay list of active boosters plus a thank-you prompt, created on the first get()
 * and shared after that. makeBooster reads a booster message, builds a BoosterElement, puts it at
 * the top of the list and starts its timer. Elements remove themselves through removeBooster when
 * their progress runs out. Any booster not marked excluded shows the prompt. It is hidden by thx,
 * through a click or the O key, or by the tick check once no booster is enabled.
 */
package ru.oblavan.wada.booster;

import dev.xdark.clientapi.event.input.KeyPress;

import java.util.HashMap;
import java.util.UUID;

import org.lwjgl.input.Keyboard;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.CarvedRectangle;
import ru.oblavan.enginex.element.HorizontalLayout;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.element.VerticalLayout;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

/**
 * Shows active boosters and the thank-you prompt in the overlay
 */
public final class BoosterManager {

    private static BoosterManager instance;

    private final VerticalLayout layout;
    private final HorizontalLayout thxLayout;
    /**
     * Keyed by booster UUID so that removal by a finished element finds the matching layout child.
     */
    private final HashMap<UUID, BoosterElement> boosters;

    private BoosterManager() {
        this.boosters = new HashMap<>();

        this.layout = new VerticalLayout(8);
        this.layout.setPos(new V3(16, 16));
        Overlay.add(this.layout);

        this.thxLayout = new HorizontalLayout(8)
                .setOrigin(Relative.CENTER)
                .setAlign(Relative.CENTER)
                .setEnabled(false);
        // Added first, so boosters inserted at index 0 push the prompt below them.
        this.layout.addChild(this.thxLayout);

        CarvedRectangle carvedRectangle = new CarvedRectangle(2);
        carvedRectangle.setSize(new V3(38, 26, 1))
                .setColor(Palette.BLACK.alpha(0.62D))
                .setInteractive(false);
        this.thxLayout.addChild(carvedRectangle);

        Text textKey = new Text()
                .setValue("&6[O]")
                .setOrigin(Relative.CENTER)
                .setAlign(Relative.CENTER)
                .setPos(new V3(1, 0));
        carvedRectangle.addChild(textKey);

        Text textThx = new Text().setValue("\u041f\u043e\u0431\u043b\u0430\u0433\u043e\u0434\u0430\u0440\u0438\u0442\u044c").setInteractive(false);
        this.thxLayout.addChild(textThx);

        this.thxLayout.onLeftClick(element -> this.thx(true));
        Enginex.registerEvent(KeyPress.class, event -> {
            // The O key counts only when no screen is open, so typing in chat does not trigger it.
            if (event.getKey() == Keyboard.KEY_O && Enginex.getScreen() == null) this.thx(true);
        });

        this.layout.onPreTick(element -> {
            // Runs only while the prompt is visible, and hides it as soon as no booster element is
            // enabled.
            if (!this.thxLayout.isEnabled()) return;
            boolean hasActiveBoosters = false;
            for (BoosterElement booster : boosters.values()) {
                if (booster.isEnabled()) {
                    hasActiveBoosters = true;
                    break;
                }
            }
            this.thxLayout.setEnabled(hasActiveBoosters);
        });
    }

    public final static BoosterManager get() {
        if (instance == null) instance = new BoosterManager();
        return instance;
    }

    public final void makeBooster(ModTransfer data) {
        // The fields must be read in exactly this order: uuid, emoji, name, player, colour, start,
        // end, exclude.
        UUID uuid = data.readUUID();
        String emoji = data.readString();
        String name = data.readString();
        String player = data.readString();
        Color color = new Color(data.readString());
        long startTime = data.readLong();
        long endTime = data.readLong();
        boolean exclude = data.readBoolean();

        BoosterElement booster = new BoosterElement(uuid, emoji, name, player, color.alpha(0.62D));
        boosters.put(uuid, booster);
        // Inserted at the front so the newest booster is drawn at the top.
        layout.getChilds().add(0, booster);
        booster.setTimer(startTime, endTime);
        // Excluded boosters still appear but do not bring up the prompt.
        if (!exclude) thxLayout.setEnabled(true);
    }

    public final void removeBooster(UUID uuid) {
        if (!boosters.containsKey(uuid)) return;
        layout.removeChild(boosters.remove(uuid));
    }

    public final void thx(boolean sendCommand) {
        // Returning while hidden means each appearance of the prompt sends /thx at most once.
        if (!thxLayout.isEnabled()) return;
        if (sendCommand) Enginex.getChat().sendChatMessage("/thx");
        thxLayout.setEnabled(false);
    }

}
