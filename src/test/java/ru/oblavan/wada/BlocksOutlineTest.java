/*
 * Sends block-outline add and remove messages and checks which blocks are outlined, and in what
 * colour. It does so by reading the private outlineDataMap of the BlocksOutline singleton through
 * reflection.
 */
package ru.oblavan.wada;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.xdark.clientapi.math.BlockPos;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.util.Color;
import standin.StandInClient;

class BlocksOutlineTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /** The outlines the render pass draws, by block. */
    @SuppressWarnings("unchecked")
    private static Map<BlockPos, BlocksOutline.OutlineData> outlines() throws ReflectiveOperationException {
        // The field is looked up by its name, so renaming it breaks this test.
        final Field map = BlocksOutline.class.getDeclaredField("outlineDataMap");
        map.setAccessible(true);
        return (Map<BlockPos, BlocksOutline.OutlineData>) map.get(BlocksOutline.get());
    }

    @Test
    void serverAddsRecoloursAndRemovesOutlines() throws ReflectiveOperationException {
        // Each add message carries x, y, z and then a colour int.
        client.server("wada:boutline_add i:0 i:63 i:3 i:16711680");
        client.server("wada:boutline_add i:-2 i:63 i:4 i:65280");
        client.server("wada:boutline_add i:1 i:64 i:3 i:255");
        assertEquals(3, outlines().size());
        assertEquals(new Color(65280), outlines().get(BlockPos.of(-2, 63, 4)).getColor());

        // Adding at a block that is already outlined replaces its colour, and the count stays at
        // 3.
        client.server("wada:boutline_add i:-2 i:63 i:4 i:255");
        assertEquals(3, outlines().size());
        assertEquals(new Color(255), outlines().get(BlockPos.of(-2, 63, 4)).getColor());

        client.server("wada:boutline_remove i:1 i:64 i:3");
        // Removing a block that has no outline changes nothing.
        client.server("wada:boutline_remove i:9 i:64 i:3");
        assertEquals(2, outlines().size());
        assertEquals(null, outlines().get(BlockPos.of(1, 64, 3)));

        // removea clears every outline at once.
        client.server("wada:boutline_removea");
        assertEquals(0, outlines().size());
    }
}
