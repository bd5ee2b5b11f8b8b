/*
 * While debug is on, each server message adds a chat line that names its channel and its payload
 * size in bytes; while it is off, nothing is printed.
 */
package ru.oblavan.wada;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInClient;

class DebugEchoTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    @Test
    void debugEchoesEachMessageWithItsSize() {
        client.clearOutputs();
        client.server("wada:target_view b:true");
        // Debug is still off, so a handled message prints nothing.
        assertEquals(0, client.chatLines().size());

        client.server("wada:debug b:true");
        // The size is the whole payload, though the handler has read it already: 1 + 4 bytes.
        client.server("wada:target_remove s:abcd");
        // A channel that no handler knows is echoed too; its two ints make 8 bytes.
        client.server("npc:unknown i:1 i:2");
        assertEquals("§a§lDEBUG§7 Server -> Client: §bwada:target_remove§7 - §b5§7 байт.", client.chatLines().get(1));
        assertEquals("§a§lDEBUG§7 Server -> Client: §bnpc:unknown§7 - §b8§7 байт.", client.chatLines().get(2));

        client.server("wada:debug b:false");
        client.server("wada:target_view b:true");
        // Neither the message turning debug off nor anything after it adds a line.
        assertEquals(3, client.chatLines().size());
    }
}
