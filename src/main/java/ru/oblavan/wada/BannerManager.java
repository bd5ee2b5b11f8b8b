/*
 * Keeps image banners placed in the world, keyed by UUID, and creates or removes them from
 * messages read out of a ModTransfer. make reads, in fixed order, the id, a string for the Image,
 * three position doubles, two rotation doubles and two size doubles, then registers the banner
 * both in the map and in WorldContext. remove reads only the id. One shared instance is reached
 * through get().
 */
package ru.oblavan.wada;

import java.util.HashMap;
import java.util.UUID;

import ru.oblavan.enginex.element.Image;
import ru.oblavan.enginex.renderer.contexts.WorldContext;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

public final class BannerManager {

    private static final BannerManager INSTANCE = new BannerManager();

    private final HashMap<UUID, Image> banners = new HashMap<>();

    private BannerManager() {}

    public void make(ModTransfer data) {
        // Values are read strictly in the order the sender wrote them, so reordering any read here
        // shifts every later field; a malformed id string makes UUID.fromString throw.
        UUID bannerId = UUID.fromString(data.readString());

        Image banner = new Image(data.readString());
        banner.setOrigin(Relative.CENTER)
                .setPos(
                        new V3(
                                data.readDouble(),
                                data.readDouble(),
                                data.readDouble()
                        )
                )
                .setRotation(
                        new V3(
                                data.readDouble(),
                                data.readDouble()
                        )
                )
                .setSize(
                        new V3(
                                data.readDouble(),
                                data.readDouble()
                        )
                );

        banners.put(bannerId, banner);
        WorldContext.add(banner);
    }

    public void remove(ModTransfer data) {
        UUID bannerId = UUID.fromString(data.readString());

        // An unknown id is ignored, so WorldContext.remove is only called with an image this
        // manager added.
        if (!banners.containsKey(bannerId)) {
            return;
        }

        Image banner = banners.remove(bannerId);
        WorldContext.remove(banner);
    }

    public static BannerManager get() {
        return INSTANCE;
    }
}
