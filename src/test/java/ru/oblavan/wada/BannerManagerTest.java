/*
 * Sends banner make and remove messages through a headless client and checks the Image children
 * they leave in the world context.
 */
package ru.oblavan.wada;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestVectors.assertV3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.element.Image;
import ru.oblavan.enginex.renderer.contexts.WorldContext;
import standin.StandInClient;

class BannerManagerTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /**
     * Returns the first Image in the world context with the given texture, or null if there is
     * none.
     */
    private static Image banner(String texture) {
        return (Image) WorldContext.get().getChilds().stream()
                .filter(child -> child instanceof Image && ((Image) child).getTexture().equals(texture))
                .findFirst().orElse(null);
    }

    @Test
    void serverPutsBannersInTheWorldAndTakesThemAway() {
        // The arguments after the id and texture are position 0.5, 66, 6, rotation 10, 45 and size
        // 48 x 24, as the asserts below map them.
        client.server("wada:banner_make s:00000000-0000-0000-0000-0000000000b1 s:wada:banner/one.png d:0.5 d:66 d:6 d:10 d:45 d:48 d:24");
        client.server("wada:banner_make s:00000000-0000-0000-0000-0000000000b2 s:wada:banner/two.png d:-3 d:65 d:8 d:0 d:0 d:32 d:32");
        final Image one = banner("wada:banner/one.png");
        assertV3(0.5, 66, 6, one.getPos());
        assertV3(10, 45, 0, one.getRotation());
        assertV3(48, 24, 0, one.getSize());
        // The origin is centred at 0.5, 0.5 even though the message sends no origin.
        assertV3(0.5, 0.5, 0, one.getOrigin());

        client.server("wada:banner_remove s:00000000-0000-0000-0000-0000000000b1");
        // Removing an id that was never made leaves the other banner in place.
        client.server("wada:banner_remove s:00000000-0000-0000-0000-0000000000b9");
        assertFalse(WorldContext.get().getChilds().contains(one));
        assertTrue(banner("wada:banner/two.png") != null);
    }
}
