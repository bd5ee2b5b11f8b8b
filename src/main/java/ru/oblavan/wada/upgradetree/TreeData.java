package ru.oblavan.wada.upgradetree;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.GuiScreen;
import ru.oblavan.enginex.util.ModTransfer;

/**
 * One upgrade tree, read from the packets after the UUID that TreeManager reads. An open menu of
 * this tree shows each change at once.
 */
public final class TreeData {

    private final UUID id;
    /**
     * Keyed by element id, in the order the elements arrived.
     */
    private final HashMap<Integer, UpgradeElement> elements = new LinkedHashMap<>();

    private String description;
    private boolean coloredLines;
    private boolean resetButtonActive;
    private boolean resetButtonEnabled;

    /**
     * string description, boolean coloredLines, boolean resetActive, boolean resetEnabled, int
     * count, then count element records as UpgradeElement reads them. Parents are linked once
     * every element exists.
     */
    public TreeData(UUID id, ModTransfer data) {
        this.id = id;

        description = data.readString();
        coloredLines = data.readBoolean();
        resetButtonActive = data.readBoolean();
        resetButtonEnabled = data.readBoolean();

        final int count = data.readInt();
        for (int i = 0; i < count; i++) {
            final UpgradeElement element = new UpgradeElement(this, data);
            elements.put(element.getElementId(), element);
        }

        for (UpgradeElement element : elements.values()) {
            element.updateParentsFromMap(elements);
        }
    }

    public UUID getId() {
        return id;
    }

    public HashMap<Integer, UpgradeElement> getElements() {
        return elements;
    }

    public String getDescription() {
        return description;
    }

    public boolean isColoredLines() {
        return coloredLines;
    }

    public boolean isResetButtonActive() {
        return resetButtonActive;
    }

    public boolean isResetButtonEnabled() {
        return resetButtonEnabled;
    }

    /**
     * string description, boolean coloredLines
     */
    public void update(ModTransfer data) {
        description = data.readString();
        coloredLines = data.readBoolean();

        final TreeMenu menu = getOpenMenu();
        if (menu != null) menu.setDescription(description);
    }

    /**
     * Pairs of int element id and boolean upgraded, to the end of the buffer. Unknown ids are
     * skipped.
     */
    public void updateElementUpgraded(ModTransfer data) {
        while (data.isReadable()) {
            final int elementId = data.readInt();
            final boolean upgraded = data.readBoolean();

            final UpgradeElement element = elements.get(elementId);
            if (element != null) element.updateUpgraded(upgraded);
        }

        final TreeMenu menu = getOpenMenu();
        if (menu != null) menu.updateSecondDescription();
    }

    /**
     * int element id; the element pops with a sound. An unknown id is ignored.
     */
    public void upgradeElement(ModTransfer data) {
        final UpgradeElement element = elements.get(data.readInt());
        if (element == null) return;

        element.upgrade();

        final TreeMenu menu = getOpenMenu();
        if (menu != null) menu.updateSecondDescription();
    }

    /**
     * boolean active, boolean enabled
     */
    public void updateResetButtonStatus(ModTransfer data) {
        resetButtonActive = data.readBoolean();
        resetButtonEnabled = data.readBoolean();

        final TreeMenu menu = getOpenMenu();
        if (menu != null) menu.updateResetButton();
    }

    /**
     * The open engine screen when it is a menu of this tree, else null.
     */
    private TreeMenu getOpenMenu() {
        final GuiScreen screen = Enginex.getCurrentScreen();
        if (!(screen instanceof TreeMenu) || ((TreeMenu) screen).getData() != this) return null;
        return (TreeMenu) screen;
    }
}
