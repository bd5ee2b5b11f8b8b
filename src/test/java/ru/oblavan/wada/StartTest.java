package ru.oblavan.wada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.StandInClient;

class StartTest {

    @Test
    void loadsWadaAndTellsTheServer() {
        final StandInClient client = StandInClient.headless();
        assertTrue(client.loadMod() instanceof Wada);

        assertEquals("wada:loaded", client.payloads().get(client.payloads().size() - 1).channel);

        // Every channel has a handler: the debug echo shows a message on the last one registered.
        client.server("wada:debug b:true");
        client.server("tree:open_menu u:00000000-0000-0000-0000-000000000001");
        assertTrue(client.chatLines().stream().anyMatch(line -> line.contains("tree:open_menu")));
    }
}
