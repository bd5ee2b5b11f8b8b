/*
 * Keeps world text labels in a single shared instance, keyed by UUID and driven by ModTransfer
 * payloads. Creating a label adds it to WorldContext and the map. Updating or removing reads the
 * UUID first and ignores ids that are not in the map.
 */
package ru.oblavan.wada.worldtext;

import java.util.HashMap;
import java.util.UUID;

import ru.oblavan.enginex.renderer.contexts.WorldContext;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.V3;

public final class WorldTextManager {
    private static final WorldTextManager INSTANCE = new WorldTextManager();

    private final HashMap<UUID, WorldText> textMap;

    private WorldTextManager() {
        this.textMap = new HashMap<>();
    }

    public static WorldTextManager get() {
        return INSTANCE;
    }

    /**
     * Fields are read in sequence, so their order must match how the payload was written: UUID,
     * text, three position doubles, two rotation doubles, scale, two look-at flags, then an int
     * color.
     */
    public final void initNewText(ModTransfer transfer) {
        UUID guid = transfer.readUUID();
        String text = transfer.readString();

        V3 pos = new V3(transfer.readDouble(), transfer.readDouble(), transfer.readDouble());
        V3 rotation = new V3(transfer.readDouble(), transfer.readDouble());
        double scale = transfer.readDouble();

        boolean lookAtPlayerX = transfer.readBoolean();
        boolean lookAtPlayerY = transfer.readBoolean();

        Color color = new Color(transfer.readInt());

        WorldText value = new WorldText(text, lookAtPlayerX, lookAtPlayerY);
        value.setPos(pos)
                .setRotation(rotation)
                .setScale(new V3(0.15, 0.15, 0.15).multiply(scale))
                .setColor(color);
        WorldContext.add(value);

        this.textMap.put(guid, value);
    }

    public final void updateText(ModTransfer transfer) {
        UUID guid = transfer.readUUID();
        // An unknown id returns before the text is read, so the rest of that payload is left
        // unread.
        if (!this.textMap.containsKey(guid))
            return;

        String newText = transfer.readString();
        this.textMap.get(guid).setText(newText);
    }

    public final void removeText(ModTransfer transfer) {
        UUID guid = transfer.readUUID();
        if (!this.textMap.containsKey(guid))
            return;

        // The label leaves the map and WorldContext together, so a later update or remove for this
        // id does nothing.
        WorldContext.remove(this.textMap.remove(guid));
    }
}
