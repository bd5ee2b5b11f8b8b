/*
 * Keeps one shared registry of path arrows keyed by string and drives it from ModTransfer
 * messages. show reads a key, a color, a position and an optional second point, builds a
 * PathArrow, stores it and adds it to WorldContext. remove and clear take arrows out of both the
 * map and WorldContext, and color recolors an existing arrow in place. The two arrow textures are
 * requested once, when the singleton is built during class initialisation.
 */
package ru.oblavan.wada.arrows;

import java.util.HashMap;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.renderer.contexts.WorldContext;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.V3;

public final class PathArrows {
    private static final PathArrows INSTANCE;
    private final HashMap<String, PathArrow> arrows;

    static {
        INSTANCE = new PathArrows();
    }

    private PathArrows() {
        arrows = new HashMap<>();
        // The private constructor runs only from the static initialiser, so each texture request
        // is issued once per class load.
        Enginex.getTextureManager().loadTextureFromUrl("https://storage.example/textures/patharrows/arrow_v5.png", "wada/arrows/arrow.png", "428ebd85cfa5420a966f5aa2942ceae60d524bf2");
        Enginex.getTextureManager().loadTextureFromUrl("https://storage.example/textures/patharrows/arrow_outline_v4.png", "wada/arrows/arrow_outline.png", "e490f9f1dbd395b8e442150c21fdf29c4f346c50");
    }

    public static PathArrows get() {
        return PathArrows.INSTANCE;
    }

    public final void show(final ModTransfer buffer) {
        final String key = buffer.readString();
        final Color color = new Color(buffer.readInt());
        final V3 point = new V3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        PathArrow arrow;
        // The optional second point is read only if bytes remain after the three position doubles.
        if (buffer.isReadable()) {
            final V3 particlePoint = new V3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            arrow = new PathArrow(point, particlePoint);
        } else {
            arrow = new PathArrow(point);
        }
        arrow.setColor(color);
        arrows.put(key, arrow);
        WorldContext.add(arrow);
    }

    public final void remove(final ModTransfer buffer) {
        final String key = buffer.readString();
        if (!arrows.containsKey(key)) {
            return;
        }
        final PathArrow arrow = arrows.remove(key);
        WorldContext.remove(arrow);
    }

    public final void clear() {
        // All stored arrows go to WorldContext.remove in one array before the map is emptied, so
        // both sides end empty together.
        WorldContext.remove(arrows.values().toArray(new AbstractElement[0]));
        arrows.clear();
    }

    public final void color(final ModTransfer buffer) {
        final String key = buffer.readString();
        if (!arrows.containsKey(key)) {
            return;
        }
        // An unknown key returns before the int is read. For a known key the existing Color object
        // is changed in place, so the arrow already in WorldContext shows the new color without
        // being re-added.
        arrows.get(key).getColor().setDecimal(buffer.readInt());
    }
}
