package ru.oblavan.wada.target;

import java.util.HashMap;

import ru.oblavan.enginex.element.VerticalLayout;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

/**
 * Singleton objectives list, centred on the right edge of the screen, one row per target keyed by
 * the server's string key. Rows are listed in the order they were added.
 */
public final class TargetManager {
    private static final TargetManager INSTANCE = new TargetManager();

    private final VerticalLayout layout;
    private final HashMap<String, BaseTarget> targets = new HashMap<>();

    private TargetManager() {
        layout = new VerticalLayout(6);
        layout.setOrigin(Relative.RIGHT).setAlign(Relative.RIGHT).setPos(new V3(-16, 0));
        Overlay.add(layout);
    }

    public static TargetManager get() {
        return INSTANCE;
    }

    /**
     * A key already there is replaced, and its new row goes to the end of the list.
     */
    public final void addTarget(String key, BaseTarget target) {
        removeTarget(key);
        targets.put(key, target);
        layout.addChild(target);
    }

    /**
     * Does nothing for an unknown key.
     */
    public final void removeTarget(String key) {
        final BaseTarget target = targets.remove(key);
        if (target == null) return;
        layout.removeChild(target);
        layout.rescale();
    }

    // string key, int count
    public final void progress(ModTransfer data) {
        // Both fields are read even for an unknown key, which is then ignored.
        final String key = data.readString();
        final int count = data.readInt();
        final BaseTarget target = targets.get(key);
        if (target != null) target.setCount(count);
    }

    // boolean visible
    public final void view(ModTransfer data) {
        // Hides or shows the whole list; the rows are kept either way.
        layout.setEnabled(data.readBoolean());
    }
}
